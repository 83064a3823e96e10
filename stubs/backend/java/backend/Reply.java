// Stands in for the reply envelope of the app's REST backend: {"status":"true"|"false",
// "message":"...", "data":...}. The app compares status as the strings "true" and "false".
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Reply {

    final int httpStatus;
    final boolean ok;
    final String message;
    final Object data;

    private Reply(int httpStatus, boolean ok, String message, Object data) {
        this.httpStatus = httpStatus;
        this.ok = ok;
        this.message = message;
        this.data = data;
    }

    /** status "true" with data: an object (Map) or an array (List). */
    static Reply ok(String message, Object data) {
        return new Reply(200, true, message, data);
    }

    /**
     * status "false". Object endpoints give data null, so a screen that reads data as an object
     * anyway gets a JSONException; array endpoints give an empty array, because several screens
     * call length() on optJSONArray("data") without checking status.
     */
    static Reply fail(String message, Object data) {
        return new Reply(200, false, message, data);
    }

    /** A list: status "true" when it has rows, else "false" with the given message and []. */
    static Reply list(List<Map<String, Object>> rows, String found, String notFound) {
        return rows.isEmpty() ? fail(notFound, rows) : ok(found, rows);
    }

    static Reply error(int httpStatus, String message) {
        return new Reply(httpStatus, false, message, null);
    }

    String toJson() {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", ok ? "true" : "false");
        body.put("message", message);
        body.put("data", data);
        return Json.write(body);
    }
}
