/*
 * Part of the stand-in for the school's API server: one request as the endpoints see it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class Req {
    final String method;
    final String scheme;
    /** Lower case, without a port. */
    final String host;
    final String path;
    /** The path without its first segment ("/bfmxjy-server/user/gcode" gives "/user/gcode"). */
    final String tail;
    final HttpExchange exchange;
    final byte[] body;
    /** Query-string and form-encoded body fields (UTF-8); a body field wins over the query. */
    final Map<String, String> params = new HashMap<>();

    Req(HttpExchange exchange, String scheme) throws IOException {
        this.exchange = exchange;
        this.scheme = scheme;
        method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        path = exchange.getRequestURI().getPath();
        int second = path.indexOf('/', 1);
        tail = second < 0 ? path : path.substring(second);
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        parseForm(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The field's value, trimmed; "" when it was not sent. */
    String param(String name) {
        return params.getOrDefault(name, "").trim();
    }

    /** The field as an int; fallback when it was not sent or is not a number. */
    int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The header's value; "" when it was not sent. */
    String header(String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value.trim();
    }
}
