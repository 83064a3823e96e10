/*
 * Checks how Splash reopens a remembered session. rememberLogin writes the login type and
 * credentials into the preferences, starts Splash and returns the screen it opened. A good answer
 * from the backend leads to MainActivity with the user's id, name and skip_login saved. A wrong
 * password, an unknown Google or Facebook email, a dropped request or no network sends the user
 * back to SignUpAllActivity. Email and Google logins must also end signed in to the matching
 * Firebase account.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Splash logs a remembered user in again. */
public class SplashLoginTest extends SignInTestCase {

    private static Intent rememberLogin(String type, String phoneOrEmail, String password) {
        // The same value goes to user_phone and user_email, so one helper serves phone and email
        // logins; commit writes synchronously, so Splash finds the values when it starts.
        prefs().edit().putBoolean("remember_login", true).putString("login_type", type)
                .putString("user_phone", phoneOrEmail).putString("user_email", phoneOrEmail)
                .putString("user_pass", password).commit();
        return nextStarted(start(Splash.class, null));
    }

    @Test
    public void rememberedPhoneLoginReachesMain() throws Exception {
        // The phone is built from unique(), and the email is built from the phone, so neither
        // clashes with users that earlier tests left in the shared backend.
        String phone = "9" + unique();
        JSONObject user = registerUser("p" + phone + "@mail.example", phone, "pass1234", "");

        Intent next = rememberLogin("phone", phone, "pass1234");

        assertOpened(MainActivity.class, next);
        assertEquals(user.getString("User_ID"), prefs().getString("user_id", null));
        assertEquals("Asha", prefs().getString("user_full_name", null));
        assertEquals("false", prefs().getString("skip_login", null));
    }

    @Test
    public void wrongPasswordGoesBackToSignUp() throws Exception {
        String phone = "9" + unique();
        registerUser("p" + phone + "@mail.example", phone, "pass1234", "");

        Intent next = rememberLogin("phone", phone, "wrong-pass");

        assertOpened(SignUpAllActivity.class, next);
        assertEquals("INCORRECT USERNAME or PASSWORD", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberedEmailLoginSignsInToFirebase() throws Exception {
        String email = newEmail();
        // The Firebase account is made and then signed out, so only Splash's own sign-in can make
        // this uid current again; the backend row is given the same uid.
        Task<AuthResult> account = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "pass1234");
        // getResult throws on a task that has not finished, so the test polls until it completes.
        waitUntil(account::isComplete);
        String uid = account.getResult().getUser().getUid();
        FirebaseAuth.getInstance().signOut();
        registerUser(email, "9876543210", "pass1234", uid);

        Intent next = rememberLogin("email", email, "pass1234");

        assertOpened(MainActivity.class, next);
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertNotNull(read("Users/" + uid + "/device_token"));
    }

    @Test
    public void rememberedGoogleLoginSignsInToTheAccountGoogleSignInMade() throws Exception {
        String email = newEmail();
        registerUser(email, "9876543210", "", "");
        SignUpAllActivity signUp = start(SignUpAllActivity.class, null);
        signUp.findViewById(R.id.google_sign_in_button).performClick();
        answerSignIn(signUp, email, "Asha Rao");
        // This drops the MainActivity intent from the sign-in; Splash then reads what the Google
        // sign-in saved, which is why no rememberLogin call is made.
        nextStarted(signUp);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();

        Intent next = nextStarted(start(Splash.class, null));

        assertOpened(MainActivity.class, next);
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void rememberedFacebookLoginReachesMain() throws Exception {
        String email = newEmail();
        JSONObject user = registerUser(email, "9876543210", "", "");

        // A null password is written for the Facebook login.
        Intent next = rememberLogin("facebook", email, null);

        assertOpened(MainActivity.class, next);
        assertEquals(user.getString("User_ID"), prefs().getString("user_id", null));
    }

    @Test
    public void rememberedGoogleOrFacebookLoginOfAnUnknownEmailGoesBackToSignUp() {
        assertOpened(SignUpAllActivity.class, rememberLogin("google", newEmail(), null));
        assertOpened(SignUpAllActivity.class, rememberLogin("facebook", newEmail(), null));
    }

    @Test
    public void offlineOrNoReplySaysSoAndGoesBackToSignUp() {
        System.setProperty("backend.fault", "drop");
        assertOpened(SignUpAllActivity.class, rememberLogin("email", newEmail(), "pass1234"));
        assertEquals("No internet connection!!!!", ShadowToast.getTextOfLatestToast());

        // Clearing the toasts makes the next assertion see only the toast from the offline
        // attempt.
        ShadowToast.reset();
        // With no active network info, the app finds the device offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertOpened(SignUpAllActivity.class, rememberLogin("phone", "9876543210", "pass1234"));
        assertEquals("No internet connection!!!!", ShadowToast.getTextOfLatestToast());
    }
}
