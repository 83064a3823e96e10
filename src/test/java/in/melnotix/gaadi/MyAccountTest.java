/*
 * Signs in through `Screens`, then edits profile fields one at a time through
 * Account_Profile_Field_Update. Each change is checked on four sides: a login with the new email
 * and password, the texts on My account, the saved password in prefs, and the database's open
 * session count, to catch connections left open. A second test checks that a blank value is
 * refused.
 */
package in.melnotix.gaadi;

import static in.melnotix.gaadi.Screens.phone;
import static in.melnotix.gaadi.Screens.signIn;
import static in.melnotix.gaadi.Screens.start;
import static in.melnotix.gaadi.Screens.text;
import static in.melnotix.gaadi.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.sql.Connection;
import java.sql.ResultSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My account, each field changed in tbl_User and in the prefs. */
public class MyAccountTest extends AppTestCase {

    /** Edits one field from My account; returns the My account screen the update opens. */
    private static MyAccountActivity update(int editButton, String value) {
        // Each edit opens My account, clicks the field's edit button, builds the update screen
        // from the started intent, types and submits. The update must start My account again; that
        // screen is returned so the last call's texts can be read.
        MyAccountActivity account = start(MyAccountActivity.class);
        account.findViewById(editButton).performClick();
        Account_Profile_Field_Update field = start(Account_Profile_Field_Update.class, nextStarted(account));
        type(field, R.id.editTextField, value);
        field.findViewById(R.id.btnUpdateProField).performClick();
        return start(MyAccountActivity.class, nextStarted(field));
    }

    /** The database's open sessions, this one included. */
    private static int openSessions() throws Exception {
        // The count includes this query's own connection, which try-with-resources closes
        // afterwards.
        try (Connection db = new SqlServerConnector().connect();
             ResultSet count = db.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            count.next();
            return count.getInt(1);
        }
    }

    @Test
    public void eachFieldChangesInTheDatabaseAndPrefsAndShowsBack() throws Exception {
        String phone = phone();
        signIn(phone);
        String email = "b" + phone + "@mail.example";
        // The baseline is taken after sign-in, so only the updates below are measured against it.
        int sessions = openSessions();

        update(R.id.btn_edit_first_name, "Meera");
        update(R.id.btn_edit_last_name, "Iyer");
        update(R.id.btn_edit_phone, "8" + phone);
        // The login below uses the new password, which proves it was stored.
        update(R.id.btn_change_password, "newpass99");
        // Email changes last, so the login with the new email and password checks all five updates
        // together.
        MyAccountActivity account = update(R.id.btn_edit_email, email);

        JSONObject user = post("https://api.backend.example/api/user/login_email_pass", "Email", email,
                "Password", "newpass99").getJSONObject("data");
        // Name and phone are joined into one string, so one assertion shows all three fields.
        assertEquals("Meera Iyer 8" + phone, user.getString("First_Name") + " " + user.getString("Last_Name")
                + " " + user.getString("Phone"));
        assertEquals("Meera", text(account, R.id.txt_first_name));
        assertEquals("Iyer", text(account, R.id.txt_last_name));
        assertEquals("8" + phone, text(account, R.id.txt_phone));
        assertEquals(email, text(account, R.id.txt_email));
        assertEquals("newpass99", prefs().getString("user_pass", null));
        // each update closed its connection
        assertTrue(openSessions() <= sessions);
    }

    @Test
    public void anEmptyValueIsRefused() throws Exception {
        signIn(phone());
        MyAccountActivity account = start(MyAccountActivity.class);
        account.findViewById(R.id.btn_edit_first_name).performClick();
        Account_Profile_Field_Update field = start(Account_Profile_Field_Update.class, nextStarted(account));
        // The field opens holding the signed-in user's current first name.
        assertEquals("Asha", text(field, R.id.editTextField));

        // A single space counts as empty, so the value is trimmed before the check.
        type(field, R.id.editTextField, " ");
        field.findViewById(R.id.btnUpdateProField).performClick();

        waitUntil(() -> "Please enter value to update.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused value starts no screen and leaves the saved name unchanged.
        assertEquals(null, shadowOf(field).getNextStartedActivity());
        assertEquals("Asha", prefs().getString("user_full_name", null));
    }
}
