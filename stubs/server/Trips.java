// Stand-in for the app's REST server (stubs/server): fare estimates, trips and their status
// steps, payments, customer schedules and history, the driver's day schedule, reservation pushes
// and earnings.
package server;

import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

import server.StubServer.Auth;
import server.Store.Account;
import server.Store.Trip;

import static server.Http.error;
import static server.Json.GMT8;
import static server.Json.iso;
import static server.Json.num;
import static server.Json.obj;

final class Trips {
    static final int PAGE_SIZE = 10;
    static final int PAYING = 0, PENDING = 2, ASSIGNED = 3, PICKUP = 4, DRIVING = 5, ARRIVED = 6;
    static final int USER_CANCEL = 100, DRIVER_CANCEL = 101;
    /** Fare: a base price plus a rate per great-circle kilometre, in CNY; USD at a fixed rate. */
    static final double BASE_CNY = 200, CNY_PER_KM = 10, USD_PER_CNY = 0.15;

    private final StubServer server;
    private final Store st;

    Trips(StubServer server, Store st) {
        this.server = server;
        this.st = st;
    }

    void routes(StubServer s) {
        s.route("POST", "payments/estimate", Auth.BEARER, this::estimate);
        s.route("POST", "trips", Auth.CUSTOMER, this::create);
        s.route("GET", "trips/(\\d+)", Auth.BEARER, this::show);
        s.route("POST", "trips/(\\d+)/pay", Auth.CUSTOMER, this::pay);
        s.route("POST", "trips/(\\d+)/cancel", Auth.CUSTOMER, this::cancel);
        s.route("POST", "trips/(\\d+)/rate", Auth.CUSTOMER, this::rate);
        s.route("GET", "users/my/schedules", Auth.CUSTOMER,
                r -> customerPage(r, t -> t.status <= DRIVING));
        s.route("GET", "users/my/history", Auth.CUSTOMER,
                r -> customerPage(r, t -> t.status == ARRIVED || t.status == USER_CANCEL || t.status == DRIVER_CANCEL));
        s.route("GET", "users/my/last_trip", Auth.CUSTOMER, this::lastTrip);
        s.route("GET", "users/my/month_schedules", Auth.CUSTOMER, this::monthSchedules);
        s.route("GET", "drivers/(\\d+)/position", Auth.BEARER, this::position);
        s.route("GET", "drivers/my/schedules", Auth.DRIVER, this::driverSchedules);
        s.route("GET", "drivers/my/noti_history", Auth.DRIVER, this::notices);
        s.route("POST", "drivers/catch_trip/(\\d+)", Auth.DRIVER, this::catchTrip);
        s.route("POST", "trips/(\\d+)/(pickup|start|finish)", Auth.DRIVER, this::step);
        s.route("POST", "trips/(\\d+)/driver_cancel", Auth.DRIVER, this::driverCancel);
        s.route("GET", "drivers/me/pocket/monthly", Auth.DRIVER, this::monthly);
        s.route("GET", "drivers/me/pocket/weekly", Auth.DRIVER, this::weekly);
    }

    // ---- customer ----------------------------------------------------------------------------

    private Object estimate(Http.Req r) {
        double km = distanceKm(r.dbl("from_latitude"), r.dbl("from_longitude"), r.dbl("to_latitude"), r.dbl("to_longitude"));
        long cny = Math.round(BASE_CNY + CNY_PER_KM * km);
        return List.of(obj("currency", "CNY", "amount", String.valueOf(cny)),
                obj("currency", "USD", "amount", String.valueOf(Math.round(cny * USD_PER_CNY))));
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Object create(Http.Req r) {
        Trip t = new Trip();
        t.fromLat = r.dbl("from_latitude");
        t.fromLon = r.dbl("from_longitude");
        t.toLat = r.dbl("to_latitude");
        t.toLon = r.dbl("to_longitude");
        t.fromAddress = orElse(r.opt("from_address"), orElse(r.opt("from_name"), ""));
        t.fromName = orElse(r.opt("from_name"), t.fromAddress);
        t.toAddress = orElse(r.opt("to_address"), orElse(r.opt("to_name"), ""));
        t.toName = orElse(r.opt("to_name"), t.toAddress);
        t.bookedAt = Json.parseTime(r.need("booked_at"));
        if (t.bookedAt == null) {
            throw error(400, "invalid_param", "Unreadable booked_at: " + r.need("booked_at"));
        }
        t.fare = r.dbl("fare");
        t.memberCount = r.integer("member_count", 1);
        if (t.fare <= 0 || t.memberCount < 1) {
            throw error(422, "invalid_trip", "fare must be positive and member_count at least 1");
        }
        t.payAmount = t.fare;
        t.currency = orElse(r.opt("currency"), "CNY");
        t.visa = Boolean.parseBoolean(r.opt("visa"));
        t.paymentMethod = r.opt("payment");
        t.vanCompany = r.opt("van_company");
        t.userId = r.account.id;
        t.status = PAYING;
        t.createdAt = Instant.now();
        t.id = ++st.tripSeq;
        st.trips.put(t.id, t);
        return st.tripJson(t);
    }

    /** Cash, or a card the charge accepted, puts the trip up for drivers; Alipay answers a charge. */
    private Object pay(Http.Req r) {
        Trip t = ownTrip(r);
        if (t.status != PAYING) {
            throw error(409, "not_payable", "The trip is not waiting for payment (status " + t.status + ")");
        }
        String type = r.need("type"), currency = r.need("currency"), amount = r.need("amount");
        if (Math.abs(r.dbl("amount") - t.fare) > 0.005 || !currency.equalsIgnoreCase(t.currency)) {
            throw error(422, "amount_mismatch", "The trip costs " + num(t.fare) + " " + t.currency);
        }
        if (type.equals("alipay")) {
            t.paymentMethod = type;
            Map<String, Object> charge = obj("id", "ch_" + st.randomToken().substring(0, 24), "object", "charge",
                    "livemode", false, "paid", false, "channel", "alipay", "order_no", String.valueOf(t.id),
                    "amount", Math.round(t.fare * 100), "currency", t.currency.toLowerCase(),
                    "subject", "Trip " + t.id, "body", t.fromName + " - " + t.toName,
                    "created", Instant.now().getEpochSecond());
            return obj("raw_response", Json.toJson(charge));
        }
        if (!type.equals("cash") && !type.equals("creditcard")) {
            throw error(422, "unsupported_payment", "Unknown payment type: " + type);
        }
        if (type.equals("creditcard") && !server.chargeSucceeds(type, currency, amount)) {
            throw error(402, "payment_declined", "The card charge was not accepted");
        }
        t.paymentMethod = type;
        t.status = PENDING;
        offer(t);
        return st.tripJson(t);
    }

    /** Records the reservation for each driver it is offered to and pushes it to their registered devices. */
    private void offer(Trip t) {
        Map<String, Object> msg = obj("type", "reservation", "trip", t.id, "time", t.bookedAt.getEpochSecond(),
                "from_name", t.fromName, "to_name", t.toName, "from_address", t.fromAddress, "to_address", t.toAddress);
        String json = Json.toJson(msg);
        for (Account d : st.drivers.values()) {
            if (offeredTo(t, d)) {
                d.notices.add(obj("payload", msg));
                push(d, json);
            }
        }
    }

    /** Queues a message for the account's registered device, if it has one. */
    private void push(Account a, String json) {
        if (a.deviceToken != null && !a.deviceToken.isEmpty()) {
            st.pushQueue.computeIfAbsent(a.deviceToken, k -> new ArrayList<>()).add(json);
            System.out.println("Push to " + a.deviceToken + ": " + json);
        }
    }

    /** Offered to every driver, or only to the chosen van company's drivers. */
    static boolean offeredTo(Trip t, Account d) {
        return t.vanCompany == null || d.company != null && d.company.name.equalsIgnoreCase(t.vanCompany);
    }

    /** Idempotent: an already cancelled trip answers as it is. */
    private Object cancel(Http.Req r) {
        Trip t = ownTrip(r);
        if (t.status == ARRIVED) {
            throw error(409, "trip_finished", "A finished trip cannot be cancelled");
        }
        if (t.status != USER_CANCEL && t.status != DRIVER_CANCEL) {
            t.status = USER_CANCEL;
            t.cancelReason = 0;
        }
        return st.tripJson(t);
    }

    private Object rate(Http.Req r) {
        Trip t = ownTrip(r);
        int rate = r.integer("rate", -1);
        if (t.status != ARRIVED || t.rated) {
            throw error(409, "not_rateable", "Only a finished, unrated trip can be rated");
        }
        if (rate < 0 || rate > 5) {
            throw error(422, "invalid_rate", "rate must be 0 to 5");
        }
        t.rated = true;
        t.rate = rate;
        Account d = st.drivers.get(t.driverId);
        d.rateCount++;
        d.rateSum += rate;
        return st.tripJson(t);
    }

    private Object show(Http.Req r) {
        Trip t = trip(r.id());
        Account a = r.account;
        if (a.driver) {
            boolean open = t.status == PENDING && t.driverId == null && offeredTo(t, a);
            if (!open && !Long.valueOf(a.id).equals(t.driverId)) {
                throw error(403, "not_your_trip", "This trip is not yours or no longer open");
            }
            t.driverRead = true;
        } else {
            if (t.userId != a.id) {
                throw error(403, "not_your_trip", "This trip is not yours");
            }
            t.read = true;
        }
        return st.tripJson(t);
    }

    /** The customer's trips that match, newest booking first, 10 a page (0-based). */
    private Object customerPage(Http.Req r, Predicate<Trip> which) {
        List<Trip> list = new ArrayList<>();
        for (Trip t : st.trips.values()) {
            if (t.userId == r.account.id && which.test(t)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing((Trip t) -> t.bookedAt).thenComparing(t -> t.id).reversed());
        return tripPage(list, r.integer("page", 0));
    }

    private Object lastTrip(Http.Req r) {
        Trip last = null;
        for (Trip t : st.trips.values()) {
            if (t.userId == r.account.id && t.status == ARRIVED
                    && (last == null || !t.finishedAt.isBefore(last.finishedAt))) {
                last = t;
            }
        }
        return last == null ? obj() : st.tripJson(last);
    }

    /** Days of the month, in the caller's zone, that have a booking that is not cancelled. */
    private Object monthSchedules(Http.Req r) {
        int year = r.integer("year", 0), mon = r.integer("month", 0);
        String tz = orElse(r.opt("timezone"), "+0800");
        ZoneOffset zone;
        try {
            zone = ZoneOffset.of(Character.isDigit(tz.charAt(0)) ? "+" + tz : tz);
        } catch (DateTimeException e) {
            throw error(400, "invalid_param", "timezone is +hhmm");
        }
        if (year < 1 || mon < 1 || mon > 12) {
            throw error(400, "invalid_param", "year and month (1-12) are needed");
        }
        YearMonth month = YearMonth.of(year, mon);
        TreeSet<LocalDate> days = new TreeSet<>();
        for (Trip t : st.trips.values()) {
            LocalDate day = t.bookedAt.atOffset(zone).toLocalDate();
            if (t.userId == r.account.id && t.status <= ARRIVED && YearMonth.from(day).equals(month)) {
                days.add(day);
            }
        }
        List<Object> out = new ArrayList<>();
        for (LocalDate d : days) {
            out.add(obj("date", d.toString()));
        }
        return out;
    }

    private Object position(Http.Req r) {
        Account d = st.drivers.get(r.id());
        if (d == null) {
            throw error(404, "not_found", "No driver " + r.id());
        }
        return obj("latitude", d.lastLat, "longitude", d.lastLon);
    }

    // ---- driver ------------------------------------------------------------------------------

    /** This driver's trips booked in the window, and open ones offered to them; earliest first. */
    private Object driverSchedules(Http.Req r) {
        Instant from = Json.parseTime(r.need("from_time")), to = Json.parseTime(r.need("to_time"));
        if (from == null || to == null) {
            throw error(400, "invalid_param", "from_time and to_time are yyyy-MM-ddTHH:mm:ss (GMT+8)");
        }
        Account d = r.account;
        List<Trip> list = new ArrayList<>();
        for (Trip t : st.trips.values()) {
            boolean mine = Long.valueOf(d.id).equals(t.driverId);
            boolean open = t.status == PENDING && t.driverId == null && offeredTo(t, d);
            if ((mine || open) && !t.bookedAt.isBefore(from) && !t.bookedAt.isAfter(to)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing((Trip t) -> t.bookedAt).thenComparing(t -> t.id));
        return tripPage(list, r.integer("page", 0));
    }

    private Object notices(Http.Req r) {
        List<Map<String, Object>> list = new ArrayList<>(r.account.notices);
        Collections.reverse(list);
        return page(list, r.integer("page", 0));
    }

    private Object catchTrip(Http.Req r) {
        Trip t = trip(r.id());
        if (t.status != PENDING || t.driverId != null) {
            throw error(409, "not_available", "The trip is no longer open");
        }
        if (!offeredTo(t, r.account)) {
            throw error(403, "not_offered", "The trip was not offered to you");
        }
        t.driverId = r.account.id;
        t.status = ASSIGNED;
        push(st.customers.get(t.userId), Json.toJson(obj("type", "assigned", "trip", t.id, "message",
                r.account.name + " will drive you from " + t.fromName + " to " + t.toName + ".")));
        return st.tripJson(t);
    }

    /** pickup 3 to 4, start 4 to 5, finish 5 to 6; each records where the driver was. */
    private Object step(Http.Req r) {
        Trip t = driversTrip(r);
        String step = r.match.group(2);
        int from = step.equals("pickup") ? ASSIGNED : step.equals("start") ? PICKUP : DRIVING;
        if (t.status != from) {
            throw error(409, "wrong_status", "Cannot " + step + " a trip in status " + t.status);
        }
        double lat = r.dbl("latitude"), lon = r.dbl("longitude");
        if (from == ASSIGNED) {
            t.pickupLat = lat;
            t.pickupLon = lon;
        } else if (from == PICKUP) {
            t.startedAt = Instant.now();
            t.startLat = lat;
            t.startLon = lon;
        } else {
            t.finishedAt = Instant.now();
            t.finishLat = lat;
            t.finishLon = lon;
        }
        t.status = from + 1;
        r.account.lastLat = lat;
        r.account.lastLon = lon;
        return st.tripJson(t);
    }

    private Object driverCancel(Http.Req r) {
        Trip t = driversTrip(r);
        int reason = r.integer("reason", -1);
        if (t.status < ASSIGNED || t.status > DRIVING) {
            throw error(409, "wrong_status", "Cannot cancel a trip in status " + t.status);
        }
        if (reason < 0 || reason > 2) {
            throw error(422, "invalid_reason", "reason must be 0, 1 or 2");
        }
        t.status = DRIVER_CANCEL;
        t.cancelReason = reason;
        return st.tripJson(t);
    }

    /** Totals of finished trips by booking time: the month, and each Monday-Sunday week (GMT+8) touching it. */
    private Object monthly(Http.Req r) {
        YearMonth month;
        try {
            month = YearMonth.parse(r.need("date").substring(0, Math.min(7, r.need("date").length())));
        } catch (RuntimeException e) {
            throw error(400, "invalid_param", "date is yyyy-MM");
        }
        Instant mStart = month.atDay(1).atStartOfDay(GMT8).toInstant();
        Instant mEnd = month.plusMonths(1).atDay(1).atStartOfDay(GMT8).toInstant();
        List<Object> weeks = new ArrayList<>();
        LocalDate monday = month.atDay(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        for (; !monday.isAfter(month.atEndOfMonth()); monday = monday.plusWeeks(1)) {
            Instant s = monday.atStartOfDay(GMT8).toInstant(), e = monday.plusWeeks(1).atStartOfDay(GMT8).toInstant();
            weeks.add(obj("start", iso(s), "end", iso(e.minusMillis(1)), "total", num(total(finished(r.account, s, e)))));
        }
        return obj("total", num(total(finished(r.account, mStart, mEnd))), "weeks", weeks);
    }

    /** The week (Monday-Sunday, GMT+8) that holds date, with its finished trips. */
    private Object weekly(Http.Req r) {
        Instant at = Json.parseTime(r.need("date"));
        if (at == null) {
            throw error(400, "invalid_param", "date is yyyy-MM-ddTHH:mm:ss+08:00");
        }
        LocalDate monday = at.atOffset(GMT8).toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        Instant s = monday.atStartOfDay(GMT8).toInstant(), e = monday.plusWeeks(1).atStartOfDay(GMT8).toInstant();
        List<Trip> list = finished(r.account, s, e);
        List<Object> trips = new ArrayList<>();
        for (Trip t : list) {
            trips.add(obj("id", t.id, "booked_at", iso(t.bookedAt), "from_address", t.fromAddress,
                    "to_address", t.toAddress, "customer_name", st.customers.get(t.userId).name,
                    "pay_amount", num(t.payAmount)));
        }
        return List.of(obj("start", iso(s), "end", iso(e.minusMillis(1)), "total", num(total(list)), "trips", trips));
    }

    private List<Trip> finished(Account d, Instant from, Instant until) {
        List<Trip> list = new ArrayList<>();
        for (Trip t : st.trips.values()) {
            if (Long.valueOf(d.id).equals(t.driverId) && t.status == ARRIVED
                    && !t.bookedAt.isBefore(from) && t.bookedAt.isBefore(until)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing((Trip t) -> t.bookedAt));
        return list;
    }

    private static double total(List<Trip> list) {
        double sum = 0;
        for (Trip t : list) {
            sum += t.payAmount;
        }
        return sum;
    }

    // ---- helpers -----------------------------------------------------------------------------

    private Trip trip(long id) {
        Trip t = st.trips.get(id);
        if (t == null) {
            throw error(404, "not_found", "No trip " + id);
        }
        return t;
    }

    private Trip ownTrip(Http.Req r) {
        Trip t = trip(r.id());
        if (t.userId != r.account.id) {
            throw error(403, "not_your_trip", "This trip is not yours");
        }
        return t;
    }

    private Trip driversTrip(Http.Req r) {
        Trip t = trip(r.id());
        if (!Long.valueOf(r.account.id).equals(t.driverId)) {
            throw error(403, "not_your_trip", "Only the trip's driver may do this");
        }
        return t;
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(page, 0) * PAGE_SIZE;
        return from >= list.size() ? List.of() : new ArrayList<>(list.subList(from, Math.min(from + PAGE_SIZE, list.size())));
    }

    private List<Object> tripPage(List<Trip> list, int page) {
        List<Object> out = new ArrayList<>();
        for (Trip t : page(list, page)) {
            out.add(st.tripJson(t));
        }
        return out;
    }

    private static String orElse(String v, String fallback) {
        return v == null ? fallback : v;
    }
}
