package in.melnotix.gaadi;

import static in.melnotix.gaadi.Screens.start;
import static in.melnotix.gaadi.Screens.text;
import static in.melnotix.gaadi.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J23: my account, each field changed in tbl_User and in the prefs. */
public class MyAccountTest extends AppTestCase {

    private static JSONObject signIn(String email, String phone) throws Exception {
        JSONObject user = registerUser(email, phone, "pass1234", "");
        prefs().edit().putString("user_id", user.getString("User_ID")).putString("user_full_name", "Asha")
                .putString("user_last_name", "Rao").putString("user_phone", phone).putString("user_email", email)
                .putString("user_pass", "pass1234").commit();
        return user;
    }

    private static MyAccountActivity myAccount() {
        return start(MyAccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class));
    }

    /** Edits one field from My account and returns the My account screen the update opens. */
    private static MyAccountActivity update(int editButton, String value) {
        MyAccountActivity account = myAccount();
        account.findViewById(editButton).performClick();
        Account_Profile_Field_Update field = start(Account_Profile_Field_Update.class, nextStarted(account));
        type(field, R.id.editTextField, value);
        field.findViewById(R.id.btnUpdateProField).performClick();
        return start(MyAccountActivity.class, nextStarted(field));
    }

    @Test
    public void eachFieldChangesInTheDatabaseAndPrefsAndShowsBack() throws Exception {
        String id = unique();
        signIn("a" + id + "@mail.example", "9" + id);
        String email = "b" + id + "@mail.example";

        update(R.id.btn_edit_first_name, "Meera");
        update(R.id.btn_edit_last_name, "Iyer");
        update(R.id.btn_edit_phone, "8" + id);
        MyAccountActivity account = update(R.id.btn_edit_email, email);

        JSONObject row = post("https://api.backend.example/api/user/login_email", "Email", email).getJSONObject("data");
        assertEquals("Meera", row.getString("First_Name"));
        assertEquals("Iyer", row.getString("Last_Name"));
        assertEquals("8" + id, row.getString("Phone"));
        assertEquals("Meera", text(account, R.id.txt_first_name));
        assertEquals("Iyer", text(account, R.id.txt_last_name));
        assertEquals("8" + id, text(account, R.id.txt_phone));
        assertEquals(email, text(account, R.id.txt_email));
        assertEquals("8" + id, prefs().getString("user_phone", null));
        assertEquals(email, prefs().getString("user_email", null));
    }

    @Test
    public void aChangedPasswordKeepsTheRememberedLogin() throws Exception {
        String id = unique();
        signIn("p" + id + "@mail.example", "9" + id);
        prefs().edit().putBoolean("remember_login", true).putString("login_type", "phone").commit();

        update(R.id.btn_change_password, "newpass99");

        assertEquals("true", post("https://api.backend.example/api/user/login_phone_pass", "Phone", "9" + id,
                "Password", "newpass99").getString("status"));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void anEmptyValueIsRefused() throws Exception {
        String id = unique();
        signIn("e" + id + "@mail.example", "9" + id);
        MyAccountActivity account = myAccount();
        account.findViewById(R.id.btn_edit_first_name).performClick();
        Account_Profile_Field_Update field = start(Account_Profile_Field_Update.class, nextStarted(account));
        assertEquals("Asha", text(field, R.id.editTextField));

        type(field, R.id.editTextField, " ");
        field.findViewById(R.id.btnUpdateProField).performClick();

        waitUntil(() -> "Please enter value to update.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(field).getNextStartedActivity());
        assertEquals("Asha", prefs().getString("user_full_name", null));
    }
}
