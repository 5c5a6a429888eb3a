// Stand-in for the SDK's own server (sdk and xtj hosts): in-memory accounts, orders and reports on loopback.
package sdkserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.utils.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Listens on 127.0.0.1 on a free port. {@link #start()} also points the NoHttp stand-in at it
 * (system property {@code nohttp.baseUrl}); {@link #stop()} leaves that property as it is, so
 * requests made afterwards fail to connect.
 */
public class SdkServer {
    public static final int OK = 10000;
    public static final int BAD_SIGNATURE = 40001, BAD_PARAMS = 40002, BAD_LOGIN = 40100,
            UNKNOWN_TOKEN = 40101, TAKEN = 40900, NOT_FOUND = 40400, BAD_CODE = 40004;

    /** One XTJ event as received: name, the parsed {@code data} field and the token sent with it. */
    public record XtjEvent(String name, Map<String, Object> data, String token) {
    }

    private static final class User {
        String uuid, username, token, userType, password = "", email = "", nickname = "", appId = "",
                dvId = "", ip = "", createdAt, updatedAt, phone = "";
        int status, phoneBind;

        Map<String, Object> json(int isNew) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("email", email);
            m.put("username", username);
            m.put("uuid", uuid);
            m.put("app_id", appId);
            m.put("new", isNew);
            m.put("token", token);
            m.put("dv_id", dvId);
            m.put("ip", ip);
            m.put("country_name", "unknown");
            m.put("country_code", "");
            m.put("status", status);
            m.put("user_type", userType);
            m.put("nickname", nickname);
            m.put("created_at", createdAt);
            m.put("updated_at", updatedAt);
            m.put("phone_bind", phoneBind);
            return m;
        }
    }

    private static final List<String> SIGNED = List.of("/rest/v3/entry", "/rest/v3/switch", "/rest/v3/bind",
            "/rest/v3/device/auth", "/rest/v3/reset", "/rest/v3/order/create", "/rest/v3/bind/phone/send/code",
            "/rest/v3/bind/phone");

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> accounts = new HashMap<>();      // platform + ":" + account
    private final Map<String, User> visitors = new HashMap<>();      // dv_id -> visitor
    private final Map<String, Map<String, String>> deviceUsers = new HashMap<>(); // dv_id -> username -> from
    private final Map<String, Map<String, String>> orders = new HashMap<>();      // order_id -> uuid, product_id, ...
    private final Map<String, int[]> messages = new HashMap<>();     // username -> {total, msg_cs, banned}
    private final Map<String, String> smsCodes = new HashMap<>();    // phone -> last code
    private final Map<String, String[]> pendingPhone = new HashMap<>(); // token -> {phone, code}
    private final Map<String, String> fcmTokens = new LinkedHashMap<>();
    private final Map<String, String> xtjTokens = new HashMap<>();   // device_id -> token
    private final List<XtjEvent> events = new ArrayList<>();
    private final List<Map<String, String>> orderLogs = new ArrayList<>();
    private final Map<String, Object> config = new LinkedHashMap<>();
    private List<String> plugins = new ArrayList<>();
    private String noticeContent = "", noticeHref = "", noticeForce = "";
    private String extInfo = "";
    private int serial;

    private SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        String url = url();
        config.put("app_id", "");
        config.put("login_portal", "google,facebook");
        config.put("customer", url + "/page/customer");
        config.put("user_center", url + "/page/user_center");
        config.put("facebook_page", url + "/page/facebook");
        config.put("gamehub_url", url + "/page/gamehub");
        config.put("cs_ctrl", "0");
        config.put("assess_ctrl", "0");
        config.put("theme", "");
        config.put("with_messenger", "0");
        config.put("dr_limit", "");
        config.put("sandbox_version", "");
        config.put("verify_mode", "0");
        config.put("verify_version", "");
        config.put("cache_time", 0);
    }

    /** Starts a server on a free loopback port and sets {@code nohttp.baseUrl} to its {@link #url()}. */
    public static SdkServer start() throws IOException {
        SdkServer s = new SdkServer();
        s.http.start();
        System.setProperty("nohttp.baseUrl", s.url());
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- test hooks

    /** Notice sent with every entry reply; a non-empty content makes the SDK show its update notice. */
    public synchronized void setNotice(String content, String href, String force) {
        noticeContent = orEmpty(content);
        noticeHref = orEmpty(href);
        noticeForce = orEmpty(force);
    }

    public synchronized void setMessages(String username, int total, int msgCs, boolean banned) {
        messages.put(username, new int[]{total, msgCs, banned ? 1 : 0});
    }

    public synchronized void setPlugins(List<String> packages) {
        plugins = new ArrayList<>(packages);
    }

    public synchronized void setExtInfo(String value) {
        extInfo = orEmpty(value);
    }

    /** Overrides one entry of the config sent with the entry reply (assess_ctrl, cs_ctrl, customer, theme ...). */
    public synchronized void setConfig(String key, Object value) {
        config.put(key, value == null ? "" : value);
    }

    /** The last code made for this phone by /rest/v3/bind/phone/send/code, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized List<XtjEvent> xtjEvents() {
        return new ArrayList<>(events);
    }

    /** username -> last fcm token received. */
    public synchronized Map<String, String> fcmTokens() {
        return new LinkedHashMap<>(fcmTokens);
    }

    /** Every /rest/v3/log/android report, as its form fields. */
    public synchronized List<Map<String, String>> orderLogs() {
        return new ArrayList<>(orderLogs);
    }

    /** The user with this username or uuid, as the fields the server sends (plus "phone"), or null. */
    public synchronized Map<String, Object> user(String usernameOrUuid) {
        User u = byNameOrUuid(usernameOrUuid);
        if (u == null) return null;
        Map<String, Object> m = u.json(0);
        m.put("phone", u.phone);
        return m;
    }

    /** Makes an MBean account that can log in with this password; returns its uuid. */
    public synchronized String createAccount(String username, String password, String email) {
        if (byName(username) != null) throw new IllegalArgumentException("username taken: " + username);
        User u = newUser("MBean", username, "", "");
        u.password = orEmpty(password);
        u.email = orEmpty(email);
        accounts.put("MBean:" + username, u);
        return u.uuid;
    }

    /** Sets a user's status (below 0 = banned). Returns false for an unknown user. */
    public synchronized boolean setUserStatus(String usernameOrUuid, int status) {
        User u = byNameOrUuid(usernameOrUuid);
        if (u != null) u.status = status;
        return u != null;
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> p = new TreeMap<>();
            parse(ex.getRequestURI().getRawQuery(), p, false);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p, true);
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            if (path.startsWith("/page/")) {
                html(ex, 200, page(path.substring(6), p));
            } else if (path.startsWith("/rest/v3/agreement/")) {
                String type = path.substring("/rest/v3/agreement/".length());
                String title = Map.of("terms", "Terms of Service", "policy", "Privacy Policy", "rules", "Rules").get(type);
                html(ex, title == null ? 404 : 200, title == null ? "<html><body>Not found</body></html>"
                        : "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>app "
                        + escapeHtml(p.getOrDefault("app_id", "")) + "</p></body></html>");
            } else if (path.equals("/rest/v3/pay/notify/GooglePlay")) {
                String r = notifyGoogle(p);
                send(ex, 200, "text/plain; charset=utf-8", r == null ? "ok" : JSON.toJSONString(err(BAD_PARAMS, r)));
            } else {
                json(ex, api(path, p, ip));
            }
        } catch (Exception e) {
            json(ex, err(500, "server error: " + e));
        }
    }

    private Map<String, Object> api(String path, Map<String, String> p, String ip) {
        switch (path) {
            case "/rest/v3/log/android":
                orderLogs.add(new TreeMap<>(p));
                return ok("");
            case "/rest/v3/messages": {
                int[] m = messages.getOrDefault(p.getOrDefault("username", ""), new int[3]);
                User u = byName(p.getOrDefault("username", ""));
                boolean banned = m[2] == 1 || (u != null && u.status < 0);
                return ok(map("total", m[0], "msg_cs", m[1], "banned", banned ? "Y" : "N"));
            }
            case "/rest/v3/games/plugin":
                return ok(new ArrayList<>(plugins));
            case "/rest/v3/country":
                Map<String, Object> c = ok("");
                c.putAll(map("ip", ip, "country_code", "", "country_name", "unknown"));
                return c;
            case "/order/extra":
                return ok(extInfo.isEmpty() ? new HashMap<>() : map("extInfo", extInfo));
            case "/api/v1/service/init": {
                String dev = p.getOrDefault("device_id", "");
                String t = xtjTokens.computeIfAbsent(dev, k -> hex(16));
                Map<String, Object> r = ok(map("token", t));
                r.put("messageCode", 1200);
                return r;
            }
            case "/api/v1/service/event": {
                Map<String, Object> d;
                try {
                    d = JSON.parseObject(p.getOrDefault("data", "{}"));
                } catch (Exception e) {
                    d = map("raw", p.get("data"));
                }
                String t = p.getOrDefault("token", "");
                events.add(new XtjEvent(p.getOrDefault("event", ""), d == null ? new HashMap<>() : d, t));
                if (!xtjTokens.containsValue(t)) return err(UNKNOWN_TOKEN, "unknown token");
                Map<String, Object> r = ok("");
                r.put("messageCode", 1200);
                return r;
            }
            case "/rest/v3/set/fcm/token":
                if (!signatureValid(p, true)) return err(BAD_SIGNATURE, "signature error");
                if (byName(p.getOrDefault("username", "")) == null) return err(NOT_FOUND, "unknown user");
                fcmTokens.put(p.get("username"), p.getOrDefault("fcm_token", ""));
                return ok("");
            default:
                break;
        }
        if (!SIGNED.contains(path)) return err(NOT_FOUND, "no such endpoint: " + path);
        if (!signatureValid(p, false)) return err(BAD_SIGNATURE, "signature error");
        String dv = p.getOrDefault("dv_id", "");
        switch (path) {
            case "/rest/v3/entry":
                return entry(p, dv, ip);
            case "/rest/v3/switch":
                return switchAccount(p, dv, ip);
            case "/rest/v3/bind":
                return bind(p, dv, ip);
            case "/rest/v3/device/auth": {
                User u = byName(p.getOrDefault("account", ""));
                Map<String, String> here = deviceUsers.get(dv);
                if (u == null || here == null || !p.getOrDefault("platform", "").equals(here.get(u.username)))
                    return err(BAD_LOGIN, "This account has not been used on this device");
                return loggedIn(u, dv, ip, 0);
            }
            case "/rest/v3/reset":
                for (User u : users)
                    if (!u.email.isEmpty() && u.email.equalsIgnoreCase(p.getOrDefault("email", "")))
                        return ok("");
                return err(NOT_FOUND, "No account uses this e-mail");
            case "/rest/v3/order/create": {
                User u = byNameOrUuid(p.getOrDefault("uuid", ""));
                String product = p.getOrDefault("product_id", "");
                String token = p.getOrDefault("token", "");
                if (u == null || !u.uuid.equals(p.get("uuid"))) return err(NOT_FOUND, "unknown user");
                if (!token.isEmpty() && !token.equals(u.token)) return err(UNKNOWN_TOKEN, "token does not match");
                if (product.isEmpty()) return err(BAD_PARAMS, "product_id missing");
                String id = "MF" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + (++serial);
                Map<String, String> o = new HashMap<>();
                o.put("uuid", u.uuid);
                o.put("product_id", product);
                o.put("extInfo", p.getOrDefault("extInfo", ""));
                orders.put(id, o);
                return ok(signed(map("order_id", id, "product_id", product)));
            }
            case "/rest/v3/bind/phone/send/code": {
                User u = byToken(p.getOrDefault("token", ""));
                String phone = p.getOrDefault("phone", "");
                if (u == null) return err(UNKNOWN_TOKEN, "Please log in again");
                if (phone.isEmpty()) return err(BAD_PARAMS, "Phone number missing");
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(phone, code);
                pendingPhone.put(u.token, new String[]{phone, code});
                return ok("");
            }
            case "/rest/v3/bind/phone": {
                User u = byToken(p.getOrDefault("token", ""));
                String[] pend = u == null ? null : pendingPhone.get(u.token);
                if (pend == null || !pend[1].equals(p.get("code"))) return err(BAD_CODE, "Wrong code");
                pendingPhone.remove(u.token);
                u.phone = pend[0];
                u.phoneBind = 1;
                return ok("");
            }
            default:
                throw new IllegalStateException(path);
        }
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> entry(Map<String, String> p, String dv, String ip) {
        User u = byToken(p.getOrDefault("token", ""));
        int isNew = 0;
        if (u == null && !dv.isEmpty()) {
            u = visitors.get(dv);
            if (u == null) {
                u = newUser("Visitor", "guest" + (100000 + random.nextInt(900000)) + (++serial), dv, p.get("app_id"));
                visitors.put(dv, u);
                isNew = 1;
            }
        }
        Map<String, Object> cfg = new LinkedHashMap<>(config);
        cfg.put("app_id", p.getOrDefault("app_id", ""));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("config", cfg);
        data.put("notice", map("content", noticeContent, "href", noticeHref, "force", noticeForce,
                "show", noticeContent.isEmpty() ? 0 : 1));
        if (u != null) {
            touch(u, dv, ip);
            data.put("user", u.json(isNew));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        deviceUsers.getOrDefault(dv, Map.of()).forEach((n, f) -> list.add(map("username", n, "from", f)));
        data.put("device_users", list);
        Map<String, Object> r = ok(data);
        if (u == null) r.put("message", "no device id");
        return r;
    }

    private Map<String, Object> switchAccount(Map<String, String> p, String dv, String ip) {
        String platform = p.getOrDefault("platform", ""), account = p.getOrDefault("account", "");
        if (account.isEmpty() || platform.isEmpty()) return err(BAD_PARAMS, "Account missing");
        User u = accounts.get(platform + ":" + account);
        if (platform.equals("MBean")) {
            if (u == null || !u.password.equals(p.getOrDefault("password", "")))
                return err(BAD_LOGIN, "Wrong account or password");
            return loggedIn(u, dv, ip, 0);
        }
        if (u != null) return loggedIn(u, dv, ip, 0);
        u = newUser(platform, usernameFor(platform, account), dv, p.get("app_id"));
        u.email = orEmpty(p.get("email"));
        u.nickname = orEmpty(p.get("nickname"));
        accounts.put(platform + ":" + account, u);
        return loggedIn(u, dv, ip, 1);
    }

    private Map<String, Object> bind(Map<String, String> p, String dv, String ip) {
        String platform = p.getOrDefault("platform", ""), account = p.getOrDefault("account", "");
        if (account.isEmpty() || platform.isEmpty()) return err(BAD_PARAMS, "Account missing");
        if (platform.equals("MBean") && p.getOrDefault("password", "").isEmpty())
            return err(BAD_PARAMS, "Password missing");
        User u = visitors.get(dv);
        if (u == null) return err(NOT_FOUND, "No guest account on this device");
        String name = usernameFor(platform, account);
        if (accounts.containsKey(platform + ":" + account) || byName(name) != null)
            return err(TAKEN, "This account is already taken");
        visitors.remove(dv);
        u.userType = platform;
        u.username = name;
        u.password = platform.equals("MBean") ? p.get("password") : "";
        u.email = orEmpty(p.get("email"));
        u.nickname = orEmpty(p.get("nickname"));
        accounts.put(platform + ":" + account, u);
        return loggedIn(u, dv, ip, 1);
    }

    /** Success reply whose data is the user, signed; records the account as used on this device. */
    private Map<String, Object> loggedIn(User u, String dv, String ip, int isNew) {
        touch(u, dv, ip);
        return ok(signed(u.json(isNew)));
    }

    private void touch(User u, String dv, String ip) {
        u.ip = ip;
        u.updatedAt = now();
        if (!dv.isEmpty() && !u.userType.equals("Visitor"))
            deviceUsers.computeIfAbsent(dv, k -> new LinkedHashMap<>()).put(u.username, u.userType);
    }

    private User newUser(String type, String username, String dv, String appId) {
        User u = new User();
        u.uuid = java.util.UUID.randomUUID().toString().replace("-", "");
        u.username = username;
        u.token = hex(16);
        u.userType = type;
        u.dvId = orEmpty(dv);
        u.appId = orEmpty(appId);
        u.createdAt = u.updatedAt = now();
        users.add(u);
        return u;
    }

    private static String usernameFor(String platform, String account) {
        return platform.equals("MBean") ? account : platform.toLowerCase(Locale.US) + "_" + account;
    }

    private User byNameOrUuid(String key) {
        for (User u : users) if (u.uuid.equals(key) || u.username.equals(key)) return u;
        return null;
    }

    private User byName(String name) {
        for (User u : users) if (u.username.equals(name)) return u;
        return null;
    }

    private User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users) if (u.token.equals(token)) return u;
        return null;
    }

    // ---------------------------------------------------------------- orders and pages

    /** null when the purchase matches a known order of that uuid, else the reason. */
    private String notifyGoogle(Map<String, String> p) {
        if (!signatureValid(p, false)) return "signature error";
        Map<String, String> o = orders.get(p.getOrDefault("order_id", ""));
        if (o == null) return "unknown order";
        if (!o.get("uuid").equals(p.get("uuid"))) return "order of another user";
        JSONObject purchase;
        try {
            purchase = JSON.parseObject(p.getOrDefault("originalJson", ""));
        } catch (Exception e) {
            return "bad originalJson";
        }
        if (purchase == null) return "no originalJson";
        String product = purchase.getString("productId");
        if (product == null && purchase.getJSONArray("productIds") != null && !purchase.getJSONArray("productIds").isEmpty())
            product = purchase.getJSONArray("productIds").getString(0);
        if (!o.get("product_id").equals(product)) return "product does not match the order";
        o.put("notified", "1");
        o.put("purchase", p.get("originalJson"));
        return null;
    }

    private String page(String name, Map<String, String> p) {
        User u = byToken(p.get("token"));
        return "<html><head><title>" + escapeHtml(name) + "</title></head><body><h1>" + escapeHtml(name) + "</h1><p>"
                + (u == null ? "" : "Signed in as " + escapeHtml(u.username)) + "</p><p>" + escapeHtml(p.toString()) + "</p></body></html>";
    }

    // ---------------------------------------------------------------- helpers

    /** Checks the request's {@code signature} with Crypto over the other form fields. */
    private static boolean signatureValid(Map<String, String> p, boolean legacy) {
        String sig = p.get("signature");
        Map<String, String> rest = new TreeMap<>(p);
        rest.remove("signature");
        return sig != null && sig.equals(legacy ? Crypto.signLegacy(rest) : Crypto.sign(rest));
    }

    private static Map<String, Object> signed(Map<String, Object> data) {
        data.put("signature", Crypto.sign(data));
        return data;
    }

    private static Map<String, Object> ok(Object data) {
        return envelope("success", OK, "ok", data);
    }

    private static Map<String, Object> err(int code, String message) {
        return envelope("error", code, message, "");
    }

    private static Map<String, Object> envelope(String status, int code, String message, Object data) {
        return map("status", status, "messageCode", code, "message", message, "data", data,
                "serverVersion", "stand-in", "serverTime", System.currentTimeMillis());
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Form bodies are URL-encoded; GET queries are built unencoded by the SDK, so '+' stays and bad escapes are kept raw. */
    private static void parse(String s, Map<String, String> into, boolean form) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            into.put(decode(i < 0 ? pair : pair.substring(0, i), form), decode(i < 0 ? "" : pair.substring(i + 1), form));
        }
    }

    private static String decode(String s, boolean form) {
        try {
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String escapeHtml(String s) {
        return orEmpty(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void json(HttpExchange ex, Map<String, Object> body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(body));
    }

    private static void html(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/html; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
