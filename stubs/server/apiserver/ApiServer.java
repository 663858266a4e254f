// Stand-in for the cinema API server (hosts api.example and api.cinema.example), test scope only.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/*
 * Serves every path UserApi calls, the same on both hosts, on 127.0.0.1:80 (system property
 * apiserver.port overrides). Requests are form POSTs with "session_id"; every answer is
 * {"code":int,"message":str,"data":json,"code_url":str}, code 0 = success, 205 = a non-empty
 * "session_id" that is not known, on every path (an empty one is a guest).
 * State is in memory and reset() brings it back to cinema-data.json (users, their coupons and last
 * order; seed passwords are stored as log.PasswordEncoder.encode(plain), as the app sends them; a
 * seed user's "session_id" is valid from the start). The public `data` object may be changed by
 * tests (e.g. "update".is_update / is_force, "service".status) until reset().
 * Rules:
 *  - SMS codes are not sent but logged; lastSmsCode(phone) gives the last one (6 digits from
 *    /user/send-message, 4 digits from the code login).
 *  - Captcha codes are kept per phone: /user/rand-code/?ukey=PHONE and /user/image-code?mobile=PHONE
 *    draw the phone's code as a PNG (made when missing); captchaCode(phone) gives it too. A check
 *    uses the code up, right or wrong.
 *  - Password login: a wrong password (or unknown phone) answers code 1 with code_url
 *    http://api.example/user/rand-code/?ukey=PHONE; from then on that phone's logins must carry the
 *    right captcha in "code" until one succeeds. SMS login: "sms_code" of a type "3" send.
 *  - /user/send-message: a non-empty "safe_code" must be the phone's captcha; type "1" refuses a
 *    registered phone, type "3" an unknown one.
 *  - Code login, /user/send-login-or-reg-validate-code: 828 when the phone is refused (not 1 plus
 *    10 digits, or in "blocked_phones"); with "image_code": 866 when it is not the phone's captcha;
 *    without: 868 + code_url http://api.cinema.example/user/image-code when the phone is in
 *    "captcha_phones" or had a code sent less than 60 s ago. /user/validate-code-login-or-reg:
 *    828 for a refused phone or when no code is pending, code 1 for a wrong code, else logs in
 *    (registering a new phone).
 *  - /user/user-info answers the session's user; a non-empty "user_id" must be that user's id.
 *  - Dates are worked out from today: show days and coupon dates are day offsets in the data file.
 */
public class ApiServer {

    private static ApiServer instance;
    private static final String LOGIN_CAPTCHA_URL = "http://api.example/user/rand-code/?ukey=";
    private static final String IMAGE_CODE_URL = "http://api.cinema.example/user/image-code";

    /** The data file, may be changed by tests; reset() reads it again. */
    public JsonObject data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer server;
    private int userCount;
    private final Map<String, JsonObject> users = new HashMap<>();      // by mobile
    private final Map<String, String> sessions = new HashMap<>();       // session id -> mobile
    private final Map<String, String> smsCodes = new HashMap<>();       // type:mobile -> code
    private final Map<String, String> lastSms = new HashMap<>();        // mobile -> last code
    private final Map<String, Long> codeSendTimes = new HashMap<>();    // code login sends
    private final Map<String, String> captchas = new HashMap<>();       // mobile -> captcha code
    private final Set<String> captchaRequired = new HashSet<>();        // after a failed password login

    public static synchronized ApiServer start() {
        if (instance == null) {
            System.setProperty("java.awt.headless", "true");
            ApiServer s = new ApiServer();
            s.reset();
            try {
                s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("apiserver.port", 80)), 0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            s.server.createContext("/", s::handle);
            s.server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            }));
            s.server.start();
            instance = s;
        }
        return instance;
    }

    public static ApiServer get() {
        return instance;
    }

    public static void main(String[] args) {
        start();
        System.out.println("API server stand-in on 127.0.0.1:" + Integer.getInteger("apiserver.port", 80));
    }

    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    public synchronized String captchaCode(String phone) {
        String code = captchas.get(phone);
        if (code == null) {
            code = digits(4);
            captchas.put(phone, code);
        }
        return code;
    }

    /** Users, sessions, codes, coupons and orders back to the data file's state. */
    public synchronized void reset() {
        try (InputStream in = dataFile()) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        users.clear();
        sessions.clear();
        smsCodes.clear();
        lastSms.clear();
        codeSendTimes.clear();
        captchas.clear();
        captchaRequired.clear();
        userCount = 0;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.addProperty("password", log.PasswordEncoder.encode(u.get("password").getAsString()));
            users.put(u.get("mobile").getAsString(), u);
            if (u.has("session_id")) {
                sessions.put(u.get("session_id").getAsString(), u.get("mobile").getAsString());
            }
            userCount++;
        }
    }

    private InputStream dataFile() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("cinema-data.json");
        return in != null ? in : Files.newInputStream(new File("stubs/server/apiserver/cinema-data.json").toPath());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        byte[] body;
        String type = "image/png";
        synchronized (this) {
            if (path.startsWith("/user/rand-code")) {
                body = png(captchaCode(p.getOrDefault("ukey", "")), Color.WHITE, 100, 40);
            } else if (path.equals("/user/image-code")) {
                body = png(captchaCode(p.getOrDefault("mobile", "")), Color.WHITE, 100, 40);
            } else if (path.startsWith("/download/")) {
                // the update package: as many bytes as the update info's size in MB
                body = new byte[(int) (data.getAsJsonObject("update").get("size").getAsDouble() * 1024 * 1024)];
                // The bytes are all zero, so the download has the advertised length but is not an
                // installable package.
                type = "application/vnd.android.package-archive";
            } else if (path.startsWith("/img/")) {
                body = png("", new Color(path.hashCode() | 0x404040), 180, 240);
            } else {
                JsonObject answer = answer(path, p);
                if (answer == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=UTF-8";
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        String sessionId = p.getOrDefault("session_id", "");
        JsonObject user = users.get(sessions.get(sessionId));
        if (!sessionId.isEmpty() && user == null) {
            return fail(205, "登录已过期，请重新登录", null);
        }
        switch (path) {
            case "/app/update":
                return ok(data.get("update"));
            case "/app/server-status":
                return ok(data.get("service"));
            case "/city/list":
                JsonArray cities = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("cities")) {
                    JsonObject city = c.getAsJsonObject().deepCopy();
                    JsonArray cinemas = new JsonArray();
                    for (JsonElement cinema : city.getAsJsonArray("cinemas")) {
                        cinemas.add(publicCinema(cinema.getAsJsonObject()));
                    }
                    city.add("cinemas", cinemas);
                    cities.add(city);
                }
                return ok(object("all_city", cities));
            case "/cinema/play-info":
                return playInfo(cinema(p.get("cinema_id")));
            case "/advert/list":
                JsonObject cinema = cinema(p.get("cinema_id"));
                return ok(cinema == null ? new JsonArray() : cinema.get("adverts"));
            case "/user/upload-register":
                return p.getOrDefault("register_id", "").isEmpty() ? fail(1, "推送id为空", null) : ok(null);
            case "/user/send-message":
                return sendMessage(p.getOrDefault("type", ""), mobile, p.getOrDefault("safe_code", ""));
            case "/user/login":
                return login(mobile, p.getOrDefault("password", ""), p.getOrDefault("code", ""), p.getOrDefault("sms_code", ""));
            case "/user/reg":
                return register(mobile, p.getOrDefault("sms_code", ""), p.getOrDefault("password", ""));
            case "/user/send-login-or-reg-validate-code":
                return sendValidateCode(mobile, p.getOrDefault("image_code", ""));
            case "/user/validate-code-login-or-reg":
                return validateCodeLogin(mobile, p.getOrDefault("code", ""));
            case "/user/user-info":
            case "/coupon/get-status":
            case "/coupon/get-list":
            case "/order/get-last-order":
            case "/order/ignore-last-order":
                return user == null ? fail(205, "登录已过期，请重新登录", null) : userAnswer(path, user, p);
            default:
                return null;
        }
    }

    private JsonObject userAnswer(String path, JsonObject user, Map<String, String> p) {
        JsonArray coupons = user.has("coupons") ? user.getAsJsonArray("coupons") : new JsonArray();
        if (path.equals("/user/user-info")) {
            String userId = p.getOrDefault("user_id", "");
            if (!userId.isEmpty() && !userId.equals(str(user, "id"))) {
                return fail(1, "用户信息不匹配", null);
            }
            return ok(object("user_data", publicUser(user, null)));
        } else if (path.equals("/coupon/get-status")) {
            int fresh = 0;
            int expiring = 0;
            for (JsonElement e : coupons) {
                JsonObject c = e.getAsJsonObject();
                fresh += "1".equals(str(c, "is_new")) ? 1 : 0;
                int end = c.get("end_day").getAsInt();
                expiring += "1".equals(str(c, "status")) && end >= 0 && end <= 3 ? 1 : 0;
            }
            JsonObject status = new JsonObject();
            status.addProperty("have_new_coupon", "" + fresh);
            status.addProperty("will_be_expire_coupon", "" + expiring);
            status.addProperty("date", expiring > 0 ? LocalDate.now().toString() : "");
            return ok(status);
        } else if (path.equals("/coupon/get-list")) {
            int size = data.get("coupon_page_size").getAsInt();
            int page = Integer.parseInt(p.getOrDefault("page", "1"));
            JsonArray matching = new JsonArray();
            boolean haveNew = false;
            for (JsonElement e : coupons) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "status").equals(p.getOrDefault("status", "1"))) {
                    haveNew |= "1".equals(str(c, "is_new"));
                    JsonObject out = c.deepCopy();
                    out.remove("start_day");
                    out.remove("end_day");
                    out.addProperty("start_date", day(c.get("start_day").getAsInt()));
                    out.addProperty("end_date", day(c.get("end_day").getAsInt()));
                    matching.add(out);
                }
                c.addProperty("is_new", "0");   // a list request marks the coupons seen
            }
            JsonArray lists = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < matching.size() && i < page * size; i++) {
                lists.add(matching.get(i));
            }
            JsonObject expired = object("lists", lists);
            expired.addProperty("total_page", "" + (matching.size() + size - 1) / size);
            expired.addProperty("have_new", haveNew ? "1" : "0");
            return ok(object("expired", expired));
        } else if (path.equals("/order/get-last-order")) {
            JsonObject order = object("ticket_order", user.has("last_order") ? user.get("last_order") : JsonNull.INSTANCE);
            order.addProperty("bind_card_count", str(user, "card_num"));
            order.addProperty("is_show_qrcode", user.has("last_order") ? str(user.getAsJsonObject("last_order"), "is_show_qrcode") : "0");
            return ok(order);
        } else {
            if (!user.has("last_order") || !str(user.getAsJsonObject("last_order"), "order_num").equals(p.get("order_num"))) {
                return fail(1, "订单不存在", null);
            }
            user.remove("last_order");
            return ok(null);
        }
    }

    private JsonObject playInfo(JsonObject cinema) {
        if (cinema == null) {
            return fail(1, "影院不存在", null);
        }
        JsonArray movies = new JsonArray();
        for (JsonElement m : data.getAsJsonArray("movies")) {
            JsonObject movie = m.getAsJsonObject().deepCopy();
            JsonArray days = new JsonArray();
            JsonObject shows = new JsonObject();
            for (JsonElement d : cinema.getAsJsonArray("days")) {
                JsonObject day = object("show_date", new JsonPrimitive(day(d.getAsInt())));
                day.addProperty("preferetial", cinema.getAsJsonArray("discount_days").contains(d) ? "1" : "0");
                days.add(day);
            }
            for (JsonElement s : cinema.getAsJsonArray("shows")) {
                JsonObject show = s.getAsJsonObject().deepCopy();
                if (str(show, "movie_id").equals(str(movie, "movie_id"))) {
                    String date = day(show.remove("day").getAsInt());
                    show.remove("movie_id");
                    if (!shows.has(date)) {
                        shows.add(date, new JsonArray());
                    }
                    shows.getAsJsonArray(date).add(show);
                }
            }
            if (shows.size() > 0) {
                movie.add("days", days);
                movie.add("shows", shows);
                movies.add(movie);
            }
        }
        JsonObject info = object("today", new JsonPrimitive(day(0)));
        info.add("cinema_data", publicCinema(cinema));
        info.add("movie_data", movies);
        return ok(info);
    }

    private JsonObject sendMessage(String type, String mobile, String safeCode) {
        if (!mobile.matches("1\\d{10}")) {
            return fail(1, "手机号格式不正确", null);
        }
        if (!safeCode.isEmpty() && !checkCaptcha(mobile, safeCode)) {
            return fail(1, "图形验证码错误", null);
        }
        if (type.equals("1") && users.containsKey(mobile)) {
            return fail(1, "该手机号已注册", null);
        }
        if (type.equals("3") && !users.containsKey(mobile)) {
            return fail(1, "该手机号未注册", null);
        }
        sendSms(type, mobile, 6);
        return ok(null);
    }

    private JsonObject login(String mobile, String password, String code, String smsCode) {
        JsonObject user = users.get(mobile);
        if (!smsCode.isEmpty()) {
            if (user == null) {
                return fail(1, "该手机号未注册", null);
            }
            if (!smsCode.equals(smsCodes.get("3:" + mobile))) {
                return fail(1, "验证码错误", null);
            }
            smsCodes.remove("3:" + mobile);
            return loggedIn(user, true);
        }
        if (captchaRequired.contains(mobile) && !checkCaptcha(mobile, code)) {
            return fail(1, "图形验证码错误", LOGIN_CAPTCHA_URL + mobile);
        }
        if (user == null || !str(user, "password").equals(password)) {
            captchaRequired.add(mobile);
            return fail(1, "手机号或密码错误", LOGIN_CAPTCHA_URL + mobile);
        }
        captchaRequired.remove(mobile);
        return loggedIn(user, true);
    }

    private JsonObject register(String mobile, String smsCode, String password) {
        if (!mobile.matches("1\\d{10}")) {
            return fail(1, "手机号格式不正确", null);
        }
        if (users.containsKey(mobile)) {
            return fail(1, "该手机号已注册", null);
        }
        if (smsCode.isEmpty() || !smsCode.equals(smsCodes.get("1:" + mobile))) {
            return fail(1, "验证码错误", null);
        }
        smsCodes.remove("1:" + mobile);
        return loggedIn(newUser(mobile, password), true);
    }

    private JsonObject sendValidateCode(String mobile, String imageCode) {
        if (refused(mobile)) {
            return fail(828, "该手机号无法登录，请联系客服", null);
        }
        if (!imageCode.isEmpty()) {
            if (!checkCaptcha(mobile, imageCode)) {
                return fail(866, "图形验证码错误", null);
            }
        } else {
            Long last = codeSendTimes.get(mobile);
            if (contains(data.getAsJsonArray("captcha_phones"), mobile)
                    || (last != null && System.currentTimeMillis() - last < 60000)) {
                return fail(868, "请输入图形验证码", IMAGE_CODE_URL);
            }
        }
        codeSendTimes.put(mobile, System.currentTimeMillis());
        sendSms("login", mobile, 4);
        return ok(null);
    }

    private JsonObject validateCodeLogin(String mobile, String code) {
        String sent = smsCodes.get("login:" + mobile);
        if (refused(mobile)) {
            return fail(828, "该手机号无法登录，请联系客服", null);
        }
        if (sent == null) {
            return fail(828, "验证码已失效，请重新获取", null);
        }
        if (!sent.equals(code)) {
            return fail(1, "验证码错误", null);
        }
        smsCodes.remove("login:" + mobile);
        JsonObject user = users.get(mobile);
        return loggedIn(user != null ? user : newUser(mobile, ""), false);
    }

    // a new session; data {"session_id", "user_data"} (the code login sends only user_data)
    private JsonObject loggedIn(JsonObject user, boolean withSessionId) {
        String sessionId = "sid-" + UUID.randomUUID();
        sessions.put(sessionId, str(user, "mobile"));
        JsonObject answer = object("user_data", publicUser(user, sessionId));
        if (withSessionId) {
            answer.addProperty("session_id", sessionId);
        }
        return ok(answer);
    }

    private JsonObject newUser(String mobile, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("id", "" + (10001 + userCount++));
        u.addProperty("mobile", mobile);
        u.addProperty("password", password);
        u.addProperty("nickname", "用户" + mobile.substring(7));
        u.addProperty("head_img", "");
        u.addProperty("points", "0");
        u.addProperty("member_level_name", "普通会员");
        u.addProperty("card_num", "0");
        users.put(mobile, u);
        return u;
    }

    private JsonObject publicUser(JsonObject user, String sessionId) {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"id", "mobile", "head_img", "points", "member_level_name", "card_num"}) {
            out.addProperty(key, str(user, key));
        }
        out.addProperty("nickname", URLEncoder.encode(str(user, "nickname"), StandardCharsets.UTF_8));
        if (sessionId != null) {
            out.addProperty("session_id", sessionId);
        }
        return out;
    }

    private JsonObject publicCinema(JsonObject cinema) {
        JsonObject out = cinema.deepCopy();
        out.remove("days");
        out.remove("shows");
        out.remove("adverts");
        return out;
    }

    private JsonObject cinema(String id) {
        for (JsonElement c : data.getAsJsonArray("cities")) {
            for (JsonElement cinema : c.getAsJsonObject().getAsJsonArray("cinemas")) {
                if (str(cinema.getAsJsonObject(), "id").equals(id)) {
                    return cinema.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private boolean refused(String mobile) {
        return !mobile.matches("1\\d{10}") || contains(data.getAsJsonArray("blocked_phones"), mobile);
    }

    // the captcha is used up by a check, right or wrong
    private boolean checkCaptcha(String mobile, String code) {
        String expected = captchas.remove(mobile);
        return expected != null && expected.equalsIgnoreCase(code);
    }

    private void sendSms(String type, String mobile, int length) {
        String code = digits(length);
        smsCodes.put(type + ":" + mobile, code);
        lastSms.put(mobile, code);
        System.out.println("[ApiServer] SMS to " + mobile + ": " + code);
    }

    private String digits(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    // a PNG of the given size in the given colour showing text
    private static byte[] png(String text, Color background, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        g.drawString(text, 18, 29);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return reply(0, "成功", null, data);
    }

    private static JsonObject fail(int code, String message, String codeUrl) {
        return reply(code, message, codeUrl, null);
    }

    private static JsonObject reply(int code, String message, String codeUrl, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        o.addProperty("code_url", codeUrl == null ? "" : codeUrl);
        return o;
    }
}
