// Stand-in for the platform's HTTPS API, which can't be had here: a small working server on
// 127.0.0.1 (a free port) with a self-signed certificate made at start by the JDK's keytool. It
// holds its state in memory, seeded from data.json beside this folder, and answers each endpoint
// the SDK calls from what it holds and what it was sent. Every answer is wrapped as {"data": ...}.
package com.oblazo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class PlatformServer {

    /** One request as it arrived. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JSONObject body;
        public final String authorization;

        Request(String method, String path, Map<String, String> query, JSONObject body, String authorization) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.authorization = authorization;
        }
    }

    /** What a handler answers: an HTTP status and the value wrapped under "data" (or a raw page). */
    static class Answer {
        final int status;
        final Object data;
        final String page;

        Answer(int status, Object data) {
            this(status, data, null);
        }

        Answer(int status, Object data, String page) {
            this.status = status;
            this.data = data;
            this.page = page;
        }
    }

    interface Handler {
        Answer handle(Request request, JSONObject app) throws JSONException;
    }

    private final HttpsServer server;
    private final SSLContext sslContext;
    private final JSONObject apps;
    private final Path storage;
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<Request> received = new ArrayList<>();
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, Set<String>> subscriptions = new HashMap<>();
    private int nextDevice = 10000001;
    private final Map<String, JSONArray> inboxes = new HashMap<>();
    private final Map<String, JSONObject> customers = new HashMap<>();
    private final Set<String> tokens = new LinkedHashSet<>();

    private PlatformServer(JSONObject data, Path storage) throws Exception {
        this.storage = storage;
        apps = data.getJSONObject("apps");
        sslContext = selfSigned();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::serve);
        pushRoutes();
        inAppRoutes();
        inboxRoutes();
        customerRoutes();
    }

    /** Starts a server seeded from the data file at [data], with the storage/ folder beside it. */
    public static PlatformServer start(Path data) throws Exception {
        PlatformServer platform = new PlatformServer(new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)),
                data.toAbsolutePath().getParent().resolve("storage").normalize());
        platform.server.start();
        return platform;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL of one API version, e.g. url("v1"). */
    public String url(String version) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/" + version;
    }

    /** Sockets that trust this server's certificate. */
    public SSLSocketFactory socketFactory() {
        return sslContext.getSocketFactory();
    }

    /** The requests received so far on [method] [path]. */
    public synchronized List<Request> requests(String method, String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : received) {
            if (request.method.equals(method) && request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Waits up to [seconds] for the [count]th request on [method] [path], and returns it. */
    public synchronized Request await(String method, String path, int count, long seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        List<Request> found;
        while ((found = requests(method, path)).size() < count) {
            long left = TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime());
            if (left <= 0) {
                throw new AssertionError("no request " + count + " on " + method + " " + path + "; received " + summary());
            }
            wait(left);
        }
        return found.get(count - 1);
    }

    /** The stored device with this id, or null. */
    public synchronized JSONObject device(String deviceId) {
        return devices.get(deviceId);
    }

    /** The topic codes the device is subscribed to. */
    public synchronized Set<String> subscriptions(String deviceId) {
        return subscriptions.containsKey(deviceId) ? new LinkedHashSet<>(subscriptions.get(deviceId)) : new LinkedHashSet<>();
    }

    private synchronized String summary() {
        StringBuilder all = new StringBuilder();
        for (Request request : received) {
            all.append(request.method).append(' ').append(request.path).append("; ");
        }
        return all.toString();
    }

    void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath();
        if (file.startsWith("/storage/")) {
            // the platform's storage: the images that push messages name, from stubs/server/storage
            Path image = storage.resolve(file.substring("/storage/".length())).normalize();
            byte[] bytes = image.startsWith(storage) && Files.isRegularFile(image) ? Files.readAllBytes(image) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            return;
        }
        Answer answer;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String text = read(exchange.getRequestBody());
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            Request request = new Request(method, path, query, body, exchange.getRequestHeaders().getFirst("Authorization"));
            synchronized (this) {
                received.add(request);
                JSONObject app = apps.optJSONObject(String.valueOf(query.get("appKey")));
                Handler handler = routes.get(method + " " + path);
                if (handler == null) {
                    handler = routes.get(method + " " + path.substring(0, path.lastIndexOf('/')) + "/*");
                }
                if (path.startsWith("/content/")) {
                    answer = content(path.substring("/content/".length()));
                } else if (app == null) {
                    answer = new Answer(401, "appKey not valid");
                } else if (handler == null) {
                    answer = new Answer(404, "no such endpoint");
                } else {
                    answer = handler.handle(request, app);
                }
                notifyAll();
            }
        } catch (JSONException e) {
            answer = new Answer(400, e.getMessage());
        }
        byte[] out;
        try {
            out = (answer.page != null ? answer.page : new JSONObject().put("data", answer.data).toString())
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            out = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", answer.page != null ? "text/html" : "application/json");
        exchange.sendResponseHeaders(answer.status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    // ---- push: application, device, topics, events ----

    private void pushRoutes() {
        route("GET", "/v1/application/all", (request, app) -> new Answer(200,
                new JSONObject().put("configuration", app.getJSONObject("configuration"))));
        route("POST", "/v1/device", (request, app) -> {
            String deviceId = String.valueOf(nextDevice++);
            JSONObject device = new JSONObject(request.body.toString()).put("deviceId", deviceId)
                    .put("appKey", request.query.get("appKey"));
            devices.put(deviceId, device);
            return new Answer(200, device);
        });
        route("PUT", "/v1/device", (request, app) -> {
            JSONObject device = devices.get(request.query.get("deviceId"));
            if (device == null) {
                return new Answer(404, "device not found");
            }
            for (String key : keys(request.body)) {
                device.put(key, request.body.get(key));
            }
            return new Answer(200, device);
        });
        route("GET", "/v1/device", (request, app) -> {
            JSONObject device = devices.get(request.query.get("deviceId"));
            return device == null ? new Answer(404, "device not found") : new Answer(200, device);
        });
        route("GET", "/v1/device/topics", (request, app) -> topics(request, app, null, false));
        route("POST", "/v1/device/topics", (request, app) -> topics(request, app, request.body.optJSONArray("topics"), true));
        route("DELETE", "/v1/device/topics", (request, app) -> topics(request, app, request.body.optJSONArray("topics"), false));
        Handler recorded = (request, app) -> new Answer(200, new JSONObject());
        for (String path : new String[]{"/v1/event/push", "/v1/event/custom", "/v1/event/location", "/v1/event/network",
                "/v1/event/visit", "/v1/event/permission", "/v2/push/event/click", "/v2/push/event/custom", "/v2/push/event/received"}) {
            route("POST", path, recorded);
        }
    }

    /** Changes the device's subscriptions by [codes] when given, then lists the app's topics. */
    private Answer topics(Request request, JSONObject app, JSONArray codes, boolean subscribe) throws JSONException {
        String deviceId = request.query.get("deviceId");
        if (!devices.containsKey(deviceId)) {
            return new Answer(404, "device not found");
        }
        Set<String> subscribed = subscriptions.computeIfAbsent(deviceId, id -> new LinkedHashSet<>());
        for (int i = 0; codes != null && i < codes.length(); i++) {
            if (subscribe) {
                subscribed.add(codes.getString(i));
            } else {
                subscribed.remove(codes.getString(i));
            }
        }
        JSONArray list = new JSONArray();
        JSONArray topics = app.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject topic = new JSONObject(topics.getJSONObject(i).toString());
            list.put(topic.put("subscribed", subscribed.contains(topic.getString("code"))));
        }
        return new Answer(200, list);
    }

    // ---- in-app: campaigns, their pages, topics, events ----

    private void inAppRoutes() {
        route("GET", "/v2/inapp/campaign/*", (request, app) -> {
            String code = request.path.substring(request.path.lastIndexOf('/') + 1);
            JSONObject campaign = app.getJSONObject("inapp").getJSONObject("campaigns").optJSONObject(code);
            if (campaign == null || !matches(campaign, request.query)) {
                return new Answer(200, new JSONObject());
            }
            JSONObject answer = new JSONObject(campaign.toString());
            answer.remove("html");
            answer.remove("topics");
            answer.remove("deviceType");
            answer.getJSONObject("properties").put("contentUrl", url("content") + "/" + code);
            return new Answer(200, answer);
        });
        route("GET", "/v2/inapp/topic", (request, app) -> new Answer(200, app.getJSONObject("inapp").getJSONArray("topics")));
        Handler recorded = (request, app) -> new Answer(200, new JSONObject());
        for (String event : new String[]{"print", "click", "form"}) {
            route("POST", "/v2/inapp/event/" + event, recorded);
        }
    }

    /** A campaign with topics needs one of them among the device's; one with a device type needs that type. */
    private static boolean matches(JSONObject campaign, Map<String, String> query) throws JSONException {
        JSONArray topics = campaign.optJSONArray("topics");
        boolean topicMatch = topics == null;
        List<String> sent = List.of(String.valueOf(query.get("topics")).split(","));
        for (int i = 0; topics != null && i < topics.length(); i++) {
            topicMatch |= sent.contains(topics.getString(i));
        }
        return topicMatch && (!campaign.has("deviceType") || campaign.getString("deviceType").equals(query.get("deviceType")));
    }

    /** The page of the campaign with this code, from any app. */
    private Answer content(String code) throws JSONException {
        for (String key : keys(apps)) {
            JSONObject inapp = apps.getJSONObject(key).optJSONObject("inapp");
            JSONObject campaign = inapp == null ? null : inapp.getJSONObject("campaigns").optJSONObject(code);
            if (campaign != null) {
                return new Answer(200, null, campaign.getString("html"));
            }
        }
        return new Answer(404, null, "");
    }

    // ---- inbox: the external id's messages, counters, webhook tokens ----

    private void inboxRoutes() {
        route("POST", "/v1/auth/webhook", (request, app) -> {
            JSONObject auth = app.getJSONObject("inbox").optJSONObject("webhookAuth");
            if (auth == null || !auth.toString().equals(request.body.toString())) {
                return new Answer(401, "auth config not valid");
            }
            String token = "token-" + (tokens.size() + 1);
            tokens.add(token);
            return new Answer(200, new JSONObject().put("token", token));
        });
        route("GET", "/v1/notification", (request, app) -> inbox(request, app, () -> {
            List<String> statuses = request.query.containsKey("status") ? List.of(request.query.get("status").split(",")) : null;
            JSONArray found = new JSONArray();
            JSONArray messages = messages(request, app);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                String sentAt = message.getString("sentAt");
                if ((statuses == null || statuses.contains(message.getString("status")))
                        && sentAt.compareTo(request.query.getOrDefault("dateFrom", "")) >= 0
                        && sentAt.compareTo(request.query.getOrDefault("dateTo", "9999")) <= 0) {
                    found.put(message);
                }
            }
            int page = Integer.parseInt(request.query.getOrDefault("page", "0"));
            int size = Integer.parseInt(request.query.getOrDefault("pageSize", "10"));
            JSONArray slice = new JSONArray();
            for (int i = page * size; i < Math.min(found.length(), (page + 1) * size); i++) {
                slice.put(found.get(i));
            }
            return new JSONObject().put("notifications", slice).put("count", found.length()).put("pageSize", size)
                    .put("numPage", page).put("lastAccess", app.getJSONObject("inbox").getString("lastAccess"));
        }));
        route("PUT", "/v1/notification", (request, app) -> inbox(request, app, () -> {
            JSONArray ids = request.body.getJSONArray("sendingIds");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject message = message(request, app, ids.getInt(i));
                if (message != null) {
                    message.put("status", request.body.getString("status"));
                }
            }
            return new JSONObject();
        }));
        route("GET", "/v1/notification/*", (request, app) -> inbox(request, app,
                () -> message(request, app, Integer.parseInt(request.path.substring(request.path.lastIndexOf('/') + 1)))));
        route("PUT", "/v1/notification/*", (request, app) -> inbox(request, app, () -> {
            JSONObject message = message(request, app, Integer.parseInt(request.path.substring(request.path.lastIndexOf('/') + 1)));
            return message == null ? null : message.put("status", request.body.getString("status"));
        }));
        route("GET", "/v1/counters", (request, app) -> inbox(request, app, () -> {
            JSONObject counters = new JSONObject().put("click", 0).put("sent", 0).put("deleted", 0);
            JSONArray messages = messages(request, app);
            String lastAccess = app.getJSONObject("inbox").getString("lastAccess");
            int unread = 0;
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                counters.put(message.getString("status"), counters.getInt(message.getString("status")) + 1);
                if (!"deleted".equals(message.getString("status")) && message.getString("sentAt").compareTo(lastAccess) > 0) {
                    unread++;
                }
            }
            return counters.put("unread", new JSONObject().put("count", unread).put("lastAccess", lastAccess));
        }));
    }

    interface Body {
        Object get() throws JSONException;
    }

    /** An inbox answer: 401 without a valid token in webhook mode, 404 for an unknown message. */
    private Answer inbox(Request request, JSONObject app, Body body) throws JSONException {
        boolean webhook = "webhook".equals(app.getJSONObject("configuration").optString("inboxAuthMode"));
        if (webhook && (request.authorization == null || !tokens.contains(request.authorization.replace("Bearer ", "")))) {
            return new Answer(401, "token not valid");
        }
        if (request.query.get("externalId") == null) {
            return new Answer(400, "externalId missing");
        }
        Object data = body.get();
        return data == null ? new Answer(404, "notification not found") : new Answer(200, data);
    }

    /** The external id's messages: a copy of the app's, made on first use. */
    private JSONArray messages(Request request, JSONObject app) throws JSONException {
        String key = request.query.get("appKey") + "/" + request.query.get("externalId");
        if (!inboxes.containsKey(key)) {
            inboxes.put(key, new JSONArray(app.getJSONObject("inbox").getJSONArray("messages").toString()));
        }
        return inboxes.get(key);
    }

    private JSONObject message(Request request, JSONObject app, int sendingId) throws JSONException {
        JSONArray messages = messages(request, app);
        for (int i = 0; i < messages.length(); i++) {
            if (messages.getJSONObject(i).getInt("sendingId") == sendingId) {
                return messages.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- customer: fields and channel links of the external id's customer ----

    private void customerRoutes() {
        route("GET", "/v2/customer", (request, app) -> new Answer(200, customerView(customer(request, app, null))));
        route("GET", "/v2/customer/field", (request, app) -> {
            JSONObject fields = customer(request, app, null).getJSONObject("fields");
            String asked = request.query.get("fieldNames");
            JSONArray names = new JSONArray();
            for (String name : keys(fields)) {
                if (asked == null || List.of(asked.split(",")).contains(name)) {
                    names.put(name);
                }
            }
            return new Answer(200, new JSONObject().put("customerField", names));
        });
        route("PUT", "/v2/customer/field", (request, app) -> {
            JSONObject customer = customer(request, app, null);
            for (String key : keys(request.body)) {
                customer.getJSONObject("fields").put(key, request.body.get(key));
            }
            return new Answer(200, customerView(customer));
        });
        route("DELETE", "/v2/customer/field", (request, app) -> {
            JSONObject customer = customer(request, app, null);
            JSONArray names = request.body.getJSONArray("fields");
            for (int i = 0; i < names.length(); i++) {
                customer.getJSONObject("fields").remove(names.getString(i));
            }
            return new Answer(200, customerView(customer));
        });
        route("POST", "/v2/customer/link", (request, app) -> {
            JSONObject customer = customer(request, app, request.body.optString("customerId", null));
            customer.getJSONObject("links").put(request.body.getString("channel"), request.body.optString("deviceId"));
            return new Answer(200, customerView(customer));
        });
        route("DELETE", "/v2/customer/link", (request, app) -> {
            JSONObject customer = customer(request, app, request.body.optString("customerId", null));
            customer.getJSONObject("links").remove(request.body.getString("channel"));
            return new Answer(200, customerView(customer));
        });
    }

    /** The customer of the external id sent (in the query or the body), made on first use. */
    private JSONObject customer(Request request, JSONObject app, String bodyCustomerId) throws JSONException {
        String customerId = bodyCustomerId != null ? bodyCustomerId : request.query.get("customerId");
        if (customerId == null) {
            throw new JSONException("customerId missing");
        }
        if (!customers.containsKey(customerId)) {
            customers.put(customerId, new JSONObject().put("id", "c-" + (customers.size() + 1)).put("customerId", customerId)
                    .put("applicationId", app.getString("applicationId")).put("createdAt", LocalDateTime.now(ZoneOffset.UTC).withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
                    .put("fields", new JSONObject()).put("links", new JSONObject()));
        }
        return customers.get(customerId);
    }

    private static JSONObject customerView(JSONObject customer) throws JSONException {
        JSONObject view = new JSONObject(customer.toString());
        view.remove("fields");
        view.remove("links");
        return view;
    }

    /** The stored customer of this external id, or null. */
    public synchronized JSONObject customer(String customerId) {
        return customers.get(customerId);
    }

    // ---- helpers ----

    static List<String> keys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        json.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // a repeated key keeps all its values, comma-separated
                    query.merge(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8), (a, b) -> a + "," + b);
                }
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static SSLContext selfSigned() throws Exception {
        Path store = Files.createTempDirectory("platform-server").resolve("server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", "platform", "-keypass", "platform")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, "platform".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "platform".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }
}
