/*
 * Exercises the customer booking flows against the stub server: booking a van, the booking list
 * and detail, rating, history with a claim, and adding a card. Tests sign in with tokens stored as
 * if from an earlier session, then drive screens through the host. Helpers such as fillBooking,
 * pickDate, pickPlace and book fill the reservation form in the order the screen needs. Trips made
 * by bookedTrip and driverWorks take the part of earlier bookings and of the driver app, and tests
 * expect the server to number trips from 1 in creation order. Map overlays, list scrolling and
 * polling threads are inspected through reflection and thread stacks.
 */
package com.prisania.easiway.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TimePicker;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.google.gson.JsonObject;
import com.prisania.easiway.android.CommonAPI.UIs.ClaimActivity;
import com.prisania.easiway.android.CommonAPI.Utils.CalendarMonthAdapter;
import com.prisania.easiway.android.CommonAPI.Utils.MonthItem;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleCustomerEntity;
import com.prisania.easiway.android.CustomerApp.View.AddPaymentActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.LandingActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ReservationActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ReservationDatePickingActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ReservationLocationActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ReservationResultActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ScheduleActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ScheduleDetailActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ScheduleHistoryActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ScheduleMapActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ScheduleResultActivityCustomer;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import server.StubServer;

/** C5-C9, C11: booking a van, the booking list and detail, rating, history, claim and cards. */
public class CustomerBookingTest extends AppTest {
    static final String EMAIL = "amy@example.com";
    /**
     * Also the number the detail screen's call and SMS intents must target.
     */
    static final String DRIVER_PHONE = "85261234567";

    /**
     * Authorization header of the signed-in customer, used for every server check. It is set by
     * signIn and is null until then.
     */
    private String token;
    /**
     * Adapter of the month grid last shown. clickDay sets it, and pickDate reads the shown year
     * and month from it after the picker closes.
     */
    private CalendarMonthAdapter calendar;

    private String message(int id) {
        return host.app.getString(id);
    }

    /**
     * Must run before host.start so the landing screen finds the stored session.
     */
    private void signIn() throws Exception {
        customer(EMAIL, "secret1", "85291234567");
        token = "Bearer " + signedIn(CUSTOMER, EMAIL, "secret1");
    }

    /** A server whose card charges are paid. */
    private void paidCardServer() {
        // The default host is closed first, and its replacement carries this server. It must be
        // made before signIn, since the account is created on the server.
        host.close();
        host = new AppHost(new StubServer() {
            @Override
            protected boolean chargeSucceeds(String type, String currency, String amount) {
                // Every charge succeeds, whatever its type, currency or amount.
                return true;
            }
        });
    }

    /** Picks day 15 of next month at hour:minute on the picker; answers that time (GMT+8). */
    private LocalDateTime pickDate(int hour, int minute) {
        host.click(R.id.dateTimeContainerStoke);
        host.top(ReservationDatePickingActivityCustomer.class);
        // Moving to next month first keeps day 15 in the future whatever today is.
        host.click(R.id.monthNext);
        clickDay(15);
        TimePicker time = (TimePicker) host.view(R.id.timepicker);
        time.setHour(hour);
        time.setMinute(minute);
        host.click(R.id.bottomBtn);
        host.top(ReservationActivityCustomer.class);
        // The +1 treats getCurMonth as counting from zero. For example, index 5 gives the 15th of
        // June at the chosen hour and minute.
        return LocalDateTime.of(calendar.getCurYear(), calendar.getCurMonth() + 1, 15, hour, minute);
    }

    /** Taps a day of the month that the picker shows. */
    private void clickDay(int day) {
        GridView grid = (GridView) host.view(R.id.calendarView);
        calendar = (CalendarMonthAdapter) grid.getAdapter();
        // Every cell whose day matches is clicked, in grid order. Each click gets a freshly made
        // view for that position.
        for (int i = 0; i < calendar.getCount(); i++) {
            if (((MonthItem) calendar.getItem(i)).getDay() == day) {
                grid.performItemClick(calendar.getView(i, null, grid), i, i);
            }
        }
    }

    /**
     * Opens the location screen from the given row, searches by keyword and takes the first
     * result, which must return to the reservation form.
     */
    private void pickPlace(int row, String keyword) {
        host.click(row);
        host.top(ReservationLocationActivityCustomer.class);
        host.type(R.id.search, keyword);
        host.clickItem(R.id.searchList, 0);
        host.top(ReservationActivityCustomer.class);
    }

    /** From the signed-in home: a booking at 12:30 from the airport to Futian Port, paid as chosen. */
    private void fillBooking(int payment) {
        host.click(R.id.reservation_btn);
        pickDate(12, 30);
        pickPlace(R.id.pickupTitleStoke, "Airport");
        pickPlace(R.id.destinationTitleStoke, "Futian Port");
        // The payment chooser is opened by its label text. payment is the id of the chooser button
        // to tap.
        host.clickText(message(R.string.selectPayment));
        host.clickPopup(payment);
    }

    /**
     * Submitting first shows a process-payment prompt, and confirming it starts the booking and
     * payment.
     */
    private void book() {
        host.click(R.id.bottomBtn);
        assertEquals(message(R.string.process_pay), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
    }

    private void scanCard() {
        // The scan must be the last external activity launched. It is answered with a test card
        // whose CVV is 123, and a card-added popup must follow.
        AppHost.External scan = host.lastExternal();
        assertEquals(CardIOActivity.class.getName(), scan.intent.getComponent().getClassName());
        host.answer(scan, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("4111111111111111", 12, 2030, "123", null, null)));
        assertEquals(message(R.string.card_add_suc), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
    }

    private JsonObject trip(long id) throws Exception {
        return call("GET", "trips/" + id, token).getAsJsonObject();
    }

    /**
     * fromTo holds from-latitude, from-longitude, to-latitude and to-longitude. The first
     * estimate's amount is taken as the fare.
     */
    private long estimate(String... fromTo) throws Exception {
        return call("POST", "payments/estimate", token, "from_latitude", fromTo[0], "from_longitude", fromTo[1],
                "to_latitude", fromTo[2], "to_longitude", fromTo[3]).getAsJsonArray().get(0).getAsJsonObject()
                .get("amount").getAsLong();
    }

    /** A paid cash booking from the airport to Futian Port, made through the server. */
    private long bookedTrip(String bookedAt) throws Exception {
        // Made on the server with a cash payment, a fare of 400 CNY and two members. bookedAt is
        // an ISO time with an offset.
        long id = call("POST", "trips", token, "from_latitude", "22.308", "from_longitude", "113.9185",
                "to_latitude", "22.5158", "to_longitude", "114.0665", "from_name", "Hong Kong International Airport",
                "from_address", "1 Sky Plaza Road", "to_name", "Futian Port", "to_address", "Fuqiang Road",
                "booked_at", bookedAt, "fare", "400", "currency", "CNY", "member_count", "2", "payment", "cash")
                .getAsJsonObject().get("id").getAsLong();
        // Paying the fare takes the trip past status 0. An unpaid booking stays at 0, as the
        // Alipay test checks.
        call("POST", "trips/" + id + "/pay", token, "type", "cash", "currency", "CNY", "amount", "400");
        return id;
    }

    /** The driver app's part: a SONY driver takes the trip and does the steps, each at lat, lon. */
    private void driverWorks(long id, String... steps) throws Exception {
        // Steps come in triples of action, latitude and longitude. For example, pickup, 22.308,
        // 113.9185 posts trips/id/pickup at that spot.
        driver("lee@example.com", "secret1", DRIVER_PHONE, "SONY");
        String bearer = bearer(DRIVER, "lee@example.com", "secret1");
        // The driver catches the trip before any step is posted on it.
        call("POST", "drivers/catch_trip/" + id, bearer);
        for (int i = 0; i < steps.length; i += 3) {
            call("POST", "trips/" + id + "/" + steps[i], bearer, "latitude", steps[i + 1], "longitude", steps[i + 2]);
        }
    }

    private long finishedTrip() throws Exception {
        // Booked for tomorrow, picked up and started at the airport, and finished at Futian Port,
        // giving a finished trip with a driver.
        long id = bookedTrip(LocalDate.now().plusDays(1) + "T10:00:00+08:00");
        driverWorks(id, "pickup", "22.308", "113.9185", "start", "22.308", "113.9185", "finish", "22.5158", "114.0665");
        return id;
    }

    /** Lets the app's polling threads post their work until done holds. */
    private void waitFor(BooleanSupplier done) {
        // At most 50 settle rounds. On timeout, the assertion message lists the on-screen texts to
        // show where the flow stopped.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue(host.texts().toString(), done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    static List<Object> overlays(View mapView) {
        try {
            // The map keeps its overlays in a private field. Copying the list keeps a snapshot
            // fixed while the app goes on changing the map.
            Field f = ((MapView) mapView).getMap().getClass().getDeclaredField("overlays");
            f.setAccessible(true);
            return new ArrayList<>((List<Object>) f.get(((MapView) mapView).getMap()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean hasRoute(View mapView) {
        for (Object o : overlays(mapView)) {
            // A drawn route shows as a Polyline overlay.
            if (o instanceof Polyline) {
                return true;
            }
        }
        return false;
    }

    /** A route search that can't be answered is made once more from the trip; a later failure, even a null result, draws no more. */
    private void failedRoutesAreSearchedOnce(OnGetRoutePlanResultListener screen) {
        // The search carries an empty option and is answered to the screen, which is its listener.
        // The screen must still end with a route drawn by searching again from its own trip.
        RoutePlanSearch search = RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(screen);
        search.drivingSearch(new DrivingRoutePlanOption());
        host.settle();
        assertTrue(hasRoute(host.view(R.id.bmapView)));
        // Overlay count after that recovery. A second failed search and a null result must both
        // leave it unchanged.
        int shown = overlays(host.view(R.id.bmapView)).size();
        search.drivingSearch(new DrivingRoutePlanOption());
        host.settle();
        screen.onGetDrivingRouteResult(null);
        host.settle();
        assertEquals(shown, overlays(host.view(R.id.bmapView)).size());
    }

    /** The list refreshes, and a fling still scrolls it on a few times before the first page is back. */
    private void refreshAndScrollOn(Activity screen, AbsListView list) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        // Main-looper tasks run one at a time, only until the refresh empties the adapter, so the
        // scrolls below land before the first page is loaded back.
        while (list.getAdapter().getCount() > 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(0, list.getCount()); // the list was told its rows went
        // The scroll listener is private to AbsListView, so it is read by reflection to report
        // scrolls directly.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        // Three reports of first visible 0, one visible and two in total come in during the
        // reload. Settling afterwards lets it finish, and callers then check the row count.
        for (int i = 0; i < 3; i++) {
            ((AbsListView.OnScrollListener) f.get(list)).onScroll(list, 0, 1, 2);
        }
        host.settle();
    }

    /** The booking detail's driver-position polling loops now running. */
    private static Set<Thread> pollingLoops() {
        // A thread counts as a loop when any frame of its stack is in a nested or anonymous class
        // of the detail screen. The set is a snapshot at call time.
        return Thread.getAllStackTraces().entrySet().stream().filter(t -> Arrays.stream(t.getValue()).anyMatch(
                frame -> frame.getClassName().startsWith(ScheduleDetailActivityCustomer.class.getName() + "$")))
                .map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    // ---- C5 book a van ----------------------------------------------------------------------

    @Test
    public void bookVanAtNoonWithCompanyAndPayCash() throws Exception {
        signIn();
        host.start(LandingActivityCustomer.class);
        host.click(R.id.reservation_btn);
        // 12:30 on the picker must show as PM.
        LocalDateTime at = pickDate(12, 30);
        assertEquals("PM", host.text(R.id.pm));
        pickPlace(R.id.pickupTitleStoke, "Airport");
        pickPlace(R.id.destinationTitleStoke, "Futian Port");
        host.click(R.id.vanCompanyTitleStoke);
        host.clickText("SONY");
        // Three members are chosen, and ticking visa shows an alert that must be confirmed.
        host.click(R.id.number3);
        host.click(R.id.visa);
        assertEquals(message(R.string.visa_alert), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
        host.clickText(message(R.string.selectPayment));
        // button3 of the payment chooser is cash, as the server's payment_method later shows.
        host.clickPopup(R.id.button3);
        book();
        assertEquals(message(R.string.suc_pay), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
        host.top(ReservationResultActivityCustomer.class);
        assertEquals("12:30PM", host.text(R.id.departureTime));
        assertTrue(hasRoute(host.view(R.id.bmapView)));
        // The result screen is itself the route search listener, so its recovery is tested
        // directly.
        failedRoutesAreSearchedOnce(host.top(ReservationResultActivityCustomer.class));

        // Trip 1 is the booking just made, since no trip existed before.
        JsonObject t = trip(1);
        assertEquals(2, t.get("status").getAsInt());
        // The local time in GMT+8 must reach the server as UTC with milliseconds. For example,
        // 12:30 on the 15th becomes 04:30:00.000Z that day.
        assertEquals(at.toInstant(ZoneOffset.ofHours(8)).toString().replace("Z", ".000Z"), t.get("booked_at").getAsString());
        assertEquals("SONY", t.get("van_company").getAsString());
        assertEquals(3, t.get("member_count").getAsInt());
        assertFalse(t.get("visa").getAsBoolean());
        assertEquals("cash", t.get("payment_method").getAsString());
        assertEquals("Futian Port", t.get("to_name").getAsString());
    }

    @Test
    public void calendarOpensWithoutNetwork() throws Exception {
        signIn();
        host.start(LandingActivityCustomer.class);
        host.click(R.id.reservation_btn);
        // Stopping the server after the reservation screen opens makes the month's bookings
        // request fail.
        host.server.stop();
        host.click(R.id.dateTimeContainerStoke);
        // the month's bookings can't be asked for: the spinner ends and the calendar stays
        assertFalse(host.top(ReservationDatePickingActivityCustomer.class).progressDialog.isShowing());
    }

    @Test
    public void bookingNeedsDestinationAndTakesTheFareOfTheLastPlace() throws Exception {
        signIn();
        LocalDate day15 = LocalDate.now().plusMonths(1).withDayOfMonth(15);
        // Day 15 of next month, the day pickDate picks, gets an earlier booking so the calendar
        // marks it.
        bookedTrip(day15 + "T20:00:00+08:00");
        host.start(LandingActivityCustomer.class);
        host.click(R.id.reservation_btn);
        pickDate(9, 0);
        // Only a cell for day 15 may carry the event mark.
        for (int i = 0; i < calendar.getCount(); i++) {
            MonthItem day = (MonthItem) calendar.getItem(i);
            assertEquals(day.getDay() == 15, day.isHasEvent());
        }
        pickPlace(R.id.pickupTitleStoke, "Airport");
        host.clickText(message(R.string.selectPayment));
        host.clickPopup(R.id.button3);
        // Without a destination the book button stays disabled, even with the date, pickup and
        // payment set.
        assertFalse(host.view(R.id.bottomBtn).isEnabled());

        pickPlace(R.id.destinationTitleStoke, "Futian Port");
        String firstFare = host.text(R.id.fare);
        pickPlace(R.id.destinationTitleStoke, "Shenzhen North");
        // The fare must follow the latest destination and equal the server's estimate for those
        // coordinates, not the first fare.
        long fare = estimate("22.308", "113.9185", "22.6096", "114.0291");
        assertEquals("¥ " + fare, host.text(R.id.fare));
        assertNotEquals(firstFare, host.text(R.id.fare));
        book();
        // This is trip 2 because bookedTrip made trip 1.
        assertEquals(fare, trip(2).get("fare").getAsLong());
    }

    @Test
    public void bookingNeedsTheShownDayAndAFare() throws Exception {
        signIn();
        host.start(LandingActivityCustomer.class);
        host.click(R.id.reservation_btn);
        host.click(R.id.dateTimeContainerStoke);
        // Day 15 is tapped in this month, then the view moves on a month, so the picked day is no
        // longer shown and confirming must be refused.
        clickDay(15);
        host.click(R.id.monthNext);
        host.click(R.id.bottomBtn);
        assertEquals(message(R.string.no_pick_date), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
        // Back to the form to pick a date the normal way.
        host.click(R.id.navBarLeftImgBtn);

        pickDate(12, 30);
        pickPlace(R.id.pickupTitleStoke, "Airport");
        host.clickText(message(R.string.selectPayment));
        host.clickPopup(R.id.button3);
        // With the server down, the fare estimate for the new destination fails.
        host.server.stop();
        pickPlace(R.id.destinationTitleStoke, "Futian Port");
        assertEquals(message(R.string.fail_data_load), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
        // no fare: the button stays dark, a plain colour rather than the bright picture
        assertTrue(host.view(R.id.bottomBtn).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void cardIsChargedTheBookedFare() throws Exception {
        paidCardServer();
        signIn();
        host.start(LandingActivityCustomer.class);
        // button2 is the card. Picking it launches the scanner, which scanCard answers.
        fillBooking(R.id.button2);
        scanCard();
        book();
        assertEquals(message(R.string.suc_pay), host.popupText(R.id.message));
        JsonObject t = trip(1);
        assertEquals(2, t.get("status").getAsInt());
        assertEquals("creditcard", t.get("payment_method").getAsString());
    }

    /** A booking paid by a card that the bank leaves unpaid: the retry menu shows. */
    private void bookWithUnpaidCard() throws Exception {
        // The default stub server leaves card charges unpaid, so payment fails after the booking
        // is made.
        signIn();
        host.start(LandingActivityCustomer.class);
        fillBooking(R.id.button2);
        scanCard();
        book();
        assertEquals(message(R.string.fail_pay), host.popupText(R.id.message));
    }

    @Test
    public void unpaidCardOffersAnotherPaymentOrCancelsTheBooking() throws Exception {
        bookWithUnpaidCard();
        // Cancel on the failure menu cancels the booking on the server, giving status 100, and
        // opens the booking list.
        host.clickPopup(R.id.cancel);
        host.top(ScheduleActivityCustomer.class);
        assertEquals(100, trip(1).get("status").getAsInt());
    }

    @Test
    public void cancelThatCannotReachTheServerIsShown() throws Exception {
        bookWithUnpaidCard();
        // With the server stopped the cancel fails, an error shows and the reservation form stays
        // on top.
        host.server.stop();
        host.clickPopup(R.id.cancel);
        assertEquals(message(R.string.fail_cancel_trip), host.popupText(R.id.message));
        host.top(ReservationActivityCustomer.class);
    }

    @Test
    public void cardRefusedBeforeBookingClearsThePayment() throws Exception {
        signIn();
        host.start(LandingActivityCustomer.class);
        fillBooking(R.id.button2);
        // This card has a two-digit CVV. The app refuses it before booking and resets the payment
        // text to the selection prompt.
        host.answer(host.lastExternal(), Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("4111111111111111", 12, 2030, "12", null, null)));
        assertEquals(message(R.string.card_add_fail), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
        // No popup may remain after confirming.
        assertNull(host.popup());
        assertEquals(message(R.string.selectPayment), host.text(R.id.paymentText));
    }

    @Test
    public void alipayChargeOfTheFareGoesToPingpp() throws Exception {
        signIn();
        host.start(LandingActivityCustomer.class);
        // button1 is Alipay. The charge reply is shown as result, error and channel lines, and the
        // unpaid trip stays at status 0.
        fillBooking(R.id.button1);
        book();
        assertEquals("fail\nNo payment channel is available\nalipay", host.popupText(R.id.message));
        assertEquals(0, trip(1).get("status").getAsInt());
    }

    // ---- C6 booking list ---------------------------------------------------------------------

    @Test
    public void bookingListPagesAndRefreshes() throws Exception {
        signIn();
        // Eleven trips on following days must all be listed. A twelfth is then added on the server
        // before pulling to refresh.
        for (int i = 1; i <= 11; i++) {
            bookedTrip(LocalDate.now().plusDays(i) + "T10:00:00+08:00");
        }
        host.start(LandingActivityCustomer.class);
        host.click(R.id.bookingList_btn);
        host.top(ScheduleActivityCustomer.class);
        ListView list = (ListView) host.view(R.id.scheduleContainer);
        assertEquals(11, list.getAdapter().getCount());
        bookedTrip(LocalDate.now().plusDays(20) + "T10:00:00+08:00");
        host.pull(R.id.swipe_container);
        list = (ListView) host.view(R.id.scheduleContainer);
        assertEquals(12, list.getAdapter().getCount());
        refreshAndScrollOn(host.top(), list);
        // Scrolling during a refresh must not duplicate rows, so the count stays 12.
        assertEquals(12, list.getAdapter().getCount());
    }

    // ---- C7 booking detail -------------------------------------------------------------------

    @Test
    public void bookingDetailTracksTheDriverAndCallsOrTextsHim() throws Exception {
        signIn();
        long id = bookedTrip(LocalDate.now().plusDays(1) + "T10:00:00+08:00");
        // The pickup is posted at latitude 22.34, away from the airport pickup point, and the
        // detail is expected to show 3km.
        driverWorks(id, "pickup", "22.3400", "113.9185");
        host.start(LandingActivityCustomer.class);
        host.click(R.id.bookingList_btn);
        // loops of earlier tests' screens may still be in their last sleep
        Set<Thread> earlier = pollingLoops();
        host.clickItem(R.id.scheduleContainer, 0);
        host.top(ScheduleDetailActivityCustomer.class);
        waitFor(() -> hasRoute(host.view(R.id.bmapView)));
        Set<Thread> loops = pollingLoops();
        loops.removeAll(earlier);
        // Opening the detail must start exactly one new polling loop.
        assertEquals(1, loops.size());
        failedRoutesAreSearchedOnce(host.top(ScheduleDetailActivityCustomer.class));
        assertEquals("NAME: Lee Siu Lung", host.text(R.id.driver_name));
        // The status text must reflect the pickup step.
        assertEquals(message(R.string.pickuping), host.text(R.id.status_bar_text));
        waitFor(() -> host.text(R.id.distance).equals("3km"));

        // Tapping the map opens the full map, which must show a marker at the driver's latitude
        // 22.34 together with a route.
        host.click(R.id.bmapView);
        host.top(ScheduleMapActivityCustomer.class);
        waitFor(() -> {
            for (Object o : overlays(host.view(R.id.bmapView))) {
                if (o instanceof Marker && ((Marker) o).getPosition().latitude == 22.34) {
                    return hasRoute(host.view(R.id.bmapView));
                }
            }
            return false;
        });
        ScheduleCustomerEntity other = new ScheduleCustomerEntity();
        other.setId(bookedTrip(LocalDate.now().plusDays(2) + "T10:00:00+08:00"));
        other.setTo_latitude(22.6096);
        other.setTo_longitude(114.0291);
        // A second booking passed by new intent to the open map screen must be drawn with its
        // destination marker at 22.6096.
        host.newIntent(new Intent(host.app, ScheduleMapActivityCustomer.class).putExtra("schedule", other));
        assertTrue(overlays(host.view(R.id.bmapView)).stream()
                .anyMatch(o -> o instanceof Marker && ((Marker) o).getPosition().latitude == 22.6096));
        host.back();

        host.click(R.id.call);
        // The call button opens a chooser, and button2 dials the driver's phone.
        host.clickPopup(R.id.button2);
        assertEquals("tel:" + DRIVER_PHONE, host.lastExternal().intent.getDataString());
        host.click(R.id.sms);
        // The SMS goes out as a view intent on an sms: URI for the driver's number.
        assertEquals(Intent.ACTION_VIEW, host.lastExternal().intent.getAction());
        assertTrue(host.lastExternal().intent.getDataString().startsWith("sms:" + DRIVER_PHONE));
        host.back();
    }

    @Test
    public void cancelBookingFromDetail() throws Exception {
        signIn();
        bookedTrip(LocalDate.now().plusDays(1) + "T10:00:00+08:00");
        host.start(LandingActivityCustomer.class);
        host.click(R.id.bookingList_btn);
        host.clickItem(R.id.scheduleContainer, 0);
        host.click(R.id.navBarRightImgBtn);
        // From the detail's menu, button3 cancels. The prompt must end with the booked time.
        host.clickPopup(R.id.button3);
        assertTrue(host.popupText(R.id.message).startsWith(message(R.string.cancel_reservation_message)));
        assertTrue(host.popupText(R.id.message).endsWith(" 10:00 AM"));
        host.clickPopup(R.id.confirm);
        assertEquals(message(R.string.success_cancel_trip), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
        host.top(ScheduleActivityCustomer.class);
        // Trip 1 must be cancelled on the server, at status 100.
        assertEquals(100, trip(1).get("status").getAsInt());
    }

    // ---- C8 rating, C9 history and claim -----------------------------------------------------

    @Test
    public void rateTheLastFinishedTrip() throws Exception {
        signIn();
        long id = finishedTrip();
        host.start(LandingActivityCustomer.class);
        host.click(R.id.bookingList_btn);
        // With a finished unrated trip, the booking list button opens the result screen with a
        // rating button instead of the list.
        host.top(ScheduleResultActivityCustomer.class);
        assertEquals(message(R.string.rating_driver), host.text(R.id.bottomBtn));
        ((RatingBar) host.view(R.id.ratingBar)).setRating(4);
        host.click(R.id.bottomBtn);
        assertEquals(message(R.string.rate), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
        host.top(ScheduleActivityCustomer.class);
        JsonObject t = trip(id);
        assertTrue(t.get("rated").getAsBoolean());
        assertEquals(4, t.get("rate").getAsInt());
    }

    @Test
    public void historyResultAndClaim() throws Exception {
        signIn();
        long id = finishedTrip();
        // Rated beforehand through the server, so the booking list opens rather than the rating
        // screen.
        call("POST", "trips/" + id + "/rate", token, "rate", "5");
        host.start(LandingActivityCustomer.class);
        host.click(R.id.bookingList_btn);
        host.click(R.id.navBarRightImgBtn);
        host.click(R.id.menuTripHistory);
        ListView list = (ListView) host.view(R.id.scheduleContainer);
        // The history's refresh and scroll must still end with its one finished trip.
        refreshAndScrollOn(host.top(ScheduleHistoryActivityCustomer.class), list);
        assertEquals(1, list.getAdapter().getCount());
        host.clickItem(R.id.scheduleContainer, 0);
        host.top(ScheduleResultActivityCustomer.class);
        failedRoutesAreSearchedOnce(host.top(ScheduleResultActivityCustomer.class));
        assertEquals("10:00AM", host.text(R.id.departureTime));
        assertEquals("NAME: Lee Siu Lung", host.text(R.id.driver_name));
        host.click(R.id.navBarRightImgBtn);
        host.clickPopup(R.id.button3);
        // With a driver, the call menu dials the phone the server gives for the driver's company.
        assertEquals("tel:85228000500", host.lastExternal().intent.getDataString());
        host.click(R.id.bottomBtn);
        host.top(ClaimActivity.class);
        host.type(R.id.title, "Late van");
        host.type(R.id.content, "The van came 20 minutes late.");
        host.click(R.id.navBarRightTxtBtn);
        // Submitting a claim shows the same message as a successful cancel.
        assertEquals(message(R.string.success_cancel_trip), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
        host.top(ScheduleActivityCustomer.class);
    }

    @Test
    public void callCentreOfABookingCancelledBeforeAnyDriver() throws Exception {
        signIn();
        long id = bookedTrip(LocalDate.now().plusDays(1) + "T10:00:00+08:00");
        // No driver ever catches this trip, so the call option must fall back to the company phone
        // resource.
        call("POST", "trips/" + id + "/cancel", token);
        host.start(LandingActivityCustomer.class);
        host.click(R.id.bookingList_btn);
        host.click(R.id.navBarRightImgBtn);
        host.click(R.id.menuTripHistory);
        host.clickItem(R.id.scheduleContainer, 0);
        host.click(R.id.navBarRightImgBtn);
        host.clickPopup(R.id.button3);
        assertEquals("tel:" + message(R.string.phone_company), host.lastExternal().intent.getDataString());
    }

    @Test
    public void driverWithoutMobilesKeepsVanAndCompany() throws Exception {
        ScheduleCustomerEntity trip = new ScheduleCustomerEntity();
        // Driver JSON without mobile fields. The van plate and company phone must still be read
        // from the capitalised Van and Company keys.
        trip.setDriver(new JSONObject("{\"name\":\"Lee Siu Lung\",\"Van\":{\"number_china\":\"YUE Z1234\"},"
                + "\"Company\":{\"name\":\"SONY\",\"phone\":\"85228000500\"}}"));
        assertEquals("YUE Z1234", trip.getDriver().getVan().getNumber_cn());
        assertEquals("85228000500", trip.getDriver().getCompany().getPhone());
    }

    // ---- C11 payment card --------------------------------------------------------------------

    @Test
    public void addCardFromMenu() throws Exception {
        signIn();
        host.start(LandingActivityCustomer.class);
        host.click(R.id.bookingList_btn);
        host.click(R.id.navBarRightImgBtn);
        host.click(R.id.menuPayment);
        host.top(AddPaymentActivityCustomer.class);
        // The save button stays hidden until a card is scanned. Afterwards the card field ends
        // with 1111.
        assertFalse(host.view(R.id.navBarRightTxtBtn).isShown());
        host.click(R.id.card_field);
        scanCard();
        assertTrue(host.text(R.id.card).endsWith("1111"));
        assertTrue(host.view(R.id.navBarRightTxtBtn).isShown());
    }
}
