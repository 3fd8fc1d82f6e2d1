/*
 * Stand-in for the app's PHP backend, for running the app under Robolectric (tests and the start
 * command start it in-process). A small HTTP server on 127.0.0.1 port 80 with in-memory state only:
 * every endpoint of Retrofit/ApiWebservices that the app calls, plus the photo upload (upload.php)
 * and GET /<folder>/<name> for the stored photos. The hosts file stubs/hosts maps the app's server
 * names (api.mycalendar.example, app-backend.example) to 127.0.0.1; the JVM is pointed at it with
 * -Djdk.net.hosts.file=stubs/hosts. The Host header is ignored.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class Backend {

    /** What versioncheck.php answers; read on each request so tests in any class loader can set it. */
    private static final String VERSION_PROPERTY = "backend.latestVersion";
    private static final String DEFAULT_VERSION = "1.1.3";

    /** Plan dates as the app shows them elsewhere (date pickers, lists). */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /** Calls answered by CommonSucessModel (keys XSTS/XMSG); all other calls use X_STS/X_MSG. */
    private static final Set<String> COMMON = new HashSet<>(Arrays.asList(
            "app_create_secretary", "app_create_reminder", "app_update_secretary", "app_update_user",
            "app_delete_secretary", "app_delete_reminder", "app_create_activity_2_1",
            "app_delete_activity", "app_change_password", "app_create_plan"));
    /** Calls made without P_UID/P_TOKEN. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList(
            "app_user_login", "app_create_user", "app_validate_user", "app_get_forget_password"));
    private static final Set<String> AUTHED = new HashSet<>(Arrays.asList(
            "app_get_dashboard", "app_get_profile", "app_get_plan_list", "app_get_activity",
            "app_get_secretary", "app_get_reminder", "app_get_type"));

    private static final String[] TYPES = {"call", "Meeting", "Bill Payment", "Birthday Party", "Other"};
    /** Plan id, name (the app shows it as the validity), amount, entries, type. */
    private static final String[][] PLANS = {
            {"1", "1 Month", "0", "100", "free"},
            {"2", "1 Month", "99", "Unlimited", "paid"},
            {"3", "1 Year", "999", "Unlimited", "paid"},
            {"4", "5 Years", "2999", "Unlimited", "paid"}};

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();
    private static boolean started;

    // In-memory state, guarded by LOCK.
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Activity> activities = new LinkedHashMap<>();
    private static final Map<String, Reminder> reminders = new LinkedHashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static int nextUserId = 1, nextActivityId = 1, nextReminderId = 1;

    private static final class User {
        String id, name, email, mobile, password, role, ownerId, token;
        String dob = "", anni = "", photo = "", ext = "";
        String planId = "";
        LocalDate planStart, planEnd;
    }

    /** A row some user made; groupId is the owner whose account it belongs to. */
    private static class Row {
        String id, creatorId, groupId;
    }

    private static final class Activity extends Row {
        String creatorName;
        String type = "", title = "", desc = "", notiTime = "", mobile = "", date = "", time = "";
        String fav = "n", acc = "n";
    }

    private static final class Reminder extends Row {
        String name, mobile, email, birth, anni, notify;
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private Backend() {
    }

    /**
     * Binds 127.0.0.1:80 once per JVM and returns. When the port is taken (a copy of this class
     * loaded by Robolectric's sandbox class loader already serves it), it returns quietly.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            started = true;
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread, so the server's dispatcher thread is a daemon too and
        // does not keep the JVM alive.
        Thread starter = new Thread(server::start, "backend-stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = true;
    }

    /** Sets what versioncheck.php answers as "version" (null restores the default "1.1.3"). */
    public static void setLatestVersion(String v) {
        if (v == null) {
            System.clearProperty(VERSION_PROPERTY);
        } else {
            System.setProperty(VERSION_PROPERTY, v);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
        } catch (RuntimeException e) {
            reply = text(500, "Server error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                ex.getResponseBody().write(reply.body);
            }
        } finally {
            ex.close();
        }
    }

    private static Reply route(String method, String path, String contentType, byte[] body) {
        if (path.equals("/versioncheck.php")) {
            if (!method.equals("GET")) {
                return text(405, "Use GET");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("version", System.getProperty(VERSION_PROPERTY, DEFAULT_VERSION));
            // Fixed at "n" in this stub, so the case that VersionModel describes for "y" (an
            // update that is required and can't be dismissed) never arises from it, whatever
            // setLatestVersion sets.
            m.put("key", "n");
            return json(200, m);
        }
        if (path.equals("/upload.php")) {
            return method.equals("POST") ? upload(contentType, body) : text(405, "Use POST");
        }
        if (path.startsWith("/") && path.endsWith(".php")) {
            String name = path.substring(1, path.length() - 4);
            boolean common = COMMON.contains(name);
            if (!common && !OPEN.contains(name) && !AUTHED.contains(name)) {
                return text(404, "Not found");
            }
            if (!method.equals("POST")) {
                return text(405, "Use POST");
            }
            Map<String, String> f = parseForm(new String(body, StandardCharsets.UTF_8));
            synchronized (LOCK) {
                return call(name, common, f);
            }
        }
        if (method.equals("GET") && path.lastIndexOf('/') > 0 && path.indexOf('/', 1) == path.lastIndexOf('/')) {
            String key = path.substring(1);
            byte[] data;
            synchronized (LOCK) {
                data = files.get(key);
            }
            return data == null ? text(404, "Not found") : new Reply(200, mimeType(key), data);
        }
        return text(404, "Not found");
    }

    private static Reply call(String name, boolean common, Map<String, String> f) {
        switch (name) {
            case "app_user_login":
                return login(f);
            case "app_create_user":
                return register(f);
            case "app_validate_user":
                return mobileTaken(f.get("P_MOBILE"), null)
                        ? json(200, res(false, false, "Mobile number already registered"))
                        : json(200, res(false, true, "Mobile number is available"));
            case "app_get_forget_password":
                return findByMobile(f.get("P_MOBILE")) != null
                        ? json(200, res(false, true, "Your password has been sent to your registered email"))
                        : json(200, res(false, false, "Mobile number is not registered"));
            default:
                break;
        }
        User u = users.get(f.get("P_UID"));
        String token = f.get("P_TOKEN");
        if (u == null || u.token == null || !u.token.equals(token)) {
            return json(401, res(common, false, "Invalid or expired session, please log in again"));
        }
        switch (name) {
            case "app_get_dashboard":
                return json(200, profile(u, true));
            case "app_get_profile":
                return json(200, profile(u, false));
            case "app_update_user":
                return updateUser(u, f);
            case "app_change_password":
                return changePassword(u, f);
            case "app_get_plan_list":
                return planList();
            case "app_create_plan":
                return createPlan(u, f);
            case "app_get_type":
                return typeList();
            case "app_create_activity_2_1":
                return createUpdateActivity(u, f);
            case "app_get_activity":
                return activityList(u, f);
            case "app_delete_activity":
                return deleteRow(activities, u, f.get("P_LINEID"), "Appointment");
            case "app_create_reminder":
                return createUpdateReminder(u, f);
            case "app_get_reminder":
                return reminderList(u, f);
            case "app_delete_reminder":
                return deleteRow(reminders, u, f.get("P_LINEID"), "Event");
            case "app_create_secretary":
                return createSecretary(u, f);
            case "app_get_secretary":
                return secretaryList(u);
            case "app_update_secretary":
                return updateSecretary(u, f);
            case "app_delete_secretary":
                return deleteSecretary(u, f.get("P_LINEID"));
            default:
                return text(404, "Not found");
        }
    }

    // ---------------------------------------------------------------- users

    private static Reply login(Map<String, String> f) {
        User u = findByMobile(f.get("PUNM"));
        if (u == null || !u.password.equals(f.get("PCPW"))) {
            return json(200, res(false, false, "Invalid mobile number or password"));
        }
        byte[] raw = new byte[16];
        RANDOM.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) {
            token.append(String.format("%02x", b));
        }
        u.token = token.toString();
        Map<String, Object> m = res(false, true, "Login successful");
        m.put("X_TOKEN", u.token);
        m.put("X_UID", u.id);
        m.put("X_UFNAME", u.name);
        m.put("X_UEML", u.email);
        m.put("X_UMOB", u.mobile);
        m.put("X_UROLE", u.role);
        return json(200, m);
    }

    private static Reply register(Map<String, String> f) {
        String error = checkNewUser(f);
        if (error != null) {
            return json(200, res(false, false, error));
        }
        User u = newUser(f, "A", null);
        Map<String, Object> m = res(false, true, "Registration successful");
        m.put("X_UID", u.id);
        m.put("X_UFNAME", u.name);
        m.put("X_UEML", u.email);
        m.put("X_UMOB", u.mobile);
        m.put("X_UROLE", u.role);
        return json(200, m);
    }

    /** Null when P_FNAME, P_MOBILE, P_PASSWORD are given and the mobile is free, else the reason. */
    private static String checkNewUser(Map<String, String> f) {
        if (blank(f.get("P_FNAME")) || blank(f.get("P_MOBILE")) || blank(f.get("P_PASSWORD"))) {
            return "Name, mobile number and password are required";
        }
        return mobileTaken(f.get("P_MOBILE"), null) ? "Mobile number already registered" : null;
    }

    private static User newUser(Map<String, String> f, String role, String ownerId) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.name = f.get("P_FNAME");
        u.email = nz(f.get("P_EMAIL"));
        u.mobile = f.get("P_MOBILE").trim();
        u.password = f.get("P_PASSWORD");
        u.role = role;
        u.ownerId = ownerId == null ? u.id : ownerId;
        users.put(u.id, u);
        return u;
    }

    private static User findByMobile(String mobile) {
        if (mobile == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.mobile.equals(mobile.trim())) {
                return u;
            }
        }
        return null;
    }

    private static boolean mobileTaken(String mobile, User except) {
        User u = findByMobile(mobile);
        return u != null && u != except;
    }

    /** Profile keys; the dashboard adds the plan (the owner's, for an assistant) and the count. */
    private static Map<String, Object> profile(User u, boolean dashboard) {
        Map<String, Object> m = res(false, true, "Success");
        m.put("X_UID", u.id);
        m.put("X_UNAME", u.name);
        m.put("X_EMAIL", u.email);
        m.put("X_MOBILE", u.mobile);
        m.put("X_UROLE", u.role);
        m.put("X_DATEOFBIRTH", u.dob);
        m.put("X_ANNIDATE", u.anni);
        m.put("X_UPHOTO", u.photo);
        m.put("X_ACTIVE", "y");
        if (dashboard) {
            User owner = planHolder(u);
            boolean hasPlan = owner != null && owner.planEnd != null;
            m.put("X_PLAN", hasPlan ? owner.planId : "");
            m.put("X_PLANSDT", hasPlan ? owner.planStart.format(DATE) : "");
            m.put("X_PLANEDT", hasPlan ? owner.planEnd.format(DATE) : "");
            m.put("X_PLANEXPFLG", planExpired(u) ? "y" : "n");
            int count = 0;
            for (Activity a : activities.values()) {
                if (a.groupId.equals(u.ownerId)) {
                    count++;
                }
            }
            m.put("X_ACTICNT", String.valueOf(count));
        }
        return m;
    }

    private static Reply updateUser(User u, Map<String, String> f) {
        u.email = pick(f.get("P_EMAIL"), u.email);
        u.name = pick(f.get("P_FNAME"), u.name);
        u.dob = f.containsKey("P_DATEOFBIRTH") ? f.get("P_DATEOFBIRTH") : u.dob;
        u.anni = f.containsKey("P_ANNIDATE") ? f.get("P_ANNIDATE") : u.anni;
        u.ext = f.containsKey("P_EXT") ? f.get("P_EXT") : u.ext;
        return json(200, res(true, true, "Profile updated successfully"));
    }

    private static Reply changePassword(User u, Map<String, String> f) {
        if (!u.password.equals(f.get("P_OLDPASSWORD"))) {
            return json(200, res(true, false, "Current password is incorrect"));
        }
        if (blank(f.get("P_PASSWORD"))) {
            return json(200, res(true, false, "Please enter a new password"));
        }
        u.password = f.get("P_PASSWORD");
        return json(200, res(true, true, "Password changed successfully"));
    }

    // ---------------------------------------------------------------- plans and types

    /** The user whose plan counts: the owner for an assistant, else the user. */
    private static User planHolder(User u) {
        return "S".equals(u.role) ? users.get(u.ownerId) : u;
    }

    private static boolean planExpired(User u) {
        User owner = planHolder(u);
        return owner == null || owner.planEnd == null || owner.planEnd.isBefore(LocalDate.now());
    }

    private static Reply planList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] p : PLANS) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("X_PLID", p[0]);
            e.put("X_PLNAME", p[1]);
            e.put("X_PAMT", p[2]);
            e.put("X_ACTCNT", p[3]);
            e.put("X_TYPEID", p[4]);
            e.put("X_ACTIVE", "y");
            list.add(e);
        }
        Map<String, Object> m = res(false, true, "Success");
        m.put("X_PLAN_LIST", list);
        return json(200, m);
    }

    /** PAYSTATUS "y" sets plan P_PLANID from today: 1 and 2 one month, 3 one year, 4 five years. */
    private static Reply createPlan(User u, Map<String, String> f) {
        String target = pick(f.get("P_USERID"), u.id);
        String plan = nz(f.get("P_PLANID"));
        if (!target.equals(u.id)) {
            return json(200, res(true, false, "A plan can only be taken for your own account"));
        }
        if (!"y".equals(f.get("PAYSTATUS"))) {
            return json(200, res(true, false, "Payment not completed, no plan recorded"));
        }
        LocalDate today = LocalDate.now();
        LocalDate end;
        switch (plan) {
            case "1":
            case "2":
                end = today.plusMonths(1);
                break;
            case "3":
                end = today.plusYears(1);
                break;
            case "4":
                end = today.plusYears(5);
                break;
            default:
                return json(200, res(true, false, "Unknown plan"));
        }
        User owner = planHolder(u);
        if (owner == null) {
            return json(200, res(true, false, "Account owner not found"));
        }
        owner.planId = plan;
        owner.planStart = today;
        owner.planEnd = end;
        return json(200, res(true, true, "Plan subscribed successfully"));
    }

    private static Reply typeList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String t : TYPES) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("X_STS", "1");
            e.put("X_TID", t);
            e.put("X_TNAME", t);
            list.add(e);
        }
        Map<String, Object> m = res(false, true, "Success");
        m.put("X_TYPE_LIST", list);
        return json(200, m);
    }

    // ---------------------------------------------------------------- activities (appointments)

    private static Reply createUpdateActivity(User u, Map<String, String> f) {
        JsonObject row = parseProductArray(f.get("P_PRODUCT_ARRAY"));
        if (row == null) {
            return json(200, res(true, false, "Invalid P_PRODUCT_ARRAY"));
        }
        String flag = nz(f.get("P_FLAG"));
        Activity a;
        if (flag.equals("I")) {
            if (planExpired(u)) {
                return json(200, res(true, false, "Your plan has expired. Please subscribe to add appointments."));
            }
            a = new Activity();
            a.id = String.valueOf(nextActivityId++);
            a.creatorId = u.id;
            a.creatorName = u.name;
            a.groupId = u.ownerId;
        } else if (flag.equals("U")) {
            a = inGroup(activities, u, str(row, "P_LINEID"));
            if (a == null) {
                return json(200, res(true, false, "Appointment not found"));
            }
        } else {
            return json(200, res(true, false, "Unknown P_FLAG, expected I or U"));
        }
        if (row.has("P_ATYPE")) {
            a.type = str(row, "P_ATYPE").trim();
        }
        a.title = strOr(row, "P_NAME", a.title);
        a.desc = strOr(row, "P_DESC", a.desc);
        a.notiTime = strOr(row, "P_NOTITIME", strOr(row, "NOTITIME", a.notiTime));
        a.mobile = strOr(row, "P_MOBILE", a.mobile);
        a.date = strOr(row, "P_DATE", a.date);
        a.time = strOr(row, "P_TIME", a.time);
        a.fav = pick(str(row, "P_FAVSTS"), a.fav);
        a.acc = pick(str(row, "P_ACCSTS"), a.acc);
        activities.put(a.id, a);
        return json(200, res(true, true, flag.equals("I")
                ? "Appointment added successfully" : "Appointment updated successfully"));
    }

    /** The one-element array the app writes with single quotes, read leniently. */
    private static JsonObject parseProductArray(String text) {
        if (blank(text)) {
            return null;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(true);
            JsonElement e = new JsonParser().parse(reader);
            if (e.isJsonArray() && e.getAsJsonArray().size() > 0) {
                e = e.getAsJsonArray().get(0);
            }
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Reply activityList(User u, Map<String, String> f) {
        Set<String> ids = idList(f.get("P_ALLUID"), u.id);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Activity a : activities.values()) {
            if (!listed(a, u, ids)) {
                continue;
            }
            User creator = users.get(a.creatorId);
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("X_AID", a.id);
            e.put("X_TYPEID", a.type);
            e.put("X_TYPNAME", a.type);
            e.put("X_TITLE", a.title);
            e.put("X_DESC", a.desc);
            e.put("X_NOTITIME", a.notiTime);
            e.put("X_MOBILE", a.mobile);
            e.put("X_DATE", a.date);
            e.put("X_TIME", a.time);
            e.put("X_FAVSTS", a.fav);
            e.put("X_ACCSTS", a.acc);
            e.put("X_CREATENAME", creator != null ? creator.name : a.creatorName);
            e.put("X_CREATED", a.creatorId);
            list.add(e);
        }
        Map<String, Object> m = res(false, true, list.isEmpty() ? "No appointments found" : "Success");
        m.put("X_ACTIVITY_LIST", list);
        return json(200, m);
    }

    /** The row with that id when it belongs to the user's group, else null. */
    private static <T extends Row> T inGroup(Map<String, T> rows, User u, String id) {
        T row = id == null ? null : rows.get(id);
        return row != null && row.groupId.equals(u.ownerId) ? row : null;
    }

    /** A row of the user's group made by one of the users P_ALLUID lists. */
    private static boolean listed(Row row, User u, Set<String> ids) {
        return row.groupId.equals(u.ownerId) && ids.contains(row.creatorId);
    }

    /** Removes a row of the user's group; what names it in the answer. */
    private static Reply deleteRow(Map<String, ? extends Row> rows, User u, String id, String what) {
        if (inGroup(rows, u, id) == null) {
            return json(200, res(true, false, what + " not found"));
        }
        rows.remove(id);
        return json(200, res(true, true, what + " deleted successfully"));
    }

    // ---------------------------------------------------------------- reminders (events)

    private static Reply createUpdateReminder(User u, Map<String, String> f) {
        String flag = nz(f.get("P_FLAG")).trim();
        Reminder r;
        if (flag.isEmpty()) {
            if (planExpired(u)) {
                return json(200, res(true, false, "Your plan has expired. Please subscribe to add events."));
            }
            r = new Reminder();
            r.id = String.valueOf(nextReminderId++);
            r.creatorId = u.id;
            r.groupId = u.ownerId;
        } else {
            r = inGroup(reminders, u, flag);
            if (r == null) {
                return json(200, res(true, false, "Event not found"));
            }
        }
        r.name = pick(f.get("P_NAME"), nz(r.name));
        r.mobile = pick(f.get("P_MOBILE"), nz(r.mobile));
        r.email = f.containsKey("P_EMAIL") ? f.get("P_EMAIL") : nz(r.email);
        r.birth = f.containsKey("P_BIRTH") ? f.get("P_BIRTH") : nz(r.birth);
        r.anni = f.containsKey("P_ANNIDATE") ? f.get("P_ANNIDATE") : nz(r.anni);
        r.notify = pick(f.get("P_NOTIFY"), r.notify == null ? "n" : r.notify);
        reminders.put(r.id, r);
        return json(200, res(true, true, flag.isEmpty() ? "Event added successfully" : "Event updated successfully"));
    }

    private static Reply reminderList(User u, Map<String, String> f) {
        Set<String> ids = idList(f.get("P_ALLUID"), u.id);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Reminder r : reminders.values()) {
            if (!listed(r, u, ids)) {
                continue;
            }
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("X_EID", r.id);
            e.put("X_NAME", r.name);
            e.put("X_MOBILE", r.mobile);
            e.put("X_EMAIL", r.email);
            e.put("X_BIRTH", r.birth);
            e.put("X_ANNIDATE", r.anni);
            e.put("X_NOTIFY", r.notify);
            list.add(e);
        }
        Map<String, Object> m = res(false, true, list.isEmpty() ? "No events found" : "Success");
        m.put("X_EVENT_LIST", list);
        return json(200, m);
    }

    // ---------------------------------------------------------------- assistants (secretaries)

    private static Reply createSecretary(User u, Map<String, String> f) {
        if (!"A".equals(u.role)) {
            return json(200, res(true, false, "Only an account owner can add assistants"));
        }
        String error = checkNewUser(f);
        if (error != null) {
            return json(200, res(true, false, error));
        }
        User s = newUser(f, "S", u.id);
        s.dob = nz(f.get("P_BIRTH"));
        s.anni = nz(f.get("P_ANNIDATE"));
        return json(200, res(true, true, "Assistant added successfully"));
    }

    private static Reply secretaryList(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (User s : users.values()) {
            if (!"S".equals(s.role) || !s.ownerId.equals(u.id)) {
                continue;
            }
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("X_LINEID", s.id);
            e.put("X_FULLNM", s.name);
            e.put("X_EMAIL", s.email);
            e.put("X_MOBILE", s.mobile);
            e.put("X_PASSWORD", s.password);
            e.put("X_BIRTH", s.dob);
            e.put("X_ANNIDATE", s.anni);
            list.add(e);
        }
        Map<String, Object> m = res(false, true, list.isEmpty() ? "No assistants found" : "Success");
        m.put("X_SECRETARY_LIST", list);
        return json(200, m);
    }

    /** The owner's assistant P_LINEID, or null. */
    private static User ownAssistant(User owner, String id) {
        User s = id == null ? null : users.get(id);
        return s != null && "S".equals(s.role) && s.ownerId.equals(owner.id) ? s : null;
    }

    private static Reply updateSecretary(User u, Map<String, String> f) {
        User s = ownAssistant(u, f.get("P_LINEID"));
        if (s == null) {
            return json(200, res(true, false, "Assistant not found"));
        }
        String mobile = f.get("P_MOBILE");
        if (!blank(mobile) && mobileTaken(mobile, s)) {
            return json(200, res(true, false, "Mobile number already registered"));
        }
        s.mobile = pick(mobile, s.mobile).trim();
        s.name = pick(f.get("P_FNAME"), s.name);
        s.email = pick(f.get("P_EMAIL"), s.email);
        s.password = pick(f.get("P_PASSWORD"), s.password);
        s.dob = f.containsKey("P_BIRTH") ? f.get("P_BIRTH") : s.dob;
        s.anni = f.containsKey("P_ANNIDATE") ? f.get("P_ANNIDATE") : s.anni;
        return json(200, res(true, true, "Assistant updated successfully"));
    }

    private static Reply deleteSecretary(User u, String id) {
        User s = ownAssistant(u, id);
        if (s == null) {
            return json(200, res(true, false, "Assistant not found"));
        }
        users.remove(s.id);
        return json(200, res(true, true, "Assistant deleted successfully"));
    }

    // ---------------------------------------------------------------- photo upload

    /** multipart/form-data with text parts P_UID and folder and a file part "file". */
    private static Reply upload(String contentType, byte[] body) {
        String boundary = headerParam(contentType, "boundary");
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data") || boundary == null) {
            return text(400, "Expected multipart/form-data");
        }
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String fileName = null;
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        while (pos >= 0) {
            int start = pos + first.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int headersEnd = indexOf(body, headerEnd, start);
            int end = headersEnd < 0 ? -1 : indexOf(body, next, headersEnd + 4);
            if (end < 0) {
                break;
            }
            String disposition = "";
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    disposition = line;
                }
            }
            String name = headerParam(disposition, "name");
            String fn = headerParam(disposition, "filename");
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, end);
            if (fn != null && "file".equals(name)) {
                file = data;
                fileName = fn;
            } else if (name != null && fn == null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
        if (file == null || file.length == 0) {
            return text(400, "No file uploaded");
        }
        String folder = nz(fields.get("folder")).trim();
        if (!folder.matches("[A-Za-z0-9_-]+")) {
            return text(400, "Missing or invalid folder");
        }
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
        if (ext.isEmpty()) {
            ext = "jpg";
        }
        synchronized (LOCK) {
            User u = users.get(nz(fields.get("P_UID")).trim());
            if (u == null) {
                return text(400, "Unknown user");
            }
            long millis = System.currentTimeMillis();
            String stored = u.id + "_" + millis + "." + ext;
            while (files.containsKey(folder + "/" + stored)) {
                stored = u.id + "_" + (++millis) + "." + ext;
            }
            files.put(folder + "/" + stored, file);
            u.photo = stored;
            return text(200, stored);
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A "key=value" or key="value" parameter of a header value such as Content-Type. */
    private static String headerParam(String header, String key) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.toLowerCase().startsWith(key + "=")) {
                String v = p.substring(key.length() + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static String mimeType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".webp")) {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> parseForm(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    /** P_ALLUID ("12,4,9", empty parts ignored), or the caller's id when it is missing. */
    private static Set<String> idList(String all, String uid) {
        Set<String> ids = new HashSet<>();
        for (String id : (all == null ? uid : all).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** Status and message under the call's keys: XSTS/XMSG when common, else X_STS/X_MSG. */
    private static Map<String, Object> res(boolean common, boolean ok, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(common ? "XSTS" : "X_STS", ok ? "1" : "0");
        m.put(common ? "XMSG" : "X_MSG", msg);
        return m;
    }

    private static Reply json(int code, Map<String, Object> m) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(m).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String s) {
        return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String strOr(JsonObject o, String key, String fallback) {
        String v = str(o, key);
        return v == null ? fallback : v;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** The given value unless it is missing or blank. */
    private static String pick(String value, String fallback) {
        return blank(value) ? fallback : value;
    }
}
