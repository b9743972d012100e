package newsapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement of the news API the app calls, which can't be had here, for runs and tests on this machine.
 * It answers from a content file, read again on each request (see sample-content.json beside this file):
 * <ul>
 * <li>GET /v1/navigation/{app code}: the sections;</li>
 * <li>GET /v1/sections/...: a section's articles, keyed by the section's endpoint;</li>
 * <li>GET /v1/article?link={web link}: the article with that link;</li>
 * <li>GET /v1/comments?mgnlId={id} and /v1/comments/stats?mgnlId={id}: an article's comments and their count;</li>
 * <li>POST /v1/analytics (form: mgnlId, action, section, contentType): a view hit, counted;</li>
 * <li>GET /media/{file}: a file of the media folder (no key needed).</li>
 * </ul>
 * Every /v1 call must carry the content's key in its apik header. Over HTTPS, with the key store given, it also
 * serves the apps-info list at /appsinfo.json.
 */
public class NewsApiServer {

    private static final String API = "/v1";
    private final File contentFile;
    private final File mediaDir;
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private HttpServer apiServer;
    private HttpsServer appsInfoServer;

    public NewsApiServer(File contentFile, File mediaDir) {
        this.contentFile = contentFile;
        this.mediaDir = mediaDir;
    }

    public void start(int apiPort, File appsInfoKeyStore, int appsInfoPort) throws Exception {
        apiServer = HttpServer.create(new InetSocketAddress("127.0.0.1", apiPort), 0);
        apiServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleApi(exchange);
            }
        });
        apiServer.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(appsInfoKeyStore)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        appsInfoServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", appsInfoPort), 0);
        appsInfoServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        appsInfoServer.createContext("/appsinfo.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, content().get("appsInfo"));
            }
        });
        appsInfoServer.start();
    }

    public void stop() {
        apiServer.stop(0);
        appsInfoServer.stop(0);
    }

    /**
     * The view hits posted for an article.
     */
    public int hits(String mgnlId) {
        return hits.getOrDefault(mgnlId, 0);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            File file = new File(mediaDir, new File(path).getName());
            if (!file.isFile()) {
                send(exchange, 404, null);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
            return;
        }
        JsonObject content = content();
        if (!path.startsWith(API) || !content.get("apik").getAsString().equals(exchange.getRequestHeaders().getFirst("apik"))) {
            send(exchange, 401, null);
            return;
        }
        path = path.substring(API.length());
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/analytics")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            hits.merge(parseQuery(body).get("mgnlId"), 1, Integer::sum);
            send(exchange, 200, new JsonObject());
        } else if (path.startsWith("/navigation/")) {
            send(exchange, 200, content.get("sections"));
        } else if (path.startsWith("/sections/")) {
            send(exchange, 200, content.getAsJsonObject("articles").get(path));
        } else if (path.equals("/article")) {
            send(exchange, 200, findArticle(content, params.get("link")));
        } else if (path.equals("/comments")) {
            send(exchange, 200, comments(content, params.get("mgnlId")));
        } else if (path.equals("/comments/stats")) {
            JsonObject stats = new JsonObject();
            stats.addProperty("count", comments(content, params.get("mgnlId")).size());
            send(exchange, 200, stats);
        } else {
            send(exchange, 404, null);
        }
    }

    private static JsonElement findArticle(JsonObject content, String link) {
        for (Map.Entry<String, JsonElement> section : content.getAsJsonObject("articles").entrySet()) {
            for (JsonElement article : section.getValue().getAsJsonArray()) {
                JsonElement articleLink = article.getAsJsonObject().get("link");
                if (articleLink != null && articleLink.getAsString().equals(link)) {
                    return article;
                }
            }
        }
        return null;
    }

    private static JsonArray comments(JsonObject content, String mgnlId) {
        JsonElement comments = content.getAsJsonObject("comments").get(mgnlId);
        return comments != null ? comments.getAsJsonArray() : new JsonArray();
    }

    private JsonObject content() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(contentFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /**
     * Sends the JSON, or 404 where there is none.
     */
    private static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        if (json == null && status == 200) {
            status = 404;
        }
        byte[] body = json != null ? new Gson().toJson(json).getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
