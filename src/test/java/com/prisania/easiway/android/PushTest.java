/*
 * Checks push handling in both apps against the test server. The customer test reads the account
 * from the server after the landing screen opens and expects the push channel id as its device
 * token. It then lets a driver take a booking and delivers the queued pushes to the app. The
 * driver test opens the schedule screen first, then books a trip so that its push raises a
 * reservation popup. Accepting that popup must assign the trip to the driver on the server.
 * bookedTrip makes the paid cash booking that both tests rely on.
 */
package com.prisania.easiway.android;

import static org.junit.Assert.assertEquals;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonObject;
import com.prisania.easiway.android.CustomerApp.View.HomeActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.LandingActivityCustomer;
import com.prisania.easiway.android.DriverApp.View.LandingActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ScheduleActivityDriver;

import org.junit.Test;

/** C15 and D8: the device token from push reaches the server; pushes tell of a taken trip and offer a reservation. */
public class PushTest extends AppTest {

    /** A paid cash booking of the customer's, offered to the drivers; answers its id. */
    private String bookedTrip(String amy) throws Exception {
        // The from and to names set here are the texts that the push message and the reservation
        // popup are expected to show.
        JsonObject trip = call("POST", "trips", amy, "from_latitude", "22.308", "from_longitude", "113.9185",
                "to_latitude", "22.5431", "to_longitude", "114.0579", "from_name", "Hong Kong Airport",
                "to_name", "Futian", "from_address", "Chek Lap Kok", "to_address", "Futian, Shenzhen",
                "booked_at", "2026-12-24T10:00:00+08:00", "fare", "500", "currency", "CNY", "visa", "true",
                "member_count", "2", "payment", "cash").getAsJsonObject();
        String id = trip.get("id").getAsString();
        // The booking is paid in cash right after it is created, and only its id is returned to
        // the caller.
        call("POST", "trips/" + id + "/pay", amy, "type", "cash", "currency", "CNY", "amount", "500");
        return id;
    }

    @Test
    public void customerAppRegistersThePushDeviceTokenAndIsToldWhenADriverTakesTheTrip() throws Exception {
        customer("amy@example.com", "secret1", "85291234567");
        String token = signedIn(CUSTOMER, "amy@example.com", "secret1");
        host.start(LandingActivityCustomer.class);
        JsonObject me = call("GET", "users/me", "Bearer " + token).getAsJsonObject();
        // Opening the landing screen while signed in must send the push channel id to the server
        // as the account's device token.
        assertEquals(PushManager.channelId(), me.get("device_token").getAsString());

        driver("lee@example.com", "secret1", "85261234567", "SONY");
        // A driver takes the booking with a bearer token of its own. The customer app only sees
        // this once the pushes are delivered on the next line.
        call("POST", "drivers/catch_trip/" + bookedTrip("Bearer " + token), bearer(DRIVER, "lee@example.com", "secret1"));
        host.deliverPushes();
        host.top(HomeActivityCustomer.class);
        // The popup message combines the driver's name with the trip's from and to names given in
        // bookedTrip.
        assertEquals("Lee Siu Lung will drive you from Hong Kong Airport to Futian.", host.popupText(R.id.message));
    }

    @Test
    public void pushedReservationIsAcceptedFromThePopup() throws Exception {
        customer("amy@example.com", "secret1", "85291234567");
        String amy = bearer(CUSTOMER, "amy@example.com", "secret1");
        driver("lee@example.com", "secret1", "85261234567", "SONY");
        signedIn(DRIVER, "lee@example.com", "secret1");
        // The driver must be signed in and on the schedule screen before the trip is booked, so
        // the reservation push reaches an open screen.
        host.start(LandingActivityDriver.class);
        host.top(ScheduleActivityDriver.class);

        String id = bookedTrip(amy);
        host.deliverPushes();

        // The popup shows the trip's departure and destination names.
        assertEquals("Hong Kong Airport", host.popupText(R.id.departure));
        assertEquals("Futian", host.popupText(R.id.destination));
        // Confirming the popup accepts the trip and must show the start-trip success message.
        host.clickPopup(R.id.confirm);
        assertEquals(host.app.getString(R.string.success_start_trip), host.popupText(R.id.message));
        JsonObject taken = call("GET", "trips/" + id, amy).getAsJsonObject();
        // On the server the trip must now have status 3, with the signed-in driver recorded as its
        // driver.
        assertEquals(3, taken.get("status").getAsInt());
        assertEquals("lee@example.com", taken.getAsJsonObject("Driver").get("email").getAsString());
    }
}
