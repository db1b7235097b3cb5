/*
 * Stand-in for the app's backend server (stubs/backend): not app code, and not the real server.
 * One small program on the JDK's com.sun.net.httpserver, on 127.0.0.1 ports 81, 8866 and 9001
 * (the app reaches it under many *.example host names, see stubs/hosts). Its state lives in
 * memory; every answer is computed from the request and that state, in the JSON shape the
 * app's callers read. Operator data (newest app version, ...) comes from stubs/backend/data.properties.
 *
 * Run alone (as root, for port 81), from the project root:
 *   javac -d /tmp/backend-out $(find stubs/backend/src -name '*.java')
 *   java -cp /tmp/backend-out -Djdk.net.hosts.file=stubs/hosts backend.Backend
 * In-process (tests, start example): Backend.start().
 */
package backend;

import backend.Http.Json;
import backend.Http.Req;
import backend.Http.Upload;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {
    public static final String HOST = "127.0.0.1";
    public static final int[] PORTS = {81, 8866, 9001};
    /** Where the operator data lives, relative to the project root (the working directory). */
    public static final String DATA_FILE = "stubs/backend/data.properties";
    /** Base of the URLs under which uploaded avatars are served (the app loads them from media.example). */
    static final String PIC_BASE = "http://media.example:81/pic/users/";
    /** How long a texted SMS code stands in for a password (password-less login, device change, reset). */
    static final long CODE_VALID_MS = 10 * 60 * 1000L;

    private static Backend running;

    // ---- state ---------------------------------------------------------------------------------
    static final class Account { int ownMinutes, givenMinutes, systemMinutes; }

    static final class User {
        final int id;
        final String phone;
        String password, imei, nickname = "", realName = "", idcard = "", sex = "", pic = "";
        final Account account = new Account();
        User(int id, String phone) { this.id = id; this.phone = phone; }
        String displayName() { return !nickname.isEmpty() ? nickname : !realName.isEmpty() ? realName : phone; }
        String picUrl() { return pic.isEmpty() ? "" : PIC_BASE + pic; }
    }

    static final class SmsCode {
        final String code; final long sentAt;
        SmsCode(String code, long sentAt) { this.code = code; this.sentAt = sentAt; }
    }

    static final class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        static Reply text(int code, String type, String s) { return new Reply(code, type, s.getBytes(StandardCharsets.UTF_8)); }
    }

    interface Route { Object handle(Req r) throws Exception; }
    interface UserRoute { Object handle(Req r, User u) throws Exception; }

    private final Properties data = new Properties();
    private final Map<String, User> users = new LinkedHashMap<>();        // by phone
    private final Map<String, User> sessions = new HashMap<>();           // session -> user
    private final Map<String, SmsCode> codes = new HashMap<>();           // phone -> last texted code
    private final Map<String, byte[]> pictures = new HashMap<>();         // /pic/users/<name> -> bytes
    private final Map<String, Route> routes = new LinkedHashMap<>();      // path -> handler
    private final SecureRandom random = new SecureRandom();
    private final List<HttpServer> servers = new ArrayList<>();
    private int nextUserId = 10001;

    // ---- start / stop --------------------------------------------------------------------------
    /** Starts the stand-in once per JVM and returns the running instance. */
    public static synchronized Backend start() {
        if (running == null) {
            Backend b = new Backend();
            try {
                b.listen();
            } catch (IOException e) {
                b.stop();
                throw new IllegalStateException("backend stand-in cannot listen on " + HOST + " ports 81/8866/9001: " + e, e);
            }
            running = b;
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in listening on " + HOST + " ports 81, 8866, 9001");
        Thread.currentThread().join(); // runs until killed
    }

    private Backend() {
        loadData();
        registerRoutes();
    }

    private void loadData() {
        Path p = Paths.get(System.getProperty("backend.data", DATA_FILE));
        if (!Files.exists(p)) return;
        try (Reader in = new InputStreamReader(Files.newInputStream(p), StandardCharsets.UTF_8)) {
            data.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + p, e);
        }
    }

    /** Opens the ports from a daemon thread, so the servers' threads are daemons too and never keep a test JVM alive. */
    private void listen() throws IOException {
        IOException[] failure = new IOException[1];
        Thread t = new Thread(() -> {
            try { openPorts(); } catch (IOException e) { failure[0] = e; }
        }, "backend-stand-in-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", e);
        }
        if (failure[0] != null) throw failure[0];
    }

    private void openPorts() throws IOException {
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        for (int port : PORTS) {
            HttpServer s = HttpServer.create(new InetSocketAddress(HOST, port), 50);
            s.createContext("/", this::serve);
            s.setExecutor(pool);
            s.start();
            servers.add(s);
        }
    }

    private void stop() { for (HttpServer s : servers) s.stop(0); servers.clear(); }

    // ---- test hooks ----------------------------------------------------------------------------
    /** The last SMS code texted to this number (null when none), as the phone would receive it. */
    public synchronized String lastCode(String phone) {
        SmsCode c = codes.get(phone);
        return c == null ? null : c.code;
    }

    /** Forgets every session, as when the server restarts. */
    public synchronized void dropSessions() { sessions.clear(); }

    /** True when this number is registered. */
    public synchronized boolean isRegistered(String phone) { return users.containsKey(phone); }

    /** The operator data read at start (stubs/backend/data.properties). */
    public String data(String key) { return data.getProperty(key, ""); }

    // ---- routes --------------------------------------------------------------------------------
    private void registerRoutes() {
        routes.put("/user/getVer", this::getVer);
        routes.put("/user/isreg", this::isreg);
        routes.put("/user/register", this::register);
        routes.put("/user/login", this::login);
        routes.put("/user/findPassword", this::findPassword);
        routes.put("/user/changeDevice", this::changeDevice);
        routes.put("/version/getNewVersion", this::newVersion);
        authed("/user/editPersonalProfile", this::editProfile);
        authed("/user/logout", this::logout);
        // postLink is the service's "is my session alive?" check: a lost session is answered with
        // status 1 (not -9), so that MyService signs in again silently instead of the login screen opening.
        routes.put("/version/postLink", r -> sessions.containsKey(r.get("session"))
                ? ok("会话有效") : status(1, "会话已失效，请重新登录"));
        page("/html/yzx/index.html", "HuiBao 帮助中心",
                "HuiBao 是一款多人电话会议应用。",
                "发起会议：在“发起”页选择联系人或输入号码，点击开始，系统会依次呼叫每位参会人。",
                "通话分钟：注册即赠送通话分钟，可在“我的账户”中查看余额、充值或赠送给好友。",
                "更换手机：在新手机上登录时需要用短信验证码确认。");
        page("/html/yzx/terms.html", "HuiBao 服务条款",
                "欢迎使用 HuiBao 电话会议服务。使用本服务即表示您同意以下条款。",
                "1. 您应使用本人手机号注册，并妥善保管密码与验证码。",
                "2. 通话分钟按实际通话时长扣除，赠送分钟不可提现。",
                "3. 我们仅为提供服务而使用您的号码与通话记录，不会出售给第三方。");
        page("/Hb/hb.html", "HuiBao：多人电话会议",
                "一键发起多人电话会议，无需网络，普通手机也能参加。",
                "好友、群组、通讯录一站管理，会议记录随时回看。");
    }

    /** Registers an endpoint that needs a live session: unknown or absent session answers status -9. */
    private void authed(String path, UserRoute route) {
        routes.put(path, r -> {
            User u = sessions.get(r.get("session"));
            return u == null ? status(-9, "登录已失效，请重新登录") : route.handle(r, u);
        });
    }

    private void page(String path, String title, String... paragraphs) {
        routes.put(path, r -> {
            StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
                    .append(Http.html(title)).append("</title></head><body><h1>").append(Http.html(title)).append("</h1>");
            for (String p : paragraphs) sb.append("<p>").append(Http.html(p)).append("</p>");
            return Reply.text(200, "text/html; charset=utf-8", sb.append("</body></html>").toString());
        });
    }

    // ---- dispatch ------------------------------------------------------------------------------
    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            Route route = routes.get(req.path);
            Object out;
            synchronized (this) {
                if (route != null) out = route.handle(req);
                else if (req.path.startsWith("/pic/users/") && pictures.containsKey(req.path)) {
                    out = new Reply(200, contentType(req.path), pictures.get(req.path));
                } else out = Reply.text(404, "text/plain; charset=utf-8", "404 not found: " + req.path);
            }
            reply = out instanceof Reply ? (Reply) out
                    : Reply.text(200, "application/json; charset=utf-8", String.valueOf(out));
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.code
                    + (out instanceof Json ? " " + out : ""));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "text/plain; charset=utf-8", "500 " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.code, head ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(reply.body);
        }
    }

    private static String contentType(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        return t == null ? "application/octet-stream" : t;
    }

    // ---- answers -------------------------------------------------------------------------------
    static Json status(int status, String result) { return Json.obj().with("status", status).with("result", result); }
    static Json ok(String result) { return status(0, result); }

    /** The login answer's obj: session and profile. */
    private Json profile(User u, String session) {
        return Json.obj()
                .with("session", session)
                .with("userID", String.valueOf(u.id))
                .with("loginname", u.phone)
                .with("real_name", u.realName)
                .with("nickname", u.nickname)
                .with("displayname", u.displayName())
                .with("pic_url", u.picUrl())
                .with("idcard", u.idcard)
                .with("IDCARD", u.idcard) // MyService's silent re-login reads this spelling
                .with("sex", u.sex)
                .with("company_telephone", data("company.telephone"))
                .with("xmpp_ip", HOST)
                .with("xmpp_port", data.getProperty("xmpp.port", "5222"));
    }

    private boolean codeRecentlySent(String phone) {
        SmsCode c = codes.get(phone);
        return c != null && System.currentTimeMillis() - c.sentAt <= CODE_VALID_MS;
    }

    private String newSession(User u) {
        String s = String.format("%032x", new java.math.BigInteger(128, random));
        sessions.put(s, u);
        return s;
    }

    // ---- /user/* -------------------------------------------------------------------------------
    /** The app makes the code itself; the stand-in "texts" it: prints it as the SMS gateway would deliver it. */
    private Object getVer(Req r) {
        String phone = r.get("mobile_number"), code = r.get("verification_code");
        if (phone.isEmpty() || code.isEmpty()) return status(-1, "手机号或验证码为空");
        codes.put(phone, new SmsCode(code, System.currentTimeMillis()));
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送");
    }

    private Object isreg(Req r) {
        String phone = r.get("loginname");
        if (phone.isEmpty()) return status(-1, "手机号为空");
        return ok(users.containsKey(phone) ? "该手机号已注册" : "该手机号未注册")
                .with("isreg", users.containsKey(phone) ? 1 : 0);
    }

    private Object register(Req r) {
        String phone = r.get("loginname"), password = r.get("password"), code = r.get("verification_code");
        if (phone.isEmpty() || password.isEmpty()) return status(-2, "手机号和密码不能为空");
        if (users.containsKey(phone)) return status(-1, "该用户名/手机已被注册！");
        SmsCode sent = codes.get(phone);
        if (sent == null || !sent.code.equals(code) || !codeRecentlySent(phone)) return status(-3, "验证码错误或已过期");
        User u = new User(nextUserId++, phone);
        u.password = password;
        u.imei = r.get("imei");
        u.realName = r.get("real_name");
        u.account.systemMinutes += Integer.parseInt(data.getProperty("register.gift.minutes", "0").trim());
        users.put(phone, u);
        return ok("注册成功").with("obj", Json.obj().with("userID", String.valueOf(u.id))
                .with("gift_minutes", u.account.systemMinutes));
    }

    /**
     * With a password: wrong password refused (-2); right password from another device: status 1
     * (new device, LoginActivity opens EquipmentActivity). Without a password (SMS-code and device
     * flows): accepted from the bound device, or from any device right after a code was texted.
     */
    private Object login(Req r) {
        String phone = r.get("loginname"), password = r.get("password"), imei = r.get("imei");
        User u = users.get(phone);
        if (u == null) return status(-1, "该手机号未注册");
        boolean sameDevice = imei.equals(u.imei);
        if (!password.isEmpty()) {
            if (!password.equalsIgnoreCase(u.password)) return status(-2, "密码错误");
            if (!sameDevice) return status(1, "您正在新设备上登录，请验证手机号");
        } else if (!sameDevice && !codeRecentlySent(phone)) {
            return status(1, "您正在新设备上登录，请验证手机号");
        }
        return ok("登录成功").with("obj", profile(u, newSession(u)));
    }

    private Object findPassword(Req r) {
        String phone = r.get("loginname"), password = r.get("password");
        User u = users.get(phone);
        if (u == null) return status(-1, "该手机号未注册");
        if (password.isEmpty()) return status(-2, "密码不能为空");
        if (!codeRecentlySent(phone)) return status(-3, "请先获取验证码");
        u.password = password;
        return ok("密码已重置");
    }

    private Object changeDevice(Req r) {
        String phone = r.get("loginname"), imei = r.get("imei");
        User u = users.get(phone);
        if (u == null) return status(-1, "该手机号未注册");
        if (imei.isEmpty()) return status(-2, "设备号为空");
        if (!codeRecentlySent(phone)) return status(-3, "请先获取验证码");
        u.imei = imei;
        return ok("设备已更换");
    }

    private Object editProfile(Req r, User u) {
        if (r.has("real_name")) u.realName = r.get("real_name");
        if (r.has("nickname")) u.nickname = r.get("nickname");
        if (r.has("Idcard")) u.idcard = r.get("Idcard");
        if (r.has("sex")) u.sex = r.get("sex");
        Upload pic = r.files.get("pic_file");
        if (pic != null && pic.bytes.length > 0) {
            String ext = "";
            int dot = pic.fileName.lastIndexOf('.');
            if (dot >= 0 && pic.fileName.length() - dot <= 6) ext = pic.fileName.substring(dot).toLowerCase();
            u.pic = u.id + "_" + System.currentTimeMillis() + ext;
            pictures.put("/pic/users/" + u.pic, pic.bytes);
        }
        // A text pic_file (e.g. a local "file://" path) carries no picture: the stored one stays.
        return ok("修改成功").with("obj", Json.obj()
                .with("pic_url", u.picUrl())
                .with("real_name", u.realName)
                .with("nickname", u.nickname)
                .with("displayname", u.displayName())
                .with("idcard", u.idcard)
                .with("sex", u.sex));
    }

    private Object logout(Req r, User u) {
        sessions.remove(r.get("session"));
        return ok("已退出登录");
    }

    // ---- /version/* ----------------------------------------------------------------------------
    /** status 0 with obj {url, remark, version_number} when a newer version is on offer, else status 1. */
    private Object newVersion(Req r) {
        String newest = data("version.number");
        if (newest.isEmpty() || compareVersions(newest, r.get("version_number")) <= 0) {
            return status(1, "当前已经是最高版本");
        }
        return ok("有新版本").with("obj", Json.obj()
                .with("version_number", newest)
                .with("url", data("version.url"))
                .with("remark", data("version.remark")));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }
}
