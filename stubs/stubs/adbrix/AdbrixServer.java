package stubs.adbrix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the adbrix server (a server that can't be had here), on this machine's loopback:
 * prints each upload it receives (events, GDPR erasure) and answers a deferred-deeplink request
 * with the deep link it was given at its start (none: an empty body). Point the SDK at it with the
 * system property abx.server = url(). Statuses queued in nextStatuses answer the next requests.
 */
public class AdbrixServer {
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<String>();
    public final Queue<Integer> nextStatuses = new ConcurrentLinkedQueue<Integer>();

    public AdbrixServer(final String deferredDeeplink) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String upload = path + " " + read(exchange.getRequestBody());
                received.add(upload);
                System.out.println("adbrix server received: " + upload);
                Integer status = nextStatuses.poll();
                String answer = path.contains("deferred-deeplink") && deferredDeeplink != null ? deferredDeeplink : "";
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status == null ? 200 : status, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each request so far as "path body". */
    public List<String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }
}
