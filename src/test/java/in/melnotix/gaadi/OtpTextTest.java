/*
 * Checks that Main4Activity's OTP message ends up in the SMS outbox table. It polls the database
 * for a row whose text matches the message built from the screen's `otp`, then asserts the number
 * on that row.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** Main4Activity sends an OTP text through the SMS gateway. */
public class OtpTextTest extends AppTestCase {

    /**
     * Matches the exact message text, so any change to the template breaks the lookup. It returns
     * null until the row exists, and turns SQLException into AssertionError so `waitUntil`'s
     * lambda can call it.
     */
    private static String numberTexted(String text) {
        try (Connection db = new SqlServerConnector().connect();
             PreparedStatement query = db.prepareStatement("select Phone from tbl_Sms_Outbox where Message_Text = ?")) {
            query.setString(1, text);
            ResultSet row = query.executeQuery();
            return row.next() ? row.getString(1) : null;
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void otpTextReachesTheGateway() {
        BackendServer.start();

        Main4Activity screen = Robolectric.buildActivity(Main4Activity.class).setup().get();

        // The message is rebuilt from the screen's generated `otp` with the same wording the app
        // sends.
        String text = "OTP is " + screen.otp + " for Mobile No Verification. Do not share OTP for security reasons.";
        // Sending is asynchronous, so the row is polled for before its number is read.
        waitUntil(() -> numberTexted(text) != null);
        assertEquals("5550123456", numberTexted(text));
    }
}
