// Stand-in for the maker's feedback server (not reachable here): takes the JSON posts of the feedback screen on this machine.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listens on localhost at the port and path of the feedback URL (the app's string
 * {@code feedback_url}). A POST whose body is a JSON object is kept and answered
 * {@code {"code":"200"}}; anything else is answered {@code {"code":"400"}} and not kept.
 */
public class FeedbackServer {

    private static FeedbackServer running;

    private final HttpServer server;
    private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

    private FeedbackServer(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        server.createContext(uri.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String code = "400";
                if ("POST".equals(exchange.getRequestMethod())) {
                    try {
                        received.add(new JSONObject(read(exchange.getRequestBody())));
                        code = "200";
                    } catch (JSONException e) {
                        code = "400";
                    }
                }
                byte[] answer = ("{\"code\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
    }

    /**
     * Starts the server for the URL, or returns the one already running.
     */
    public static synchronized FeedbackServer start(String url) throws IOException {
        if (running == null) {
            running = new FeedbackServer(url);
        }
        return running;
    }

    /**
     * The feedback posted so far, oldest first.
     */
    public List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
