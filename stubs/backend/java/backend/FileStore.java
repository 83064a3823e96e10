// Stands in for the app's file server: the upload page https://<host>.example/fileup.aspx (a
// multipart/form-data POST with a text field "folder" and a file field "uploaded_file", as
// in.melnotix.gaadi.FileUploader sends it) keeps the file as <files dir>/<folder>/<file name>,
// and http(s)://<host>.example/images/<folder>/<file> serves it back.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class FileStore {

    private final Path root;

    FileStore(Path root) {
        this.root = root.toAbsolutePath().normalize();
    }

    Path root() {
        return root;
    }

    /** POST fileup.aspx: folder + uploaded_file. */
    HttpHandler uploadHandler() {
        return exchange -> {
            Reply reply;
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                reply = Reply.error(405, "POST A MULTIPART FORM WITH folder AND uploaded_file");
            } else {
                try {
                    reply = upload(exchange);
                } catch (IllegalArgumentException badRequest) {
                    reply = Reply.error(400, "BAD REQUEST: " + badRequest.getMessage());
                }
            }
            BackendServer.log(exchange, reply.httpStatus);
            Http.sendJson(exchange, reply);
        };
    }

    private Reply upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!Multipart.isMultipart(contentType)) {
            return Reply.error(400, "NOT A MULTIPART FORM");
        }
        Http.Form form = Http.readForm(exchange);
        Multipart.Part file = null;
        for (Multipart.Part part : form.parts) {
            if (part.name.equalsIgnoreCase("uploaded_file") && part.fileName != null) {
                file = part;
                break;
            }
        }
        if (file == null) {
            return Reply.error(400, "NO uploaded_file IN THE FORM");
        }
        String folder = form.text("folder");
        String name = baseName(file.fileName);
        if (!isSafeName(folder) || !isSafeName(name)) {
            return Reply.error(400, "BAD FOLDER OR FILE NAME: " + folder + "/" + name);
        }
        Path target = resolve(folder, name);
        Files.createDirectories(target.getParent());
        Path temp = target.resolveSibling("." + name + "." + System.nanoTime() + ".part");
        Files.write(temp, file.content);
        Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("folder", folder);
        data.put("file", name);
        data.put("size", file.content.length);
        data.put("path", "/images/" + folder + "/" + name);
        return Reply.ok("FILE UPLOADED", data);
    }

    /** GET /images/<folder>/<file>: the kept file, its content type by extension. */
    HttpHandler imageHandler() {
        return exchange -> {
            String method = exchange.getRequestMethod();
            if (!"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)) {
                BackendServer.log(exchange, 405);
                Http.sendText(exchange, 405, "GET only\n");
                return;
            }
            // getPath() is already percent-decoded: "my%20file" -> "my file".
            String[] segments = exchange.getRequestURI().getPath().substring("/images/".length()).split("/", -1);
            Path file = segments.length == 2 && isSafeName(segments[0]) && isSafeName(segments[1])
                    ? resolve(segments[0], segments[1]) : null;
            if (file == null || !Files.isRegularFile(file)) {
                BackendServer.log(exchange, 404);
                Http.sendText(exchange, 404, "Not found\n");
                return;
            }
            BackendServer.log(exchange, 200);
            Http.send(exchange, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
        };
    }

    private Path resolve(String folder, String name) {
        Path path = root.resolve(folder).resolve(name).normalize();
        if (!path.startsWith(root)) {
            throw new IllegalArgumentException("path outside the files dir");
        }
        return path;
    }

    /** The name after the last / or \ (some clients send a whole path as filename). */
    private static String baseName(String fileName) {
        String name = fileName.trim();
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(slash + 1);
    }

    /** One path segment: not empty, not . or .., no separators or control characters. */
    static boolean isSafeName(String name) {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..") || name.length() > 200) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || c == 0x7f || c == '/' || c == '\\' || c == ':') {
                return false;
            }
        }
        return true;
    }

    static String contentType(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        int dot = lower.lastIndexOf('.');
        String extension = dot < 0 ? "" : lower.substring(dot + 1);
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "bmp":
                return "image/bmp";
            case "svg":
                return "image/svg+xml";
            case "txt":
                return "text/plain; charset=utf-8";
            case "pdf":
                return "application/pdf";
            default:
                return "application/octet-stream";
        }
    }
}
