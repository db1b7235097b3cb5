/*
 * Stand-in for the app's backend server (stubs/backend): not app code, and not the real server.
 * One small program on the JDK's com.sun.net.httpserver, on 127.0.0.1 ports 81, 8866 and 9001, over
 * HTTPS with its own certificate (stubs/backend/tls.p12, which the tests' JVM takes as its trust store)
 * (the app reaches it under many *.example host names, see stubs/hosts). Its state lives in
 * memory; every answer is computed from the request and that state, in the JSON shape the
 * app's callers read. Operator data (newest app version, ...) comes from stubs/backend/data.properties.
 * It also stands in for the telephone exchange: conference calls are simulated, and their progress
 * is pushed to the caller over XMPP (Exchange, on Smack 3.2.1).
 *
 * Run alone (as root, for port 81), from the project root:
 *   javac -cp $SMACK -d /tmp/backend-out $(find stubs/backend/src -name '*.java')
 *   java -cp /tmp/backend-out:$SMACK -Djdk.net.hosts.file=stubs/hosts backend.Backend
 * where SMACK=~/.m2/repository/org/igniterealtime/smack/smack/3.2.1/smack-3.2.1.jar.
 * In-process (tests, start example): Backend.start().
 */
package backend;

import backend.Http.Json;
import backend.Http.Req;
import backend.Http.Upload;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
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
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    public static final String HOST = "127.0.0.1";
    public static final int[] PORTS = {81, 8866, 9001};
    /** Where the operator data lives, relative to the project root (the working directory). */
    public static final String DATA_FILE = "stubs/backend/data.properties";
    /** The stand-in's TLS key and certificate, relative to the project root; also the tests' trust store. */
    static final String TLS_KEYSTORE = "stubs/backend/tls.p12";
    static final String TLS_PASSWORD = "stand-in";
    /** Base of the URLs under which uploaded avatars are served (the app loads them from media.example). */
    static final String PIC_BASE = "https://media.example:81/pic/users/";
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
        final Map<User, String> friends = new LinkedHashMap<>(); // friend -> my memo of them, oldest first
        User(int id, String phone) { this.id = id; this.phone = phone; }
        String displayName() { return !nickname.isEmpty() ? nickname : !realName.isEmpty() ? realName : phone; }
        String picUrl() { return pic.isEmpty() ? "" : PIC_BASE + pic; }
    }

    /** A friend request: from asks to, with a greeting; state "0" waiting, "1" agreed. */
    static final class FriendRequest {
        final User from, to; final String hello, memo; String state = "0";
        FriendRequest(User from, User to, String hello, String memo) { this.from = from; this.to = to; this.hello = hello; this.memo = memo; }
    }

    /** A party of a conference call; callStatus as the exchange reports it (1 calling, 5 answered, 0 hung up, 6 removed). */
    static final class Party {
        final String name, number; int callStatus = -1;
        Party(String name, String number) { this.name = name; this.number = number; }
    }

    static final class Meeting {
        final int id; final User caller; final Party host; final boolean record;
        final List<Party> members = new ArrayList<>();
        final long start = System.currentTimeMillis();
        long end;                                          // 0 while the call runs
        boolean booked;                                    // booked for later (mr_type "2"), see book
        String subject = "", remark = "";
        Meeting(int id, User caller, boolean record) {
            this.id = id; this.caller = caller; this.record = record; host = new Party(caller.displayName(), caller.phone);
        }
        int seconds() { return (int) (((end == 0 ? System.currentTimeMillis() : end) - start) / 1000); }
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
    private final List<FriendRequest> requests = new ArrayList<>();         // friend requests, oldest first
    private final List<Meeting> meetings = new ArrayList<>();               // conference calls, oldest first
    private final List<Map<String, String>> pushes = new ArrayList<>();     // the exchange's XMPP messages, oldest first
    private final List<String> logisticsSignIns = new ArrayList<>();        // phones signed in at the logistics web app, oldest first
    private final List<Map<String, String>> mails = new ArrayList<>();      // mails sent for /mail/send, oldest first
    /** The exchange's own thread: call progress timers and XMPP sending (daemon, never keeps a JVM alive). */
    private final ScheduledExecutorService exchangeThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-stand-in-exchange");
        t.setDaemon(true);
        return t;
    });
    private Exchange exchange;                                             // made on the exchange thread at the first push
    private long callStepMs = 1000;                                        // exchange: the call progress step (see dial)
    private int nextMeetingId = 1;
    private final SecureRandom random = new SecureRandom();
    private final List<HttpServer> servers = new ArrayList<>();
    private boolean down;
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
        SSLContext tls = tlsContext();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        for (int port : PORTS) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(HOST, port), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", this::serve);
            s.setExecutor(pool);
            s.start();
            servers.add(s);
        }
    }

    /** TLS with the stand-in's own certificate (stubs/backend/tls.p12, for every *.example host), which the tests' JVM trusts. */
    private static SSLContext tlsContext() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(TLS_KEYSTORE))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, TLS_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, TLS_PASSWORD.toCharArray());
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            return c;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot read " + TLS_KEYSTORE, e);
        }
    }

    private void stop() { for (HttpServer s : servers) s.stop(0); servers.clear(); }

    // ---- test hooks ----------------------------------------------------------------------------
    /** The last SMS code texted to this number (null when none), as the phone would receive it. */
    public synchronized String lastCode(String phone) {
        SmsCode c = codes.get(phone);
        return c == null ? null : c.code;
    }

    /** While down, every request gets 503, as when the server cannot be reached. */
    public synchronized void setDown(boolean down) { this.down = down; }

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

    /** The friend requests so far, oldest first: from, to (phones), hello, memo, state ("0" waiting, "1" agreed). */
    public synchronized List<Map<String, String>> friendRequests() {
        List<Map<String, String>> out = new ArrayList<>();
        for (FriendRequest q : requests) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("from", q.from.phone); m.put("to", q.to.phone); m.put("hello", q.hello); m.put("memo", q.memo); m.put("state", q.state);
            out.add(m);
        }
        return out;
    }

    /** This user's friends: phone -> the memo this user gave them, oldest first. */
    public synchronized Map<String, String> friends(String phone) {
        Map<String, String> out = new LinkedHashMap<>();
        User u = users.get(phone);
        if (u != null) for (Map.Entry<User, String> e : u.friends.entrySet()) out.put(e.getKey().phone, e.getValue());
        return out;
    }

    /** The conference calls this user started, oldest first, as /meeting/getMeetingListDetail shows them, plus each party's call_status. */
    public synchronized List<Map<String, Object>> meetings(String phone) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Meeting m : meetings) {
            if (!m.caller.phone.equals(phone)) continue;
            Json row = meetingRow(m);
            Map<String, Object> states = new LinkedHashMap<>();
            states.put(m.host.number, m.host.callStatus);
            for (Party p : m.members) states.put(p.number, p.callStatus);
            out.add(row.with("call_status", states));
        }
        return out;
    }

    /** The exchange's XMPP messages so far, oldest first: to (the JID), body, delivered ("true"/"false"). */
    public synchronized List<Map<String, String>> pushes() { return new ArrayList<>(pushes); }

    /** The phones signed in at the logistics web app so far, oldest first. */
    public synchronized List<String> logisticsSignIns() { return new ArrayList<>(logisticsSignIns); }

    /** The mails sent so far, oldest first: from (phone), to (address), link, time. */
    public synchronized List<Map<String, String>> mails() { return new ArrayList<>(mails); }

    /** Sets the exchange's call step (default 1000 ms): on a start the parties are "calling" one step later and "answered" a step after that; rung again or added, "calling" at once. */
    public synchronized void setCallStep(long ms) { callStepMs = ms; }

    /** Books a call of this user with the members [{name, number}], as a booking made elsewhere than the app would (the app only lists booked calls). */
    public synchronized void book(String phone, String json) {
        Meeting m = new Meeting(nextMeetingId++, users.get(phone), false);
        m.members.addAll(parties(json, false));
        m.booked = true;
        meetings.add(m);
    }

    /** A member of a running call hangs up his phone: the exchange reports call_status 0 for him. */
    public synchronized void hangUp(String number) {
        for (Meeting m : meetings) {
            for (Party p : m.members) {
                if (m.end == 0 && p.number.equals(number) && p.callStatus != 0 && p.callStatus != 6) { p.callStatus = 0; push(m, "member_call_status", callState(p), 0); }
            }
        }
    }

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
        authed("/friend/list", this::friendList);
        authed("/friend/search", this::friendSearch);
        authed("/friend/add", this::friendAdd);
        authed("/friend/newlist", this::newFriends);
        authed("/friend/agree", this::friendAgree);
        authed("/friend/detail", this::friendDetail);
        authed("/friend/delete", this::friendDelete);
        authed("/friend/modMemo", this::friendMemo);
        authed("/meeting/meetingStart", this::meetingStart);
        authed("/meeting/meetingOper", this::meetingOper);
        authed("/meeting/meetingExit", this::meetingExit);
        authed("/meeting/getMeetingList", this::meetingList);
        authed("/meeting/getMeetingListDetail", (r, u) -> {
            Meeting m = meeting(r.get("meeting_record_id"), u);
            return m == null ? status(-1, "会议记录不存在") : ok("查询成功").with("obj", meetingRow(m));
        });
        authed("/meeting/upLoadMeetingRemark", this::meetingRemark);
        // A recorded call's record_url points here (the players put any of the app's hosts before it).
        routes.put("/meeting/record", this::recording);
        // The logistics server's cloud contacts (port 8866; no session): the company directory as a bare JSON array.
        routes.put("/xswl/user/cloud", this::cloudContacts);
        // The logistics web app (port 8866, Constants.wuliudone): plain pages whose links call the app's page bridge jsObj.
        routes.put("/xswl/user/login", this::logisticsLogin);
        routes.put("/xswl/customer/list", this::logisticsCustomers);
        routes.put("/xswl/customer/export", this::logisticsExport);
        authed("/mail/send", this::mailSend);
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
                if (down) out = Reply.text(503, "text/plain; charset=utf-8", "503 server down");
                else if (route != null) out = route.handle(req);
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
                .with("xmpp_ip", data.getProperty("xmpp.host", HOST))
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

    // ---- /friend/* (besides invite) ------------------------------------------------------------
    /** A user as the friend screens read one: id, name, phone, sex, pic (file name under /pic/users/), true_name. */
    static Json person(User x) {
        return Json.obj().with("id", String.valueOf(x.id)).with("name", x.displayName()).with("phone", x.phone)
                .with("sex", x.sex).with("pic", x.pic).with("true_name", x.realName);
    }

    /** True when input (may be empty) is in the user's nickname, real name, number or the given memo. */
    static boolean matches(User x, String input, String memo) {
        return x.nickname.contains(input) || x.realName.contains(input) || x.phone.contains(input) || memo.contains(input);
    }

    /** My friends matching input, paged (Page, Page_size), newest first: person + memo. */
    private Object friendList(Req r, User u) {
        List<Json> rows = new ArrayList<>();
        for (Map.Entry<User, String> e : u.friends.entrySet()) {
            if (matches(e.getKey(), r.get("input"), e.getValue())) rows.add(person(e.getKey()).with("memo", e.getValue()));
        }
        return ok("查询成功").with("obj", page(rows, r));
    }

    /** Registered users (not me) whose name or number holds input, paged: person + added ("1" my friend, "0" not). */
    private Object friendSearch(Req r, User u) {
        List<Json> rows = new ArrayList<>();
        for (User x : users.values()) {
            if (x != u && matches(x, r.get("input"), "")) rows.add(person(x).with("added", u.friends.containsKey(x) ? "1" : "0"));
        }
        return ok("查询成功").with("obj", page(rows, r));
    }

    private FriendRequest waitingRequest(User from, User to) {
        for (FriendRequest q : requests) if (q.from == from && q.to == to && q.state.equals("0")) return q;
        return null;
    }

    /** Asks friend_id to be my friend (hello: greeting; memo: my memo of them). Already friends or already asked: -1. */
    private Object friendAdd(Req r, User u) {
        User to = userById(r.get("friend_id"));
        if (to == null) return status(-2, "该用户不存在");
        if (to == u) return status(-3, "不可添加自己");
        if (u.friends.containsKey(to)) return status(-1, "对方已是您的好友");
        if (waitingRequest(u, to) != null) return status(-1, "已发送过好友请求，请等待对方同意");
        requests.add(new FriendRequest(u, to, r.get("hello"), r.get("memo")));
        return ok("好友请求已发送");
    }

    /** The requests made to me, paged, newest first: the asker as person + added, hello, state ("0" waiting, "1" agreed). */
    private Object newFriends(Req r, User u) {
        List<Json> rows = new ArrayList<>();
        for (FriendRequest q : requests) {
            if (q.to == u && matches(q.from, r.get("input"), "")) rows.add(person(q.from)
                    .with("added", u.friends.containsKey(q.from) ? "1" : "0").with("hello", q.hello).with("state", q.state));
        }
        return ok("查询成功").with("obj", page(rows, r));
    }

    /** Agrees to friend_id's request: both become friends (newMemo: my memo of them; theirs: the memo they asked with). */
    private Object friendAgree(Req r, User u) {
        User from = userById(r.get("friend_id"));
        FriendRequest q = from == null ? null : waitingRequest(from, u);
        if (q == null) return status(-1, "没有待同意的好友请求");
        for (FriendRequest x : requests) if ((x.from == from && x.to == u) || (x.from == u && x.to == from)) x.state = "1";
        u.friends.put(from, r.get("newMemo"));
        from.friends.put(u, q.memo);
        return ok("已同意");
    }

    /** The user friend_id (e.g. scanned from a QR card): person + is_friend ("1"/"0"). */
    private Object friendDetail(Req r, User u) {
        User x = userById(r.get("friend_id"));
        if (x == null) return status(-1, "该用户不存在");
        return ok("查询成功").with("obj", person(x).with("is_friend", u.friends.containsKey(x) ? "1" : "0"));
    }

    /** Ends the friendship with friend_id on both sides. */
    private Object friendDelete(Req r, User u) {
        User x = userById(r.get("friend_id"));
        if (x == null || !u.friends.containsKey(x)) return status(-1, "对方不是您的好友");
        u.friends.remove(x);
        x.friends.remove(u);
        return ok("删除成功");
    }

    /** Sets my memo of friend friend_id to newMemo. */
    private Object friendMemo(Req r, User u) {
        User x = userById(r.get("friend_id"));
        if (x == null || !u.friends.containsKey(x)) return status(-1, "对方不是您的好友");
        u.friends.put(x, r.get("newMemo"));
        return ok("修改成功");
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

    /** One page (params page from 1, page_size; the friend screens send Page, Page_size), newest first; a page past the end is empty. */
    static List<Json> page(List<Json> all, Req r) {
        int page = Math.max(1, (int) num(r.get(r.has("Page") ? "Page" : "page"), 1));
        int size = Math.max(1, (int) num(r.get(r.has("Page_size") ? "Page_size" : "page_size"), 20));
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

    /** The logistics server's cloud contacts: each directory member as {id (user id, "" when not registered), name, phone}. */
    /** The logistics web app's sign-in (username: the app user's phone): the user's start page. */
    private Object logisticsLogin(Req r) {
        User u = users.get(r.get("username"));
        if (u == null) return logisticsPage("<p>登录失败：该手机号未注册</p>");
        logisticsSignIns.add(u.phone);
        return logisticsPage("<p>当前用户：" + Http.html(u.displayName()) + "（" + u.phone + "）</p>"
                + "<p><a href=\"/xswl/customer/list?username=" + u.phone + "\">客户名录</a></p>"
                + "<p><a href=\"javascript:jsObj.callContact()\">选择手机联系人</a></p><p id=\"contact\"></p>"
                + "<script>function getContactInfo(s) { document.getElementById('contact').textContent = s; }</script>");
    }

    /** The customers (the company directory) with links to call them, and the export of the list by mail or download. */
    private Object logisticsCustomers(Req r) {
        String phone = r.get("username");
        if (!logisticsSignIns.contains(phone)) return logisticsPage("<p>请先登录</p>");
        StringBuilder sb = new StringBuilder("<table>");
        for (String[] d : directory()) {
            for (int j = 1; j < d.length; j++) {
                Json c = member(d[j]);
                String name = (String) c.get("name"), number = (String) c.get("number");
                sb.append("<tr><td>").append(Http.html(name)).append("</td><td>").append(number)
                        .append("</td><td><a href=\"").append(Http.html("javascript:jsObj.callIntent('" + name + "','" + number + "')"))
                        .append("\">电话会议</a></td><td><a href=\"javascript:jsObj.getCall('").append(number).append("')\">拨打</a></td></tr>");
            }
        }
        String export = "/customer/export?username=" + phone;
        return logisticsPage(sb.append("</table><p><a href=\"").append(Http.html("javascript:jsObj.exppService('" + export + "')"))
                .append("\">导出到邮箱</a> <a href=\"/xswl").append(export).append("\">下载</a></p>").toString());
    }

    /** The customer list as a CSV file (name, phone), for a signed-in user. */
    private Object logisticsExport(Req r) {
        if (!logisticsSignIns.contains(r.get("username"))) return Reply.text(403, "text/plain; charset=utf-8", "请先登录");
        StringBuilder sb = new StringBuilder("姓名,电话\n");
        for (String[] d : directory()) {
            for (int j = 1; j < d.length; j++) sb.append(member(d[j]).get("name")).append(',').append(member(d[j]).get("number")).append('\n');
        }
        return Reply.text(200, "text/csv; charset=utf-8", sb.toString());
    }

    private static Reply logisticsPage(String body) {
        return Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>销售物流</title></head><body><h1>销售物流</h1>"
                + body + "</body></html>");
    }

    /** Mails a download link (download_url) to mail_address: the stand-in keeps the mail instead of sending it. */
    private Object mailSend(Req r, User u) {
        String to = r.get("mail_address");
        if (to.isEmpty()) return status(-1, "请输入邮件地址");
        if (!to.contains("@")) return status(-1, "邮件地址格式不正确");
        Map<String, String> m = new LinkedHashMap<>();
        m.put("from", u.phone); m.put("to", to); m.put("link", r.get("download_url")); m.put("time", String.valueOf(System.currentTimeMillis()));
        mails.add(m);
        return ok("邮件已发送");
    }

    private Object cloudContacts(Req r) {
        List<Json> out = new ArrayList<>();
        for (String[] d : directory()) {
            for (int j = 1; j < d.length; j++) {
                Json c = member(d[j]);
                out.add(Json.obj().with("id", c.get("id")).with("name", c.get("name")).with("phone", c.get("number")));
            }
        }
        StringBuilder sb = new StringBuilder();
        Http.write(sb, out);
        return Reply.text(200, "application/json; charset=utf-8", sb.toString());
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

    // ---- /meeting/*: conference calls, with the telephone exchange stand-in ---------------------
    /** The call with this id that u started, or null. */
    private Meeting meeting(String id, User u) {
        for (Meeting m : meetings) if (String.valueOf(m.id).equals(id) && m.caller == u) return m;
        return null;
    }

    /** The parties in a member list [{name, number}, ...]; entries without a number are skipped unless all (a start keeps every entry, as the exchange tries to call each). */
    static List<Party> parties(String json, boolean all) {
        List<Party> out = new ArrayList<>();
        for (Map<String, String> c : Http.objects(json)) {
            String number = c.getOrDefault("number", "").trim();
            if (all || !number.isEmpty()) out.add(new Party(c.getOrDefault("name", ""), number));
        }
        return out;
    }

    static String hms(int seconds) { return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60); }

    static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms)); }

    /** A call as the record screens read it (rows of getMeetingList, obj of getMeetingListDetail); one id serves as meeting and record id. */
    private Json meetingRow(Meeting m) {
        List<Json> members = new ArrayList<>();
        for (Party p : m.members) {
            User x = users.get(p.number);
            members.add(Json.obj().with("number", p.number).with("name", p.name)
                    .with("id", x == null ? "" : String.valueOf(x.id)).with("pic", x == null ? "" : x.pic));
        }
        boolean recorded = m.record && m.end != 0;
        return Json.obj().with("meeting_recode_id", String.valueOf(m.id)).with("meeting_record_id", String.valueOf(m.id))
                .with("meeting_id", String.valueOf(m.id)).with("subject", m.subject).with("meeting_remark", m.remark)
                .with("start_time", time(m.start)).with("end_time", m.end == 0 ? "" : time(m.end))
                .with("length_time", hms(m.seconds())).with("is_record", m.record ? "1" : "0")
                .with("has_record", recorded ? "1" : "0").with("record_url", recorded ? "meeting/record?meeting_id=" + m.id : "")
                .with("members", members);
    }

    /** The calls u started, paged (page, page_size), newest first; mr_type "0" ended, "3" running, "2" booked (see book). */
    private Object meetingList(Req r, User u) {
        List<Json> rows = new ArrayList<>();
        for (Meeting m : meetings) if (m.caller == u && r.get("mr_type").equals(m.booked ? "2" : m.end == 0 ? "3" : "0")) rows.add(meetingRow(m));
        return ok("查询成功").with("obj", page(rows, r));
    }

    /**
     * Starts a call (json: the members [{name, number}], is_record "1"/"0"); answers obj as JSON text {meeting_id}.
     * The exchange then rings the caller and each member (see dial) and reports meet_status 0, then 1 when the caller answers.
     */
    private Object meetingStart(Req r, User u) {
        if (total(u.account) <= 0) return status(-1, "您的个人所剩通话时长不足，请充值后再进行通话!");
        List<Party> members = parties(r.get("json"), true);
        if (members.isEmpty()) return status(-2, "请添加参会人员");
        Meeting m = new Meeting(nextMeetingId++, u, r.get("is_record").equals("1"));
        m.members.addAll(members);
        meetings.add(m);
        push(m, "status", Json.obj().with("meet_status", 0), callStepMs);
        dial(m, m.host, callStepMs);
        for (Party p : m.members) dial(m, p, callStepMs);
        return ok("会议已发起").with("obj", Json.obj().with("meeting_id", String.valueOf(m.id)).toString());
    }

    /**
     * The caller's operations on a running call (oper_type): "0" ring the members in contact ([{name, number}]; new ones
     * join the call, ones ringing or in the call are left alone), "4" ring again, "1" remove, "2" mute, "3" unmute
     * (the last four name one member in contact_name, contact_number).
     */
    private Object meetingOper(Req r, User u) {
        Meeting m = meeting(r.get("meeting_id"), u);
        if (m == null || m.end != 0) return status(-1, "会议不存在或已结束");
        String oper = r.get("oper_type");
        List<Party> named = parties(r.get("contact"), false);
        if (!r.get("contact_number").isEmpty()) named.add(new Party(r.get("contact_name"), r.get("contact_number")));
        for (Party c : named) {
            Party p = null;
            for (Party x : m.members) if (x.number.equals(c.number)) p = x;
            boolean ring = oper.equals("0") || oper.equals("4");
            if (p == null && !ring) continue;
            if (p == null) m.members.add(p = c);
            if (ring && p.callStatus != 1 && p.callStatus != 5) dial(m, p, 0);
            else if (oper.equals("1")) { p.callStatus = 6; push(m, "member_call_status", callState(p), 0); }
            else if (oper.equals("2") || oper.equals("3")) {
                push(m, "member_talk_status", Json.obj().with("phone", p.number).with("talk_status", oper.equals("2") ? 0 : 1), 0);
            }
        }
        return ok("操作成功");
    }

    /** Ends the call: every party still on it hangs up (0), meet_status 3; its length is taken from the caller's minutes (bill type 2). */
    private Object meetingExit(Req r, User u) {
        Meeting m = meeting(r.get("meeting_id"), u);
        if (m == null || m.end != 0) return status(-1, "会议不存在或已结束");
        m.end = System.currentTimeMillis();
        int seconds = m.seconds(), minutes = (seconds + 59) / 60;
        consume(u.account, minutes);
        bill(u, 2, Json.obj().with("time_length", minutes).with("consume_time", hms(seconds)));
        List<Party> all = new ArrayList<>(m.members);
        all.add(0, m.host);
        for (Party p : all) {
            if (p.callStatus != 0 && p.callStatus != 6) { p.callStatus = 0; push(m, "member_call_status", callState(p), 0); }
        }
        push(m, "status", Json.obj().with("meet_status", 3), 0);
        return ok("通话已结束");
    }

    /** Sets the subject (type "1") or the notes (type "2") of the call meeting_id to remark, during or after the call. */
    private Object meetingRemark(Req r, User u) {
        Meeting m = meeting(r.get("meeting_id"), u);
        if (m == null) return status(-1, "会议不存在");
        if (r.get("type").equals("1")) m.subject = r.get("remark");
        else m.remark = r.get("remark");
        return ok("提交成功");
    }

    /** Takes a call's minutes: given ones first, then own, then system ones; what the balance cannot cover is owed (own below 0). */
    static void consume(Account a, int n) {
        int given = Math.min(n, Math.max(0, a.givenMinutes)), own = Math.min(n - given, Math.max(0, a.ownMinutes));
        int system = Math.min(n - given - own, Math.max(0, a.systemMinutes));
        a.givenMinutes -= given;
        a.systemMinutes -= system;
        a.ownMinutes -= n - given - system;
    }

    /** A stand-in recording, not a real one: a WAV of silence (8 kHz, 8-bit mono) as long as the recorded call, at most 60 s. */
    private Object recording(Req r) {
        Meeting m = null;
        for (Meeting x : meetings) if (String.valueOf(x.id).equals(r.get("meeting_id")) && x.record && x.end != 0) m = x;
        if (m == null) return Reply.text(404, "text/plain; charset=utf-8", "404 no such recording");
        int n = 8000 * Math.max(1, Math.min(m.seconds(), 60));
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        while (b.hasRemaining()) b.put((byte) 0x80);
        return new Reply(200, "audio/wav", b.array());
    }

    // ---- the telephone exchange stand-in -------------------------------------------------------
    static Json callState(Party p) { return Json.obj().with("phone", p.number).with("call_status", p.callStatus); }

    /** Rings a party: "calling" (call_status 1) delay ms from now, "answered" (5) one step later unless hung up or removed meanwhile. */
    private void dial(Meeting m, Party p, long delayMs) {
        p.callStatus = 1;
        push(m, "member_call_status", callState(p), delayMs);
        exchangeThread.schedule(() -> answer(m, p), delayMs + callStepMs, TimeUnit.MILLISECONDS);
    }

    private synchronized void answer(Meeting m, Party p) {
        if (m.end != 0 || p.callStatus != 1) return;
        p.callStatus = 5;
        push(m, "member_call_status", callState(p), 0);
        if (p == m.host) push(m, "status", Json.obj().with("meet_status", 1), 0);
    }

    /**
     * Tells the caller, delay ms from now, as the exchange does: an XMPP chat message to the caller's phone@gmail.com,
     * {"type":"meeting","method_type":method,"obj":"<obj with meeting_id, as JSON text>"}.
     */
    private void push(Meeting m, String method, Json obj, long delayMs) {
        String body = Json.obj().with("type", "meeting").with("method_type", method)
                .with("obj", obj.with("meeting_id", String.valueOf(m.id)).toString()).toString();
        String phone = m.caller.phone;
        exchangeThread.schedule(() -> send(phone, body), delayMs, TimeUnit.MILLISECONDS);
    }

    /** On the exchange thread: signs in at the first message; without an XMPP server (or Smack) the message is logged and dropped. */
    private void send(String phone, String body) {
        String to = phone + "@" + Exchange.SERVICE, failure = null;
        try {
            if (exchange == null) exchange = new Exchange(data.getProperty("xmpp.host", HOST), Integer.parseInt(data.getProperty("xmpp.port", "5222").trim()));
            exchange.send(phone, body);
        } catch (Throwable e) {
            failure = String.valueOf(e.getMessage()).trim();
        }
        boolean delivered = failure == null;
        System.out.println("exchange -> " + to + ": " + body + (delivered ? "" : " NOT SENT: " + failure));
        Map<String, String> p = new LinkedHashMap<>();
        p.put("to", to);
        p.put("body", body);
        p.put("delivered", String.valueOf(delivered));
        synchronized (this) { pushes.add(p); }
    }
}
