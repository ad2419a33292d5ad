/*
 * Drives the home screen in Robolectric against the server set up by AppTest. Each test reaches
 * the screen through a launch intent and checks where it leads: a push payload in the intent
 * raises a popup before the banner slider is checked, a first-launch flag leads to a finished
 * trip, and two buttons open the two booking flows. The first-launch test builds its trip with
 * direct server calls, and those calls all run before the screen starts.
 */
package com.prisania.easiway.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prisania.easiway.android.CustomerApp.View.MenuActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ReservationActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ScheduleResultActivityCustomer;
import com.prisania.easiway.android.Views.HomeActivity;
import com.prisania.easiway.android.Views.ShuttleReservationActivity;

import org.junit.Test;

import java.time.Duration;

import slider.BannerSlider;

/** S1 and S2: the newer customer home, started as its program (Views.HomeActivity). */
public class HomeTest extends AppTest {

    @Test
    public void homeCyclesTheEnabledBannersHandlesAPushAndOpensTheMenu() {
        // The push arrives as a JSON string in the "messageData" extra. The next two asserts
        // require the screen to remove that extra from its own intent once handled, and to show
        // the payload's message field in a popup.
        HomeActivity home = (HomeActivity) host.start(new Intent(host.app, HomeActivity.class).setAction(Intent.ACTION_MAIN)
                .putExtra("messageData", "{\"type\":\"assigned\",\"trip\":1,\"message\":\"Lee will drive you.\"}"));
        assertFalse(home.getIntent().hasExtra("messageData"));
        assertEquals("Lee will drive you.", host.popupText(R.id.message));
        // The popup has to be dismissed before the slider is inspected.
        host.clickPopup(R.id.cancel);
        BannerSlider slider = (BannerSlider) host.view(R.id.bannerSlider);
        // Two children means two banners are in the slider, and display starts on the first, index
        // 0.
        assertEquals(2, slider.getChildCount());
        assertEquals(0, slider.getDisplayedChild());
        // Idling the main looper for 11 simulated seconds runs any timed callbacks due in that
        // span. The slider must then show child 1, so its automatic advance has to fire within
        // that time and land on the second banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, slider.getDisplayedChild());

        // The left navigation button on this screen opens the customer menu.
        host.click(R.id.navBarLeftImgBtn);
        host.top(MenuActivityCustomer.class);
    }

    @Test
    public void firstLaunchWithoutAUserOpensTheLastTripToRate() throws Exception {
        // The server calls below create a booking, pay for it in cash, let the driver take it and
        // then walk it to its end. The screen is started only after this, so a completed trip
        // already exists when it opens.
        customer("amy@example.com", "secret1", "85291234567");
        String amy = "Bearer " + signedIn(CUSTOMER, "amy@example.com", "secret1");
        driver("lee@example.com", "secret1", "85261234567", "SONY");
        String lee = bearer(DRIVER, "lee@example.com", "secret1");
        String id = call("POST", "trips", amy, "from_latitude", "22.308", "from_longitude", "113.9185",
                "to_latitude", "22.5431", "to_longitude", "114.0579", "booked_at", "2026-12-24T10:00:00+08:00",
                "fare", "500", "currency", "CNY", "payment", "cash").getAsJsonObject().get("id").getAsString();
        call("POST", "trips/" + id + "/pay", amy, "type", "cash", "currency", "CNY", "amount", "500");
        call("POST", "drivers/catch_trip/" + id, lee);
        // The steps are posted in this order because each moves the trip on from the state the
        // previous one left.
        for (String step : new String[] {"pickup", "start", "finish"}) {
            call("POST", "trips/" + id + "/" + step, lee, "latitude", "22.5", "longitude", "114.0");
        }

        // The "isFirst" extra set to "first" marks a first launch. The screen must then move
        // straight on to the result screen, and the "from" extra must read "last".
        host.start(new Intent(host.app, HomeActivity.class).setAction(Intent.ACTION_MAIN).putExtra("isFirst", "first"));
        ScheduleResultActivityCustomer result = host.top(ScheduleResultActivityCustomer.class);
        assertEquals("last", result.getIntent().getStringExtra("from"));
    }

    @Test
    public void shuttleButtonShowsOutsideReleaseAndOpensTheShuttleBooking() {
        host.start(HomeActivity.class);
        // The shuttle button must open the shuttle booking screen.
        host.click(R.id.homeShuttleBtn);
        host.top(ShuttleReservationActivity.class);
    }

    @Test
    public void chauffeurButtonOpensTheVanBooking() {
        host.start(HomeActivity.class);
        // The chauffeur button must open the customer reservation screen.
        host.click(R.id.homeChauffeurBtn);
        host.top(ReservationActivityCustomer.class);
    }
}
