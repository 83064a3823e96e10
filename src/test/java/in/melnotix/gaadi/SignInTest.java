package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J7: SignInActivity, the remembered e-mail login and the Google and Facebook logins (SQL). */
public class SignInTest extends SignInTestCase {

    private static SignInActivity signIn() {
        return Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    private static Intent loginWith(int button, String email) {
        SignInActivity signIn = signIn();
        signIn.findViewById(button).performClick();
        answerSignIn(signIn, email, "Asha Rao");
        return nextScreen(signIn);
    }

    @Test
    public void rememberedEmailLoginReachesMain() throws Exception {
        String email = "r" + unique() + "@mail.example";
        JSONObject user = registerUser(email, "9" + unique(), "pass1234", "");
        prefs().edit().putBoolean("remember_login", true).putString("user_email", email)
                .putString("user_pass", "pass1234").commit();

        Intent next = nextScreen(signIn());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.getString("User_ID"), prefs().getString("user_id", null));
        assertEquals("false", prefs().getString("skip_login", null));
    }

    @Test
    public void googleLoginOfAKnownEmailReachesMain() throws Exception {
        String email = "g" + unique() + "@gmail.example";
        JSONObject user = registerUser(email, "9" + unique(), "", "");

        Intent next = loginWith(R.id.btnGoogleLogIn, email);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.getString("User_ID"), prefs().getString("user_id", null));
        assertEquals("google", prefs().getString("login_type", null));
    }

    @Test
    public void googleLoginOfAnUnknownEmailOpensAccountProfile() {
        String email = "u" + unique() + "@gmail.example";

        Intent next = loginWith(R.id.btnGoogleLogIn, email);

        assertEquals(Account_Profile.class.getName(), next.getComponent().getClassName());
        assertEquals(email, next.getStringExtra("SignUp_Email"));
        assertEquals("Asha Rao", prefs().getString("Full_Name", null));
        assertEquals("google", prefs().getString("Account_Type", null));
    }

    @Test
    public void facebookLoginOfAKnownEmailReachesMain() throws Exception {
        String email = "f" + unique() + "@mail.example";
        JSONObject user = registerUser(email, "9" + unique(), "", "");

        Intent next = loginWith(R.id.fb, email);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.getString("User_ID"), prefs().getString("user_id", null));
        assertEquals("facebook", prefs().getString("login_type", null));
    }

    @Test
    public void facebookLoginOfAnUnknownEmailOpensAccountProfile() {
        String email = "v" + unique() + "@mail.example";

        Intent next = loginWith(R.id.fb, email);

        assertEquals(Account_Profile.class.getName(), next.getComponent().getClassName());
        assertEquals(email, prefs().getString("FB_User_Email", null));
        assertEquals("fb", prefs().getString("Account_Type", null));
    }

    @Test
    public void closeSkipsLoginAndTheButtonsOpenSignUpAndPhoneSignIn() {
        SignInActivity signIn = signIn();

        signIn.findViewById(R.id.btn_close).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(signIn).getComponent().getClassName());
        assertEquals("true", prefs().getString("skip_login", null));
        signIn.findViewById(R.id.btn_signUp).performClick();
        assertEquals(SignUpAllActivity.class.getName(), nextScreen(signIn).getComponent().getClassName());
        signIn.findViewById(R.id.btnLogin).performClick();
        assertEquals(PhoneSignInActivity.class.getName(), nextScreen(signIn).getComponent().getClassName());
    }
}
