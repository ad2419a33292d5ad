// Stand-in for the app's REST server (stubs/server): the in-memory data (accounts, tokens, codes,
// photos, trips, pushes) and the JSON shapes the app reads for them.
package server;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Json.iso;
import static server.Json.num;
import static server.Json.obj;

final class Store {
    static final long TOKEN_LIFE_MS = 3600_000L;

    /** A customer or a driver; the driver-only fields stay unset for customers. */
    static final class Account {
        long id;
        boolean driver;
        String email, password, name, phone, locale, platform, deviceToken;
        final List<Map<String, Object>> cards = new ArrayList<>();
        final List<Map<String, Object>> claims = new ArrayList<>();
        // driver
        String photo, hkLicense, cnLicense, hkExpiry, cnExpiry;
        Map<String, Object> van;
        Company company;
        double lastLat, lastLon;
        int rateCount;
        double rateSum;
        /** Reservation pushes offered to this driver, oldest first. */
        final List<Map<String, Object>> notices = new ArrayList<>();
    }

    static final class Company {
        long id;
        String name, phone;
    }

    static final class Token {
        String access, refresh;
        Account account;
        long expiresAt;
    }

    static final class Trip {
        long id, userId;
        Long driverId;
        int status;
        Integer cancelReason;
        boolean read, driverRead, rated, visa;
        Integer rate;
        Instant bookedAt, startedAt, finishedAt, createdAt;
        String fromName, fromAddress, toName, toAddress;
        double fromLat, fromLon, toLat, toLon;
        double pickupLat, pickupLon, startLat, startLon, finishLat, finishLon;
        double fare, payAmount;
        String currency, paymentMethod, vanCompany;
        int memberCount;
    }

    final SecureRandom random = new SecureRandom();
    long accountSeq, tripSeq, companySeq;
    final Map<Long, Account> customers = new LinkedHashMap<>();
    final Map<Long, Account> drivers = new LinkedHashMap<>();
    final Map<String, Company> companies = new HashMap<>();
    final Map<String, Token> byAccess = new HashMap<>();
    final Map<String, Token> byRefresh = new HashMap<>();
    /** Normalised phone to the last code sent. */
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Account> resetTokens = new HashMap<>();
    /** E-mail to the last reset link mailed. */
    final Map<String, String> resetLinks = new HashMap<>();
    final Map<String, byte[]> photos = new HashMap<>();
    final Map<Long, Trip> trips = new LinkedHashMap<>();
    /** Push messages waiting for delivery, by the device token they are addressed to. */
    final Map<String, List<String>> pushQueue = new HashMap<>();

    static String normPhone(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    static String normEmail(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    String randomToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    Map<Long, Account> side(boolean driver) {
        return driver ? drivers : customers;
    }

    Account findByEmail(boolean driver, String email) {
        for (Account a : side(driver).values()) {
            if (a.email.equals(normEmail(email))) {
                return a;
            }
        }
        return null;
    }

    Account newAccount(boolean driver, String email, String password, String name, String phone) {
        if (!email.contains("@")) {
            throw Http.error(422, "invalid_email", "Not an e-mail address: " + email);
        }
        if (findByEmail(driver, email) != null) {
            throw Http.error(422, "email_taken", "This e-mail is already registered");
        }
        Account a = new Account();
        a.id = ++accountSeq;
        a.driver = driver;
        a.email = normEmail(email);
        a.password = password;
        a.name = name;
        a.phone = phone;
        side(driver).put(a.id, a);
        return a;
    }

    /** The van companies the app's company search offers, each with its call centre's number. */
    Store() {
        String[] names = {"BMW", "AUDI", "HAWAI", "SAMSUNG", "SONY"};
        for (int i = 0; i < names.length; i++) {
            company(names[i], "85228000" + (i + 1) + "00");
        }
    }

    Company company(String name, String phone) {
        Company c = companies.get(name.toLowerCase());
        if (c == null) {
            c = new Company();
            c.id = ++companySeq;
            c.name = name;
            companies.put(name.toLowerCase(), c);
        }
        if (phone != null) {
            c.phone = phone;
        }
        return c;
    }

    Map<String, Object> issue(Account a) {
        Token t = new Token();
        t.access = randomToken();
        t.refresh = randomToken();
        t.account = a;
        t.expiresAt = System.currentTimeMillis() + TOKEN_LIFE_MS;
        byAccess.put(t.access, t);
        byRefresh.put(t.refresh, t);
        return obj("access_token", t.access, "refresh_token", t.refresh, "token_type", "bearer",
                "expires_in", TOKEN_LIFE_MS / 1000);
    }

    /** The account of a live access token, or null for an unknown or expired one. */
    Account bearer(String token) {
        Token t = byAccess.get(token);
        if (t != null && t.expiresAt < System.currentTimeMillis()) {
            byAccess.remove(token);
            t = null;
        }
        return t == null ? null : t.account;
    }

    /** Keeps an uploaded file and answers its path, relative to the base URL. */
    String savePhoto(long ownerId, String field, byte[] bytes) {
        String path = "photos/" + ownerId + "-" + field + ".jpg";
        photos.put(path, bytes);
        return path;
    }

    // ---- JSON shapes -----------------------------------------------------------------------

    Map<String, Object> userJson(Account a) {
        return obj("id", a.id, "email", a.email, "name", a.name, "phone", a.phone, "locale", a.locale,
                "Mobile", obj("phone", a.phone), "device_token", a.deviceToken);
    }

    Map<String, Object> driverJson(Account d) {
        Company c = d.company;
        return obj("id", d.id, "email", d.email, "name", d.name, "locale", d.locale, "photo", d.photo,
                "activated", true, "last_latitude", d.lastLat, "last_longitude", d.lastLon, "last_heading", 0.0,
                "rate_count", d.rateCount, "rate_sum", num(d.rateSum),
                "rate", d.rateCount == 0 ? "5.0" : String.format("%.1f", d.rateSum / d.rateCount),
                "hk_license_copy", d.hkLicense, "cn_license_copy", d.cnLicense,
                "hk_license_expiry", d.hkExpiry, "cn_license_expiry", d.cnExpiry,
                "Mobiles", List.of(obj("phone", d.phone)), "Van", d.van,
                // The driver profile reads Company.name without a guard, so a driver without a
                // company still gets an (empty) object.
                "Company", c == null ? obj("id", 0, "name", "", "phone", "")
                        : obj("id", c.id, "name", c.name, "phone", c.phone));
    }

    /** One shape for both apps: numbers are never null, both read flags, both customer shapes. */
    Map<String, Object> tripJson(Trip t) {
        Account c = customers.get(t.userId);
        Account d = t.driverId == null ? null : drivers.get(t.driverId);
        return obj("id", t.id, "user_id", t.userId, "driver_id", t.driverId, "status", t.status,
                "read", t.read, "driver_read", t.driverRead,
                "booked_at", iso(t.bookedAt), "started_at", iso(t.startedAt), "finished_at", iso(t.finishedAt),
                "created_at", iso(t.createdAt),
                "from_name", t.fromName, "from_address", t.fromAddress,
                "from_latitude", t.fromLat, "from_longitude", t.fromLon,
                "to_name", t.toName, "to_address", t.toAddress, "to_latitude", t.toLat, "to_longitude", t.toLon,
                "pickup_latitude", t.pickupLat, "pickup_longitude", t.pickupLon,
                "start_latitude", t.startLat, "start_longitude", t.startLon,
                "finish_latitude", t.finishLat, "finish_longitude", t.finishLon,
                "fare", num(t.fare), "pay_amount", num(t.payAmount), "currency", t.currency,
                "payment_method", t.paymentMethod, "visa", t.visa, "member_count", t.memberCount,
                "van_company", t.vanCompany, "cancel_reason", t.cancelReason, "rated", t.rated, "rate", t.rate,
                "customer_name", c.name, "customer_phone", c.phone,
                "User", obj("id", c.id, "name", c.name, "phone", c.phone, "Mobile", obj("phone", c.phone)),
                "Driver", d == null ? null : driverJson(d));
    }
}
