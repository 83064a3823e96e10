// Stands in for the SMS gateway https://www.sms.mascoinfocom.com/api/api_http.php that
// Main4Activity sends its OTP text through (GET username, password, senderid, to, text, route,
// type, datetime). Nothing is sent to a phone: each text is kept with its number in
// tbl_Sms_Outbox (one row per number of a comma-separated "to"), and the reply is a plain line.
package backend;

import com.sun.net.httpserver.HttpHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

final class SmsGateway {

    private SmsGateway() {
    }

    static HttpHandler handler() {
        return exchange -> {
            int status;
            String reply;
            try {
                Http.Form form = Http.readForm(exchange);
                List<String> numbers = new ArrayList<>();
                for (String number : form.text("to").split(",")) {
                    if (!number.trim().isEmpty()) {
                        numbers.add(number.trim());
                    }
                }
                String text = form.raw("text");
                if (numbers.isEmpty() || text == null || text.isEmpty()) {
                    status = 400;
                    reply = "ERROR: to and text are required";
                } else {
                    List<Long> ids = keep(numbers, text, form);
                    status = 200;
                    reply = "SUCCESS: " + ids.size() + " message(s) submitted, id " + joinIds(ids);
                }
            } catch (IllegalArgumentException badRequest) {
                status = 400;
                reply = "ERROR: " + badRequest.getMessage();
            } catch (SQLException e) {
                System.err.println("backend: sms gateway failed: " + e);
                status = 500;
                reply = "ERROR: " + e.getMessage();
            }
            BackendServer.log(exchange, status);
            Http.sendText(exchange, status, reply + "\n");
        };
    }

    private static List<Long> keep(List<String> numbers, String text, Http.Form form) throws SQLException {
        List<Long> ids = new ArrayList<>();
        try (Connection db = Db.connect()) {
            for (String number : numbers) {
                ids.add(Db.insert(db, "INSERT INTO tbl_Sms_Outbox (Phone, Message_Text, Sender_ID, Route, Message_Type,"
                                + " Schedule_Time, Sent_Date) VALUES (?, ?, ?, ?, ?, ?, ?)",
                        number, text, form.text("senderid"), form.text("route"), form.text("type"),
                        form.text("datetime"), LocalDateTime.now()));
            }
        }
        return ids;
    }

    private static String joinIds(List<Long> ids) {
        StringBuilder out = new StringBuilder();
        for (Long id : ids) {
            if (out.length() > 0) {
                out.append(',');
            }
            out.append(id);
        }
        return out.toString();
    }
}
