// Stand-in for the app's REST server (stubs/server): the shuttle's stops (a small list of Hong Kong
// and Shenzhen stops) and the customers' shuttle tickets: booking, one ticket, and a customer's
// tickets, newest first, paged by the last id shown.
package server;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StubServer.Auth;

import static server.Http.error;
import static server.Json.iso;
import static server.Json.obj;

final class Shuttle {
    static final int PAGE_SIZE = 10;
    /** Fare a passenger: a base price plus a rate per great-circle kilometre, in HKD; a van seat costs twice as much. */
    static final long BASE_HKD = 60, HKD_PER_KM = 2, VAN_FACTOR = 2;
    static final int VAN_SEATS = 7, BUS_SEATS = 50;
    static final Map<String, Object> OPERATOR = obj("name", "Easiway Shuttle", "phone", "+852 2300 1234");

    /** A stop; names, address, ticket booth and boarding spot in English and both Chinese scripts. */
    static final class Stop {
        final long id;
        final String city;
        final String[] name, address, booth, pickup;
        final double lat, lon;

        Stop(long id, String city, double lat, double lon, String[] name, String[] address, String[] booth, String[] pickup) {
            this.id = id;
            this.city = city;
            this.lat = lat;
            this.lon = lon;
            this.name = name;
            this.address = address;
            this.booth = booth;
            this.pickup = pickup;
        }
    }

    static final class Ticket {
        long id, userId, fare;
        Stop from, to;
        Instant bookedAt;
        int count;
        boolean bus;
        String bcid, paymentMethod;
    }

    final Map<Long, Stop> stops = new LinkedHashMap<>();
    private final Map<Long, Ticket> tickets = new LinkedHashMap<>();
    private long ticketSeq;

    Shuttle() {
        add(new Stop(1, "HK", 22.3080, 113.9185, names("Hong Kong Airport", "香港机场", "香港機場"),
                names("Chek Lap Kok", "赤鱲角", "赤鱲角"), names("Arrival hall B, counter 8", "B接机大堂8号柜台", "B接機大堂8號櫃台"),
                names("Coach station bay 12", "巴士站12号车位", "巴士站12號車位")));
        add(new Stop(2, "HK", 22.2950, 114.1722, names("Tsim Sha Tsui", "尖沙咀", "尖沙咀"),
                names("Canton Road", "广东道", "廣東道"), null, names("Outside the ferry pier", "码头外", "碼頭外")));
        add(new Stop(3, "SZ", 22.5220, 114.0550, names("Futian Port", "福田口岸", "福田口岸"),
                names("Futian, Shenzhen", "深圳福田", "深圳福田"), null, null));
        add(new Stop(4, "SZ", 22.4936, 113.9470, names("Shenzhen Bay Port", "深圳湾口岸", "深圳灣口岸"),
                names("Nanshan, Shenzhen", "深圳南山", "深圳南山"), names("Hall 2", "二号大厅", "二號大廳"), null));
    }

    private void add(Stop s) {
        stops.put(s.id, s);
    }

    private static String[] names(String en, String hans, String hant) {
        return new String[] {en, hans, hant};
    }

    void routes(StubServer s) {
        s.route("POST", "shuttle/tickets", Auth.CUSTOMER, this::book);
        s.route("GET", "shuttle/tickets/(\\d+)", Auth.CUSTOMER, r -> ticketJson(ownTicket(r)));
        s.route("GET", "users/my/shuttle_tickets", Auth.CUSTOMER, this::list);
    }

    /** A seat's fare between two stops, bus or van. */
    static long fare(Stop from, Stop to, boolean bus) {
        long fare = BASE_HKD + Math.round(HKD_PER_KM * Trips.distanceKm(from.lat, from.lon, to.lat, to.lon));
        return bus ? fare : fare * VAN_FACTOR;
    }

    Stop stop(String id) {
        Stop s = null;
        try {
            s = stops.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
        if (s == null) {
            throw error(404, "not_found", "No such stop: " + id);
        }
        return s;
    }

    private Object book(Http.Req r) {
        Ticket t = new Ticket();
        t.from = stop(r.need("from_stop_id"));
        t.to = stop(r.need("to_stop_id"));
        t.bus = !"false".equals(r.opt("is_bus"));
        t.count = r.integer("count", 1);
        t.bookedAt = Json.parseTime(r.need("booked_at"));
        if (t.from == t.to) {
            throw error(422, "invalid_itinerary", "The two stops are the same");
        }
        if (t.bookedAt == null) {
            throw error(400, "invalid_param", "Unreadable booked_at: " + r.need("booked_at"));
        }
        if (t.count < 1 || t.count > (t.bus ? BUS_SEATS : VAN_SEATS)) {
            throw error(422, "invalid_count", "A " + (t.bus ? "bus" : "van") + " ticket is for 1 to "
                    + (t.bus ? BUS_SEATS : VAN_SEATS) + " passengers");
        }
        t.fare = fare(t.from, t.to, t.bus);
        t.bcid = r.opt("bcid");
        t.userId = r.account.id;
        t.id = ++ticketSeq;
        tickets.put(t.id, t);
        return ticketJson(t);
    }

    private Ticket ownTicket(Http.Req r) {
        Ticket t = tickets.get(r.id());
        if (t == null || t.userId != r.account.id) {
            throw error(404, "not_found", "No such ticket: " + r.id());
        }
        return t;
    }

    /** The caller's tickets below last_id (all, without it), highest id first, one page. */
    private Object list(Http.Req r) {
        long below = r.opt("last_id") == null ? Long.MAX_VALUE : (long) r.integer("last_id", 0);
        List<Map<String, Object>> page = new ArrayList<>();
        List<Ticket> all = new ArrayList<>(tickets.values());
        for (int i = all.size() - 1; i >= 0 && page.size() < PAGE_SIZE; i--) {
            Ticket t = all.get(i);
            if (t.userId == r.account.id && t.id < below) {
                page.add(ticketJson(t));
            }
        }
        return page;
    }

    static Map<String, Object> stopJson(Stop s) {
        return obj("id", s.id, "city", s.city, "name_en", s.name[0], "name_zh_hans", s.name[1], "name_zh_hant", s.name[2],
                "latitude", s.lat, "longitude", s.lon, "address", texts(s.address), "booth", texts(s.booth),
                "pickup", texts(s.pickup), "dropoff", null);
    }

    private static Map<String, Object> texts(String[] t) {
        return t == null ? null : obj("en", t[0], "zh_hans", t[1], "zh_hant", t[2]);
    }

    /** The ticket as the app's ShuttleTicketModel reads it; the order number is the operator's. */
    Map<String, Object> ticketJson(Ticket t) {
        return obj("id", t.id, "booked_at", iso(t.bookedAt), "Company", OPERATOR,
                "fromLocation", stopJson(t.from), "toLocation", stopJson(t.to), "payment_method", t.paymentMethod,
                "provider_order_number", String.format("SB%06d", t.id), "pay_currency", "HKD", "pay_amount", t.fare * t.count,
                "fare", t.fare, "count", t.count, "is_bus", t.bus, "isVan", !t.bus, "bcid", t.bcid);
    }
}
