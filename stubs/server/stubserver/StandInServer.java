// Stand-in for the school's PHP server: plain Java on the JDK's HTTP server, data in memory.
// Answers POSTs to /functions/<file>.php?<action>=true with the text the app's callers parse, and serves
// uploaded files back at the URLs the app builds from them. Run it alone with `main`, or start it in-process.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One endpoint: gets the request, returns the body of the answer. */
    public interface Endpoint {
        String answer(Request request) throws Exception;
    }

    /** A request's form fields (urlencoded or multipart) and uploaded files. */
    public static class Request {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();

        public String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }
    }

    public final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** Uploaded files by path under /functions/ (e.g. uploads/images/original/x.jpg). */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private HttpServer http;

    public StandInServer() {
        Endpoints.registerAll(this);
    }

    public void on(String file, String action, Endpoint endpoint) {
        endpoints.put(file + "?" + action, endpoint);
    }

    /** The endpoint registered so far for the action, or null. */
    public Endpoint endpoint(String file, String action) {
        return endpoints.get(file + "?" + action);
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        String type = "text/plain; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            String rel = path.startsWith("/functions/") ? path.substring("/functions/".length()) : path.substring(1);
            byte[] body = readAll(exchange.getRequestBody());
            if (uploads.containsKey(rel)) {
                answer = uploads.get(rel);
                type = "application/octet-stream";
            } else {
                Endpoint endpoint = null;
                String query = exchange.getRequestURI().getRawQuery();
                Request request = new Request();
                if (query != null) {
                    for (String pair : query.split("&")) {
                        String key = decode(pair.split("=", 2)[0]);
                        if (endpoint == null) endpoint = endpoints.get(rel + "?" + key);
                        if (pair.contains("=")) request.fields.put(key, decode(pair.split("=", 2)[1]));
                    }
                }
                if (endpoint == null) endpoint = endpoints.get(rel + "?"); // a file the app calls with no action
                if (endpoint == null) {
                    System.err.println("stand-in server: no endpoint for " + rel + "?" + query);
                    status = 404;
                    answer = ("No such endpoint: " + rel + "?" + query).getBytes(StandardCharsets.UTF_8);
                } else {
                    parseBody(exchange.getRequestHeaders().getFirst("Content-Type"), body, request);
                    answer = endpoint.answer(request).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static void parseBody(String contentType, byte[] body, Request request) {
        if (contentType == null || body.length == 0) return;
        if (contentType.startsWith("multipart/")) {
            String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=\"")) {
                    request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                    request.fileNames.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                } else {
                    request.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                request.fields.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + server.url() + "/functions/");
    }
}
