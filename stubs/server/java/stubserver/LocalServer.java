/*
 * Stand-in for the school's API server: one local program that answers, from data kept in memory,
 * for every API host the app names and serves the stored files of its image and video hosts.
 * stubs/hosts maps those host names to 127.0.0.1, and DnsResponder answers them so on UDP port 53 for
 * clients with their own DNS lookup (the Qiniu SDK). It is not part of the app.
 *
 * Usage: LocalServer <seed.json> <keystore.p12> <storePassword> <logFile>
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {

    /** One endpoint: computes its reply from the request and the data in the store. */
    interface Route {
        Reply handle(Req req) throws Exception;
    }

    /** Hosts whose every path is the key of a stored file (uploads and the seed's images). */
    static final Set<String> FILE_HOSTS = Set.of(
            "images.campus-news.example", "videos.campus-news.example", "cdn.example",
            "images.example", "img.example", "media.example",
            "source.media-host.example", "video.media-host.example",
            "source.media.example", "video.media.example",
            "source.schoolapp.example", "video.schoolapp.example");

    private static Path logFile;

    private final Store store;
    /** Keyed by the path without its first segment, e.g. "/user/pwdLogin". */
    private final Map<String, Route> routes = new HashMap<>();
    /** Hosts whose every path goes to one route (the upload host). */
    private final Map<String, Route> hostRoutes = new HashMap<>();

    private LocalServer(Store store) {
        this.store = store;
    }

    void route(String tail, Route route) {
        routes.put(tail, route);
    }

    void hostRoute(String host, Route route) {
        hostRoutes.put(host, route);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: LocalServer <seed.json> <keystore.p12> <storePassword> <logFile>");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        logFile = Paths.get(args[3]);
        Store store = Store.load(Paths.get(args[0]));
        LocalServer server = new LocalServer(store);
        new AppRoutes(store).register(server);
        new UserRoutes(store).register(server);
        new SchoolRoutes(store).register(server);
        new NewsRoutes(store).register(server);
        new UploadRoutes(store).register(server);
        new PublishRoutes(store).register(server);
        new TaskRoutes(store).register(server);
        DnsResponder.start(Paths.get(args[0]).toAbsolutePath().getParent().resolveSibling("hosts"));
        server.start(Paths.get(args[1]), args[2].toCharArray());
    }

    /** Prints a line to stdout and appends it to the log file (tests read SMS codes there). */
    static synchronized void note(String line) {
        System.out.println(line);
        try {
            Files.writeString(logFile, line + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("cannot write " + logFile + ": " + e);
        }
    }

    private void start(Path keystore, char[] password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            String scheme = server == https ? "https" : "http";
            server.createContext("/", exchange -> handle(exchange, scheme));
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("LocalServer listening on 127.0.0.1:443 (https) and 127.0.0.1:80 (http)");
    }

    private void handle(HttpExchange exchange, String scheme) {
        String line = exchange.getRequestMethod() + " " + scheme + "://"
                + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
        try {
            Req req = new Req(exchange, scheme);
            String result = FILE_HOSTS.contains(req.host) ? serveFile(exchange, req) : serveApi(exchange, req);
            System.out.println("REQ " + line + " " + result);
        } catch (Exception e) {
            System.out.println("REQ " + line + " 500 " + e);
            e.printStackTrace();
            try {
                send(exchange, 500, "application/json;charset=UTF-8",
                        Reply.fail("500", "服务器错误").toJson().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the headers may already be out
            }
        } finally {
            exchange.close();
        }
    }

    private String serveApi(HttpExchange exchange, Req req) throws Exception {
        Route route = hostRoutes.containsKey(req.host) ? hostRoutes.get(req.host) : routes.get(req.tail);
        if (route == null) {
            send(exchange, 404, "application/json;charset=UTF-8",
                    Reply.fail("404", "no such path").toJson().getBytes(StandardCharsets.UTF_8));
            return "404";
        }
        Reply reply;
        // one request at a time changes the data in memory
        synchronized (store) {
            reply = route.handle(req);
        }
        if (reply.isPage()) {
            send(exchange, 200, "text/html;charset=UTF-8", ((String) reply.data).getBytes(StandardCharsets.UTF_8));
            return "200 page";
        }
        send(exchange, reply.status, reply.bare ? "application/json" : "application/json;charset=UTF-8",
                reply.toJson().getBytes(StandardCharsets.UTF_8));
        return "200 code=" + reply.code;
    }

    /** GET or HEAD of a stored file; the key is the path after its leading "/" (a query is ignored). */
    private String serveFile(HttpExchange exchange, Req req) throws IOException {
        byte[] data = store.files.get(req.path.substring(1));
        boolean head = req.method.equals("HEAD");
        if (data == null || !(head || req.method.equals("GET"))) {
            int status = data == null ? 404 : 405;
            send(exchange, status, "text/plain", new byte[0]);
            return String.valueOf(status);
        }
        if (head) {
            exchange.getResponseHeaders().set("Content-Type", contentType(req.path));
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            send(exchange, 200, contentType(req.path), data);
        }
        return "200 " + data.length + " bytes";
    }

    private static String contentType(String path) {
        String name = path.toLowerCase();
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".html")) {
            return "text/html;charset=UTF-8";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
