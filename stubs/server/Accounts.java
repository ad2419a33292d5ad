// Stand-in for the app's REST server (stubs/server): tokens, sign-up, SMS codes, password reset
// and change, profiles, devices, cards, claims, photos and the terms page.
package server;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;

import server.StubServer.Auth;

import static server.Http.error;
import static server.Json.obj;

final class Accounts {
    private final Store st;

    Accounts(Store st) {
        this.st = st;
    }

    void routes(StubServer s) {
        s.route("POST", "token", Auth.BASIC, this::token);
        s.route("POST", "users", Auth.BASIC_CUSTOMER, r -> st.userJson(signUp(r, false)));
        s.route("POST", "drivers", Auth.BASIC_DRIVER, r -> st.driverJson(signUp(r, true)));
        s.route("POST", "users/sms_code", Auth.BASIC, this::smsCode);
        s.route("POST", "users/sms_verify", Auth.BASIC, this::smsVerify);
        s.route("POST", "users/reset_password", Auth.BASIC, r -> resetPassword(r, false));
        s.route("POST", "drivers/reset_password", Auth.BASIC, r -> resetPassword(r, true));
        s.route("POST", "users/change_password", Auth.OPTIONAL, r -> changePassword(r, false));
        s.route("POST", "drivers/change_password", Auth.OPTIONAL, r -> changePassword(r, true));
        s.route("GET", "users/me", Auth.CUSTOMER, r -> st.userJson(r.account));
        s.route("GET", "drivers/me", Auth.DRIVER, r -> {
            Map<String, Object> me = st.driverJson(r.account);
            me.put("device_token", r.account.deviceToken);
            return me;
        });
        s.route("POST", "users/update", Auth.CUSTOMER, this::updateUser);
        s.route("POST", "drivers/update", Auth.DRIVER, this::updateDriver);
        s.route("POST", "users/register_device", Auth.CUSTOMER, this::registerDevice);
        s.route("POST", "drivers/register_device", Auth.DRIVER, this::registerDevice);
        s.route("POST", "users/add_payment", Auth.CUSTOMER, this::addPayment);
        s.route("POST", "users/claim", Auth.CUSTOMER, this::claim);
        s.route("GET", "photos/(.+)", Auth.NONE, this::photo);
        s.route("GET", "([A-Za-z_-]+)\\.html", Auth.NONE, this::terms);
    }

    /** The Basic client decides the side; bad credentials are 400, never 401. */
    private Object token(Http.Req r) {
        String grant = r.need("grant_type");
        if (grant.equals("password")) {
            Store.Account a = st.findByEmail(r.client.equals("driver"), r.need("username"));
            if (a == null || !a.password.equals(r.need("password"))) {
                throw error(400, "invalid_grant", "Wrong e-mail or password");
            }
            return st.issue(a);
        }
        if (grant.equals("refresh_token")) {
            Store.Token old = st.byRefresh.remove(String.valueOf(r.opt("refresh_token")));
            if (old == null) {
                throw error(400, "invalid_grant", "Unknown refresh token");
            }
            st.byAccess.remove(old.access);
            return st.issue(old.account);
        }
        throw error(400, "unsupported_grant_type", "Unsupported grant_type: " + grant);
    }

    private Store.Account signUp(Http.Req r, boolean driver) {
        String email = r.need("email"), password = r.need("password"), name = r.need("name");
        String phone = r.need("phone"), code = r.need("sms_code");
        if (password.length() < 6) {
            throw error(422, "weak_password", "The password needs at least 6 characters");
        }
        if (!code.equals(st.smsCodes.get(Store.normPhone(phone)))) {
            throw error(400, "invalid_sms_code", "The SMS code does not match the last one sent to " + phone);
        }
        Store.Account a = st.newAccount(driver, email, password, name, phone);
        a.locale = r.opt("locale");
        a.platform = r.opt("platform");
        a.deviceToken = r.opt("device_token");
        if (driver) {
            Integer capacity = r.opt("capacity") == null ? null : r.integer("capacity", 0);
            a.van = obj("id", a.id, "number_china", r.opt("number_china"), "number_hongkong", r.opt("number_hongkong"),
                    "gps_id", null, "year", r.opt("year"), "maker", r.opt("maker"), "model", r.opt("model"),
                    "capacity", capacity);
            if (r.opt("company") != null) {
                a.company = st.company(r.opt("company"), r.opt("company_phone"));
            }
            a.photo = saveFile(r, a, "photo", a.photo);
            a.hkLicense = saveFile(r, a, "hk_license_copy", a.hkLicense);
            a.cnLicense = saveFile(r, a, "cn_license_copy", a.cnLicense);
            a.hkExpiry = r.opt("hk_license_expiry");
            a.cnExpiry = r.opt("cn_license_expiry");
        }
        return a;
    }

    private String saveFile(Http.Req r, Store.Account a, String field, String current) {
        byte[] bytes = r.files.get(field);
        return bytes == null ? current : st.savePhoto(a.id, field, bytes);
    }

    private Object smsCode(Http.Req r) {
        String phone = r.need("phone");
        if (Store.normPhone(phone).isEmpty()) {
            throw error(422, "invalid_phone", "Not a phone number: " + phone);
        }
        String code = String.format("%06d", st.random.nextInt(1_000_000));
        st.smsCodes.put(Store.normPhone(phone), code);
        // This stub only prints the code to standard output, while the app's server sends it to
        // this phone by SMS.
        System.out.println("SMS to " + phone + ": " + code);
        return obj();
    }

    private Object smsVerify(Http.Req r) {
        if (!r.need("code").equals(st.smsCodes.get(Store.normPhone(r.need("phone"))))) {
            throw error(400, "invalid_sms_code", "The code does not match the last one sent");
        }
        return obj();
    }

    private Object resetPassword(Http.Req r, boolean driver) {
        Store.Account a = st.findByEmail(driver, r.need("email"));
        if (a == null) {
            throw error(404, "unknown_email", "No account with this e-mail");
        }
        String token = st.randomToken();
        st.resetTokens.put(token, a);
        String link = "easiway://reset_password?reset_token=" + token;
        st.resetLinks.put(a.email, link);
        // This stub only prints the reset link to standard output, while the app's server sends it
        // to this e-mail address.
        System.out.println("Mail to " + a.email + ": " + link);
        return obj();
    }

    /**
     * Either {reset_token, new_password} with no auth (a token works once, for a customer or a
     * driver), or {current_password, new_password, email} with Basic (account by e-mail on this
     * path's side) or Bearer (the token's account).
     */
    private Object changePassword(Http.Req r, boolean driver) {
        String next = r.need("new_password");
        if (next.length() < 6) {
            throw error(422, "weak_password", "The password needs at least 6 characters");
        }
        Store.Account a;
        if (r.opt("reset_token") != null) {
            a = st.resetTokens.remove(r.opt("reset_token"));
            if (a == null) {
                throw error(400, "invalid_reset_token", "The reset link is unknown or already used");
            }
        } else {
            if (r.hasBearer) {
                a = r.bearer();
            } else if (r.client != null) {
                a = st.findByEmail(driver, r.need("email"));
                if (a == null) {
                    throw error(404, "unknown_email", "No account with this e-mail");
                }
            } else {
                throw error(403, "unauthenticated", "Send a reset_token, a Basic client or a bearer token");
            }
            if (a.driver != driver) {
                throw error(403, "wrong_account", "This call is for " + (driver ? "drivers" : "customers"));
            }
            if (!a.password.equals(r.need("current_password"))) {
                throw error(403, "wrong_password", "The current password is wrong");
            }
        }
        a.password = next;
        return obj();
    }

    private Object updateUser(Http.Req r) {
        Store.Account a = r.account;
        if (r.opt("name") == null && r.opt("phone") == null) {
            throw error(400, "missing_param", "Send name or phone");
        }
        if (r.opt("name") != null) {
            a.name = r.opt("name");
        }
        if (r.opt("phone") != null) {
            a.phone = r.opt("phone");
        }
        return st.userJson(a);
    }

    private Object updateDriver(Http.Req r) {
        Store.Account d = r.account;
        if (r.opt("name") == null && !r.files.containsKey("photo")) {
            throw error(400, "missing_param", "Send name or a photo file");
        }
        if (r.opt("name") != null) {
            d.name = r.opt("name");
        }
        d.photo = saveFile(r, d, "photo", d.photo);
        return st.driverJson(d);
    }

    private Object registerDevice(Http.Req r) {
        Store.Account a = r.account;
        a.deviceToken = r.opt("device_token");
        a.locale = r.opt("locale") == null ? a.locale : r.opt("locale");
        a.platform = r.opt("platform") == null ? a.platform : r.opt("platform");
        if (a.driver && r.opt("phone") != null) {
            a.phone = r.opt("phone");
        }
        return obj();
    }

    /** The brand of a card number by its leading digits, by the names the app shows. */
    static String brand(String number) {
        int two = Integer.parseInt(number.substring(0, 2)), four = Integer.parseInt(number.substring(0, 4));
        return number.startsWith("4") ? "Visa"
                : two >= 51 && two <= 55 || four >= 2221 && four <= 2720 ? "MasterCard"
                : two == 34 || two == 37 ? "American Express"
                : four >= 3528 && four <= 3589 ? "JCB" : "Unknown";
    }

    /** Keeps only the last four digits, the card's brand and the expiry, and answers them. */
    private Object addPayment(Http.Req r) {
        String number = r.need("card_number").replaceAll("[\\s-]", "");
        int year = r.integer("card_expire_year", 0), month = r.integer("card_expire_month", 0);
        if (!number.matches("\\d{12,19}") || !r.need("card_cvv").matches("\\d{3,4}")) {
            throw error(422, "invalid_card", "The card number or CVV is not valid");
        }
        if (month < 1 || month > 12 || year < 2000) {
            throw error(422, "invalid_expiry", "The expiry date is not valid");
        }
        Map<String, Object> card = obj("card_last4", number.substring(number.length() - 4),
                "card_type", brand(number),
                "card_expire_year", year, "card_expire_month", month);
        r.account.cards.add(card);
        return card;
    }

    private Object claim(Http.Req r) {
        Map<String, Object> c = obj("id", (long) r.account.claims.size() + 1, "title", r.need("title"),
                "content", r.need("content"), "created_at", Json.iso(Instant.now()));
        r.account.claims.add(c);
        return c;
    }

    private Object photo(Http.Req r) {
        byte[] bytes = st.photos.get(r.path);
        if (bytes == null) {
            throw error(404, "not_found", "No such photo: " + r.path);
        }
        return new Http.Raw("image/jpeg", bytes);
    }

    private Object terms(Http.Req r) {
        String page = "<!DOCTYPE html><html lang=\"" + r.match.group(1) + "\"><head><meta charset=\"utf-8\">"
                + "<title>Terms and policy</title></head><body><h1>Terms and policy</h1>"
                + "<p>Bookings are confirmed once paid or, for cash, once a driver accepts them.</p>"
                + "<p>Personal data (name, e-mail, phone) is used only to arrange your trips.</p>"
                + "</body></html>";
        return new Http.Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
