/* Stand-in for the launcher's server, which can't be had here: answers each path with its entry in the data file
 * it is given (with ?channel=, that channel's entry), counts clicks, and serves the folder "files" beside it. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    public final String url;
    public final JSONObject data;
    /** "channel&roomNumber&name&type" to count */
    public final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    private final Path files;
    private final HttpServer http;

    public StandInServer(Path dataFile) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        data = new JSONObject(new String(Files.readAllBytes(dataFile), "UTF-8").replace("\"/files/", "\"" + url + "/files/"));
        files = dataFile.resolveSibling("files");
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            query.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        byte[] body;
        try {
            if (path.startsWith("/files/")) {
                body = Files.readAllBytes(files.resolve(path.substring("/files/".length())));
            } else {
                Object answer;
                if (path.equals("/launcher/click")) {
                    String key = query.get("channel") + "&" + query.get("roomNumber") + "&" + query.get("name") + "&" + query.get("type");
                    answer = new JSONObject().put("count", clicks.merge(key, 1, Integer::sum));
                } else if (query.containsKey("channel")) {
                    answer = data.getJSONObject(path).opt(query.get("channel"));
                } else {
                    answer = data.get(path);
                }
                body = new JSONObject().put("status", 200).put("data", answer == null ? JSONObject.NULL : answer).toString().getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(200, body.length);
        } catch (Exception e) {
            body = e.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(404, body.length);
        }
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
