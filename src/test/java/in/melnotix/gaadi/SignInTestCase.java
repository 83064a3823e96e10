/*
 * Shared helpers for the sign-in tests. Each test starts a screen with Robolectric and answers the
 * Google or Facebook request it launches with a made-up account. It then follows the screens
 * opened one after another: finishWithPhone carries a new user through Account_Profile and
 * SmsVerificationActivity to MainActivity, and assertSignedUp checks what the backend, Firebase
 * and the preferences kept. The backend starts only once per JVM, so users outlive each test, and
 * every sign-up uses a fresh address from newEmail.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** Sign-in results of the stand-ins, and what the servers keep about a user. */
abstract class SignInTestCase extends AppTestCase {

    @Before
    public void startBackend() {
        // BackendServer.start returns at once when the backend.running property is already set, so
        // only the first test in the JVM really starts the servers.
        BackendServer.start();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and its onCreate work has run before the test clicks anything.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String newEmail() {
        return "u" + unique() + "@mail.example";
    }

    static void assertOpened(Class<?> screen, Intent next) {
        // next must be non-null and name a component, and the screens are compared by fully
        // qualified class name.
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** Answers the sign-in the activity started (Google or Facebook) with this account. */
    static void answerSignIn(Activity activity, String email, String name) {
        Intent request = nextStarted(activity);
        // The name goes under both displayName and name; a null name leaves both extras null.
        Intent account = new Intent().putExtra("email", email).putExtra("displayName", name).putExtra("name", name);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, account);
    }

    /** The next screen opened, past the permission requests; null if none. */
    static Intent openedScreen(Activity activity) {
        Intent next;
        do {
            // getNextStartedActivity removes the intent it returns, so each pass moves down the
            // queue and the permission requests skipped here are gone for later calls.
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    static Intent nextScreen(Activity activity) {
        // The holder lets the polling lambda hand back the intent it found, since a lambda may
        // only capture effectively final locals.
        AtomicReference<Intent> next = new AtomicReference<>();
        waitUntil(() -> {
            next.set(openedScreen(activity));
            return next.get() != null;
        });
        return next.get();
    }

    /** Account_Profile's phone step, then SmsVerificationActivity to MainActivity; the new Firebase uid. */
    static String finishWithPhone(Intent profile) {
        assertOpened(Account_Profile.class, profile);
        Account_Profile phoneForm = start(Account_Profile.class, profile);
        ((EditText) phoneForm.findViewById(R.id.registerPhone)).setText("9876543210");
        phoneForm.findViewById(R.id.btn_register_submit).performClick();
        Activity verification = start(SmsVerificationActivity.class, nextScreen(phoneForm));
        assertOpened(MainActivity.class, nextScreen(verification));
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** A finished sign-up: the backend's row, Users/<uid>, a signed-in user's prefs, and Splash signs in again. */
    static void assertSignedUp(String email, String firstName, String uid) throws Exception {
        JSONObject user = backendUser(email);
        assertEquals(firstName, user.getString("First_Name"));
        assertEquals("9876543210", user.getString("Phone"));
        assertEquals(uid, user.getString("Firebase_UserID"));
        assertNotNull(read("Users/" + uid + "/device_token"));
        assertEquals(user.getString("User_ID"), prefs().getString("user_id", null));
        assertEquals(firstName, prefs().getString("user_full_name", null));
        // skip_login is kept as a string, so "false" here is text and not a boolean.
        assertEquals("false", prefs().getString("skip_login", null));
        FirebaseAuth.getInstance().signOut();

        // With the user signed out, Splash started with no intent must reach MainActivity and sign
        // the same Firebase uid in again from what the sign-up saved.
        assertOpened(MainActivity.class, nextScreen(start(Splash.class, null)));
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** The backend's row of the user, or null. */
    static JSONObject backendUser(String email) throws Exception {
        // optJSONObject gives null when the reply has no data object, which is how an unknown
        // email shows.
        return post("https://api.backend.example/api/user/login_email", "Email", email).optJSONObject("data");
    }
}
