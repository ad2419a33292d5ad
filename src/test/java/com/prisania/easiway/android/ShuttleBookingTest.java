/*
 * Drives the shuttle booking screens through the host, from the newer home via itinerary,
 * departure and payment to the result, and checks what they show against fares, dates and the
 * tickets the server then lists for the customer. The helpers build on each other: openBooking
 * creates and signs in the customer and keeps the bearer header in amy, which tickets() needs.
 * pickItinerary expects the booking form on top and pickDeparture the date screen, and toPayment
 * chains them up to the payment screen. Every expected day is reckoned in GMT+8, so it follows
 * Hong Kong's calendar whatever the JVM's default zone.
 */
package com.prisania.easiway.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.prisania.easiway.android.Models.ShuttleTicketModel;
import com.prisania.easiway.android.Views.HomeActivity;
import com.prisania.easiway.android.Views.ScheduleListActivity;
import com.prisania.easiway.android.Views.ShuttleReservationActivity;
import com.prisania.easiway.android.Views.ShuttleReservationDateActivity;
import com.prisania.easiway.android.Views.ShuttleReservationItineraryActivity;
import com.prisania.easiway.android.Views.ShuttleReservationPaymentActivity;
import com.prisania.easiway.android.Views.ShuttleReservationResultActivity;
import com.prisania.easiway.android.Views.ShuttleReservationStopMapActivity;
import com.wangjie.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.TimeZone;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/** S3 and S4: booking a shuttle ticket from the newer home, its departure, fare and payment. */
public class ShuttleBookingTest extends AppTest {
    /**
     * A fixed +8 offset; every "today" and "this week" the tests expect is computed with it.
     */
    static final ZoneOffset GMT8 = ZoneOffset.ofHours(8);
    /**
     * The full "Bearer ..." header of the signed-in customer, null until openBooking runs.
     */
    private String amy;

    /** Sunday of this week in Hong Kong. */
    private static LocalDate sunday() {
        // previousOrSame keeps a Sunday as it is and moves any other day back, e.g. a Wednesday to
        // three days before; the date screen's first cell, dayText0, is expected to hold this day.
        return LocalDate.now(GMT8).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
    }

    /** Signed in, from the home's shuttle button to the booking form. */
    private void openBooking() throws Exception {
        customer("amy@example.com", "secret1", "85291234567");
        // call is handed the whole header value everywhere in this file, so the token gets its
        // "Bearer " prefix here.
        amy = "Bearer " + signedIn(CUSTOMER, "amy@example.com", "secret1");
        host.start(HomeActivity.class);
        host.click(R.id.homeShuttleBtn);
        // host.top serves as the check that the shuttle button opened the booking form before the
        // next helper clicks on it.
        host.top(ShuttleReservationActivity.class);
    }

    /** The itinerary from the first stop of Hong Kong to the destination the search text finds. */
    private void pickItinerary(String search) {
        host.click(R.id.selectItineraryBtn);
        host.top(ShuttleReservationItineraryActivity.class);
        host.click(R.id.findHongKongBtn);
        // The first row of the Hong Kong list becomes the start stop; the list then holds
        // destinations, which the search narrows.
        host.clickItem(R.id.stopList, 0);
        host.type(R.id.searchItineraryEdit, search);
        // Requiring exactly one match makes the click on row 0 pick the searched stop rather than
        // whatever sorts first.
        assertEquals(1, ((ListView) host.view(R.id.stopList)).getCount());
        host.clickItem(R.id.stopList, 0);
        host.top(ShuttleReservationActivity.class);
    }

    /** On the date screen: Wednesday of next week, at this departure. */
    private void pickDeparture(String time) {
        host.click(R.id.btnNextWeek);
        // dayText0 is the week's Sunday, so dayText3 is Wednesday, as the "Wed" the form shows
        // afterwards confirms.
        host.click(R.id.dayText3);
        // The departure is picked by its shown text, e.g. "13:00", which the form later shows as
        // 01:00 PM.
        host.clickText(time);
    }

    /**
     * The Futian route at 13:00 on next week's Wednesday, ending on the payment screen before any
     * method is chosen.
     */
    private void toPayment() throws Exception {
        openBooking();
        pickItinerary("futian");
        host.click(R.id.selectDateBtn);
        pickDeparture("13:00");
        host.click(R.id.confirmDateBtn);
        host.click(R.id.payBtn);
        host.top(ShuttleReservationPaymentActivity.class);
    }

    private int tickets() throws Exception {
        // Counts the customer's tickets as the server lists them, apart from the screens; amy must
        // already be set.
        return call("GET", "users/my/shuttle_tickets", amy).getAsJsonArray().size();
    }

    @Test
    public void aTicketBookedWithCashShowsItsResultAndThenInTheBookedTrips() throws Exception {
        openBooking();
        pickItinerary("bay");
        assertEquals("Hong Kong Airport", host.text(R.id.fromStopName));
        assertEquals("Shenzhen Bay Port", host.text(R.id.toStopName));
        // One extra passenger makes two, and checkRound adds the return leg; HK$ 204 is the fare
        // for both, which the result screen repeats.
        host.click(R.id.passengerPlusBtn);
        host.click(R.id.checkRound);
        assertEquals("HK$ 204", host.text(R.id.ticketFare));

        host.click(R.id.selectDateBtn);
        host.top(ShuttleReservationDateActivity.class);
        pickDeparture("13:00");
        // getCurrent() reads the drawable the background shows now, so the check holds whether the
        // cell's background is one colour or depends on its state.
        assertEquals(host.app.getColor(R.color.after_select),
                ((ColorDrawable) host.view(R.id.dayText3).getBackground().getCurrent()).getColor());
        host.click(R.id.confirmDateBtn);
        host.top(ShuttleReservationActivity.class);
        // Only the end is compared because the date before it moves with the week the test runs
        // in.
        assertTrue(host.text(R.id.viewDate).endsWith("Wed 01:00 PM"));

        host.click(R.id.payBtn);
        host.click(R.id.btnCash);
        host.click(R.id.btnOk);
        host.top(ShuttleReservationResultActivity.class);
        assertEquals("Easiway Shuttle", host.text(R.id.shuttleBusCompany));
        assertEquals("HK$ 204", host.text(R.id.shuttleTotalFare));
        assertEquals("2", host.text(R.id.shuttleNumberOfTicket));
        assertEquals("cash", host.text(R.id.shuttlePaymentMethod));
        // The return stays valid 30 days from today in Hong Kong, shown as the ISO date with each
        // hyphen turned into " / ".
        String until = LocalDate.now(GMT8).plusDays(30).toString().replace("-", " / ");
        assertEquals(host.app.getString(R.string.shuttle_booking_return_valid_until, until), host.text(R.id.shuttleReturnValid));

        host.click(R.id.shuttleOkBtn);
        host.top(HomeActivity.class);
        host.click(R.id.homeBookedTripBtn);
        host.top(ScheduleListActivity.class);
        ShuttleTicketModel t = (ShuttleTicketModel) ((ListView) host.view(R.id.scheduleListView)).getItemAtPosition(0);
        assertEquals("Shenzhen Bay Port", t.getToLocation().getPreferredName());
    }

    @Test
    public void cardAndPingppPaymentsFailAsUnpaidAndTheBookedTicketIsPaidByCashWithoutBookingAgain() throws Exception {
        toPayment();
        host.click(R.id.btnCreditCard);
        AppHost.External scan = host.lastExternal();
        assertEquals(CardIOActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan result is fed back as if Card.io had returned it; the button then shows the
        // last four digits and the icon of the card's type.
        host.answer(scan, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("5555555555554444", 12, 2030, "123", null, null)));
        assertEquals("4444", host.text(R.id.btnCreditCardText));
        assertEquals(R.drawable.ic_creditcard_mc,
                shadowOf(((ImageView) host.view(R.id.imageCreditCardType)).getDrawable()).getCreatedFromResId());
        host.click(R.id.btnOk);
        // The card payment does not go through: a popup whose message is the reservation title
        // comes up, and cancel dismisses it.
        assertEquals(host.app.getString(R.string.shuttle_nav_reservation_title), host.popupText(R.id.message));
        host.clickPopup(R.id.cancel);

        host.click(R.id.btnAliPay);
        host.click(R.id.btnOk);
        host.top(ShuttleReservationPaymentActivity.class);
        assertEquals(host.app.getString(R.string.shuttle_nav_reservation_title), host.popupText(R.id.message));
        host.clickPopup(R.id.cancel);

        host.click(R.id.btnCash);
        host.click(R.id.btnOk);
        host.top(ShuttleReservationResultActivity.class);
        // After the failed card and Alipay attempts and the cash one, the server holds a single
        // ticket, so retrying did not book again.
        assertEquals(1, tickets());
    }

    @Test
    public void aDayWithoutDeparturesSaysSoAndCannotBeConfirmed() throws Exception {
        openBooking();
        pickItinerary("futian");
        host.click(R.id.selectDateBtn);
        assertFalse(host.view(R.id.confirmDateBtn).isEnabled());
        // The server answers the previous week's Wednesday with no departures: a not-found toast,
        // a times wheel holding only its select-date prompt, and confirm still off.
        host.click(R.id.btnPrevWeek);
        host.click(R.id.dayText3);
        assertEquals(host.app.getString(R.string.api_error_data_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(host.app.getString(R.string.shuttle_select_date), ((WheelView) host.view(R.id.timesWheelView)).getItems().get(0));
        assertFalse(host.view(R.id.confirmDateBtn).isEnabled());
    }

    @Test
    public void theWeekRunsSundayToSaturdayInHongKongWhateverTheDevicesZone() throws Exception {
        // a device zone whose day is, right now, another than Hong Kong's
        int hour = LocalTime.now(GMT8).getHour();
        TimeZone device = TimeZone.getDefault();
        // For Hong Kong hour h the device zone is GMT+(7-h) before 18:00, putting its clock at
        // 23:xx of the previous day, and GMT+(32-h) from 18:00, at 00:xx of the next day; e.g. at
        // 10:15 in Hong Kong it is GMT-3 and 23:15 the day before. Offsets stay between -10 and
        // +14.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", hour < 18 ? 7 - hour : 32 - hour)));
        try {
            openBooking();
            pickItinerary("futian");
            host.click(R.id.selectDateBtn);
            // The tag of dayText0 carries the ISO date of the week's first cell, which must be
            // Hong Kong's Sunday, not the device's.
            assertEquals(sunday().toString(), host.view(R.id.dayText0).getTag());
        } finally {
            // Restoring the zone in finally keeps the shift out of later tests in the same JVM.
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void stopsComeFromTheMapOrEitherCityAndANewItineraryDropsTheDeparture() throws Exception {
        openBooking();
        host.click(R.id.selectItineraryBtn);
        host.click(R.id.findHongKongBtn);
        // The map's select button takes the stop it shows, here Hong Kong Airport, as the start.
        host.clickText(host.app.getString(R.string.shuttle_on_map));
        host.top(ShuttleReservationStopMapActivity.class);
        host.click(R.id.shuttleStopSelectBtn);
        assertEquals("Hong Kong Airport", host.text(R.id.fromLocationName));
        host.click(R.id.cancelFromLocation);
        assertEquals(View.GONE, host.view(R.id.cancelFromLocationBox).getVisibility());
        host.click(R.id.findShenzhenBtn);
        host.clickItem(R.id.stopList, 0);
        // With a start stop set the list holds destinations, whose second row is Tsim Sha Tsui.
        host.clickItem(R.id.stopList, 1);
        assertEquals("Futian Port", host.text(R.id.fromStopName));
        assertEquals("Tsim Sha Tsui", host.text(R.id.toStopName));

        host.click(R.id.selectDateBtn);
        pickDeparture("10:30");
        host.click(R.id.confirmDateBtn);
        assertTrue(host.view(R.id.payBtn).isEnabled());
        // Tapping the destination section reopens the picker with the start kept; choosing another
        // destination drops the confirmed departure, so paying is off again.
        host.click(R.id.sectionToStop);
        assertEquals("Futian Port", host.text(R.id.fromLocationName));
        host.clickItem(R.id.stopList, 0);
        assertEquals("Hong Kong Airport", host.text(R.id.toStopName));
        assertFalse(host.view(R.id.payBtn).isEnabled());
    }

    @Test
    public void vansSellNoRoundTripAndNeedASeatForEachPassenger() throws Exception {
        openBooking();
        pickItinerary("futian");
        host.click(R.id.checkRound);
        // The round trip's valid-until text is again 30 days from today in Hong Kong.
        String until = LocalDate.now(GMT8).plusDays(30).toString().replace("-", " / ");
        assertEquals(host.app.getString(R.string.tickets_valid_until, until), host.text(R.id.viewValidDate));
        host.click(R.id.vanBtn);
        // A van hides the round-trip choice, so its fare is one way; two passengers cost HK$ 460.
        assertEquals(View.GONE, host.view(R.id.sectionRound).getVisibility());
        host.click(R.id.passengerPlusBtn);
        assertEquals("HK$ 460", host.text(R.id.ticketFare));

        // another customer takes 6 of the 7 seats of the first van
        customer("bob@example.com", "secret1", "85291234568");
        String bob = "Bearer " + call("POST", "token", CUSTOMER, "grant_type", "password", "username", "bob@example.com",
                "password", "secret1").getAsJsonObject().get("access_token").getAsString();
        // Sunday plus 10 days is next week's Wednesday, the day pickDeparture picks.
        String day = sunday().plusDays(10).toString();
        // The first van departure that day from stop 1 to stop 3, booked below at 08:00 by its
        // BcId.
        JsonObject first = call("GET", "shuttle/stops/times", null, "date", day, "from_stop_id", "1", "to_stop_id", "3",
                "is_bus", "false").getAsJsonArray().get(0).getAsJsonObject();
        call("POST", "shuttle/tickets", bob, "from_stop_id", "1", "to_stop_id", "3", "booked_at", day + "T08:00:00+08:00",
                "count", "6", "is_bus", "false", "bcid", first.get("BcId").getAsString());

        host.click(R.id.selectDateBtn);
        pickDeparture("08:00");
        // The 1 seat left at 08:00 is fewer than this customer's two passengers, so that departure
        // cannot be confirmed.
        assertFalse(host.view(R.id.confirmDateBtn).isEnabled());
        host.clickText("10:30");
        host.click(R.id.confirmDateBtn);
        host.click(R.id.payBtn);
        host.click(R.id.btnCash);
        // meanwhile the 10:30 van fills up too
        call("POST", "shuttle/tickets", bob, "from_stop_id", "1", "to_stop_id", "3", "booked_at", day + "T10:30:00+08:00",
                "count", "6", "is_bus", "false", "bcid", first.get("BcId").getAsString().replace("0800", "1030"));
        host.click(R.id.btnOk);
        // Seats are checked again when paying: the server refuses with the seats left and stores
        // no ticket.
        assertEquals("Only 1 seat(s) left", host.popupText(R.id.message));
        assertEquals(0, tickets());
    }
}
