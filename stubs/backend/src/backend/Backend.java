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
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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
        final List<Json> bills = new ArrayList<>();      // oldest first; each row carries bill_type
        final List<Json> invoices = new ArrayList<>();   // invoice applications, oldest first
        final List<Map<String, Object>> checkins = new ArrayList<>(); // attendance check-ins, oldest first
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
    private final List<Map<String, String>> invitations = new ArrayList<>(); // texted invitations, oldest first
    private final List<Map<String, String>> feedback = new ArrayList<>();    // feedback received, oldest first
    private final SecureRandom random = new SecureRandom();
    private final List<HttpServer> servers = new ArrayList<>();
    private int nextUserId = 10001;
    private boolean billingPaid;                                           // billing stand-in: unpaid unless a test says so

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

    /** The check-ins of this user, oldest first: longitude, dimension, address, remark, time, photos (List of byte[]). */
    public synchronized List<Map<String, Object>> checkins(String phone) {
        User u = users.get(phone);
        return u == null ? new ArrayList<>() : new ArrayList<>(u.checkins);
    }

    /** The invitations texted so far, oldest first: from, to, text, time. */
    public synchronized List<Map<String, String>> invitations() { return new ArrayList<>(invitations); }

    /** The feedback received so far, oldest first: from, email, qq, mobile_number, title, content, time. */
    public synchronized List<Map<String, String>> feedback() { return new ArrayList<>(feedback); }

    /** Switches the billing stand-in: false (the default) answers every payment unpaid. */
    public synchronized void setBillingPaid(boolean paid) { billingPaid = paid; }

    /** The operator data read at start (stubs/backend/data.properties). */
    public String data(String key) { return data.getProperty(key, ""); }

    /** Changes an operator setting, as the operator would (tests). */
    public void setData(String key, String value) { data.setProperty(key, value); }

    // ---- routes --------------------------------------------------------------------------------
    private void registerRoutes() {
        routes.put("/user/getVer", this::getVer);
        routes.put("/user/isreg", this::isreg);
        routes.put("/user/register", this::register);
        routes.put("/user/login", this::login);
        routes.put("/user/findPassword", this::findPassword);
        routes.put("/user/changeDevice", this::changeDevice);
        routes.put("/version/getNewVersion", this::newVersion);
        // The newest version's download: a small stand-in file, not a real APK.
        if (!data("version.url").isEmpty()) routes.put(URI.create(data("version.url")).getPath(), r -> new Reply(200,
                "application/vnd.android.package-archive", ("HuiBao " + data("version.number")
                + ": stand-in update file from the backend stand-in, not a real APK\n").getBytes(StandardCharsets.UTF_8)));
        authed("/account/myAccountInfomation", (r, u) -> ok("查询成功").with("obj", Json.obj()
                .with("my_time_length", u.account.ownMinutes)
                .with("give_time_length", u.account.givenMinutes)
                .with("sys_time_length", u.account.systemMinutes)));
        authed("/account/bill", (r, u) -> {
            List<Json> rows = new ArrayList<>();
            for (Json b : u.bills) if (String.valueOf(b.get("bill_type")).equals(r.get("bill_type"))) rows.add(b);
            return ok("查询成功").with("obj", page(rows, r));
        });
        authed("/account/giveCharge", this::giveCharge);
        authed("/account/setMealList", (r, u) -> ok("查询成功").with("obj", meals()));
        authed("/account/recharge", this::recharge);
        authed("/contact/getCompanyGroupList", this::companyGroups);
        authed("/contact/getGroupList", this::groups);
        authed("/receipt/max", (r, u) -> ok("查询成功").with("max", money(invoiceMax(u))));
        authed("/receipt/ReShow", (r, u) -> u.invoices.isEmpty() ? status(1, "暂无申请记录")
                : ok("查询成功").with("obj", u.invoices.get(u.invoices.size() - 1)));
        authed("/receipt/apply", this::applyInvoice);
        // OpinionActivity posts its feedback (content, title, ...) to /receipt/list too.
        authed("/receipt/list", (r, u) -> r.has("content") ? feedback(r, u) : ok("查询成功").with("obj", page(u.invoices, r)));
        authed("/attendance/clock", this::clock);
        authed("/friend/invite", this::invite);
        authed("/user/suggestionTypes", (r, u) -> {
            List<Json> out = new ArrayList<>();
            for (int i = 1; data.containsKey("suggestion." + i); i++) {
                out.add(Json.obj().with("code", String.valueOf(i)).with("content", data("suggestion." + i)));
            }
            return ok("查询成功").with("obj", out);
        });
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
        // The gift shows in the top-up bill as minutes credited for nothing.
        if (u.account.systemMinutes > 0) bill(u, 1, Json.obj().with("time_length", u.account.systemMinutes).with("price", "0"));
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

    /** Keeps the feedback OpinionActivity sends. */
    private Object feedback(Req r, User u) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("from", u.phone);
        for (String k : new String[]{"email", "qq", "mobile_number", "title", "content"}) f.put(k, r.get(k));
        f.put("time", now());
        feedback.add(f);
        return ok("提交成功");
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()); }

    // ---- /attendance/*, /friend/invite ---------------------------------------------------------
    /** Keeps the check-in (place as sent, remark, the bytes of each files[i] part); answers temp.temp = today's count. */
    private Object clock(Req r, User u) {
        Map<String, Object> c = new LinkedHashMap<>();
        for (String k : new String[]{"longitude", "dimension", "address", "remark"}) c.put(k, r.get(k));
        List<byte[]> photos = new ArrayList<>();
        for (Map.Entry<String, Upload> e : r.files.entrySet()) if (e.getKey().startsWith("files[")) photos.add(e.getValue().bytes);
        c.put("photos", photos);
        String time = now();
        c.put("time", time);
        u.checkins.add(c);
        int today = 0;
        for (Map<String, Object> x : u.checkins) if (((String) x.get("time")).startsWith(time.substring(0, 10))) today++;
        return ok("签到成功").with("temp", Json.obj().with("temp", today));
    }

    /** "Texts" the invitation (invite.text from data.properties, {name} = the inviter) to friend_phone. */
    private Object invite(Req r, User u) {
        String phone = r.get("friend_phone").replace(" ", "");
        if (!phone.matches("1[0-9]{10}")) return status(-1, "手机号格式不正确");
        String text = data("invite.text").replace("{name}", u.displayName());
        Map<String, String> i = new LinkedHashMap<>();
        i.put("from", u.phone);
        i.put("to", phone);
        i.put("text", text);
        i.put("time", now());
        invitations.add(i);
        System.out.println("SMS to " + phone + ": " + text);
        return ok("信息已发送");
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

    // ---- /account/* ----------------------------------------------------------------------------
    static int total(Account a) { return a.ownMinutes + a.givenMinutes + a.systemMinutes; }

    /** Records a bill row of the type (1 top-up, 2 consumption, 3 transfer in, 4 transfer out), dated now. */
    static void bill(User u, int type, Json row) {
        Date now = new Date();
        row.with("bill_type", type)
                .with("remain_length", total(u.account))
                .with("week", new SimpleDateFormat("EEEE", Locale.CHINA).format(now))
                .with("date_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(now));
        u.bills.add(row);
    }

    /** One page (params page from 1, page_size), newest first; a page past the end is empty. */
    static List<Json> page(List<Json> all, Req r) {
        int page = Math.max(1, (int) num(r.get("page"), 1)), size = Math.max(1, (int) num(r.get("page_size"), 20));
        List<Json> out = new ArrayList<>();
        for (int i = all.size() - 1 - (page - 1) * size; i >= 0 && out.size() < size; i--) out.add(all.get(i));
        return out;
    }

    /** The number in s, or def when s is empty or no number. */
    static double num(String s, double def) {
        try { return s.isEmpty() ? def : Double.parseDouble(s); } catch (NumberFormatException e) { return def; }
    }

    static String money(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.2f", d); }

    private User userById(String id) {
        for (User u : users.values()) if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }

    /** Moves give_time minutes to the user user_id: taken from given minutes first, then own ones. */
    private Object giveCharge(Req r, User u) {
        User to = userById(r.get("user_id"));
        double n = num(r.get("give_time"), -1);
        if (to == null) return status(-1, "该联系人尚未注册，无法赠送");
        if (to == u) return status(-2, "不能赠送给自己");
        if (n <= 0 || n != Math.rint(n)) return status(-3, "赠送时长无效");
        Account a = u.account;
        if (n > a.givenMinutes + a.ownMinutes) return status(-4, "所转赠时长不能大于所剩时长");
        int fromGiven = (int) Math.min(n, a.givenMinutes);
        a.givenMinutes -= fromGiven;
        a.ownMinutes -= (int) n - fromGiven;
        to.account.givenMinutes += (int) n;
        bill(u, 4, Json.obj().with("move_length", (int) n)
                .with("add_name", to.realName).with("add_nick", to.displayName()).with("add_pic", to.picUrl()));
        bill(to, 3, Json.obj().with("move_length", (int) n)
                .with("cost_name", u.realName).with("cost_nick", u.displayName()).with("cost_pic", u.picUrl()));
        return ok("赠送成功");
    }

    /** The packages on sale, from data.properties: meal.N=name|minutes|price|valid days. */
    private List<Json> meals() {
        List<Json> out = new ArrayList<>();
        for (int i = 1; data.containsKey("meal." + i); i++) {
            String[] f = data("meal." + i).split("\\|");
            out.add(Json.obj().with("id", String.valueOf(i)).with("set_meal_name", f[0].trim())
                    .with("time_length", f[1].trim()).with("price", f[2].trim()).with("valid_time", f[3].trim()));
        }
        return out;
    }

    /** Buys package meal_id: unpaid (status 2) unless the billing stand-in was switched to paid. */
    private Object recharge(Req r, User u) {
        Json meal = null;
        for (Json m : meals()) if (m.get("id").equals(r.get("meal_id"))) meal = m;
        if (meal == null) return status(-1, "套餐不存在");
        if (!billingPaid) return status(2, "支付未完成");
        int minutes = Integer.parseInt((String) meal.get("time_length"));
        u.account.ownMinutes += minutes;
        bill(u, 1, Json.obj().with("time_length", minutes).with("price", meal.get("price")));
        return ok("充值成功");
    }

    // ---- /contact/* ----------------------------------------------------------------------------
    /** The company directory, from data.properties: directory.N=department:name/phone,name/phone,... */
    private List<String[]> directory() {
        List<String[]> out = new ArrayList<>();
        for (int i = 1; data.containsKey("directory." + i); i++) out.add(data("directory." + i).split("[:,]"));
        return out;
    }

    /** A directory member as the app reads it: id, pic and sex of the user behind the number, is_reg 1/0. */
    private Json member(String entry) {
        String[] f = entry.split("/");
        User m = users.get(f[1].trim());
        return Json.obj().with("id", m == null ? "" : String.valueOf(m.id)).with("name", f[0].trim())
                .with("number", f[1].trim()).with("head_url", m == null ? "" : m.picUrl())
                .with("sex", m == null ? "" : m.sex).with("is_reg", m == null ? "0" : "1").with("mod_type", "0");
    }

    private Json companyGroups(Req r, User u) {
        List<Json> departments = new ArrayList<>();
        List<String[]> dir = directory();
        for (int i = 0; i < dir.size(); i++) {
            List<Json> contacts = new ArrayList<>();
            for (int j = 1; j < dir.get(i).length; j++) contacts.add(member(dir.get(i)[j]));
            departments.add(Json.obj().with("id", String.valueOf(i + 1)).with("name", dir.get(i)[0].trim())
                    .with("mod_type", "0").with("contacts", contacts));
        }
        return ok("查询成功").with("version_time", data("company.version_time"))
                .with("company_name", data("company.name")).with("department", departments);
    }

    /** The directory's departments as groups (group_id, group_name, manage, com_telnumber, group_parent_id, contacts). */
    private Object groups(Req r, User u) {
        List<Json> out = new ArrayList<>();
        for (Object o : (List<?>) companyGroups(r, u).get("department")) {
            Json d = (Json) o;
            out.add(Json.obj().with("group_id", d.get("id")).with("group_name", d.get("name")).with("manage", "0")
                    .with("com_telnumber", data("company.telephone")).with("group_parent_id", "0")
                    .with("contacts", d.get("contacts")));
        }
        return ok("查询成功").with("obj", out);
    }

    // ---- /receipt/* ----------------------------------------------------------------------------
    /** What may still be invoiced: the money paid for top-ups less the money of applications not refused. */
    static double invoiceMax(User u) {
        double paid = 0;
        for (Json b : u.bills) if (b.get("bill_type").equals(1)) paid += num(String.valueOf(b.get("price")), 0);
        for (Json i : u.invoices) if (!"2".equals(i.get("audit_state"))) paid -= num((String) i.get("money"), 0);
        return paid;
    }

    private Object applyInvoice(Req r, User u) {
        double money = num(r.get("money"), -1);
        if (money <= 0) return status(-1, "金额无效");
        if (money > invoiceMax(u)) return status(-2, "超出可开金额");
        Json row = Json.obj();
        for (String k : new String[]{"letterhead", "address", "content", "money", "person", "phone", "email"}) row.with(k, r.get(k));
        u.invoices.add(row.with("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()))
                .with("audit_state", "0"));
        return ok("申请已提交");
    }
}
