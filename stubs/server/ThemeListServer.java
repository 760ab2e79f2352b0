/*
 * Stand-in for the theme-list server that the result screen pages through. A small HTTP server on
 * loopback serving the list kept in themes.json beside this file: GET /themes?type=T&page=N gives
 * page N (from 1) of type T's list as {"hasMore": ..., "themes": [...]}, with each theme's image
 * address made absolute, and GET /images/NAME gives the image files beside it. An unknown type
 * or a bad page number gets 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThemeListServer {
    private static final Path DATA = Paths.get("stubs", "server");

    private final HttpServer http;
    private final JSONObject list;
    /** The pages asked for so far, as "type/page". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public ThemeListServer(int port) throws IOException, JSONException {
        list = new JSONObject(new String(Files.readAllBytes(DATA.resolve("themes.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/themes", this::page);
        http.createContext("/images/", this::image);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void page(HttpExchange exchange) throws IOException {
        String type = null;
        int page = 0;
        String query = exchange.getRequestURI().getQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            String[] pair = parameter.split("=", 2);
            if (pair[0].equals("type") && pair.length > 1) {
                type = pair[1];
            } else if (pair[0].equals("page") && pair.length > 1 && pair[1].matches("\\d{1,6}")) {
                page = Integer.parseInt(pair[1]);
            }
        }
        requests.add(type + "/" + page);
        if (!list.optString("type").equals(type) || page < 1) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        try {
            JSONArray themes = list.getJSONArray("themes");
            int size = list.getInt("pageSize");
            String base = "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":" + exchange.getLocalAddress().getPort() + "/";
            JSONArray slice = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(page * size, themes.length()); i++) {
                JSONObject theme = new JSONObject(themes.getJSONObject(i).toString());
                theme.put("iconUrl", base + theme.getString("iconUrl"));
                slice.put(theme);
            }
            JSONObject body = new JSONObject().put("hasMore", page * size < themes.length()).put("themes", slice);
            send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (JSONException e) {
            send(exchange, 500, new byte[0], "text/plain");
        }
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = DATA.resolve("images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file), "image/png");
        } else {
            send(exchange, 404, new byte[0], "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
