/*
 * Books tickets for a signed-in customer straight through the server, opens the booked-trip list
 * from the newer home and checks its paging, a ticket's detail, its stop on the map and the ticket
 * popup. openList must run first: it sets amy's header, which book needs, and books twelve tickets
 * from stop 1 to 3, so their ids run 1 to 12 and the newest is listed first.
 */
package com.prisania.easiway.android;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.prisania.easiway.android.Models.ShuttleTicketModel;
import com.prisania.easiway.android.Views.HomeActivity;
import com.prisania.easiway.android.Views.ScheduleListActivity;
import com.prisania.easiway.android.Views.ShuttleDetailActivity;
import com.prisania.easiway.android.Views.ShuttleReservationStopMapActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

/** S5: the booked shuttle tickets from the newer home, a ticket's detail and its stops on the map. */
public class TicketListTest extends AppTest {
    private String amy;

    /**
     * Each pass books one two-passenger bus ticket at the same departure; ids rise by one per
     * booking.
     */
    private void book(int tickets, String from, String to) throws Exception {
        for (int i = 0; i < tickets; i++) {
            call("POST", "shuttle/tickets", amy, "from_stop_id", from, "to_stop_id", to,
                    "booked_at", "2026-12-24T10:00:00+08:00", "count", "2", "is_bus", "true");
        }
    }

    private ListView openList() throws Exception {
        customer("amy@example.com", "secret1", "85291234567");
        amy = "Bearer " + signedIn(CUSTOMER, "amy@example.com", "secret1");
        book(12, "1", "3");
        host.start(HomeActivity.class);
        host.click(R.id.homeBookedTripBtn);
        host.top(ScheduleListActivity.class);
        return (ListView) host.view(R.id.scheduleListView);
    }

    /** Scrolls from the top down to the last row, as a finger does, and lets the list load what that asks for. */
    private void scrollToEnd(ListView list) {
        // Starting from the top makes the jump to the last row a move the list notices even when
        // it already sat at the end; settle lets it react, including any load it starts.
        list.setSelection(0);
        host.settle();
        list.setSelection(list.getCount() - 1);
        host.settle();
    }

    private long firstId(ListView list) {
        return ((ShuttleTicketModel) list.getItemAtPosition(0)).getId();
    }

    private static List<?> overlays(MapView map) throws Exception {
        // BaiduMap has no getter for its package-private overlays list, so it is read by
        // reflection.
        Field f = BaiduMap.class.getDeclaredField("overlays");
        f.setAccessible(true);
        return (List<?>) f.get(map.getMap());
    }

    @Test
    public void ticketsPageByTheLastIdShownAndStartOverOnReturn() throws Exception {
        ListView list = openList();
        // The first page holds ten tickets, newest first.
        assertEquals(10, list.getCount());
        assertEquals(12, firstId(list));
        scrollToEnd(list);
        // Reaching the end loads the remaining two, down to id 1.
        assertEquals(12, list.getCount());
        assertEquals(1L, ((ShuttleTicketModel) list.getItemAtPosition(11)).getId().longValue());
        // past the end: nothing more to load, and the list still starts over when it comes back
        scrollToEnd(list);
        // A ticket booked while the list is open, id 13, comes first after visiting a detail and
        // going back, since the list starts over.
        book(1, "2", "4");
        host.clickItem(R.id.scheduleListView, 0);
        host.back();
        host.top(ScheduleListActivity.class);
        assertEquals(13, firstId(list));
    }

    @Test
    public void ticketDetailShowsTheTicketItsStopOnTheMapAndTheTicketToShow() throws Exception {
        openList();
        host.clickItem(R.id.scheduleListView, 0);
        host.top(ShuttleDetailActivity.class);
        // The number is SB with the id padded to six digits, and the trip is one way since no
        // return was booked.
        assertEquals("SB000012 / One way", host.text(R.id.shuttleTicketNumber));
        assertEquals("Easiway Shuttle", host.text(R.id.shuttleBusCompany));
        assertEquals("Hong Kong Airport", host.text(R.id.shuttleFromLocation));
        assertEquals("Arrival hall B, counter 8", host.text(R.id.shuttleFromTicketBooth));
        assertEquals("Futian Port", host.text(R.id.shuttleToLocation));
        assertEquals("2", host.text(R.id.shuttleNumberOfTicket));
        assertEquals("HK$ 230", host.text(R.id.shuttleTotalFare));

        host.click(R.id.btnShuttleFromLocation);
        host.top(ShuttleReservationStopMapActivity.class);
        assertEquals("Hong Kong Airport", host.text(R.id.stopNameView));
        // The stop's marker is the map's first overlay, placed at the stop's latitude.
        Marker marker = (Marker) overlays((MapView) host.view(R.id.baiduMapView)).get(0);
        assertEquals(22.3080, marker.getPosition().latitude, 1e-9);
        assertEquals("OK", host.text(R.id.shuttleStopSelectBtn));
        host.click(R.id.shuttleStopSelectBtn);
        host.top(ShuttleDetailActivity.class);

        host.click(R.id.btnTicket);
        assertEquals(host.app.getString(R.string.shuttle_ticket), host.popupText(R.id.title));
        // The popup gives order, passengers, route and departure, the date as year / month / day
        // with weekday and 12-hour time.
        assertEquals("Order SB000012\n2 passenger(s)\nHong Kong Airport → Futian Port\n2026 / 12 / 24 Thu 10:00 AM",
                host.popupText(R.id.message));
    }
}
