// Stand-in for the game server's HTTP side (API, sign-in service, web pages, static files), one JDK HttpServer on 127.0.0.1 answering from its data file.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.utils.ApiCrypter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Game API answers are HTTP 200 with {"result", "message", "data"} (some add top-level fields),
 * results as global.Values names them: 200 ok, 801 unknown user or wrong password, 2005 SNS id
 * with no account, 2006 SNS token refused, 2030 ok with agreements pending, 2040 suspended.
 * The sign-in service (paths under /bnid) answers with HTTP status codes, as BNIDLogin reads them.
 * The MQTT side (MqttServer) reads accounts and services through MqttServer.Data. State is
 * guarded by this object's lock; nothing calls into MqttServer while holding it.
 */
public class GameServer implements HttpHandler, MqttServer.Data {
    public static final String DATA_FILE = "stubs/standin/gameserver.json";
    public static final String BNID_AUTH = "/bnid/v2/oauth2/auth";
    public static final String BNID_TOKEN = "/bnid/api/v2/oauth2/token";
    public static final String BNID_MEMBER = "/bnid/api/oauth2/member.describe";
    public static final String BNID_CALLBACK = "/login/bnid/callback";

    /** The data file's shape. "{base}" anywhere in the file becomes this server's base URL. */
    public static class State {
        public Market market = new Market();
        public BnidClient bnid_client = new BnidClient();
        public List<BnidMember> bnid_members = new ArrayList<>();
        public List<Account> accounts = new ArrayList<>();
        /** The login answer's data besides user_info, jwt and login_bonus (IntroSetting names). */
        public JsonObject intro = new JsonObject();
        public JsonObject category_list = new JsonObject();
        public List<JsonObject> services = new ArrayList<>();   // ServiceList names
        /** MachineInfo names, plus play_status (the polling value when nobody holds the machine). */
        public List<JsonObject> machines = new ArrayList<>();
        public List<JsonObject> banners = new ArrayList<>();    // BannerList names
        public List<JsonObject> ticker = new ArrayList<>();     // {idx, contents}
        public String ticket_name = "";
        public String up_date_service_list;                    // ISO-8601, when the list last changed
        public Map<String, Integer> products = new HashMap<>(); // store product id -> points
        public List<Purchase> purchases = new ArrayList<>();
        public List<String> static_dirs = new ArrayList<>();    // served under /static/
    }

    public static class Market {
        public int market_status = 1;
        public String maintenance_message = "";
        public String latest_version;     // older app versions get the optional update (2)
        public String required_version;   // older app versions get the forced update (1)
        public String submit_version;     // this app version is under review (3)
        public String update_url = "";
        public List<String> blocked_uuids = new ArrayList<>();  // irregular devices
    }

    public static class BnidClient {
        public String client_id;
        public String client_secret;
        public long expires_in = 3600;
    }

    public static class BnidMember {
        public long mbid;
        public String nickname;
        public String login_id;
        public String password;
    }

    /** points, tickets (a count of ticket_name) and nick are the crane controller's view of the account. */
    public static class Account extends CraneController.Account {
        public int user_id;
        public String user_key;           // the simple-login key and the key of every later call
        public String user_email;
        public String password;           // plain; the app sends it through ApiCrypter
        public String user_phone = "";
        public int user_level = 1;        // 1 normal, 2 suspended, 3 withdrawn, 4 guest
        public boolean banned;
        public String user_locale = "ja";
        public int user_country = 392;
        public List<String> agreement_list = new ArrayList<>();       // agreements not yet given
        public Map<String, String> sns = new HashMap<>();             // provider -> its token
        public Long bnid_mbid;
        public Torumo torumo;
        public String last_bonus_date;
        public String jwt_rand_str;
        public String jwt_access_token;

        public Account() {
            super(0, 0, "");
        }
    }

    public static class Torumo {
        public String id;
        public String token;
    }

    public static class Purchase {
        public int user_id;
        public String product_id;
        public String order_id;
        public String token;
        public String time;
    }

    static class BnidToken {
        final long mbid;
        final long expires;
        BnidToken(long mbid, long expires) { this.mbid = mbid; this.expires = expires; }
    }

    static class Reply {
        final int code;
        final String type;
        final byte[] body;
        final String location;
        Reply(int code, String type, byte[] body, String location) {
            this.code = code;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    public final State state;
    public MqttServer mqtt;
    final HttpServer server;
    final String base;
    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    final Map<String, Function<Map<String, String>, JsonObject>> api = new HashMap<>();
    final Map<String, String[]> bnidCodes = new HashMap<>();      // code -> {mbid, redirect_uri}
    final Map<String, BnidToken> bnidAccess = new HashMap<>();
    final Map<String, Long> bnidRefresh = new HashMap<>();
    /** Every access token issued: like a JWT, one stays valid after a renew issues the next. */
    final Map<String, Integer> issuedTokens = new HashMap<>();

    /** Binds 127.0.0.1 on a free port, reads the data file and starts answering. */
    public static GameServer start(String dataFile) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + s.getAddress().getPort();
        String json = Files.readString(Path.of(dataFile), StandardCharsets.UTF_8).replace("{base}", base);
        GameServer g = new GameServer(s, base, new Gson().fromJson(json, State.class));
        s.createContext("/", g);
        s.start();
        return g;
    }

    GameServer(HttpServer server, String base, State state) {
        this.server = server;
        this.base = base;
        this.state = state;
        api.put(URLs.MARKET_STATUS.getValue(), this::market);
        api.put(URLs.EMAIL_LOGIN.getValue(), this::memberLogin);
        for (URLs u : new URLs[]{URLs.OAUTH_LOGIN_LINE, URLs.OAUTH_LOGIN_FB, URLs.OAUTH_LOGIN_GOOGLE, URLs.OAUTH_LOGIN_TW,
                URLs.OAUTH_LOGIN_YAHOO, URLs.OAUTH_LOGIN_COG, URLs.OAUTH_LOGIN_APPLE, URLs.OAUTH_LOGIN_BNID}) {
            String provider = u.getValue().substring(u.getValue().lastIndexOf('/') + 1);
            api.put(u.getValue(), p -> snsLogin(provider, p));
        }
        api.put(URLs.URL_TORUMO_TRAN.getValue(), this::torumoTransfer);
        api.put(URLs.USERPOINT.getValue(), this::userPoint);
        api.put(URLs.URL_TICKER.getValue(), this::ticker);
        api.put(URLs.GAME_LIST.getValue(), this::serviceList);
        api.put(URLs.POLLING_GAME_LIST.getValue(), this::playStatus);
        api.put(URLs.JOIN_DAI_CHECK.getValue(), this::joinCheck);
        api.put(URLs.RESERVE_CANCEL.getValue(), this::reserveCancel);
        api.put(URLs.MQTT_RENEW.getValue(), this::renew);
        api.put(URLs.URL_SAVE_PURCHASE_GOOGLEPLAY.getValue(), this::purchase);
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** Points every machine at the crane controller stand-in. */
    public synchronized void setController(String ip, int port) {
        for (JsonObject m : state.machines) {
            m.addProperty("controller_ip", ip);
            m.addProperty("controller_port", String.valueOf(port));
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            Function<Map<String, String>, JsonObject> f = api.get(path);
            if (f != null) r = json(200, f.apply(p));
            else if (path.equals(BNID_AUTH)) r = bnidAuth(ex.getRequestMethod(), p);
            else if (path.equals(BNID_TOKEN)) r = bnidToken(p);
            else if (path.equals(BNID_MEMBER)) r = bnidMember(p);
            else if (path.startsWith("/static/")) r = file(path.substring("/static/".length()));
            else if (ex.getRequestMethod().equals("GET")) r = page(path);
            else r = json(404, answer(404, "not found", null));
        } catch (Exception e) {
            e.printStackTrace();
            r = json(500, answer(500, String.valueOf(e), null));
        }
        if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    /** Query and form body (application/x-www-form-urlencoded) together. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            if (part == null || part.isEmpty()) continue;
            for (String kv : part.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    // ---- game API ----

    synchronized JsonObject market(Map<String, String> p) {
        Market m = state.market;
        String version = p.getOrDefault("version", "");
        int update = 0;
        if (older(version, m.required_version)) update = 1;
        else if (version.equals(m.submit_version)) update = 3;
        else if (older(version, m.latest_version)) update = 2;
        JsonObject d = new JsonObject();
        d.addProperty("market_status", m.market_status);
        d.addProperty("maintenance_message", m.maintenance_message);
        d.addProperty("update_type", update);
        d.addProperty("update_url", m.update_url);
        if (m.blocked_uuids.contains(p.get("uuid"))) d.addProperty("user_status", 1);
        return answer(200, "", d);
    }

    /** E-mail and password (user_email arrives URL-encoded once more), or the simple-login key. */
    synchronized JsonObject memberLogin(Map<String, String> p) {
        String email = p.get("user_email");
        if (email != null) {
            String mail = URLDecoder.decode(email, StandardCharsets.UTF_8);
            Account a = find(x -> mail.equalsIgnoreCase(x.user_email));
            if (a == null || !passwordMatches(a, p.get("user_pass")))
                return answer(801, "メールアドレスまたはパスワードが正しくありません", null);
            return loginAnswer(a);
        }
        Account a = byKey(p.get("user_key"));
        if (a == null) return answer(801, "ログイン情報が正しくありません", null);
        return loginAnswer(a);
    }

    static boolean passwordMatches(Account a, String sent) {
        if (a.password == null || sent == null) return false;
        try {
            return ApiCrypter.bytesToHex(new ApiCrypter().encrypt(a.password)).equalsIgnoreCase(sent);
        } catch (Exception e) {
            return false;
        }
    }

    synchronized JsonObject snsLogin(String provider, Map<String, String> p) {
        String token = p.getOrDefault("token", "");
        Account a;
        if (provider.equals("bnid")) {
            Long mbid = bnidMemberOf(token);
            if (mbid == null) return answer(2006, "BNIDの認証に失敗しました", null);
            a = find(x -> mbid.equals(x.bnid_mbid));
        } else {
            a = token.isEmpty() ? null : find(x -> token.equals(x.sns.get(provider)));
        }
        if (a == null) return answer(2005, provider.toUpperCase() + "のアカウントは登録されていません", null);
        return loginAnswer(a);
    }

    JsonObject loginAnswer(Account a) {
        if (a.banned) return answer(2040, "このアカウントは利用停止中です", null);
        newJwt(a);
        JsonObject d = state.intro.deepCopy();
        JsonArray users = new JsonArray();
        users.add(userInfo(a));
        d.add("user_info", users);
        d.add("jwt", jwt(a));
        // The first login of a day brings that day's bonus.
        String today = LocalDate.now().toString();
        JsonArray bonus = new JsonArray();
        if (!today.equals(a.last_bonus_date)) {
            bonus.add(today.replace("-", ""));
            a.last_bonus_date = today;
        }
        d.add("login_bonus", bonus);
        boolean agreements = !a.agreement_list.isEmpty();
        if (agreements) d.add("agreement_list", gson.toJsonTree(a.agreement_list));
        return answer(agreements ? 2030 : 200, "", d);
    }

    JsonObject userInfo(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", a.user_id);
        u.addProperty("user_email", a.user_email);
        u.addProperty("user_key", a.user_key);
        u.addProperty("user_level", a.user_level);
        u.addProperty("user_name", a.nick);
        u.addProperty("user_phone", a.user_phone);
        u.addProperty("user_point", a.points);
        u.add("play_ticket", tickets(a));
        u.addProperty("user_locale", a.user_locale);
        u.addProperty("user_country", a.user_country);
        return u;
    }

    /** Linked-app transfer: its id and token give a BNID token pair of the account. */
    synchronized JsonObject torumoTransfer(Map<String, String> p) {
        String id = p.getOrDefault("id", ""), token = p.getOrDefault("token", "");
        Account a = find(x -> x.torumo != null && id.equals(x.torumo.id) && token.equals(x.torumo.token));
        if (a == null || a.bnid_mbid == null) return answer(801, "連携情報が正しくありません", null);
        String[] t = issueBnidTokens(a.bnid_mbid);
        JsonObject d = new JsonObject();
        d.addProperty("atoken", t[0]);
        d.addProperty("rtoken", t[1]);
        return answer(200, "", d);
    }

    synchronized JsonObject userPoint(Map<String, String> p) {
        Account a = auth(p);
        if (a == null) return refused();
        JsonObject o = answer(200, "", null);
        o.addProperty("user_point", a.points);
        o.add("play_ticket", tickets(a));
        return o;
    }

    synchronized JsonObject ticker(Map<String, String> p) {
        if (auth(p) == null) return refused();
        JsonObject o = answer(200, "", null);
        o.add("news_list", gson.toJsonTree(state.ticker));
        return o;
    }

    synchronized JsonObject serviceList(Map<String, String> p) {
        if (auth(p) == null) return refused();
        JsonObject d = new JsonObject();
        d.add("category_list", state.category_list);
        d.add("machine_info_list", gson.toJsonTree(state.machines));
        d.add("service_list", gson.toJsonTree(state.services));
        d.add("banner_list", gson.toJsonTree(state.banners));
        return answer(200, "", d);
    }

    /** Each machine's status by its padded number; a machine whose queue holds someone is in play (2). */
    JsonObject playStatus(Map<String, String> p) {
        List<String> held = new ArrayList<>();
        if (mqtt != null) {
            synchronized (mqtt) {
                mqtt.dais.forEach((no, dai) -> { if (!dai.queue.isEmpty()) held.add(no); });
            }
        }
        synchronized (this) {
            JsonObject d = new JsonObject();
            for (JsonObject m : state.machines) {
                String no = MqttServer.str(m, "no");
                int status = m.has("play_status") ? m.get("play_status").getAsInt() : 1;
                if (status == 1 && held.contains(no)) status = 2;
                d.addProperty(no.replace("dai_", ""), status);
            }
            JsonObject o = answer(200, "", d);
            o.addProperty("market_status", state.market.market_status);
            if (state.up_date_service_list != null) o.addProperty("up_date_service_list", state.up_date_service_list);
            return o;
        }
    }

    /** A full machine (status 7) lets in only the user holding a reservation on it: message "ok". */
    JsonObject joinCheck(Map<String, String> p) {
        Account a;
        JsonObject service;
        synchronized (this) {
            a = byKey(p.get("user_key"));
            service = service(p.getOrDefault("service_code", ""), toInt(p.get("product_idx")));
        }
        if (a == null) return refused();
        if (service == null) return answer(200, "台が見つかりません", null);
        MqttServer.Reservation r = reservationOf(a.user_id);
        boolean holder = r != null && MqttServer.str(r.service, "service_code").equals(MqttServer.str(service, "service_code"));
        return answer(200, holder ? "ok" : "満席のため入場できません", null);
    }

    JsonObject reserveCancel(Map<String, String> p) {
        Account a;
        synchronized (this) {
            a = auth(p);
        }
        if (a == null) return refused();
        if (reservationOf(a.user_id) == null) return answer(404, "予約はありません", null);
        mqtt.cancel(a.user_id);
        return answer(200, "", null);
    }

    MqttServer.Reservation reservationOf(int userId) {
        if (mqtt == null) return null;
        synchronized (mqtt) {
            return mqtt.reservationOf(userId);
        }
    }

    synchronized JsonObject renew(Map<String, String> p) {
        Account a = auth(p);
        if (a == null) return refused();
        newJwt(a);
        return answer(200, "", jwt(a));
    }

    /**
     * The store purchase check: credits the product's points once per purchase token. Holding no
     * signing key, it checks no signature: it asks the store (the billing stand-in) about the token.
     */
    synchronized JsonObject purchase(Map<String, String> p) {
        Account a = byId(p.get("user_id"));
        if (a == null) return refused();
        if ("1".equals(p.get("is_pending"))) return answer(301, "購入は保留中です", null);
        Integer points = state.products.get(p.get("product_id"));
        String token = p.getOrDefault("token", "");
        com.android.billingclient.api.Purchase bought = com.android.billingclient.api.BillingClient.ownedPurchase(token);
        if (points == null || bought == null || !bought.getProducts().contains(p.get("product_id")))
            return answer(400, "購入情報が正しくありません", null);
        if (state.purchases.stream().noneMatch(x -> token.equals(x.token))) {
            Purchase x = new Purchase();
            x.user_id = a.user_id;
            x.product_id = p.get("product_id");
            x.order_id = p.get("order_id");
            x.token = token;
            x.time = p.get("time");
            state.purchases.add(x);
            synchronized (a) {
                a.points += points;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("user_point", a.points);
        return answer(200, "", d);
    }

    // ---- sign-in service (BNID) ----

    /** GET: the sign-in form; POST: a known member is sent to redirect_uri with a one-time code. */
    synchronized Reply bnidAuth(String method, Map<String, String> p) {
        // client_id, response_type and state go unread and no state returns with the code, where
        // an OAuth 2.0 server checks the client and echoes any state it was sent.
        String redirect = p.getOrDefault("redirect_uri", "");
        String error = "";
        if (method.equals("POST")) {
            String id = p.getOrDefault("login_id", ""), pass = p.getOrDefault("password", "");
            BnidMember m = state.bnid_members.stream()
                    .filter(x -> id.equals(x.login_id) && pass.equals(x.password)).findFirst().orElse(null);
            if (m != null) {
                String code = token(16);
                bnidCodes.put(code, new String[]{String.valueOf(m.mbid), redirect});
                return new Reply(302, "text/plain", new byte[0], redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
            }
            error = "<p>IDまたはパスワードが正しくありません</p>";
        }
        String html = "<html><body><h1>Sign in</h1>" + error + "<form method=\"post\" action=\"" + BNID_AUTH + "\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirect.replace("\"", "&quot;") + "\">"
                + "<input name=\"login_id\"><input name=\"password\" type=\"password\"><button>OK</button></form></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    /** grant_type authorization_code (code and the same redirect_uri) or refresh_token (refresh_token). */
    synchronized Reply bnidToken(Map<String, String> p) {
        BnidClient c = state.bnid_client;
        if (!p.getOrDefault("client_id", "").equals(c.client_id) || !p.getOrDefault("client_secret", "").equals(c.client_secret))
            return bnidError(401, "invalid_client", "client authentication failed");
        String grant = p.getOrDefault("grant_type", ""), code = p.getOrDefault("code", "");
        long mbid;
        if (grant.equals("authorization_code")) {
            String[] issued = bnidCodes.remove(code);
            if (issued == null || !issued[1].equals(p.get("redirect_uri")))
                return bnidError(400, "invalid_grant", "authorization code is invalid");
            mbid = Long.parseLong(issued[0]);
        } else if (grant.equals("refresh_token")) {
            Long m = bnidRefresh.remove(p.getOrDefault("refresh_token", ""));
            if (m == null) return bnidError(400, "invalid_grant", "refresh token is invalid");
            mbid = m;
        } else {
            return bnidError(400, "unsupported_grant_type", grant);
        }
        String[] t = issueBnidTokens(mbid);
        // No token_type here, unlike an OAuth 2.0 token response, which always has one.
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t[0]);
        o.addProperty("refresh_token", t[1]);
        o.addProperty("expires_in", c.expires_in);
        return json(200, o);
    }

    synchronized Reply bnidMember(Map<String, String> p) {
        Long mbid = bnidMemberOf(p.getOrDefault("access_token", ""));
        BnidMember m = mbid == null ? null
                : state.bnid_members.stream().filter(x -> x.mbid == mbid).findFirst().orElse(null);
        JsonObject o = new JsonObject();
        if (m == null) {
            o.addProperty("result", "Ng");
            o.addProperty("comment", "invalid access_token");
            return json(401, o);
        }
        o.addProperty("result", "Ok");
        o.addProperty("mbid", m.mbid);
        o.addProperty("nickname", m.nickname);
        return json(200, o);
    }

    String[] issueBnidTokens(long mbid) {
        String access = token(24), refresh = token(24);
        bnidAccess.put(access, new BnidToken(mbid, System.currentTimeMillis() + state.bnid_client.expires_in * 1000));
        bnidRefresh.put(refresh, mbid);
        return new String[]{access, refresh};
    }

    /** The member of a live access token, or null. */
    Long bnidMemberOf(String accessToken) {
        BnidToken t = bnidAccess.get(accessToken);
        return t == null || t.expires < System.currentTimeMillis() ? null : t.mbid;
    }

    static Reply bnidError(int code, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return json(code, o);
    }

    // ---- web pages and files ----

    Reply file(String name) throws IOException {
        for (String dir : state.static_dirs) {
            File f = new File(dir, name);
            if (!name.contains("..") && f.isFile()) {
                String type = Files.probeContentType(f.toPath());
                if (name.endsWith(".mp3")) type = "audio/mpeg";
                else if (name.endsWith(".aac")) type = "audio/aac";
                return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()), null);
            }
        }
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
    }

    /** The app's login action (WebViewHelper's scheme) that the login pages send. */
    public static final String LOGIN_ACTION = "namcoocg://login";

    /** The link the login page's form sends for this e-mail and password. */
    public static String loginLink(String email, String password) {
        return LOGIN_ACTION + "?user_id=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
    }

    /** The web screens (WEBVIEW_HOST paths); the login pages send the app's login action. */
    static Reply page(String path) {
        String body = "<h1>" + path.replace("<", "&lt;") + "</h1>";
        if (path.endsWith("/login") || path.endsWith("/join/input")) {
            body += "<form onsubmit=\"location.href='" + LOGIN_ACTION + "?user_id='+encodeURIComponent(this.m.value)"
                    + "+'&password='+encodeURIComponent(this.p.value);return false;\">"
                    + "<input name=\"m\"><input name=\"p\" type=\"password\"><button>Login</button></form>";
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + path.replace("<", "&lt;") + "</title></head><body>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    // ---- MqttServer.Data ----

    @Override
    public synchronized Integer userOfToken(String accessToken) {
        Account a = accessToken == null ? null : find(x -> accessToken.equals(x.jwt_access_token));
        return a != null ? a.user_id : issuedTokens.get(accessToken);
    }

    @Override
    public synchronized JsonObject service(String serviceCode, int productIdx) {
        for (JsonObject s : state.services)
            if (MqttServer.str(s, "service_code").equals(serviceCode) && MqttServer.num(s, "product_idx") == productIdx) return s;
        return null;
    }

    @Override
    public synchronized JsonObject machine(String serviceCode) {
        for (JsonObject m : state.machines)
            if (MqttServer.str(m, "service_code").equals(serviceCode)) return m;
        return null;
    }

    @Override
    public synchronized JsonObject user(int userId) {
        Account a = byId(String.valueOf(userId));
        if (a == null) return null;
        JsonObject u = new JsonObject();
        u.addProperty("user_point", a.points);
        u.addProperty("user_ticket", a.tickets);
        u.addProperty("user_key", a.user_key);
        return u;
    }

    // ---- helpers ----

    Account find(Predicate<Account> test) {
        return state.accounts.stream().filter(test).findFirst().orElse(null);
    }

    Account byKey(String key) {
        return key == null || key.isEmpty() ? null : find(x -> key.equals(x.user_key));
    }

    Account byId(String id) {
        return find(x -> String.valueOf(x.user_id).equals(id));
    }

    /** user_id and user_key must name the same account. */
    Account auth(Map<String, String> p) {
        Account a = byId(p.get("user_id"));
        return a != null && a.user_key != null && a.user_key.equals(p.get("user_key")) ? a : null;
    }

    void newJwt(Account a) {
        a.jwt_rand_str = token(8);
        a.jwt_access_token = token(32);
        issuedTokens.put(a.jwt_access_token, a.user_id);
    }

    static JsonObject jwt(Account a) {
        JsonObject j = new JsonObject();
        j.addProperty("rand_str", a.jwt_rand_str);
        j.addProperty("access_token", a.jwt_access_token);
        return j;
    }

    /** play_ticket: [[name, count]], empty when the user holds none. */
    JsonArray tickets(Account a) {
        JsonArray list = new JsonArray();
        if (a.tickets > 0) {
            JsonArray t = new JsonArray();
            t.add(state.ticket_name);
            t.add(a.tickets);
            list.add(t);
        }
        return list;
    }

    static JsonObject refused() {
        return answer(801, "ユーザー認証に失敗しました", null);
    }

    static JsonObject answer(int result, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    static Reply json(int code, JsonObject o) {
        return new Reply(code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    /** a < b as dotted version numbers; false when b is unset. */
    static boolean older(String a, String b) {
        if (b == null || b.isEmpty()) return false;
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? toInt(x[i]) : 0, i < y.length ? toInt(y[i]) : 0);
            if (d != 0) return d < 0;
        }
        return false;
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
