package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J2: Splash logs a remembered user in again. */
public class SplashLoginTest extends SignInTestCase {

    private static Intent rememberLogin(String type, String email, String password) {
        prefs().edit().putBoolean("remember_login", true).putString("login_type", type)
                .putString("user_email", email).putString("user_pass", password).commit();
        return nextStarted(Robolectric.buildActivity(Splash.class).setup().get());
    }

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

    @Test
    public void rememberedEmailLoginSignsInToFirebase() throws Exception {
        String email = "e" + unique() + "@mail.example";
        Task<AuthResult> account = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "pass1234");
        waitUntil(account::isComplete);
        String uid = account.getResult().getUser().getUid();
        FirebaseAuth.getInstance().signOut();
        JSONObject user = registerUser(email, "9" + unique(), "pass1234", uid);

        Intent next = rememberLogin("email", email, "pass1234");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertNotNull(firebaseValue("Users/" + uid + "/device_token"));
        assertEquals(user.getString("User_ID"), prefs().getString("user_id", null));
        assertEquals("false", prefs().getString("skip_login", null));
    }

    @Test
    public void rememberedGoogleLoginSignsInToTheAccountGoogleSignInMade() throws Exception {
        String email = "g" + unique() + "@gmail.example";
        registerUser(email, "9" + unique(), "", "");
        SignUpAllActivity signUp = Robolectric.buildActivity(SignUpAllActivity.class).setup().get();
        signUp.findViewById(R.id.google_sign_in_button).performClick();
        answerSignIn(signUp, email, "Asha Rao");
        nextStarted(signUp);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();

        Intent next = nextStarted(Robolectric.buildActivity(Splash.class).setup().get());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("google", prefs().getString("login_type", null));
    }

    @Test
    public void rememberedFacebookLoginReachesMain() throws Exception {
        String email = "f" + unique() + "@mail.example";
        JSONObject user = registerUser(email, "9" + unique(), "", "");

        Intent next = rememberLogin("facebook", email, null);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.getString("User_ID"), prefs().getString("user_id", null));
        assertEquals("false", prefs().getString("skip_login", null));
    }

    @Test
    public void offlineSaysSo() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        prefs().edit().putBoolean("remember_login", true).putString("login_type", "phone").commit();

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertEquals("No internet connection!!!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
