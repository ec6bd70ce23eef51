package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's REST backend: comic and chapter detail computed from stubs/catalogue.json,
 * users with their history and favourites kept in memory, Midtrans charge and validate, and one
 * placeholder image (stubs/page.png) for every cover and page. It listens on loopback only.
 * Validate answers 402 (unpaid) unless the test's own call markPaid(token) came first.
 * Run on its own: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.StubServer -Dexec.args=8080
 */
public class StubServer {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, JsonObject> catalogue = new HashMap<>();
    private final byte[] image;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, Long> premiumUntil = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> histories = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> favorites = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final AtomicInteger historyId = new AtomicInteger();
    private final AtomicInteger failures = new AtomicInteger();
    private volatile String failPath;

    public StubServer(int port) throws IOException {
        for (JsonElement comic : gson.fromJson(Files.readString(Path.of("stubs/catalogue.json")), JsonArray.class)) {
            catalogue.put(comic.getAsJsonObject().get("id").getAsString(), comic.getAsJsonObject());
        }
        image = Files.readAllBytes(Path.of("stubs/page.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stub server at " + new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Test control: the payment of this token's order went through. */
    public void markPaid(String token) {
        orders.get(token).addProperty("paid", true);
    }

    /** Test control: the next n requests to this path answer 500. */
    public void failNext(String path, int n) {
        failPath = path;
        failures.set(n);
    }

    /** A catalogue comic as the comic lists give it: title, url, cover, latest chapter. */
    public JsonObject comic(String id) {
        JsonObject entry = catalogue.get(id);
        JsonObject comic = new JsonObject();
        comic.addProperty("title", entry.get("title").getAsString());
        comic.addProperty("url", url() + "series/" + id + "/");
        comic.addProperty("cover", url() + (entry.has("cover") ? entry.get("cover").getAsString() : "img/" + id + "-350x500.jpg"));
        comic.addProperty("latestChapter", "Chapter " + entry.get("chapters").getAsInt());
        return comic;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (path.equals(failPath) && failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                send(exchange, 500, null);
            } else if (path.startsWith("/img/")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
            } else if (path.equals("/api/v1/comic")) {
                send(exchange, 200, comicDetail(query.get("url")));
            } else if (path.equals("/api/v1/chapter")) {
                send(exchange, 200, chapterDetail(query.get("url")));
            } else if (path.equals("/api/v1/user")) {
                send(exchange, 200, user(query.get("uid"), query.get("email")));
            } else if (path.equals("/api/v1/history") && method.equals("GET")) {
                send(exchange, 200, histories.getOrDefault(query.get("uid"), new JsonArray()));
            } else if (path.equals("/api/v1/history") && method.equals("POST")) {
                JsonObject history = body(exchange);
                history.addProperty("id", historyId.incrementAndGet());
                histories.computeIfAbsent(query.get("uid"), uid -> new JsonArray()).add(history);
                send(exchange, 200, null);
            } else if (path.equals("/api/v1/favorite")) {
                favorite(exchange, method, query);
            } else if (path.equals("/api/v1/midtrans/charge")) {
                JsonObject order = body(exchange).getAsJsonObject("transactionDetail");
                String token = UUID.randomUUID().toString();
                orders.put(token, order);
                JsonObject snap = new JsonObject();
                snap.addProperty("token", token);
                send(exchange, 200, snap);
            } else if (path.equals("/api/v1/midtrans/validate")) {
                validate(exchange, query);
            } else {
                send(exchange, 404, null);
            }
        } catch (NotFound e) {
            send(exchange, 404, null);
        } finally {
            exchange.close();
        }
    }

    private JsonObject comicDetail(String url) throws NotFound {
        String id = comicId(url);
        JsonObject entry = catalogue.get(id);
        JsonObject detail = new JsonObject();
        detail.addProperty("title", entry.get("title").getAsString());
        detail.addProperty("cover", comic(id).get("cover").getAsString());
        JsonArray detailList = new JsonArray();
        for (Map.Entry<String, JsonElement> field : entry.getAsJsonObject("detail").entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("name", field.getKey());
            item.add("value", field.getValue());
            detailList.add(item);
        }
        detail.add("detailList", detailList);
        JsonArray chapterList = new JsonArray();
        for (int chapter = entry.get("chapters").getAsInt(); chapter >= 1; chapter--) {
            JsonObject item = new JsonObject();
            item.addProperty("title", "Chapter " + chapter);
            item.addProperty("url", url() + "series/" + id + "/chapter-" + chapter + "/");
            chapterList.add(item);
        }
        detail.add("chapterList", chapterList);
        JsonArray related = new JsonArray();
        for (JsonElement relatedId : entry.getAsJsonArray("related")) {
            related.add(comic(relatedId.getAsString()));
        }
        detail.add("related", related);
        return detail;
    }

    private JsonObject chapterDetail(String url) throws NotFound {
        String id = comicId(url);
        int chapter;
        try {
            chapter = Integer.parseInt(url.substring(url.lastIndexOf("/chapter-") + 9).replace("/", ""));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new NotFound();
        }
        if (chapter < 1 || chapter > catalogue.get(id).get("chapters").getAsInt()) throw new NotFound();
        JsonArray imgList = new JsonArray();
        for (int page = 1; page <= catalogue.get(id).get("pages").getAsInt(); page++) {
            imgList.add(url() + "img/" + id + "-" + chapter + "-" + page + ".jpg");
        }
        JsonObject detail = new JsonObject();
        detail.add("imgList", imgList);
        return detail;
    }

    private JsonObject user(String uid, String email) throws NotFound {
        if (uid == null || email == null) throw new NotFound();
        JsonObject user = users.computeIfAbsent(uid, key -> new JsonObject());
        user.addProperty("uid", uid);
        user.addProperty("email", email);
        user.addProperty("premium", premiumUntil.getOrDefault(email, 0L) > System.currentTimeMillis());
        return user;
    }

    private void favorite(HttpExchange exchange, String method, Map<String, String> query) throws IOException {
        if (method.equals("GET")) {
            send(exchange, 200, favorites.getOrDefault(query.get("uid"), new JsonArray()));
            return;
        }
        String uid = query.get("uid");
        JsonObject saved = null;
        if (method.equals("POST")) {
            JsonObject body = body(exchange);
            uid = body.get("uid").getAsString();
            saved = body.getAsJsonObject("favorite");
        }
        String url = saved != null ? saved.get("url").getAsString() : query.get("url");
        JsonArray list = favorites.computeIfAbsent(uid, key -> new JsonArray());
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAsJsonObject().get("url").getAsString().equalsIgnoreCase(url)) list.remove(i);
        }
        if (saved != null) list.add(saved);
        send(exchange, 200, null);
    }

    private void validate(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject body = body(exchange);
        JsonObject order = orders.get(body.get("token").getAsString());
        if (query.get("auth") == null) {
            send(exchange, 401, null);
        } else if (order == null) {
            send(exchange, 404, null);
        } else if (!order.has("paid")) {
            send(exchange, 402, null);
        } else {
            long from = Math.max(System.currentTimeMillis(), premiumUntil.getOrDefault(body.get("email").getAsString(), 0L));
            premiumUntil.put(body.get("email").getAsString(), from + body.get("day").getAsInt() * DAY_MS);
            orders.remove(body.get("token").getAsString());
            send(exchange, 200, null);
        }
    }

    private String comicId(String url) throws NotFound {
        if (url == null || !url.contains("series/")) throw new NotFound();
        String id = url.substring(url.indexOf("series/") + 7).split("/")[0];
        if (!catalogue.containsKey(id)) throw new NotFound();
        return id;
    }

    private JsonObject body(HttpExchange exchange) {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
    }

    private Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class NotFound extends Exception {
    }

}
