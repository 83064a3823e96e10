package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** J10: Main4Activity sends an OTP text through the SMS gateway. */
public class OtpTextTest extends AppTestCase {

    /** The number the gateway keeps the text for, read from its table. */
    private static String numberTexted(String text) {
        Properties database = new Properties();
        try (InputStream in = OtpTextTest.class.getClassLoader().getResourceAsStream("sqlserver.properties")) {
            database.load(in);
            try (Connection db = new org.h2.Driver().connect(database.getProperty("url"), database);
                 PreparedStatement query = db.prepareStatement("select Phone from tbl_Sms_Outbox where Message_Text = ?")) {
                query.setString(1, text);
                ResultSet row = query.executeQuery();
                return row.next() ? row.getString(1) : null;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void otpTextReachesTheGateway() {
        BackendServer.start();

        Main4Activity screen = Robolectric.buildActivity(Main4Activity.class).setup().get();

        String text = "OTP is " + screen.otp + " for Mobile No Verification. Do not share OTP for security reasons.";
        waitUntil(() -> numberTexted(text) != null);
        assertEquals("5550123456", numberTexted(text));
    }
}
