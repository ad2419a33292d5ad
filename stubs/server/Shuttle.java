// Stand-in for the app's REST server (stubs/server): the shuttle's stops (a small list of Hong Kong
// and Shenzhen stops), its departures across the border with their seats left, the fare of an
// itinerary, and the customers' shuttle tickets: booking, paying, one ticket, and a customer's
// tickets, newest first, paged by the last id shown.
package server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer.Auth;

import static server.Http.error;
import static server.Json.GMT8;
import static server.Json.iso;
import static server.Json.obj;

final class Shuttle {
    static final int PAGE_SIZE = 10;
    /** Fare a passenger: a base price plus a rate per great-circle kilometre, in HKD; a van seat costs twice as much. */
    static final long BASE_HKD = 60, HKD_PER_KM = 2, VAN_FACTOR = 2;
    static final int VAN_SEATS = 7, BUS_SEATS = 50;
    static final Map<String, Object> OPERATOR = obj("name", "Easiway Shuttle", "phone", "+852 2300 1234");
    /** Every line leaves at these times (GMT+8) each day, by bus and by van. */
    static final String[] TIMETABLE = {"08:00", "10:30", "13:00", "15:30", "18:00", "20:30"};
    /** A departure: from and to stop, B(us) or V(an), and its day and time (GMT+8). */
    static final Pattern BCID = Pattern.compile("(\\d+)-(\\d+)-([BV])-(\\d{12})");
    static final DateTimeFormatter BCID_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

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
        boolean bus, round;
        String bcid, paymentMethod, validUntil;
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
        s.route("GET", "shuttle/stops", Auth.NONE, this::cityStops);
        s.route("GET", "shuttle/stops/(\\d+)/detail", Auth.NONE, this::detail);
        s.route("GET", "shuttle/stops/times", Auth.NONE, this::departures);
        s.route("GET", "shuttle/times/seats", Auth.NONE, r -> seatsJson(r.need("bcid")));
        s.route("POST", "shuttle/fares/(\\d+)/(\\d+)", Auth.NONE, this::fares);
        s.route("POST", "shuttle/tickets", Auth.CUSTOMER, this::book);
        s.route("POST", "shuttle/tickets/(\\d+)/pay", Auth.CUSTOMER, r -> pay(r, s));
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

    private Object cityStops(Http.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Stop s : stops.values()) {
            if (s.city.equals(r.need("city"))) {
                list.add(stopJson(s));
            }
        }
        return list;
    }

    /** A stop with the stops its lines go to: those across the border. */
    private Object detail(Http.Req r) {
        Stop from = stop(r.match.group(1));
        List<Map<String, Object>> to = new ArrayList<>();
        for (Stop s : stops.values()) {
            if (!s.city.equals(from.city)) {
                to.add(stopJson(s));
            }
        }
        Map<String, Object> json = stopJson(from);
        json.put("destinations", to);
        return json;
    }

    private Stop[] line(String fromId, String toId) {
        Stop[] line = {stop(fromId), stop(toId)};
        if (line[0].city.equals(line[1].city)) {
            throw error(422, "invalid_itinerary", "No line runs between two stops of one city");
        }
        return line;
    }

    /** A seat's price by bus and by van; only the bus sells round trips. */
    private Object fares(Http.Req r) {
        Stop[] line = line(r.match.group(1), r.match.group(2));
        return obj("bus", obj("available", true, "price", fare(line[0], line[1], true), "currency", "HKD", "round_support", true),
                "van", obj("available", true, "price", fare(line[0], line[1], false), "currency", "HKD", "round_support", false));
    }

    /** The departures of a day still to come, with the seats each has left. */
    private Object departures(Http.Req r) {
        Stop[] line = line(r.need("from_stop_id"), r.need("to_stop_id"));
        boolean bus = !"false".equals(r.opt("is_bus"));
        LocalDate day;
        try {
            day = LocalDate.parse(r.need("date"));
        } catch (DateTimeParseException e) {
            throw error(400, "invalid_param", "Not a date: " + r.need("date"));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String time : TIMETABLE) {
            LocalDateTime at = LocalDateTime.of(day, LocalTime.parse(time));
            if (at.toInstant(GMT8).isAfter(Instant.now())) {
                Map<String, Object> d = seatsJson(line[0].id + "-" + line[1].id + "-" + (bus ? "B" : "V") + "-" + BCID_TIME.format(at));
                d.put("Date", day.toString());
                d.put("Time", time);
                list.add(d);
            }
        }
        return list;
    }

    private Matcher departure(String bcid) {
        Matcher m = BCID.matcher(bcid);
        if (!m.matches()) {
            throw error(404, "not_found", "No such departure: " + bcid);
        }
        return m;
    }

    private int seatsLeft(String bcid) {
        int left = departure(bcid).group(3).equals("B") ? BUS_SEATS : VAN_SEATS;
        for (Ticket t : tickets.values()) {
            left -= bcid.equals(t.bcid) ? t.count : 0;
        }
        return left;
    }

    private Map<String, Object> seatsJson(String bcid) {
        int left = seatsLeft(bcid);
        return obj("BcId", bcid, "CanBeSold", left > 0 ? 1 : 0, "avail", left);
    }

    private Object book(Http.Req r) {
        Ticket t = new Ticket();
        t.from = stop(r.need("from_stop_id"));
        t.to = stop(r.need("to_stop_id"));
        t.bus = !"false".equals(r.opt("is_bus"));
        t.count = r.integer("count", 1);
        t.round = "true".equals(r.opt("isRound"));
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
        if (t.bcid != null) {
            Matcher m = departure(t.bcid);
            if (Long.parseLong(m.group(1)) != t.from.id || Long.parseLong(m.group(2)) != t.to.id || m.group(3).equals("B") != t.bus
                    || !LocalDateTime.parse(m.group(4), BCID_TIME).toInstant(GMT8).equals(t.bookedAt)) {
                throw error(422, "invalid_departure", "The departure " + t.bcid + " is not this ticket's");
            }
            if (t.count > seatsLeft(t.bcid)) {
                throw error(409, "not_enough_seats", "Only " + seatsLeft(t.bcid) + " seat(s) left");
            }
        }
        if (t.round) {
            // The return half is valid for 30 days from the day the ticket is bought.
            t.validUntil = LocalDate.now(GMT8).plusDays(30).format(DateTimeFormatter.ofPattern("yyyy / MM / dd"));
        }
        t.userId = r.account.id;
        t.id = ++ticketSeq;
        tickets.put(t.id, t);
        return ticketJson(t);
    }

    /**
     * Cash, or a card the charge accepted, pays the ticket; Alipay, UnionPay and WeChat Pay answer
     * a Ping++ charge for the app's payment screen, and the ticket stays unpaid.
     */
    private Object pay(Http.Req r, StubServer server) {
        Ticket t = ownTicket(r);
        if (t.paymentMethod != null) {
            throw error(409, "not_payable", "The ticket is paid already");
        }
        String type = r.need("type"), amount = String.valueOf(t.fare * t.count);
        if (type.equals("alipay") || type.equals("upacp") || type.equals("wx")) {
            return obj("id", "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24), "object", "charge",
                    "livemode", false, "paid", false, "channel", type, "order_no", String.format("SB%06d", t.id),
                    "amount", t.fare * t.count * 100, "currency", "hkd", "subject", "Shuttle ticket " + t.id,
                    "body", t.from.name[0] + " - " + t.to.name[0], "created", Instant.now().getEpochSecond());
        }
        if (!type.equals("cash") && !type.equals("creditcard")) {
            throw error(422, "unsupported_payment", "Unknown payment type: " + type);
        }
        if (type.equals("creditcard") && !server.chargeSucceeds(type, "HKD", amount)) {
            throw error(402, "payment_declined", "The card charge was not accepted");
        }
        t.paymentMethod = type;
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
                "fare", t.fare, "count", t.count, "is_bus", t.bus, "isVan", !t.bus, "bcid", t.bcid,
                "isRound", t.round, "valid_until", t.validUntil);
    }
}
