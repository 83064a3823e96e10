/*
 * Checks the routes out of the sign-in screen: a remembered e-mail login, a remembered login with
 * a changed password, social logins of known and unknown e-mails, and the close, sign-up and phone
 * buttons. A known e-mail reaches the main screen with the backend's User_ID and the login type in
 * prefs. An unknown one goes to the account profile screen.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** SignInActivity, the remembered e-mail login and the Google and Facebook logins (SQL). */
public class SignInTest extends SignInTestCase {

    /**
     * The same steps serve both social buttons; only the button id differs. The screen starts with
     * no intent, and the answered sign-in carries the e-mail and a display name.
     */
    private static Intent loginWith(int button, String email) {
        SignInActivity signIn = start(SignInActivity.class, null);
        signIn.findViewById(button).performClick();
        answerSignIn(signIn, email, "Asha Rao");
        return nextScreen(signIn);
    }

    @Test
    public void rememberedEmailLoginReachesMain() throws Exception {
        String email = newEmail();
        JSONObject user = registerUser(email, "9876543210", "pass1234", "");
        // With remember_login and the stored e-mail and password, the screen logs in by itself on
        // start, with no click.
        prefs().edit().putBoolean("remember_login", true).putString("user_email", email)
                .putString("user_pass", "pass1234").commit();

        Intent next = nextScreen(start(SignInActivity.class, null));

        assertOpened(MainActivity.class, next);
        assertEquals(user.getString("User_ID"), prefs().getString("user_id", null));
    }

    @Test
    public void rememberedLoginWithAWrongPasswordSaysSoAndOpensNoRegistration() throws Exception {
        String email = newEmail();
        registerUser(email, "9876543210", "pass1234", "");
        // The stored password differs from the registered one, so the automatic login is refused.
        prefs().edit().putBoolean("remember_login", true).putString("user_email", email)
                .putString("user_pass", "changed99").commit();

        SignInActivity signIn = start(SignInActivity.class, null);
        waitUntil(() -> "Invalid Credentials".equals(ShadowToast.getTextOfLatestToast()));

        // A refused login must open nothing, not even the registration screen.
        assertNull(openedScreen(signIn));
    }

    @Test
    public void googleLoginOfAKnownEmailReachesMain() throws Exception {
        String email = newEmail();
        JSONObject user = registerUser(email, "9876543210", "", "");

        Intent next = loginWith(R.id.btnGoogleLogIn, email);

        assertOpened(MainActivity.class, next);
        assertEquals(user.getString("User_ID"), prefs().getString("user_id", null));
        assertEquals("google", prefs().getString("login_type", null));
    }

    /**
     * An e-mail never registered leads to the profile screen, with Account_Type saved as google.
     */
    @Test
    public void googleLoginOfAnUnknownEmailOpensAccountProfile() {
        String email = newEmail();

        Intent next = loginWith(R.id.btnGoogleLogIn, email);

        assertOpened(Account_Profile.class, next);
        assertEquals("google", prefs().getString("Account_Type", null));
    }

    @Test
    public void facebookLoginOfAKnownEmailReachesMain() throws Exception {
        String email = newEmail();
        JSONObject user = registerUser(email, "9876543210", "", "");

        Intent next = loginWith(R.id.fb, email);

        assertOpened(MainActivity.class, next);
        assertEquals(user.getString("User_ID"), prefs().getString("user_id", null));
        assertEquals("facebook", prefs().getString("login_type", null));
    }

    @Test
    public void facebookLoginOfANewUserEndsSignedInThroughAccountProfile() throws Exception {
        String email = newEmail();

        // finishWithPhone completes the profile step and returns the new user's id, which must
        // match the signed-up record.
        String uid = finishWithPhone(loginWith(R.id.fb, email));

        assertSignedUp(email, "Asha Rao", uid);
    }

    @Test
    public void closeSkipsLoginAndTheButtonsOpenSignUpAndPhoneSignIn() {
        // All three clicks go to the same screen: close stores skip_login as "true" and opens
        // main, and the screen still answers the later buttons.
        SignInActivity signIn = start(SignInActivity.class, null);

        signIn.findViewById(R.id.btn_close).performClick();
        assertOpened(MainActivity.class, nextScreen(signIn));
        assertEquals("true", prefs().getString("skip_login", null));
        signIn.findViewById(R.id.btn_signUp).performClick();
        assertOpened(SignUpAllActivity.class, nextScreen(signIn));
        signIn.findViewById(R.id.btnLogin).performClick();
        assertOpened(PhoneSignInActivity.class, nextScreen(signIn));
    }
}
