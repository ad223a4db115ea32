// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The HTTP server: /api/<name> (and later /old/<number>) to the router, /file/<id> to stored uploads. */
public class CapsuleServer {
    private final HttpServer http;
    private final Store store;
    private final Router router = new Router();
    private final Object lock = new Object();

    private CapsuleServer(int port, String dataFile) throws IOException {
        store = new Store(dataFile);
        Api.register(router, store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.createContext("/file/", this::serveFile);
        http.start();
    }

    public static CapsuleServer start(int port, String dataFile) throws IOException {
        return new CapsuleServer(port, dataFile);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String root() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            Request req = new Request(ex, root());
            synchronized (lock) {
                reply = router.route(req, store);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.fail("50000", "server error: " + e);
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + reply.code);
        send(ex, 200, "application/json; charset=utf-8", reply.toJson().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/file/".length());
        Request.Upload f;
        synchronized (lock) {
            f = store.files.get(id);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + (f == null ? 404 : 200));
        if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, f.contentType, f.bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8686;
        String data = "stubs/server/data.json";
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--data")) data = args[++i];
        }
        CapsuleServer s = start(port, data);
        System.out.println("stub server listening on " + s.root());
        Thread.currentThread().join();
    }
}
