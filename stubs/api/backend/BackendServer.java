// Stand-in for the app's backend: the /v3/ calls of retrofit/API.kt, plus the two absolute http://
// calls (the ip-api.com lookup and the server probe), which reach it as proxy requests.
// Accounts and everything else live in memory; servers, notifications, products, plans and the IP
// table come from the data directory stubs/api/data.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.interfaces.XECPrivateKey;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    private static final String FREE = "com.iprovpn.vpn.free";
    private static final List<String> ALL_PROTOCOLS = List.of("WG", "IKEV2", "TCP", "UDP");
    private static final List<String> FREE_PROTOCOLS = List.of("IKEV2", "TCP", "UDP");
    private static final Set<String> GET_CALLS = Set.of("products", "servers", "notifications", "/json");
    private static final Set<String> POST_CALLS = Set.of("signup", "authenticate", "validate", "forgot-password",
            "change-password", "logout", "me/delete", "favourites", "fcm", "servers/alert", "create-subscription",
            "/_vpn_response_check.php");
    private static final Set<String> TOKEN_CALLS = Set.of("servers", "favourites", "change-password", "logout",
            "me/delete", "fcm", "servers/alert", "create-subscription");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static HttpServer server;
    private static JsonArray servers, notifications, products, ipTable;
    private static final Map<String, JsonObject> plans = new HashMap<>();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>(); // token -> account key
    private static final List<String> requests = new ArrayList<>();
    private static final Map<String, Map<String, String>> forms = new HashMap<>();
    private static int nextId = 1;

    private static class Account {
        int id;
        String email, password, name, product, regDate, suspendUntil, wgKey, wgIp, fcmToken;
        final Set<Integer> favourites = new HashSet<>();
    }

    private record Reply(int code, JsonElement body) {}

    public static synchronized void start() {
        if (server != null) return;
        int port = Integer.getInteger("proxy.port", 18089);
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            try {
                loadData(Path.of("stubs/api/data"));
            } catch (IOException | RuntimeException e) {
                s.stop(0);
                throw e;
            }
            s.createContext("/", BackendServer::handle);
            // Its dispatcher thread inherits the daemon flag of the thread that starts it, so it
            // never keeps the JVM alive.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.getProperties().put(BackendServer.class.getName(), BackendServer.class);
            System.out.println("[backend] listening on 127.0.0.1:" + port);
        } catch (BindException e) {
            // already served, e.g. by this class in another Robolectric sandbox class loader
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Method and path of every call received, in order (absolute URI for proxied calls). */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        Object owner = fromOwner("requests", new Class<?>[0]);
        if (owner != null) return (List<String>) owner;
        synchronized (BackendServer.class) {
            return List.copyOf(requests);
        }
    }

    /** The last form fields received on a path, e.g. "/v3/authenticate" or "authenticate". */
    @SuppressWarnings("unchecked")
    public static Map<String, String> lastForm(String path) {
        Object owner = fromOwner("lastForm", new Class<?>[]{String.class}, path);
        if (owner != null) return (Map<String, String>) owner;
        synchronized (BackendServer.class) {
            Map<String, String> form = forms.get(path.startsWith("/") ? path : "/v3/" + path);
            return form == null ? null : Map.copyOf(form);
        }
    }

    public static boolean hasAccount(String email) {
        Object owner = fromOwner("hasAccount", new Class<?>[]{String.class}, email);
        if (owner != null) return (Boolean) owner;
        synchronized (BackendServer.class) {
            return accounts.containsKey(key(email));
        }
    }

    // When another class loader's copy of this class serves the port, its state is the one to read.
    private static Object fromOwner(String method, Class<?>[] types, Object... args) {
        Object owner = System.getProperties().get(BackendServer.class.getName());
        if (!(owner instanceof Class<?> c) || c == BackendServer.class) return null;
        try {
            return c.getMethod(method, types).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void loadData(Path dir) throws IOException {
        servers = read(dir, "servers.json");
        notifications = read(dir, "notifications.json");
        products = read(dir, "products.json");
        ipTable = read(dir, "iplookup.json");
        for (JsonElement plan : read(dir, "plans.json")) {
            plans.put(plan.getAsJsonObject().get("identifier").getAsString(), plan.getAsJsonObject());
        }
    }

    private static JsonArray read(Path dir, String file) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(file))).getAsJsonArray();
    }

    private static void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String line = ex.getRequestMethod() + " "
                + (uri.getHost() != null ? "http://" + uri.getHost() + uri.getPath() : uri.getPath());
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        Reply reply;
        synchronized (BackendServer.class) {
            requests.add(line);
            forms.put(uri.getPath(), form);
            try {
                reply = route(ex, uri.getPath(), form);
            } catch (RuntimeException e) {
                reply = new Reply(500, message(false, "Server error: " + e));
            }
        }
        System.out.println("[backend] " + line + " -> " + reply.code());
        byte[] bytes = GSON.toJson(reply.body()).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.code(), bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Reply route(HttpExchange ex, String path, Map<String, String> form) {
        String call = path.startsWith("/v3/") ? path.substring(4) : path;
        boolean get = GET_CALLS.contains(call);
        if (!get && !POST_CALLS.contains(call)) return new Reply(404, message(false, "Not found"));
        if (get != ex.getRequestMethod().equals("GET")) {
            return new Reply(405, message(false, "Method not allowed"));
        }
        Account caller = caller(ex);
        if (TOKEN_CALLS.contains(call) && caller == null) {
            JsonObject body = message(false, "Unauthenticated");
            if (call.equals("favourites")) body.addProperty("error", 1);
            return new Reply(401, body);
        }
        switch (call) {
            case "/json": return ipLookup(ex);
            case "/_vpn_response_check.php": return probe(ex);
            case "signup": return signup(form);
            case "authenticate": return authenticate(form);
            case "validate": return validate(ex, form);
            case "forgot-password": return forgotPassword(form);
            case "change-password": return changePassword(caller, form);
            case "logout": {
                tokens.remove(bearer(ex));
                return ok(message(true, "Logged out"));
            }
            case "me/delete": {
                accounts.remove(key(caller.email));
                tokens.values().removeIf(k -> k.equals(key(caller.email)));
                return ok(message(true, "Account deleted"));
            }
            case "servers": return ok(serversReply(caller, true, "ok"));
            case "favourites": return favourites(caller, form);
            case "notifications": return ok(withData(notifications.deepCopy()));
            case "products": return ok(withData(products.deepCopy()));
            case "fcm": {
                caller.fcmToken = form.get("token");
                return ok(message(true, "Token saved"));
            }
            case "servers/alert": return ok(message(true, "Alert recorded"));
            case "create-subscription": return createSubscription(caller, form);
            default: return new Reply(404, message(false, "Not found"));
        }
    }

    private static Reply signup(Map<String, String> form) {
        String email = form.getOrDefault("email", "").trim();
        String password = form.getOrDefault("password", "");
        if (!email.contains("@")) return ok(message(false, "Please enter a valid email address"));
        if (password.isEmpty()) return ok(message(false, "Please enter a password"));
        if (accounts.containsKey(key(email))) return ok(message(false, "An account with this email already exists"));
        newAccount(email, password, form.getOrDefault("name", ""), FREE);
        return ok(message(true, "Account created"));
    }

    private static Reply authenticate(Map<String, String> form) {
        Account a = checkPassword(form);
        if (a == null) return ok(message(false, "Invalid email or password"));
        JsonObject user = new JsonObject();
        user.addProperty("email", a.email);
        user.addProperty("firstname", a.name);
        JsonObject data = new JsonObject();
        data.addProperty("token", newToken(a));
        data.add("userinfo", user);
        data.add("product", product(a));
        data.add("wg", wireGuard(a));
        data.add("servers", serverGroups(a));
        addProtocols(data, a);
        JsonObject body = message(true, "Logged in");
        body.add("data", data);
        return ok(body);
    }

    private static Reply validate(HttpExchange ex, Map<String, String> form) {
        Account a = checkPassword(form);
        if (a == null) return ok(message(false, "Invalid email or password"));
        String token = bearer(ex);
        JsonObject data = new JsonObject();
        data.addProperty("token", key(a.email).equals(tokens.get(token)) ? token : newToken(a));
        JsonObject body = message(true, "ok");
        body.add("data", data);
        return ok(body);
    }

    private static Reply forgotPassword(Map<String, String> form) {
        String email = form.getOrDefault("email", "").trim();
        if (!accounts.containsKey(key(email))) return ok(message(false, "No account found for this email"));
        return ok(message(true, "A reset link has been sent to " + email));
    }

    private static Reply changePassword(Account a, Map<String, String> form) {
        String fresh = form.getOrDefault("new_password", "");
        if (!a.password.equals(form.get("current_password"))) return ok(message(false, "Current password is incorrect"));
        if (fresh.isEmpty()) return ok(message(false, "Please enter a new password"));
        if (!fresh.equals(form.get("confirm_password"))) return ok(message(false, "The new passwords do not match"));
        a.password = fresh;
        return ok(message(true, "Password changed"));
    }

    private static Reply favourites(Account a, Map<String, String> form) {
        JsonObject body = new JsonObject();
        Integer id = findServer(form.get("server_id"));
        if (id == null) {
            body.addProperty("error", 1);
            body.addProperty("message", "Server not found");
        } else {
            boolean added = a.favourites.add(id) || !a.favourites.remove(id);
            body.addProperty("error", 0);
            body.addProperty("message", added ? "Added to favourites" : "Removed from favourites");
        }
        return ok(body);
    }

    private static Reply createSubscription(Account a, Map<String, String> form) {
        String productId = form.getOrDefault("productId", "");
        JsonObject plan = plans.get(productId);
        if (plan == null || productId.equals(FREE)) return ok(serversReply(a, false, "Unknown product " + productId));
        setProduct(a, productId);
        return ok(serversReply(a, true, "Subscribed"));
    }

    private static Reply ipLookup(HttpExchange ex) {
        InetAddress address = ex.getRemoteAddress().getAddress();
        String ip = address.isLoopbackAddress() ? "127.0.0.1" : address.getHostAddress();
        for (JsonElement row : ipTable) {
            if (row.getAsJsonObject().get("query").getAsString().equals(ip)) {
                JsonObject body = row.getAsJsonObject().deepCopy();
                body.addProperty("query", address.getHostAddress());
                return ok(body);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", "fail");
        body.addProperty("message", "private range");
        body.addProperty("query", address.getHostAddress());
        return ok(body);
    }

    // http://api-<label>.<anything>/_vpn_response_check.php answers only for an active server whose
    // dns starts with <label>.
    private static Reply probe(HttpExchange ex) {
        String host = ex.getRequestURI().getHost();
        if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).split(":")[0];
        int dot = host.indexOf('.');
        String label = host.startsWith("api-") && dot > 4 ? host.substring(4, dot) : null;
        for (JsonElement group : servers) {
            for (JsonElement e : group.getAsJsonObject().getAsJsonArray("servers")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("dns").getAsString().split("\\.")[0].equals(label) && s.get("active").getAsBoolean()) {
                    return ok(new JsonObject());
                }
            }
        }
        return new Reply(503, message(false, "Server not responding"));
    }

    private static JsonObject serversReply(Account a, boolean status, String text) {
        JsonObject body = message(status, text);
        body.add("product", product(a));
        body.add("wg", wireGuard(a));
        addProtocols(body, a);
        body.add("data", serverGroups(a));
        return body;
    }

    private static JsonArray serverGroups(Account a) {
        JsonArray groups = new JsonArray();
        for (JsonElement g : servers) {
            JsonArray list = new JsonArray();
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("servers")) {
                JsonObject s = e.getAsJsonObject().deepCopy();
                JsonElement paid = s.remove("paid");
                s.addProperty("enable", paid != null && paid.getAsBoolean() && !isPaid(a) ? 0 : 1);
                s.addProperty("is_favourited", a.favourites.contains(s.get("id").getAsInt()));
                list.add(s);
            }
            JsonObject group = new JsonObject();
            group.add("name", g.getAsJsonObject().get("name"));
            group.add("servers", list);
            groups.add(group);
        }
        return groups;
    }

    private static Integer findServer(String id) {
        for (JsonElement group : servers) {
            for (JsonElement e : group.getAsJsonObject().getAsJsonArray("servers")) {
                JsonElement sid = e.getAsJsonObject().get("id");
                if (sid.getAsString().equals(id)) return sid.getAsInt();
            }
        }
        return null;
    }

    private static JsonObject product(Account a) {
        JsonObject plan = plans.get(a.product);
        JsonObject p = new JsonObject();
        p.add("productName", plan.get("productName"));
        p.add("productId", plan.get("productId"));
        p.addProperty("serviceId", a.id);
        p.add("billingCycle", plan.get("billingCycle"));
        p.addProperty("regDate", a.regDate);
        p.addProperty("status", "Active");
        p.addProperty("suspenduntil", a.suspendUntil);
        p.addProperty("identifier", a.product);
        p.add("is_pro", plan.get("is_pro"));
        return p;
    }

    private static JsonObject wireGuard(Account a) {
        JsonObject wg = new JsonObject();
        wg.addProperty("key", a.wgKey);
        wg.addProperty("ip", a.wgIp);
        return wg;
    }

    private static void addProtocols(JsonObject o, Account a) {
        o.add("enabled_protocols", GSON.toJsonTree(isPaid(a) ? ALL_PROTOCOLS : FREE_PROTOCOLS));
        o.add("available_protocols", GSON.toJsonTree(ALL_PROTOCOLS));
    }

    private static boolean isPaid(Account a) {
        return !a.product.equals(FREE);
    }

    private static void newAccount(String email, String password, String name, String product) {
        Account a = new Account();
        a.id = nextId++;
        a.email = email;
        a.password = password;
        a.name = name;
        a.regDate = LocalDate.now().toString();
        a.wgKey = newPrivateKey();
        a.wgIp = "10.66." + (a.id / 250) + "." + (a.id % 250 + 2);
        setProduct(a, product);
        accounts.put(key(email), a);
    }

    private static void setProduct(Account a, String product) {
        int days = plans.get(product).get("days").getAsInt();
        a.product = product;
        a.suspendUntil = days > 0 ? LocalDate.now().plusDays(days).toString() : null;
    }

    private static String newPrivateKey() {
        try {
            XECPrivateKey key = (XECPrivateKey) KeyPairGenerator.getInstance("X25519").generateKeyPair().getPrivate();
            return Base64.getEncoder().encodeToString(key.getScalar().orElseThrow());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, key(a.email));
        return token;
    }

    private static Account checkPassword(Map<String, String> form) {
        Account a = accounts.get(key(form.getOrDefault("email", "")));
        return a != null && a.password.equals(form.get("password")) ? a : null;
    }

    private static Account caller(HttpExchange ex) {
        String key = tokens.get(bearer(ex));
        return key == null ? null : accounts.get(key);
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, UTF_8), URLDecoder.decode(value, UTF_8));
        }
        return form;
    }

    private static JsonObject message(boolean status, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", text);
        return body;
    }

    private static JsonObject withData(JsonArray data) {
        JsonObject body = message(true, "ok");
        body.add("data", data);
        return body;
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }
}
