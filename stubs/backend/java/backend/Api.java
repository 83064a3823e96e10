// Stands in for the routing of the app's REST backend (https://<host>.example/api/user/... and
// /api/listing/...): finds the endpoint by the last path segment (without case, as IIS does),
// gives it the request's fields and a database connection, and writes its JSON reply.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

final class Api implements HttpHandler {

    /** One endpoint: the request's fields and an open connection in, the reply out. */
    interface Endpoint {
        Reply handle(Http.Form form, Connection db) throws SQLException;
    }

    private final String area;
    private final Map<String, Endpoint> endpoints = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    Api(String area) {
        this.area = area;
    }

    Api add(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
        return this;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = Http.lastSegment(exchange);
        Endpoint endpoint = endpoints.get(name);
        Reply reply;
        if (endpoint == null) {
            reply = Reply.error(404, "NO SUCH ENDPOINT: " + area + "/" + name);
        } else {
            try {
                Http.Form form = Http.readForm(exchange);
                try (Connection db = Db.connect()) {
                    reply = endpoint.handle(form, db);
                }
            } catch (IllegalArgumentException badRequest) {
                reply = Reply.error(400, "BAD REQUEST: " + badRequest.getMessage());
            } catch (SQLException e) {
                System.err.println("backend: " + area + "/" + name + " failed: " + e);
                e.printStackTrace();
                reply = Reply.error(500, "SERVER ERROR: " + e.getMessage());
            }
        }
        BackendServer.log(exchange, reply.httpStatus);
        Http.sendJson(exchange, reply);
    }
}
