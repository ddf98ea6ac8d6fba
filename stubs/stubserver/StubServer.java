// A stand-in for the app's own server, which can't be had here: serves exactly the app's calls from a plain data file.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final String[] BAD_LOGIN = {"Invalid email or password", "电子邮件或密码无效",
        "Correo electrónico o contraseña no válidos", "メールアドレスまたはパスワードが無効です"};
    static final String[] BAD_USER = {"Not a valid user provided.", "提供的用户无效。",
        "No se proporcionó un usuario válido.", "有効なユーザーが指定されていません。"};
    static final String[] BAD_DEL = {"Idea could not be deleted", "无法删除该想法",
        "No se pudo eliminar la idea", "アイデアを削除できませんでした"};

    final JsonObject data;
    final Path files;
    final Map<String, JsonObject> users = new HashMap<>();
    final Map<String, Set<String>> tokens = new HashMap<>(), deleted = new HashMap<>();
    final HttpServer http;
    public String date;

    public StubServer(String dataFile, int port) throws IOException {
        Path p = Paths.get(dataFile).toAbsolutePath();
        data = JsonParser.parseString(Files.readString(p)).getAsJsonObject();
        files = p.getParent().resolve("files").normalize();
        date = data.get("date").getAsString();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.put(u.get("email").getAsString(), u);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port(); }
    public void stop() { http.stop(0); }

    public static void main(String[] a) throws IOException {
        StubServer s = new StubServer(a.length > 1 ? a[1] : "stubs/stubserver/data.json",
            a.length > 0 ? Integer.parseInt(a[0]) : 4001);
        System.out.println(s.url());
    }

    synchronized void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            JsonObject o = new JsonObject();
            if (x.getRequestMethod().equals("GET")) {
                if (!path.equals("/video")) { file(x, path); return; }
                o.add("code", data.get("introVideo"));
                o.add("links", data.get("videos"));
                send(x, 200, o);
                return;
            }
            Map<String, List<String>> f = form(new String(x.getRequestBody().readAllBytes(), UTF_8));
            JsonPrimitive t = new JsonPrimitive("true");
            JsonObject u = user(f, "user");
            String name = one(f, "user");
            int code = 200;
            switch (path) {
                case "/login": case "/logout":
                    name = one(f, "email");
                    if (user(f, "email") == null) { o = err(t, BAD_LOGIN); break; }
                    o.addProperty("error", "false");
                    if (path.equals("/logout")) {
                        tokens.remove(name);
                        o.addProperty("message", "Logged out");
                        break;
                    }
                    String tok = UUID.randomUUID().toString();
                    tokens.computeIfAbsent(name, k -> new HashSet<>()).add(tok);
                    o.addProperty("message", "Login successful");
                    o.addProperty("date", date);
                    o.addProperty("myToken", tok);
                    break;
                case "/getSetting": case "/updateSetting":
                    if (u == null) { code = 401; o = err(t, BAD_USER); break; }
                    JsonObject s = u.getAsJsonObject("settings");
                    if (path.equals("/updateSetting")) {
                        s.addProperty("emailSubscription", "true".equals(one(f, "email")));
                        s.addProperty("phoneSubscription", "true".equals(one(f, "mobile")));
                        s.add("ts", arr(f, "tradeSource"));
                        s.add("tt", arr(f, "tradeType"));
                        s.add("timeOfD", arr(f, "timeOfDay"));
                    }
                    o.add("status", s);
                    break;
                case "/getData":
                    JsonArray out = new JsonArray();
                    if (u == null) o = err(new JsonPrimitive(true), BAD_USER);
                    else {
                        o.addProperty("error", false);
                        o.addProperty("message", "");
                        s = u.getAsJsonObject("settings");
                        Set<String> del = deleted.getOrDefault(name, Set.of());
                        for (JsonElement e : data.getAsJsonArray("ideas")) {
                            JsonObject i = e.getAsJsonObject();
                            String src = "S".equals(str(i, "t")) ? "swipetrade" : "swipetradePlus";
                            if (s.getAsJsonArray("tt").contains(i.get("tt"))
                                && s.getAsJsonArray("timeOfD").contains(i.get("td"))
                                && s.getAsJsonArray("ts").contains(new JsonPrimitive(src))
                                && !del.contains(str(i, "id"))) out.add(i);
                        }
                    }
                    o.add("data", out);
                    break;
                case "/deleteData":
                    String id = one(f, "id");
                    code = 400;
                    if (u == null) o = err(t, BAD_USER);
                    else if (!"deletion".equals(one(f, "type")) || data.getAsJsonArray("ideas").asList().stream()
                        .noneMatch(e -> str(e.getAsJsonObject(), "id").equals(id))) o = err(t, BAD_DEL);
                    else {
                        code = 200;
                        deleted.computeIfAbsent(name, k -> new HashSet<>()).add(id);
                        o.addProperty("error", "false");
                        o.addProperty("message", "Idea deleted");
                    }
                    break;
                default: x.sendResponseHeaders(404, -1); return;
            }
            send(x, code, o);
        } finally {
            x.close();
        }
    }

    void file(HttpExchange x, String path) throws IOException {
        Path p = files.resolve(path.substring(1)).normalize();
        if (path.contains("..") || !p.startsWith(files) || !Files.isRegularFile(p)) { x.sendResponseHeaders(404, -1); return; }
        String n = p.toString();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
            : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        byte[] b = Files.readAllBytes(p);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, b.length);
        x.getResponseBody().write(b);
    }

    static void send(HttpExchange x, int code, JsonObject o) throws IOException {
        byte[] b = o.toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
    }

    static JsonObject err(JsonPrimitive error, String[] m) {
        JsonObject o = new JsonObject();
        o.add("error", error);
        for (int i = 0; i < 4; i++) o.addProperty(i == 0 ? "message" : "message" + i, m[i]);
        return o;
    }

    JsonObject user(Map<String, List<String>> f, String field) {
        JsonObject u = users.get(one(f, field));
        return u != null && str(u, "password").equals(one(f, "password")) ? u : null;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    static String one(Map<String, List<String>> f, String k) {
        List<String> l = f.get(k);
        return l == null ? null : l.get(0);
    }

    static JsonArray arr(Map<String, List<String>> f, String k) {
        JsonArray a = new JsonArray();
        for (String v : f.getOrDefault(k, List.of())) a.add(v);
        return a;
    }

    static Map<String, List<String>> form(String body) {
        Map<String, List<String>> f = new HashMap<>();
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8);
            f.computeIfAbsent(k, z -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return f;
    }
}
