// Stand-in for the app's REST server (stubs/server): HTTP plumbing, auth headers and the route
// table. Everything is kept in memory and computed from what the apps send.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Http.error;
import static server.Json.obj;

public class StubServer {
    /** Who may call a route. BASIC_* and CUSTOMER/DRIVER name the side of the client or token. */
    enum Auth { NONE, OPTIONAL, BASIC, BASIC_CUSTOMER, BASIC_DRIVER, BEARER, CUSTOMER, DRIVER }

    interface Handler {
        Object handle(Http.Req r);
    }

    static final class Route {
        final String method;
        final Pattern path;
        final Auth auth;
        final Handler handler;

        Route(String method, Pattern path, Auth auth, Handler handler) {
            this.method = method;
            this.path = path;
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** The Basic credentials the apps encode, and the side each one signs in to. */
    static final String CUSTOMER_CLIENT = "<user_client_id>:<client_secret>";
    static final String DRIVER_CLIENT = "<driver_client_id>:<client_secret>";

    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private volatile HttpServer http;
    private volatile ExecutorService pool;

    public StubServer() {
        new Accounts(store).routes(this);
        new Trips(this, store).routes(this);
        new Banners().routes(this);
        new Shuttle().routes(this);
    }

    /** Adds a route; path is a regex over the path without the leading slash. */
    void route(String method, String path, Auth auth, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), auth, handler));
    }

    /** Binds 127.0.0.1 (port 0 picks a free port) and answers the port in use. */
    public int start(int port) {
        if (http != null) {
            throw new IllegalStateException("already started");
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            pool = Executors.newCachedThreadPool(run -> {
                Thread t = new Thread(run, "stub-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.createContext("/", this::exchange);
            s.start();
            http = s;
            return s.getAddress().getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        HttpServer s = http;
        if (s != null) {
            s.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Returns and clears the push messages (JSON strings) queued for a device, for the host side to deliver. */
    public synchronized List<String> takePushMessages(String deviceToken) {
        List<String> out = store.pushQueue.remove(deviceToken);
        return out == null ? new ArrayList<>() : out;
    }

    /** The last SMS code sent to this phone (spaces, '+' and other non-digits ignored), or null. */
    public synchronized String lastSmsCode(String phone) {
        return store.smsCodes.get(Store.normPhone(phone));
    }

    /** The last password-reset link mailed to this e-mail, or null. */
    public synchronized String lastResetLink(String email) {
        return store.resetLinks.get(Store.normEmail(email));
    }

    /** Card charges go to no bank: unpaid. Only a test may override this to answer paid. */
    protected boolean chargeSucceeds(String type, String currency, String amount) {
        return false;
    }

    private void exchange(HttpExchange ex) {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            Http.Req r = Http.read(ex);
            Object body;
            synchronized (this) {
                body = dispatch(r, ex.getRequestHeaders().getFirst("Authorization"));
            }
            if (body instanceof Http.Raw) {
                type = ((Http.Raw) body).type;
                bytes = ((Http.Raw) body).body;
            } else {
                bytes = Json.toJson(body == null ? obj() : body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Http.ApiError e) {
            status = e.status;
            bytes = Json.toJson(obj("error", e.code, "message", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            bytes = Json.toJson(obj("error", "server_error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            out.write(bytes);
        } catch (IOException e) {
            System.err.println("stub server: " + e);
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Http.Req r, String authorization) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(r.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(r.method)) {
                continue;
            }
            r.match = m;
            authenticate(r, authorization);
            check(route.auth, r);
            return route.handler.handle(r);
        }
        throw pathKnown ? error(405, "method_not_allowed", r.method + " " + r.path)
                : error(404, "not_found", "No such path: " + r.path);
    }

    private void authenticate(Http.Req r, String authorization) {
        if (authorization == null) {
            return;
        }
        if (authorization.startsWith("Basic ")) {
            String creds;
            try {
                creds = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                creds = "";
            }
            r.client = creds.equals(CUSTOMER_CLIENT) ? "customer" : creds.equals(DRIVER_CLIENT) ? "driver" : null;
        } else if (authorization.startsWith("Bearer ")) {
            r.hasBearer = true;
            r.account = store.bearer(authorization.substring(7).trim());
            r.badToken = r.account == null;
        }
    }

    private static void check(Auth auth, Http.Req r) {
        if (auth == Auth.BASIC || auth == Auth.BASIC_CUSTOMER || auth == Auth.BASIC_DRIVER) {
            if (r.client == null) {
                throw error(403, "invalid_client", "A known Basic client header is required");
            }
            if (auth == Auth.BASIC_CUSTOMER && !r.client.equals("customer")
                    || auth == Auth.BASIC_DRIVER && !r.client.equals("driver")) {
                throw error(403, "wrong_client", "This call belongs to the other app's client");
            }
        } else if (auth == Auth.BEARER || auth == Auth.CUSTOMER || auth == Auth.DRIVER) {
            Store.Account a = r.bearer();
            if (a == null) {
                throw error(403, "unauthenticated", "A bearer token is required");
            }
            if (auth == Auth.CUSTOMER && a.driver || auth == Auth.DRIVER && !a.driver) {
                throw error(403, "wrong_account", "This call is for " + (a.driver ? "customers" : "drivers"));
            }
        }
    }

    public static void main(String[] args) {
        StubServer s = new StubServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub REST server serving " + s.baseUrl());
        for (Route rt : s.routes) {
            System.out.printf("  %-5s %-40s %s%n", rt.method, rt.path.pattern(), rt.auth);
        }
    }
}
