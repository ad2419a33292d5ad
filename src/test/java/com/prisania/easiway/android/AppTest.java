package com.prisania.easiway.android;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base of the tests: a fresh app process and stub server for each test, and server calls for a
 * test's own setup (accounts made and signed in before the app starts).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String CUSTOMER = "Basic " + Base64.getEncoder().encodeToString("<user_client_id>:<client_secret>".getBytes());
    static final String DRIVER = "Basic " + Base64.getEncoder().encodeToString("<driver_client_id>:<client_secret>".getBytes());

    protected AppHost host;

    @Before
    public void startHost() {
        host = new AppHost();
    }

    @After
    public void stopHost() {
        host.close();
    }

    /** A server call; params are name, value pairs. Answers the JSON body, or throws on an error status. */
    protected JsonElement call(String method, String path, String auth, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        boolean get = method.equals("GET");
        URL url = new URL(host.server.baseUrl() + path + (get && form.length() > 0 ? "?" + form : ""));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        if (!get) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(body);
        }
        if (status >= 400) {
            throw new AssertionError(method + " " + path + ": " + status + " " + body);
        }
        return JsonParser.parseString(body.toString("UTF-8"));
    }

    /** Registers a customer with a verified phone. */
    protected void customer(String email, String password, String phone) throws Exception {
        call("POST", "users/sms_code", CUSTOMER, "phone", phone);
        call("POST", "users", CUSTOMER, "phone", phone, "email", email, "name", "Chan Tai Man",
                "password", password, "sms_code", host.server.lastSmsCode(phone));
    }

    /** Registers a driver with a van of the given company. */
    protected void driver(String email, String password, String phone, String company) throws Exception {
        call("POST", "users/sms_code", DRIVER, "phone", phone);
        call("POST", "drivers", DRIVER, "phone", phone, "email", email, "name", "Lee Siu Lung",
                "password", password, "sms_code", host.server.lastSmsCode(phone), "maker", "Toyota",
                "model", "Alphard", "year", "2015", "number_hongkong", "AB1234", "number_china", "YUE Z1234",
                "capacity", "7", "company", company);
    }

    /** Signs in through the server: the tokens. */
    protected JsonObject tokens(String client, String email, String password) throws Exception {
        return call("POST", "token", client, "grant_type", "password", "username", email, "password", password).getAsJsonObject();
    }

    /** The Authorization header of an account signed in through the server, for a test's own calls. */
    protected String bearer(String client, String email, String password) throws Exception {
        return "Bearer " + tokens(client, email, password).get("access_token").getAsString();
    }

    /** Signs in through the server and stores the tokens as the app does, as if from an earlier session. */
    protected String signedIn(String client, String email, String password) throws Exception {
        JsonObject tokens = tokens(client, email, password);
        String access = tokens.get("access_token").getAsString();
        host.app.getSharedPreferences(host.app.getString(R.string.SharedPreferences_file_name), Context.MODE_PRIVATE).edit()
                .putString("access_token", access)
                .putString("refresh_token", tokens.get("refresh_token").getAsString())
                .commit();
        return access;
    }
}
