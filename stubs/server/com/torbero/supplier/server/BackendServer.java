// Stand-in for the app's backend server (which cannot be had here): every path of api/URLs.java,
// answered from in-memory state seeded from seed.json beside this file.
package com.torbero.supplier.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class BackendServer {

    /** A mail sent through /email/sendforsupplier. */
    public static final class Mail {
        public final String from;
        public final List<String> to;
        public final String subject;
        public final String body;
        public final List<String> attachments;

        Mail(String from, List<String> to, String subject, String body, List<String> attachments) {
            this.from = from;
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.attachments = attachments;
        }

        @Override
        public String toString() {
            return "Mail from " + from + " to " + to + ": " + subject + " " + attachments + "\n" + body;
        }
    }

    // ---- state (field names are the keys of seed.json) ----

    static class Named { int id; String name; }
    static class Region { int id; int parentId; String name; }
    static class Property { int id; String name; int controlType; List<Named> values; }
    static class Notification { int id; String title; String time; }
    static class Slide { int id; String color; }
    static class Attachment { int id; String fileName; }
    static class Item {
        int id; String code; String name; int quantity; String materials; String outOfDate;
        int bidType = 1; int bidStatus; String enquiryOrderNumber; String remark = "";
        List<Attachment> attachments = new ArrayList<Attachment>();
    }
    static class Quote {
        int id; int invitationItemId; int status; double unitPriceWithTax = -1; int deliveryDays = -1;
        String signedDate; Integer monthsAgo; int reminders;
    }
    static class Bookmark { int id; int invitationItemId; }
    static class Company { String name; int provinceId; int cityId; int districtId; String address; List<Integer> valueIds = new ArrayList<Integer>(); }
    static class BankAccount { int bankId; String cardNumber; String userName; }
    static class Account {
        int id; String account; String mobile; String password; String name; String email; String sex = ""; String profession = "";
        int provinceId; int cityId; int districtId; String address = "";
        Company company; BankAccount bankAccount;
        List<Quote> quotes = new ArrayList<Quote>(); List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        byte[] avatar; String avatarName; int avatarVersion;
    }
    static class Seed {
        List<Region> regions; List<Property> properties; List<Named> professions; List<Named> banks;
        List<Notification> notifications; List<Slide> slides; String shareTemplate; List<Item> items; List<Account> accounts;
        String seededOn;
    }

    /** A failed call: answered with this statusCode and message. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    private final Seed db;
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> registerCodes = new HashMap<String, String>();
    private final Map<String, String> lastSms = new HashMap<String, String>();
    private final Map<String, Integer> resetTickets = new HashMap<String, Integer>();
    private final List<Mail> outbox = new ArrayList<Mail>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private int nextId;
    private HttpServer http;
    private ExecutorService executor;
    private String base;

    private BackendServer() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("seed.json not found on the class path");
        }
        try {
            db = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } finally {
            in.close();
        }
        // Deadlines move with the clock from the day the data was seeded, so open bids stay open.
        int days = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - date(db.seededOn).getTime());
        for (Item it : db.items) {
            Calendar c = Calendar.getInstance();
            c.setTime(date(it.outOfDate));
            c.add(Calendar.DAY_OF_MONTH, days);
            it.outOfDate = new SimpleDateFormat(DATE).format(c.getTime());
        }
        for (Account a : db.accounts) {
            nextId = Math.max(nextId, a.id);
            for (Quote q : a.quotes) {
                nextId = Math.max(nextId, q.id);
                if (q.monthsAgo != null) {
                    // Signed dates are seeded relative to today, so the statistics of the current year never run dry.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.MONTH, -q.monthsAgo);
                    q.signedDate = new SimpleDateFormat(DATE).format(c.getTime());
                }
            }
            for (Bookmark b : a.bookmarks) nextId = Math.max(nextId, b.id);
        }
    }

    public static BackendServer start(int port) throws IOException {
        final BackendServer s = new BackendServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.handle(ex);
            }
        });
        s.http.start();
        s.base = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
        return s;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        start(18080);
        System.out.println("Backend stand-in listening on http://127.0.0.1:18080/");
        Thread.currentThread().join();
    }

    // ---- in-process accessors for tests ----

    public String baseUrl() { return base; }

    public synchronized String lastSmsCode(String mobile) { return lastSms.get(mobile); }

    public synchronized List<Mail> outbox() { return new ArrayList<Mail>(outbox); }

    /** Status of the bid item (quote) with this id, or -1 when there is none. */
    public synchronized int bidItemStatus(int id) {
        for (Account a : db.accounts) for (Quote q : a.quotes) if (q.id == id) return q.status;
        return -1;
    }

    /** Deadline of the invitation item with this id, as the server sends it. */
    public synchronized String deadline(int invitationItemId) { return item(invitationItemId).outOfDate; }

    /** Reminders sent for the bid item (quote) with this id. */
    public synchronized int reminders(int id) {
        for (Account a : db.accounts) for (Quote q : a.quotes) if (q.id == id) return q.reminders;
        return 0;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/") || path.startsWith("/images/") || path.startsWith("/avatars/")) {
                serveFile(ex, path);
                return;
            }
            Object answer;
            try {
                answer = dispatch(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("Content-Type"), body, ex.getRequestHeaders().getFirst("Authorization"));
            } catch (Fail f) {
                answer = failure(f.code, f.getMessage());
            } catch (RuntimeException e) {
                answer = failure(400, "请求有误：" + e);
            }
            byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (IOException e) {
            ex.close();
            throw e;
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private synchronized Object dispatch(String method, String path, Map<String, String> q, String contentType, byte[] body, String token) {
        String m = method + " " + path;
        if (m.equals("POST /account/registerforsupplier")) return register(json(body).getAsJsonObject());
        if (m.equals("POST /account/loginforsupplier")) return login(json(body).getAsJsonObject());
        if (m.equals("GET /account/logoff")) {
            tokens.remove(token);
            return ok("已退出登录");
        }
        if (m.equals("POST /account/sendverifycodeforsupplier")) return sendCode(form(body).get("mobile"), false);
        if (m.equals("POST /account/sendverifycodeforsupplierregister")) return sendCode(form(body).get("mobile"), true);
        if (m.equals("POST /account/forgotpasswordforsupplier")) return forgotPassword(json(body).getAsJsonObject());
        if (m.equals("POST /account/resetpasswordforsupplier")) return resetPassword(json(body).getAsJsonObject());
        if (m.equals("POST /account/isduplicatedforsupplieruser")) {
            boolean dup = byAccountOrMobile(str(json(body).getAsJsonObject(), "account")) != null;
            Map<String, Object> r = ok(dup ? "该手机号已注册" : "该手机号可以注册");
            r.put("duplicated", dup);
            return r;
        }
        if (m.equals("POST /invitationItems/list")) return invitationList(json(body).getAsJsonObject());
        if (m.equals("GET /properties/list")) return ok("", "properties", properties());
        if (m.equals("GET /regions/list")) {
            List<Object> rows = new ArrayList<Object>();
            for (Region r : db.regions) rows.add(region(r.id));
            return ok("", "regions", rows);
        }
        if (m.equals("GET /profession/list")) return ok("", "professions", named(db.professions));
        if (m.equals("GET /banks/list")) return ok("", "banks", named(db.banks));
        if (m.equals("POST /notifications/list")) return notifications(form(body));
        if (m.equals("GET /slides/ofsupplier")) {
            List<Object> images = new ArrayList<Object>();
            for (Slide s : db.slides) images.add(map("id", s.id, "url", base + "images/slide-" + s.id + ".png"));
            return ok("", "images", images);
        }

        Account user = token == null ? null : byId(tokens.get(token));
        if (user == null) {
            if (!known(path)) throw new Fail(404, "没有这个接口：" + m);
            throw new Fail(401, "登录已失效，请重新登录");
        }
        if (m.equals("GET /invitationItems/")) return detail(user, intParam(q, "invitationItemId"), intParam(q, "id"));
        if (m.equals("POST /invitationItems/saveorsubmit")) return saveOrSubmit(user, json(body).getAsJsonObject());
        if (m.equals("POST /biditems/list")) return bidItemList(user, json(body).getAsJsonObject());
        if (m.equals("GET /biditems/statisticsbymonth")) return statistics(user);
        if (m.equals("GET /biditems/attachments")) return ok("", "attachments", attachments(item(intParam(q, "invitationItemId"))));
        if (m.equals("PUT /biditems/remind")) {
            Quote qu = quote(user, intParam(q, "id"));
            if (qu.status != 1) throw new Fail(400, "只有已报价的宝贝可以提醒评标");
            qu.reminders++;
            System.out.println("Reminder from " + user.mobile + " for bid item " + qu.id + " (" + qu.reminders + ")");
            return ok("提醒已经发出");
        }
        if (m.equals("PUT /biditems/undo")) return move(user, intParam(q, "id"), 1, 0, "撤回成功", "只有已报价的宝贝可以撤回");
        if (m.equals("PUT /biditems/complete")) return move(user, intParam(q, "id"), 5, 6, "已确认加工完成", "只有已签约的宝贝可以确认加工完成");
        if (m.equals("GET /profile/ofsupplieruser")) return ok("", "user", userJson(user));
        if (m.equals("PUT /profile/modifyforsupplieruser")) return modifyUser(user, json(body).getAsJsonObject());
        if (m.equals("POST /profile/uploadheadimageforsupplieruser")) return uploadAvatar(user, contentType, body);
        if (m.equals("GET /profile/ofsupplier")) return ok("", "supplier", supplierJson(user));
        if (m.equals("POST /profile/modifyforsupplier")) return modifySupplier(user, json(body).getAsJsonObject());
        if (m.equals("PUT /password/changeforsupplier")) {
            JsonObject o = json(body).getAsJsonObject();
            if (user.password == null || !user.password.equals(str(o, "oldPassword"))) throw new Fail(400, "原密码不正确");
            user.password = need(o, "newPassword", "请输入新密码");
            return ok("密码修改成功");
        }
        if (m.equals("GET /banks/getaccountofsupplier")) {
            BankAccount b = user.bankAccount;
            return ok("", "account", b == null ? null : map("cardNumber", b.cardNumber, "userName", b.userName, "bank", named(bank(b.bankId))));
        }
        if (m.equals("PUT /banks/modifyaccountforsupplier")) {
            JsonObject o = json(body).getAsJsonObject();
            BankAccount b = new BankAccount();
            b.bankId = bank(o.get("bankId").getAsInt()).id;
            b.cardNumber = need(o, "cardNumber", "请输入银行卡号");
            b.userName = need(o, "userName", "请输入开户人姓名");
            user.bankAccount = b;
            return ok("银行账号已保存");
        }
        if (m.equals("GET /email/sharetemplateforsupplier")) return ok("", "template", db.shareTemplate);
        if (m.equals("POST /email/sendforsupplier")) return sendMail(user, json(body).getAsJsonObject());
        if (m.equals("POST /favorite/bookmarksforsupplier")) return bookmarks(user, json(body).getAsJsonObject());
        if (m.equals("POST /favorite/addbookmarkforsupplier")) {
            Item it = item(Integer.parseInt(form(body).get("invitationItemId")));
            for (Bookmark b : user.bookmarks) if (b.invitationItemId == it.id) throw new Fail(400, "已收藏过该宝贝");
            Bookmark b = new Bookmark();
            b.id = ++nextId;
            b.invitationItemId = it.id;
            user.bookmarks.add(b);
            return ok("收藏成功");
        }
        if (m.equals("DELETE /favorite/removebookmarksforsupplier")) {
            int removed = 0;
            for (JsonElement e : json(body).getAsJsonArray()) {
                for (int i = user.bookmarks.size() - 1; i >= 0; i--) {
                    if (user.bookmarks.get(i).id == e.getAsInt()) {
                        user.bookmarks.remove(i);
                        removed++;
                    }
                }
            }
            return ok("已移除" + removed + "个收藏");
        }
        throw new Fail(known(path) ? 405 : 404, "没有这个接口：" + m);
    }

    private static boolean known(String path) {
        return Arrays.asList("/invitationItems/", "/invitationItems/saveorsubmit", "/biditems/list", "/biditems/statisticsbymonth",
                "/biditems/attachments", "/biditems/remind", "/biditems/undo", "/biditems/complete", "/profile/ofsupplieruser",
                "/profile/modifyforsupplieruser", "/profile/uploadheadimageforsupplieruser", "/profile/ofsupplier",
                "/profile/modifyforsupplier", "/password/changeforsupplier", "/banks/getaccountofsupplier",
                "/banks/modifyaccountforsupplier", "/email/sharetemplateforsupplier", "/email/sendforsupplier",
                "/favorite/bookmarksforsupplier", "/favorite/addbookmarkforsupplier", "/favorite/removebookmarksforsupplier").contains(path);
    }

    // ---- account ----

    private Object sendCode(String mobile, boolean forRegister) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
        boolean exists = byAccountOrMobile(mobile) != null;
        if (forRegister && exists) throw new Fail(400, "该手机号已注册");
        if (!forRegister && !exists) throw new Fail(400, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        (forRegister ? registerCodes : codes).put(mobile, code);
        lastSms.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return ok("验证码已发送");
    }

    private void checkCode(Map<String, String> store, String mobile, String code) {
        if (code == null || !code.equals(store.get(mobile))) throw new Fail(400, "验证码不正确");
        store.remove(mobile);
    }

    private Object login(JsonObject o) {
        Account a;
        if (o.has("loginType") && o.get("loginType").getAsInt() == 1) {
            a = byAccountOrMobile(str(o, "mobile"));
            if (a == null) throw new Fail(400, "该手机号未注册");
            checkCode(codes, a.mobile, str(o, "verifyCode"));
        } else {
            a = byAccountOrMobile(str(o, "account"));
            if (a == null || a.password == null || !a.password.equals(str(o, "password"))) throw new Fail(400, "账号或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.id);
        Map<String, Object> r = ok("登录成功");
        r.put("token", token);
        return r;
    }

    private Object register(JsonObject o) {
        String mobile = str(o, "mobile");
        if (byAccountOrMobile(mobile) != null) throw new Fail(400, "该手机号已注册");
        checkCode(registerCodes, mobile, str(o, "verifyCode"));
        JsonObject s = o.getAsJsonObject("supplier");
        Account a = new Account();
        a.id = ++nextId;
        a.account = mobile;
        a.mobile = mobile;
        a.name = need(o, "userName", "请输入姓名");
        a.email = str(o, "email");
        a.company = new Company();
        a.company.name = need(s, "name", "请输入公司名称");
        setCompanyAddress(a.company, s);
        a.company.valueIds = valueIds(s.getAsJsonArray("propertyAndValues"));
        a.provinceId = a.company.provinceId;
        a.cityId = a.company.cityId;
        a.districtId = a.company.districtId;
        a.address = a.company.address;
        db.accounts.add(a);
        System.out.println("Registered supplier user " + mobile + " (" + a.company.name + "); no password yet");
        return ok("注册成功");
    }

    private Object forgotPassword(JsonObject o) {
        Account a = byAccountOrMobile(str(o, "mobile"));
        if (a == null) throw new Fail(400, "该手机号未注册");
        checkCode(codes, a.mobile, str(o, "verifyCode"));
        String ticket = UUID.randomUUID().toString();
        resetTickets.put(ticket, a.id);
        Map<String, Object> r = ok("验证成功");
        r.put("ticket", ticket);
        return r;
    }

    private Object resetPassword(JsonObject o) {
        Integer id = resetTickets.get(str(o, "ticket"));
        if (id == null) throw new Fail(400, "重置链接已失效，请重新验证手机号");
        byId(id).password = need(o, "password", "请输入新密码");
        resetTickets.remove(str(o, "ticket"));
        return ok("密码已重置");
    }

    // ---- bids ----

    private Object invitationList(JsonObject o) {
        List<Item> rows = new ArrayList<Item>();
        for (Item it : db.items) {
            boolean match = true;
            for (JsonObject f : filters(o)) {
                String field = str(f, "field");
                if (field.equals("bidType")) match &= it.bidType == f.get("value").getAsInt();
                else if (field.equals("isOutOfDate")) match &= outOfDate(it) == f.get("value").getAsBoolean();
                else if (field.equals("outOfDate")) match &= !date(it.outOfDate).before(date(str(f, "value")));
                else if (field.equals("bidStatus")) match &= in(it.bidStatus, f);
                else if (field.equals("productName")) match &= it.name.contains(str(f, "value"));
                else throw new Fail(400, "不支持的筛选字段：" + field);
            }
            if (match) rows.add(it);
        }
        Collections.sort(rows, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return b.id - a.id;
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Item it : page(rows, o)) {
            out.add(map("id", it.id, "bidType", it.bidType, "bidStatus", it.bidStatus, "enquiryOrderNumber", it.enquiryOrderNumber,
                    "outOfDate", it.outOfDate, "product", map("code", it.code, "name", it.name, "quantity", it.quantity)));
        }
        return ok("", "rows", out, "total", rows.size());
    }

    private Object bidItemList(Account user, JsonObject o) {
        List<Quote> rows = new ArrayList<Quote>();
        for (Quote qu : user.quotes) {
            boolean match = true;
            for (JsonObject f : filters(o)) {
                String field = str(f, "field");
                if (field.equals("status")) match &= in(qu.status, f);
                else if (field.equals("isOutOfDate")) match &= outOfDate(item(qu.invitationItemId)) == f.get("value").getAsBoolean();
                else throw new Fail(400, "不支持的筛选字段：" + field);
            }
            if (match) rows.add(qu);
        }
        Collections.sort(rows, new Comparator<Quote>() {
            @Override
            public int compare(Quote a, Quote b) {
                return b.id - a.id;
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Quote qu : page(rows, o)) {
            Item it = item(qu.invitationItemId);
            out.add(map("id", qu.id, "invitationItemId", it.id, "status", qu.status, "outOfDate", it.outOfDate,
                    "deliveryDays", qu.deliveryDays, "product", product(it, qu)));
        }
        return ok("", "rows", out, "total", rows.size());
    }

    private Object detail(Account user, int invitationItemId, int id) {
        Item it = item(invitationItemId);
        Quote qu = id != 0 ? quote(user, id) : quoteFor(user, it.id);
        if (qu != null && qu.invitationItemId != it.id) throw new Fail(400, "报价与询价单不符");
        Map<String, Object> bid = map("id", qu == null ? 0 : qu.id, "product", product(it, qu), "status", map("value", qu == null ? 0 : qu.status),
                "deliveryDays", qu == null ? -1 : qu.deliveryDays, "outOfDate", it.outOfDate,
                "enquiryOrderNumber", it.enquiryOrderNumber, "remark", it.remark);
        return ok("", "bidItem", bid);
    }

    private Object saveOrSubmit(Account user, JsonObject o) {
        Item it = item(o.get("invitationItemId").getAsInt());
        double price = o.get("unitPriceWithTax").getAsDouble();
        int days = o.get("deliveryDays").getAsInt();
        if (!(price > 0)) throw new Fail(400, "含税单价必须大于0");
        if (days < 1) throw new Fail(400, "交期至少为1天");
        if (outOfDate(it)) throw new Fail(400, "该宝贝已过截止日期");
        Quote qu = quoteFor(user, it.id);
        if (qu != null && qu.status != 0) throw new Fail(400, "当前状态不能修改报价");
        if (qu == null) {
            qu = new Quote();
            qu.id = ++nextId;
            qu.invitationItemId = it.id;
            user.quotes.add(qu);
        }
        qu.unitPriceWithTax = price;
        qu.deliveryDays = days;
        boolean submit = o.get("action").getAsInt() == 0;
        qu.status = submit ? 1 : 0;
        return ok(submit ? "报价已提交" : "报价已保存");
    }

    private Object move(Account user, int id, int from, int to, String done, String refused) {
        Quote qu = quote(user, id);
        boolean can = qu.status == from;
        if (can) qu.status = to;
        Map<String, Object> r = ok(can ? done : refused);
        r.put("successfully", can);
        return r;
    }

    private Object statistics(Account user) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        TreeMap<Integer, Double> byMonth = new TreeMap<Integer, Double>();
        for (Quote qu : user.quotes) {
            if ((qu.status == 5 || qu.status == 6) && qu.signedDate != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(date(qu.signedDate));
                if (c.get(Calendar.YEAR) != year) continue;
                int month = c.get(Calendar.MONTH) + 1;
                Double sum = byMonth.get(month);
                byMonth.put(month, (sum == null ? 0 : sum) + qu.unitPriceWithTax * item(qu.invitationItemId).quantity);
            }
        }
        List<Object> items = new ArrayList<Object>();
        for (Map.Entry<Integer, Double> e : byMonth.entrySet()) {
            items.add(map("month", e.getKey(), "totalForMonth", Math.round(e.getValue())));
        }
        return ok("", "items", items);
    }

    private Object bookmarks(Account user, JsonObject o) {
        List<Bookmark> all = new ArrayList<Bookmark>(user.bookmarks);
        Collections.reverse(all);
        List<Object> out = new ArrayList<Object>();
        for (Bookmark b : page(all, o)) {
            Item it = item(b.invitationItemId);
            out.add(map("id", b.id, "invitationItemId", it.id, "isOutOfDate", outOfDate(it), "outOfDate", it.outOfDate,
                    "product", map("code", it.code, "name", it.name, "quantity", it.quantity)));
        }
        return ok("", "rows", out, "total", all.size());
    }

    private Object sendMail(Account user, JsonObject o) {
        List<String> to = new ArrayList<String>();
        for (JsonElement e : o.getAsJsonArray("toSet")) to.add(e.getAsString());
        if (to.isEmpty()) throw new Fail(400, "请填写收件人");
        List<String> files = new ArrayList<String>();
        JsonArray ids = o.has("attachmentIdSet") ? o.getAsJsonArray("attachmentIdSet") : new JsonArray();
        for (JsonElement e : ids) files.add(attachment(e.getAsInt()).fileName);
        Mail mail = new Mail(user.email == null || user.email.isEmpty() ? user.mobile : user.email, to,
                str(o, "subject"), str(o, "body"), files);
        outbox.add(mail);
        System.out.println(mail);
        return ok("邮件已发送");
    }

    // ---- profile ----

    private Object modifyUser(Account user, JsonObject o) {
        int p = o.get("provinceId").getAsInt(), c = o.get("cityId").getAsInt(), d = o.get("districtId").getAsInt();
        checkRegions(p, c, d);
        user.provinceId = p;
        user.cityId = c;
        user.districtId = d;
        user.name = need(o, "name", "请输入姓名");
        user.sex = str(o, "sex");
        user.profession = str(o, "profession");
        user.address = str(o, "address");
        return ok("个人信息已保存");
    }

    private Object modifySupplier(Account user, JsonObject o) {
        Company c = user.company == null ? new Company() : user.company;
        setCompanyAddress(c, o);
        c.valueIds = valueIds(o.getAsJsonArray("properties"));
        user.company = c;
        return ok("公司信息已保存");
    }

    private void setCompanyAddress(Company c, JsonObject o) {
        int p = o.get("provinceId").getAsInt(), ci = o.get("cityId").getAsInt(), d = o.get("districtId").getAsInt();
        checkRegions(p, ci, d);
        c.provinceId = p;
        c.cityId = ci;
        c.districtId = d;
        c.address = str(o, "address");
    }

    private void checkRegions(int province, int city, int district) {
        if (region(province) == null || (city != 0 && region(city) == null) || (district != 0 && region(district) == null)) {
            throw new Fail(400, "请选择有效的地区");
        }
    }

    private List<Integer> valueIds(JsonArray arr) {
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonElement e : arr) {
            int id = e.getAsJsonObject().get("valueId").getAsInt();
            if (propertyOf(id) == null) throw new Fail(400, "属性值不存在：" + id);
            ids.add(id);
        }
        return ids;
    }

    private Object uploadAvatar(Account user, String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) throw new Fail(400, "请以multipart上传头像");
        byte[] delim = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int head = pos + delim.length + 2;
            int data = indexOf(body, blank, head);
            int end = indexOf(body, delim, head);
            if (data < 0 || end < 0) break;
            String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
            if (headers.contains("name=\"fileName\"") && end - 2 > data + 4) {
                String name = "avatar.jpg";
                int f = headers.indexOf("filename=\"");
                if (f >= 0) name = headers.substring(f + 10, headers.indexOf('"', f + 10));
                user.avatar = Arrays.copyOfRange(body, data + 4, end - 2);
                user.avatarName = name;
                user.avatarVersion++;
                return ok("头像已上传");
            }
            pos = end;
        }
        throw new Fail(400, "未收到头像文件");
    }

    private Map<String, Object> userJson(Account u) {
        return map("name", u.name, "mobile", u.mobile, "email", u.email, "sex", u.sex, "profession", u.profession,
                "headImageUrl", u.avatar == null ? "" : base + "avatars/" + u.id + "/" + u.avatarVersion + "/" + enc(u.avatarName),
                "company", map("name", u.company == null ? "" : u.company.name),
                "address", address(u.provinceId, u.cityId, u.districtId, u.address));
    }

    private Map<String, Object> supplierJson(Account u) {
        Company c = u.company;
        List<Object> props = new ArrayList<Object>();
        for (int v : c.valueIds) props.add(map("id", propertyOf(v).id, "valueId", v));
        return map("name", c.name, "address", address(c.provinceId, c.cityId, c.districtId, c.address), "properties", props);
    }

    private Map<String, Object> address(int province, int city, int district, String name) {
        return map("province", region(province), "city", region(city), "district", region(district), "name", name);
    }

    private Object notifications(Map<String, String> form) {
        List<Notification> all = new ArrayList<Notification>(db.notifications);
        Collections.reverse(all);
        int page = Integer.parseInt(form.get("page")), size = Integer.parseInt(form.get("pageSize"));
        List<Object> rows = new ArrayList<Object>();
        for (Notification n : page(all, page, size)) rows.add(map("id", n.id, "title", n.title, "time", n.time));
        return ok("", "rows", rows, "total", all.size());
    }

    private List<Object> properties() {
        List<Object> out = new ArrayList<Object>();
        for (Property p : db.properties) {
            out.add(map("id", p.id, "name", p.name, "controlType", p.controlType, "values", named(p.values)));
        }
        return out;
    }

    private List<Object> attachments(Item it) {
        List<Object> out = new ArrayList<Object>();
        for (Attachment a : it.attachments) {
            out.add(map("id", a.id, "fileName", a.fileName, "url", base + "files/" + a.id + "/" + enc(a.fileName)));
        }
        return out;
    }

    // ---- files ----

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        byte[] bytes = null;
        String name = parts[parts.length - 1];
        synchronized (this) {
            if (path.startsWith("/files/") && parts.length >= 4) {
                Attachment a = findAttachment(Integer.parseInt(parts[2]));
                if (a != null) bytes = fileContent(a);
            } else if (path.startsWith("/images/slide-")) {
                for (Slide s : db.slides) {
                    if (name.equals("slide-" + s.id + ".png")) bytes = png(Color.decode(s.color), 640, 240);
                }
            } else if (path.startsWith("/avatars/") && parts.length >= 5) {
                Account a = byId(Integer.parseInt(parts[2]));
                if (a != null && a.avatar != null && String.valueOf(a.avatarVersion).equals(parts[3])) bytes = a.avatar;
            }
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", mime(name));
        int from = 0, to = bytes.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0].trim());
            if (!r[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(r[1].trim()));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = Math.max(0, to - from + 1);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(range != null ? 206 : 200, head ? -1 : (length == 0 ? -1 : length));
        if (!head) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes, from, length);
            os.close();
        }
        ex.close();
    }

    private byte[] fileContent(Attachment a) {
        Item it = null;
        for (Item i : db.items) if (i.attachments.contains(a)) it = i;
        if (a.fileName.endsWith(".png")) {
            return png(Color.getHSBColor((a.id * 37 % 100) / 100f, 0.5f, 0.9f), 320, 200);
        }
        String text = "附件：" + a.fileName + "\n询价单号：" + it.enquiryOrderNumber + "\n型号：" + it.code + "\n产品名称：" + it.name
                + "\n材料：" + it.materials + "\n数量：" + it.quantity + "\n截止日期：" + it.outOfDate + "\n备注：" + it.remark + "\n";
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] png(Color color, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.darker());
        g.fillRect(0, h * 3 / 4, w, h / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String mime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    // ---- lookups ----

    private Account byId(Integer id) {
        if (id != null) for (Account a : db.accounts) if (a.id == id) return a;
        return null;
    }

    private Account byAccountOrMobile(String s) {
        if (s != null) for (Account a : db.accounts) if (s.equals(a.mobile) || s.equals(a.account)) return a;
        return null;
    }

    private Item item(int id) {
        for (Item it : db.items) if (it.id == id) return it;
        throw new Fail(404, "询价单不存在：" + id);
    }

    private Quote quote(Account user, int id) {
        for (Quote qu : user.quotes) if (qu.id == id) return qu;
        throw new Fail(404, "报价不存在：" + id);
    }

    private Quote quoteFor(Account user, int invitationItemId) {
        for (Quote qu : user.quotes) if (qu.invitationItemId == invitationItemId) return qu;
        return null;
    }

    private Attachment findAttachment(int id) {
        for (Item it : db.items) for (Attachment a : it.attachments) if (a.id == id) return a;
        return null;
    }

    private Attachment attachment(int id) {
        Attachment a = findAttachment(id);
        if (a == null) throw new Fail(404, "附件不存在：" + id);
        return a;
    }

    private Named bank(int id) {
        for (Named b : db.banks) if (b.id == id) return b;
        throw new Fail(400, "银行不存在：" + id);
    }

    private Property propertyOf(int valueId) {
        for (Property p : db.properties) for (Named v : p.values) if (v.id == valueId) return p;
        return null;
    }

    private Map<String, Object> region(int id) {
        for (Region r : db.regions) if (r.id == id) return map("id", r.id, "parentId", r.parentId, "name", r.name);
        return null;
    }

    private Map<String, Object> product(Item it, Quote qu) {
        double unit = qu == null ? -1 : qu.unitPriceWithTax;
        return map("code", it.code, "name", it.name, "quantity", it.quantity, "materials", it.materials,
                "unitPriceWithTax", unit, "totalPriceWithTax", unit < 0 ? -1 : Math.round(unit * it.quantity * 100) / 100.0);
    }

    private boolean outOfDate(Item it) {
        return date(it.outOfDate).before(new Date());
    }

    // ---- request and answer helpers ----

    private static List<JsonObject> filters(JsonObject o) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (o.has("filter") && o.getAsJsonObject("filter").has("filters")) {
            for (JsonElement e : o.getAsJsonObject("filter").getAsJsonArray("filters")) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static boolean in(int v, JsonObject filter) {
        if (filter.has("value")) return filter.get("value").getAsInt() == v;
        for (JsonElement e : filter.getAsJsonArray("values")) if (e.getAsInt() == v) return true;
        return false;
    }

    private static <T> List<T> page(List<T> all, JsonObject o) {
        return page(all, o.has("page") ? o.get("page").getAsInt() : 1, o.has("pageSize") ? o.get("pageSize").getAsInt() : 30);
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        if (size < 1) throw new Fail(400, "pageSize必须大于0");
        int from = (Math.max(page, 1) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static Date date(String s) {
        try {
            return new SimpleDateFormat(DATE).parse(s);
        } catch (ParseException | NullPointerException e) {
            throw new Fail(400, "日期格式应为" + DATE + "：" + s);
        }
    }

    private static JsonElement json(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(JsonObject o, String key, String message) {
        String s = str(o, key);
        if (s == null || s.trim().isEmpty()) throw new Fail(400, message);
        return s;
    }

    private static int intParam(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null) throw new Fail(400, "缺少参数" + key);
        return Integer.parseInt(v);
    }

    private static Map<String, String> form(byte[] body) {
        return query(new String(body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) return out;
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Object> named(List<Named> list) {
        List<Object> out = new ArrayList<Object>();
        for (Named n : list) out.add(named(n));
        return out;
    }

    private static Map<String, Object> named(Named n) {
        return map("id", n.id, "name", n.name);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(String message, Object... payload) {
        Map<String, Object> m = map("statusCode", 200, "message", message, "errors", new ArrayList<Object>());
        m.putAll(map(payload));
        return m;
    }

    private static Map<String, Object> failure(int code, String message) {
        return map("statusCode", code, "message", message, "errors", Collections.singletonList(map("message", message)));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
