// Stands in for the request and reply plumbing of the app's servers (IIS/ASP.NET and the SMS
// gateway): reads a request's fields (query string, form-urlencoded or multipart body) by
// case-insensitive name, and writes JSON, text and file replies.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Http {

    /** Largest request body accepted (photos from a phone camera fit). */
    static final int MAX_BODY = 32 * 1024 * 1024;

    private Http() {
    }

    /** The fields of a request, looked up without case (callers send User_id and User_ID). */
    static final class Form {
        private final Map<String, String> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final List<Multipart.Part> parts;

        private Form(List<Multipart.Part> parts) {
            this.parts = parts;
        }

        /** The field as sent, or null when absent. */
        String raw(String name) {
            return fields.get(name);
        }

        /** The field trimmed, or "" when absent. */
        String text(String name) {
            String value = fields.get(name);
            return value == null ? "" : value.trim();
        }

        /** The first of the names that holds a non-blank value, trimmed, or "". */
        String first(String... names) {
            for (String name : names) {
                String value = text(name);
                if (!value.isEmpty()) {
                    return value;
                }
            }
            return "";
        }

        boolean has(String name) {
            return !text(name).isEmpty();
        }

        Map<String, String> all() {
            return Collections.unmodifiableMap(fields);
        }

        private void putFirst(String name, String value) {
            fields.putIfAbsent(name, value);
        }
    }

    /** Reads the query string and the body: form-urlencoded, or the text fields of a multipart form. */
    static Form readForm(HttpExchange exchange) throws IOException {
        byte[] body = readBody(exchange);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        List<Multipart.Part> parts = Collections.emptyList();
        if (Multipart.isMultipart(contentType)) {
            parts = Multipart.parse(body, contentType);
        }
        Form form = new Form(parts);
        for (Multipart.Part part : parts) {
            if (part.fileName == null) {
                form.putFirst(part.name, part.text());
            }
        }
        if (!Multipart.isMultipart(contentType) && body.length > 0) {
            decodeInto(form, new String(body, StandardCharsets.UTF_8));
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            decodeInto(form, query);
        }
        return form;
    }

    private static void decodeInto(Form form, String encoded) {
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.putFirst(URLDecoder.decode(name, StandardCharsets.UTF_8).trim(),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException badEscape) {
                form.putFirst(name.trim(), value);
            }
        }
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (out.size() + read > MAX_BODY) {
                    throw new IOException("request body larger than " + MAX_BODY + " bytes");
                }
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    static void sendJson(HttpExchange exchange, Reply reply) throws IOException {
        send(exchange, reply.httpStatus, "application/json; charset=utf-8",
                reply.toJson().getBytes(StandardCharsets.UTF_8));
    }

    static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The last path segment of the request, e.g. "vehicle_listing2" of /api/listing/vehicle_listing2. */
    static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
