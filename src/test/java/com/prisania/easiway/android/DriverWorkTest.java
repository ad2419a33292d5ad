/*
 * Exercises the driver app's working screens against the test server. Trips are booked through the
 * customer API and, in some tests, taken and completed through the driver API; the app is then
 * opened on the day schedule to check lists, trip steps, cancellation, the notice history and
 * earnings. accounts() runs before every test and fills customerAuth and driverAuth, which book,
 * drive and trip use for their server calls. Several tests fire clicks, scrolls or refreshes
 * straight on views before host.settle(), so these land while a load is still in flight, and then
 * check that each list shows its own rows exactly once.
 */
package com.prisania.easiway.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonObject;
import com.prisania.easiway.android.CommonAPI.UIs.MyPocketActivity;
import com.prisania.easiway.android.CommonAPI.UIs.MyPocketDetailActivity;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleDriverEntity;
import com.prisania.easiway.android.DriverApp.View.LandingActivityDriver;
import com.prisania.easiway.android.DriverApp.View.MenuActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ScheduleActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ScheduleDetailActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ScheduleHistoryActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ScheduleMapActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ScheduleResultActivityDriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashSet;
import java.util.Set;

/** D5-D7, D9, D11: the driver's day schedule, working a trip, its result, notices and earnings. */
public class DriverWorkTest extends AppTest {
    /**
     * Bookings are made at noon with an offset of +08:00. Taking today in the same offset keeps
     * TODAY, and each day built from it, on the day the schedule files those trips under.
     */
    static final LocalDate TODAY = LocalDate.now(ZoneOffset.ofHours(8));
    /** Rows in a page of the server's lists. */
    static final int PAGE = 10;
    /**
     * Both are Authorization values obtained in accounts(). The customer value books and reads
     * trips, and the driver value takes and drives them.
     */
    private String customerAuth, driverAuth;

    @Before
    public void accounts() throws Exception {
        customer("amy@example.com", "secret1", "85291234567");
        customerAuth = bearer(CUSTOMER, "amy@example.com", "secret1");
        driver("lee@example.com", "secret1", "85261234567", "SONY");
        driverAuth = bearer(DRIVER, "lee@example.com", "secret1");
    }

    /** The customer books a trip at noon (GMT+8) of a day and pays cash: it is offered to drivers. */
    private long book(LocalDate day, String from) throws Exception {
        // Every booking uses the same from and to coordinates, a fare of 350 CNY and two members;
        // only the day and the pickup name vary. Tests therefore find rows by the from name, and
        // the earnings test can sum 3 × 350 = 1050.
        long id = call("POST", "trips", customerAuth, "from_latitude", "22.3080", "from_longitude", "113.9185",
                "to_latitude", "22.2855", "to_longitude", "114.1577", "from_name", from, "from_address", from + " Road",
                "to_name", "Central", "to_address", "Central Street", "booked_at", day + "T12:00:00+08:00",
                "fare", "350", "currency", "CNY", "member_count", "2").getAsJsonObject().get("id").getAsLong();
        call("POST", "trips/" + id + "/pay", customerAuth, "type", "cash", "currency", "CNY", "amount", "350");
        return id;
    }

    /** The driver takes a trip and drives it to the end through the server, as if done earlier. */
    private void drive(long id) throws Exception {
        // catch_trip first assigns the trip to this driver. The three steps then follow in the
        // order the detail screen offers them, pickup, start and finish, each posting a position.
        call("POST", "drivers/catch_trip/" + id, driverAuth);
        for (String step : new String[] {"pickup", "start", "finish"}) {
            call("POST", "trips/" + id + "/" + step, driverAuth, "latitude", "22.3", "longitude", "114.1");
        }
    }

    /** The trip as the customer app reads it. */
    private JsonObject trip(long id) throws Exception {
        return call("GET", "trips/" + id, customerAuth).getAsJsonObject();
    }

    private void openApp() throws Exception {
        // A stored session makes the landing screen open the schedule directly, and host.top
        // confirms this before any test acts.
        signedIn(DRIVER, "lee@example.com", "secret1");
        host.start(LandingActivityDriver.class);
        host.top(ScheduleActivityDriver.class);
    }

    /** Answers the detail screen's yes/no question for its bottom button, then the note that follows. */
    private void step() {
        host.click(R.id.bottomBtn);
        host.clickPopup(R.id.confirm);
        host.clickPopup(R.id.confirm);
    }

    private boolean noSchedule() {
        // Tests use the visibility of no_schedule to tell a day with no rows from a day that has
        // loaded rows.
        return host.view(R.id.no_schedule).getVisibility() == View.VISIBLE;
    }

    private int rows() {
        // Counts the adapter's rows rather than the views on screen, so rows not yet scrolled into
        // view are included.
        return ((ListView) host.view(R.id.scheduleContainer)).getAdapter().getCount();
    }

    @Test
    public void dayScheduleStepsDaysAndRefreshes() throws Exception {
        // i runs from 0 to PAGE, which books 11 trips for today, one more than a page. Tomorrow's
        // trip is completed before the app opens, yet it still shows as tomorrow's single row.
        for (int i = 0; i <= PAGE; i++) {
            book(TODAY, "Airport " + i);
        }
        drive(book(TODAY.plusDays(1), "Kowloon Tong"));
        openApp();
        assertTrue(host.texts().contains("Airport 0"));
        // the rows fill the screen, so the list asks for the next page (then an empty one)
        assertEquals(PAGE + 1, rows());
        host.click(R.id.rightArrow);
        assertTrue(host.texts().contains("Kowloon Tong"));
        assertEquals(1, rows());
        // Stepping left from tomorrow returns to today's 11 rows. One more step left reaches
        // yesterday, which stays empty until Sha Tin is booked and a pull-to-refresh reloads the
        // day.
        host.click(R.id.leftArrow);
        assertEquals(PAGE + 1, rows());
        host.click(R.id.leftArrow);
        assertTrue(noSchedule());
        book(TODAY.minusDays(1), "Sha Tin");
        host.pull(R.id.swipe_container);
        assertFalse(noSchedule());
        assertTrue(host.texts().contains("Sha Tin"));
    }

    @Test
    public void aDayShowsOnlyItsOwnRowsWhenScrolledOrSteppedPastWhileLoading() throws Exception {
        // Today gets 2 × PAGE = 20 rows, and the next three days get 2, 1 and 1 rows, so each day
        // has its own count to check against.
        for (int i = 0; i < 2 * PAGE; i++) {
            book(TODAY, "Airport " + i);
        }
        book(TODAY.plusDays(1), "Kowloon Tong");
        book(TODAY.plusDays(1), "Kowloon Bay");
        book(TODAY.plusDays(2), "Sha Tin");
        book(TODAY.plusDays(3), "Tai Po");
        openApp();
        assertEquals(2 * PAGE, rows());
        // the driver scrolls today's long list while the next day loads
        host.view(R.id.rightArrow).performClick();
        ListView list = (ListView) host.view(R.id.scheduleContainer);
        for (int i = 0; i < 3; i++) {
            list.scrollListBy(40);
        }
        host.settle();
        assertEquals(2, rows());
        // and taps the arrow twice before the first of the two days comes in
        host.view(R.id.rightArrow).performClick();
        host.view(R.id.rightArrow).performClick();
        host.settle();
        assertEquals(1, rows());
        assertTrue(host.texts().contains("Tai Po"));
    }

    @Test
    public void listScrolledOrTappedBeforeARefreshComesIn() throws Exception {
        for (int i = 0; i <= PAGE; i++) {
            book(TODAY, "Airport " + i);
        }
        openApp();
        ListView list = (ListView) host.view(R.id.scheduleContainer);
        // The first row is kept from before the refresh so that it can be clicked after the list
        // has been cleared.
        View row = list.getChildAt(0);
        host.top(ScheduleActivityDriver.class).onRefresh();
        // One second of main-looper time lets the refresh clear the list while its answer is not
        // yet drawn. The stale row's click must then open nothing, and the 11 rows must come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the list is cleared for the reload; the driver scrolls it and taps a row before it comes in
        list.scrollListBy(list.getHeight());
        row.performClick();
        host.settle();
        host.top(ScheduleActivityDriver.class);
        assertEquals(PAGE + 1, rows());
    }

    @Test
    public void workATripFromAcceptToResult() throws Exception {
        long id = book(TODAY, "Airport");
        openApp();
        host.clickText("Airport");
        host.top(ScheduleDetailActivityDriver.class);
        assertEquals("Accept", host.text(R.id.bottomBtn));
        step();
        host.top(ScheduleActivityDriver.class);
        assertEquals(3, trip(id).get("status").getAsInt());

        host.clickText("Airport");
        assertEquals("Pick up", host.text(R.id.bottomBtn));
        host.clickText("Full map");
        host.top(ScheduleMapActivityDriver.class);
        host.click(R.id.bottomBtn);
        // The map's first overlay is the van marker. After bottomBtn on the full map, the marker
        // must sit at the booking's pickup coordinates to within 1e-9.
        Marker van = (Marker) CustomerBookingTest.overlays(host.view(R.id.bmapView)).get(0);
        assertEquals(22.3080, van.getPosition().latitude, 1e-9);
        assertEquals(113.9185, van.getPosition().longitude, 1e-9);
        host.click(R.id.navBarLeftImgBtn);
        step();
        assertEquals("Start ride", host.text(R.id.bottomBtn));
        assertEquals(4, trip(id).get("status").getAsInt());
        host.clickText("Call the customer");
        // Calling and texting go out as external intents addressed to the customer's phone, seeded
        // as 85291234567.
        assertEquals("tel:85291234567", host.lastExternal().intent.getDataString());
        host.clickText("Send the trip by SMS");
        assertEquals(Intent.ACTION_VIEW, host.lastExternal().intent.getAction());
        assertEquals("sms:85291234567", host.lastExternal().intent.getDataString());
        step();
        assertEquals("End ride", host.text(R.id.bottomBtn));
        assertEquals(5, trip(id).get("status").getAsInt());
        step();

        host.top(ScheduleResultActivityDriver.class);
        assertEquals("Airport Road", host.text(R.id.pickUpLocation));
        // The 350 CNY fare is shown with one decimal and an RMB label. The duration is expected to
        // be zero for a trip worked within the test.
        assertEquals("350.0 RMB", host.text(R.id.fare));
        assertEquals("Chan Tai Man", host.text(R.id.fareMember));
        assertEquals("0 Hrs 0 mins", host.text(R.id.timeDuration));
        JsonObject t = trip(id);
        assertEquals(6, t.get("status").getAsInt());
        // Each of the three points the app recorded must equal the booking's pickup coordinates.
        for (String at : new String[] {"pickup", "start", "finish"}) {
            assertEquals(22.3080, t.get(at + "_latitude").getAsDouble(), 1e-9);
            assertEquals(113.9185, t.get(at + "_longitude").getAsDouble(), 1e-9);
        }
        host.click(R.id.bottomBtn);
        host.top(ScheduleActivityDriver.class);
    }

    @Test
    public void cancelWithEachReason() throws Exception {
        long[] ids = new long[3];
        for (int reason = 0; reason < 3; reason++) {
            ids[reason] = book(TODAY, "Stop " + reason);
            call("POST", "drivers/catch_trip/" + ids[reason], driverAuth);
        }
        openApp();
        // Reason index and button line up: button1 gives cancel_reason 0, button2 gives 1 and
        // button3 gives 2. Every trip cancelled here is expected to reach status 101.
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3};
        for (int reason = 0; reason < 3; reason++) {
            host.clickText("Stop " + reason);
            host.click(R.id.navBarRightTxtBtn);
            host.clickPopup(buttons[reason]);
            assertEquals(host.app.getString(R.string.are_you_sure_to_cancel), host.popupText(R.id.message));
            host.clickPopup(R.id.confirm);
            assertEquals(host.app.getString(R.string.success_cancel_trip), host.popupText(R.id.message));
            host.clickPopup(R.id.confirm);
            host.top(ScheduleActivityDriver.class);
            JsonObject t = trip(ids[reason]);
            assertEquals(101, t.get("status").getAsInt());
            assertEquals(reason, t.get("cancel_reason").getAsInt());
        }
    }

    @Test
    public void acceptFromNotificationHistory() throws Exception {
        long id = book(TODAY.plusDays(3), "Tsim Sha Tsui");
        openApp();
        // The booking is three days ahead, so today's schedule is empty. The trip still appears in
        // the notice history opened from the right nav button and can be accepted there.
        assertTrue(noSchedule());
        host.click(R.id.navBarRightTxtBtn);
        host.top(ScheduleHistoryActivityDriver.class);
        host.clickText("Tsim Sha Tsui");
        host.top(ScheduleDetailActivityDriver.class);
        step();
        assertEquals(3, trip(id).get("status").getAsInt());
        assertEquals("lee@example.com", trip(id).getAsJsonObject("Driver").get("email").getAsString());
    }

    @Test
    public void notificationHistoryPagesAndRefreshes() throws Exception {
        // The 21 bookings, i from 0 to 2 × PAGE, need three pages of 10, 10 and 1.
        for (int i = 0; i <= 2 * PAGE; i++) {
            book(TODAY.plusDays(3), "Stop " + i);
        }
        openApp();
        host.click(R.id.navBarRightTxtBtn);
        ScheduleHistoryActivityDriver history = host.top(ScheduleHistoryActivityDriver.class);
        ListView list = (ListView) host.view(R.id.scheduleContainer);
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        // a refresh: the first page comes back and is drawn, and the user scrolls on while the
        // next page is asked for; each page is still added once
        history.onRefresh();
        main.idleFor(Duration.ofSeconds(1));
        // Polls with short sleeps until the first page lands in the adapter. This way the scrolls
        // that follow happen while later pages are still being asked for.
        while (list.getAdapter().getCount() == 0) {
            main.idle();
            Thread.sleep(5);
        }
        main.idleFor(Duration.ofMillis(100));
        list.scrollListBy(1);
        list.scrollListBy(1);
        host.settle();
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ScheduleDriverEntity) list.getAdapter().getItem(i)).getFrom_name());
        }
        assertEquals(2 * PAGE + 1, list.getAdapter().getCount());
        // Counting distinct from names as well as rows shows that no page was added twice: there
        // must be 21 of each.
        assertEquals(2 * PAGE + 1, names.size());

        // a row tapped while a refresh has emptied the list, before it is drawn again
        View row = list.getChildAt(0);
        history.onRefresh();
        main.idleFor(Duration.ofSeconds(1));
        row.performClick();
        host.settle();
        host.top(ScheduleHistoryActivityDriver.class);
        assertEquals(2 * PAGE + 1, list.getAdapter().getCount());
    }

    @Test
    public void tripTakenByAnotherDriverCannotBeAccepted() throws Exception {
        long id = book(TODAY, "Tsim Sha Tsui");
        driver("wong@example.com", "secret1", "85261230000", "SONY");
        // A second driver takes the trip first. The history row still opens, but its details fail
        // to load and accepting it fails, so wong stays the trip's driver.
        call("POST", "drivers/catch_trip/" + id, bearer(DRIVER, "wong@example.com", "secret1"));
        openApp();
        host.click(R.id.navBarRightTxtBtn);
        host.clickText("Tsim Sha Tsui");
        assertEquals(host.app.getString(R.string.fail_data_load), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
        host.click(R.id.bottomBtn);
        host.clickPopup(R.id.confirm);
        assertEquals(host.app.getString(R.string.fail_start_trip), host.popupText(R.id.message));
        assertEquals("wong@example.com", trip(id).getAsJsonObject("Driver").get("email").getAsString());
    }

    @Test
    public void earningsByMonthAndWeek() throws Exception {
        for (String from : new String[] {"Airport", "Kowloon Tong", "Sha Tin"}) {
            drive(book(TODAY, from));
        }
        openApp();
        host.click(R.id.navBarLeftImgBtn);
        host.top(MenuActivityDriver.class);
        host.click(R.id.menuMyPocket);
        host.top(MyPocketActivity.class);
        // The month total is 3 trips × 350 = 1050 RMB.
        assertEquals("1050 RMB", host.text(R.id.totalFare));
        host.clickText("This week");
        host.top(MyPocketDetailActivity.class);
        // a row the list scrolled away is handed back for another row
        ListView list = (ListView) host.view(R.id.trips);
        ListAdapter adapter = list.getAdapter();
        // getView(1, …) receives the view built for row 0 as its convertView and must overwrite
        // its from text. The same view is then reused again for row 2.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals("Kowloon Tong Road", ((TextView) row.findViewById(R.id.from)).getText().toString());
        row = adapter.getView(2, row, list);
        assertEquals("Sha Tin Road", ((TextView) row.findViewById(R.id.from)).getText().toString());
        host.back();
        // After going back, the left arrow steps to the previous period, which has no trips, so
        // the total falls to 0 RMB.
        host.click(R.id.leftArrow);
        assertEquals("0 RMB", host.text(R.id.totalFare));
    }
}
