// Stand-in for the SDK's servers, which can't be had here: the account, storage, attribution
// callback, store and event collection services, the HTTP-DNS service and Google's connectivity
// check, run in-process. HTTPS on the loopback address, port 443, with the certificate in
// backend.p12, for every https host the SDK names; HTTP-DNS on localhost:18053 answers that address
// for those hosts. Bodies sent as text/plain are AES'd (AESUtils) both ways, as NetSever sends them.
// Answers are {"code":0,"data":...} or another code with "msg". Each request is printed with its
// body and answer.
package backend;

import androidx.core.app.util.AESUtils;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {
    /** The port the settings' httpDns names. */
    public static final int DNS_PORT = 18053;
    private static final List<String> HOSTS = Arrays.asList("api.example", "api-test.example",
            "service.example", "service-test.example", "store.example", "sandbox.example",
            "thinkingtrans.vendor.example", "www.google.com");
    private static final String ACCOUNT = "/overseas_account_service";
    private static final String ATTRIBUTION = "/overseas_attribution_callback_service";
    private static final String[] USER_KEYS = {"userId", "sessionToken", "inviteCode", "userCountry", "accountState", "accountDetail"};

    /** The path of every request, in the order they came. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    /** Every event and user attribute set the event collection service received. */
    public static final List<JSONObject> EVENTS = new CopyOnWriteArrayList<>();
    /** Whether Google's connectivity check answers; a test may turn it off. */
    public static volatile boolean googleReachable = true;
    /** The attribution callback service's callbackFlag. */
    public static volatile boolean callbackFlag = false;
    /** The HTTP status the services answer with; a test may set another. */
    public static volatile int status = 200;

    private static final AtomicLong nextUserId = new AtomicLong(10000001);
    private static final Map<String, JSONObject> usersByDevice = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> usersByToken = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> storage = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, JSONObject>> callbackEvents = new ConcurrentHashMap<>();
    private static HttpsServer https;

    public static synchronized void start() throws Exception {
        if (https != null) return;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Backend.class.getResourceAsStream("backend.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", Backend::handle);
        https.setExecutor(Executors.newCachedThreadPool(Backend::daemon));
        https.start();
        HttpServer dns = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), DNS_PORT), 0);
        dns.createContext("/resolve", Backend::resolve);
        dns.setExecutor(Executors.newCachedThreadPool(Backend::daemon));
        dns.start();
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "backend");
        thread.setDaemon(true);
        return thread;
    }

    private static void resolve(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String host = query.startsWith("host=") ? query.substring(5) : "";
        JSONArray ips = new JSONArray();
        if (HOSTS.contains(host)) ips.put(https.getAddress().getAddress().getHostAddress());
        send(exchange, 200, "{\"ips\":" + ips + "}");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        REQUESTS.add(path);
        if (path.equals("/generate_204")) {
            // Google's real connectivity check answers 204 with an empty body; when
            // googleReachable is off, this one still answers, with 503, so a caller gets a
            // response with a failing status rather than a connection error or timeout.
            exchange.sendResponseHeaders(googleReachable ? 204 : 503, -1);
            exchange.close();
            return;
        }
        boolean encrypted = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("text/plain");
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject body = null;
        JSONObject reply;
        try {
            body = new JSONObject(encrypted ? AESUtils.decrypt(text) : text);
            reply = route(path, body, exchange.getRequestHeaders());
        } catch (Exception e) {
            reply = error(400, e.toString());
        }
        System.out.println("backend " + path + " " + body + " -> " + reply);
        send(exchange, status, encrypted ? AESUtils.encrypt(reply.toString()) : reply.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject route(String path, JSONObject body, Headers headers) throws JSONException {
        String deviceId = headers.getFirst("deviceId");
        JSONObject user = usersByToken.get(String.valueOf(headers.getFirst("token")));
        switch (path) {
            case "/sync":
                EVENTS.add(body);
                return ok(null);
            case ACCOUNT + "/v1/extra/login":
                return ok(new JSONObject(login(deviceId, body.optString("timezone")), USER_KEYS));
            case ATTRIBUTION + "/api/cb/queryConfig":
                return ok(new JSONObject().put("callbackFlag", callbackFlag ? 1 : 0)
                        .put("mediaSource", "").put("promotionPlatform", ""));
            case ATTRIBUTION + "/api/cb/queryEvents":
                JSONArray events = new JSONArray();
                for (JSONObject event : events(deviceId).values()) events.put(event);
                return ok(new JSONObject().put("requestId", UUID.randomUUID().toString()).put("events", events));
            case ATTRIBUTION + "/api/cb/ack":
                return events(deviceId).remove(body.optString("eventId")) == null
                        ? error(404, "no such event") : ok(null);
        }
        if (user == null) return error(401, "not logged in");
        switch (path) {
            case ACCOUNT + "/api/account/updateFields":
                user.put("digitalUnionId", body.getString("digitalUnionId"));
                return ok(null);
            case ACCOUNT + "/api/appsflyer/uploadTransformInfo":
                user.put("conversionInfo", body.getString("conversionInfo"));
                return ok(null);
            case ACCOUNT + "/v1/api/storage/save":
                storage.put(user.getLong("userId") + "/" + body.getString("dataKey"), body.getJSONObject("data"));
                return ok(new JSONObject().put("dataKey", body.getString("dataKey")));
            case ACCOUNT + "/v1/api/storage/get":
                return ok(storage.get(user.getLong("userId") + "/" + body.getString("dataKey")));
        }
        if (path.startsWith(StoreService.PATH)) return StoreService.route(path.substring(StoreService.PATH.length()), body, user.getLong("userId"));
        return error(404, "no service at " + path);
    }

    /** The device's user, made at its first login. */
    private static JSONObject login(String deviceId, String timezone) throws JSONException {
        if (deviceId == null) throw new JSONException("no deviceId");
        JSONObject user = usersByDevice.get(deviceId);
        if (user == null) {
            long userId = nextUserId.getAndIncrement();
            user = new JSONObject().put("userId", userId)
                    .put("sessionToken", UUID.randomUUID().toString())
                    .put("inviteCode", Long.toString(userId, 36).toUpperCase(Locale.ROOT))
                    .put("userCountry", Locale.getDefault().getCountry())
                    .put("accountState", 0)
                    .put("accountDetail", new JSONObject().put("timezone", timezone)
                            .put("registerTime", System.currentTimeMillis()).toString());
            usersByDevice.put(deviceId, user);
            usersByToken.put(user.getString("sessionToken"), user);
        }
        return user;
    }

    /** The user a device logged in as, with what the account service stored for it; null before. */
    public static JSONObject user(String deviceId) {
        return usersByDevice.get(deviceId);
    }

    /** An ad network's postback: an event for the device's attribution callback. Returns its id. */
    public static String postback(String deviceId, String event, String eventValue) throws JSONException {
        String eventId = UUID.randomUUID().toString();
        events(deviceId).put(eventId, new JSONObject().put("eventId", eventId).put("event", event).put("eventValue", eventValue));
        return eventId;
    }

    /** The device's events not yet acknowledged. */
    public static Map<String, JSONObject> events(String deviceId) {
        return callbackEvents.computeIfAbsent(String.valueOf(deviceId), id -> new ConcurrentHashMap<>());
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
