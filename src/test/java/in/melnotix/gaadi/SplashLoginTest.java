package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J2: Splash logs a remembered user in again. */
public class SplashLoginTest extends AppTestCase {

    private Intent rememberPhoneLogin(String phone, String password) {
        prefs().edit().putBoolean("remember_login", true).putString("login_type", "phone")
                .putString("user_phone", phone).putString("user_pass", password).commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        return nextStarted(splash);
    }

    @Test
    public void rememberedPhoneLoginReachesMain() throws Exception {
        String phone = "9" + unique();
        JSONObject user = registerUser("p" + phone + "@mail.example", phone, "pass1234", "");

        Intent next = rememberPhoneLogin(phone, "pass1234");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.getString("User_ID"), prefs().getString("user_id", null));
        assertEquals("Asha", prefs().getString("user_full_name", null));
        assertEquals("false", prefs().getString("skip_login", null));
    }

    @Test
    public void wrongPasswordGoesBackToSignUp() throws Exception {
        String phone = "9" + unique();
        registerUser("p" + phone + "@mail.example", phone, "pass1234", "");

        Intent next = rememberPhoneLogin(phone, "wrong-pass");

        assertEquals(SignUpAllActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("INCORRECT USERNAME or PASSWORD", ShadowToast.getTextOfLatestToast());
    }
}
