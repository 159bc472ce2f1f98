/*
 * Stands in for the vendor's server: the /spoz/api endpoints ApiConnection calls, the community
 * login page and the member pages the web screens load. State lives in memory while it runs.
 * Versions it answers: system properties stubs.api_version (default "1.0") and
 * stubs.app_version_code (default 1). The subscription side always refuses.
 */
package stubs;

import com.dalrito.api.ApiEncrypt;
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
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Server {
    private static final String[] COURSE = {"reaction", "attention", "coordination", "memory"};
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static int nextId = 1;
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, Map<String, JsonObject>> members = new HashMap<>();
    private static final Map<String, List<JsonObject>> records = new HashMap<>();
    private static final Map<String, Set<String>> aiDays = new HashMap<>();
    private static final Map<String, Long> stamps = new HashMap<>();
    /** The last set_contract request, refused as every one is. */
    public static JsonObject contract;

    /**
     * Listens on 127.0.0.1:port; a server already running in this JVM is reused. While another run's
     * stand-in holds the port, it waits (up to ten minutes): that one's state is not this run's.
     */
    public static synchronized void start(int port) throws IOException, InterruptedException {
        if (server != null)
            return;
        long end = System.currentTimeMillis() + 600000;
        while (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(500);
            }
        }
        server.createContext("/spoz/", Server::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange x) throws IOException {
        try {
            String[] p = x.getRequestURI().getPath().split("/");
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (p[2].equals("api"))
                send(x, 200, "application/json", api(p[3], JsonParser.parseString(body).getAsJsonObject()).toString());
            else if (p[3].equals("download"))
                send(x, 200, "application/vnd.android.package-archive", "apk");
            else if (p[2].equals("app"))
                login(x, p[5], body);
            else if (p[4].equals("file")) {
                x.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"daily_report_" + p[5] + ".html\"");
                send(x, 200, "text/html", page(p));
            }
            else
                send(x, 200, "text/html", page(p));
        } catch (Exception e) {
            send(x, 500, "text/plain", e.toString());
        }
    }

    private static void send(HttpExchange x, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    // The app sends accounts and member codes encrypted or plain; keys are the plain text.
    private static String plain(JsonObject in, String key) {
        return in.has(key) ? ApiEncrypt.decryptData(in.get(key).getAsString()).trim() : "";
    }

    private static String enc(String s) {
        return ApiEncrypt.encryptData(s);
    }

    private static JsonObject reply(boolean status, String message, Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("message", message);
        out.add("data", gson.toJsonTree(data));
        return out;
    }

    private static String owner(String code) {
        for (Map.Entry<String, Map<String, JsonObject>> e : members.entrySet())
            if (e.getValue().containsKey(code))
                return e.getKey();
        return "";
    }

    private static Map<String, JsonObject> membersOf(String account) {
        return members.computeIfAbsent(account, k -> new LinkedHashMap<>());
    }

    private static List<JsonObject> recordsOf(String code) {
        return records.computeIfAbsent(code, k -> new ArrayList<>());
    }

    private static JsonObject api(String name, JsonObject in) {
        String account = plain(in, "account");
        Map<String, Object> d = new HashMap<>();
        switch (name) {
            case "get_api_version":
                d.put("version", System.getProperty("stubs.api_version", "1.0"));
                return reply(true, "", d);
            case "get_app_version":
                d.put("version_code", Integer.getInteger("stubs.app_version_code", 1));
                d.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/spoz/app/download/soda.apk");
                return reply(true, "", d);
            case "login":
                account = plain(in, "email");
                d.put("email", enc(account));
                d.put("password", in.get("password").getAsString());
                d.put("name", enc(account));
                d.put("birthday", "2000-01-01");
                d.put("member_id", "" + (Math.abs(account.hashCode()) % 100000 + 1));
                return reply(true, "", d);
            case "area_login": {
                String pw = passwords.get(account);
                if (pw != null && !pw.equals(plain(in, "password")))
                    return reply(false, "Wrong account or password", null);
                JsonArray list = new JsonArray();
                for (JsonObject m : membersOf(account).values()) {
                    JsonObject o = m.deepCopy();
                    o.addProperty("account", enc(account));
                    o.add("member_status", JsonParser.parseString("{\"subject\":[]}"));
                    list.add(o);
                }
                return reply(true, "", list);
            }
            case "edit_member": {
                String code = plain(in, "member_code");
                Map<String, JsonObject> list = membersOf(account);
                JsonObject old = list.get(code);
                String type = in.has("del_upload") && in.get("del_upload").getAsString().equals("false") ? "delete"
                        : old == null ? "insert" : "update";
                if (type.equals("delete")) {
                    list.remove(code);
                } else {
                    in.addProperty("member_code", code);
                    in.addProperty("member_id", old == null ? "" + nextId++ : old.get("member_id").getAsString());
                    in.addProperty("ins_upload", "true");
                    in.addProperty("upd_upload", "true");
                    in.addProperty("del_upload", "true");
                    list.put(code, in);
                }
                stamps.put(account, System.currentTimeMillis() / 1000);
                d.put("account", enc(account));
                d.put("member_code", code);
                d.put("edit_type", type);
                return reply(true, "", d);
            }
            case "set_training_records": {
                String code = plain(in, "email");
                recordsOf(code).removeIf(r -> r.get("training_date").equals(in.get("training_date"))
                        && r.get("training_type").equals(in.get("training_type")));
                recordsOf(code).add(in);
                stamps.put(owner(code), System.currentTimeMillis() / 1000);
                return reply(true, "", null);
            }
            case "get_training_records":
                return reply(true, "", recordsOf(plain(in, "email")));
            case "reply_timestamps":
                d.put("get_timestamps", stamps.getOrDefault(account, 0L));
                d.put("is_buy", 0);
                return reply(true, "", d);
            case "get_ai_training_day":
                d.put(in.get("app_name").getAsString(), course(plain(in, "member_code")));
                return reply(true, "", d);
            case "set_ai_training_day":
                aiDays.computeIfAbsent(plain(in, "member_code") + " " + LocalDate.now(), k -> new HashSet<>())
                        .add(in.get("training_type").getAsString());
                return reply(true, "", null);
            case "set_contract":
                contract = in;
            case "get_member_service":
            case "get_iap_processed_order":
                return reply(false, "No subscription: this licence server grants none", null);
        }
        throw new IllegalArgumentException("No endpoint " + name);
    }

    // Today's course of a member: the four trainings, each finished once set_ai_training_day names it.
    private static JsonObject course(String code) {
        Set<String> done = aiDays.getOrDefault(code + " " + LocalDate.now(), new HashSet<>());
        JsonArray items = new JsonArray();
        int count = 0;
        for (String type : COURSE) {
            JsonObject item = new JsonObject();
            item.addProperty("trainingType", type);
            item.addProperty("weeksNumber", 1);
            item.addProperty("trainingTime", 2);
            item.addProperty("difficulty", 1);
            item.addProperty("isFinished", done.contains(type) ? 1 : 0);
            count += done.contains(type) ? 1 : 0;
            items.add(item);
        }
        JsonObject c = new JsonObject();
        c.addProperty("count", count);
        c.addProperty("is_finish", count == COURSE.length ? 1 : 0);
        c.add("data", items);
        return c;
    }

    // GET area_index/soda/<community id>/<lang>: the login form; its POST answers with the
    // com.dalrito://?data= address LoginActivity reads.
    private static void login(HttpExchange x, String community, String body) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String kv : body.split("&")) {
            String[] v = kv.split("=", 2);
            if (v.length == 2)
                f.put(v[0], URLDecoder.decode(v[1], StandardCharsets.UTF_8));
        }
        String account = f.getOrDefault("account", ""), password = f.getOrDefault("password", "");
        String form = "<html><body><form method='post'>%s<p>Account <input name='account'></p>"
                + "<p>Password <input name='password' type='password'></p><p><input type='submit' value='Login'></p></form></body></html>";
        if (account.isEmpty()) {
            send(x, 200, "text/html", String.format(form, ""));
        } else if (passwords.containsKey(account) && !passwords.get(account).equals(password)) {
            send(x, 200, "text/html", String.format(form, "<p>Wrong account or password</p>"));
        } else {
            passwords.put(account, password);
            JsonObject d = new JsonObject();
            d.addProperty("account", enc(account));
            d.addProperty("password", enc(password));
            d.addProperty("name", enc(account));
            d.addProperty("community_id", community);
            JsonObject data = new JsonObject();
            data.add("data", d);
            x.getResponseHeaders().set("Location", "com.dalrito://?data=" + gson.toJson(data));
            send(x, 302, "text/html", "");
        }
    }

    // /spoz/login/member_profile/<code>/soda/<lang>, member_daily_task/<code>/<lang>,
    // member_daily_report/web|file/<from>/<to>/<code>/<lang> (file: the report as a download)
    private static String page(String[] p) {
        StringBuilder html = new StringBuilder("<html><body>");
        if (p[3].equals("member_daily_report")) {
            html.append("<h3>").append(p[7]).append("</h3><table>");
            for (JsonObject r : recordsOf(p[7])) {
                String day = r.get("training_date").getAsString().substring(0, 10);
                if (day.compareTo(p[5]) >= 0 && day.compareTo(p[6]) <= 0)
                    html.append("<tr><td>").append(r.get("training_date").getAsString()).append("</td><td>")
                            .append(r.get("training_type").getAsString()).append("</td><td>")
                            .append(r.get("fraction").getAsString()).append("</td></tr>");
            }
            return html.append("</table></body></html>").toString();
        }
        String code = p[4];
        JsonObject json = new JsonObject();
        json.addProperty("account", enc(owner(code)));
        json.addProperty("memberCode", enc(code));
        JsonElement items = course(code).get("data");
        json.add("data", items);
        html.append("<h3>").append(code).append("</h3><ul>");
        for (JsonElement e : items.getAsJsonArray())
            html.append("<li>").append(e.getAsJsonObject().get("trainingType").getAsString())
                    .append(e.getAsJsonObject().get("isFinished").getAsInt() == 1 ? " done" : "").append("</li>");
        html.append("</ul><p><a href='com.dalrito.soda.training://?data=").append(gson.toJson(json))
                .append("'>Start training</a></p><p><a href='com.dalrito.spoz-community.training://?data=")
                .append(gson.toJson(json)).append("'>SPOZ</a></p>");
        if (p[3].equals("member_profile"))
            html.append("<p><a href='/spoz/login/member_daily_task/").append(code).append("/").append(p[6])
                    .append("'>Daily task</a></p><p><a href='/spoz/login/member_daily_report/file/").append(LocalDate.now())
                    .append("/").append(LocalDate.now()).append("/").append(code).append("/").append(p[6]).append("'>Report file</a></p>");
        return html.append("</body></html>").toString();
    }
}
