/*
 * Drives SignUpAllActivity's Google button and Account_Profile against the backend and Firebase.
 * Each Google test goes through googleSignIn, which answers the sign-in request with a fixed
 * display name. The test then checks the screen opened next and what the backend row, the Firebase
 * database and the signed-in Firebase user hold afterward. Known users are seeded with
 * registerUser before signing in, and a fresh address from newEmail plays a user the backend has
 * never seen.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sign-up screen, Google sign-in, and Account_Profile for a new Google user. */
public class SignUpAllTest extends SignInTestCase {

    private static SignUpAllActivity googleSignIn(String email) {
        SignUpAllActivity signUp = start(SignUpAllActivity.class, null);
        signUp.findViewById(R.id.google_sign_in_button).performClick();
        answerSignIn(signUp, email, "Asha Rao");
        return signUp;
    }

    @Test
    public void googleUserWithoutFirebaseUidGetsOne() throws Exception {
        String email = newEmail();
        // The user is registered with an empty Firebase uid, so the Google sign-in itself must
        // fill Firebase_UserID in the backend row.
        registerUser(email, "9876543210", "", "");

        Intent next = nextStarted(googleSignIn(email));

        assertOpened(MainActivity.class, next);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, backendUser(email).getString("Firebase_UserID"));
        assertEquals("Asha Rao", read("Users/" + uid + "/name"));
    }

    @Test
    public void googleSignInWithoutAReplySaysSo() {
        // drop makes the backend close every /api/ connection without answering, as a lost network
        // would.
        System.setProperty("backend.fault", "drop");
        SignUpAllActivity signUp = googleSignIn(newEmail());

        waitUntil(() -> "No internet connection!!!!".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be closed again after the failure, and no screen may open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(openedScreen(signUp));
    }

    @Test
    public void newGoogleUserSignsUpThroughAccountProfileAndSignsInLater() throws Exception {
        String email = newEmail();

        // An unknown email leads to Account_Profile, and finishWithPhone completes the sign-up and
        // returns the uid it ended with.
        String uid = finishWithPhone(nextStarted(googleSignIn(email)));
        JSONObject user = backendUser(email);
        assertEquals("Asha Rao", user.getString("First_Name"));
        assertEquals("9876543210", user.getString("Phone"));
        assertEquals(uid, user.getString("Firebase_UserID"));
        FirebaseAuth.getInstance().signOut();

        // A second sign-in of the same email skips Account_Profile and signs in to the same
        // Firebase uid.
        assertOpened(MainActivity.class, nextStarted(googleSignIn(email)));
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void anUnknownGoogleUserAfterAKnownOneOnlyGetsAccountProfile() throws Exception {
        String known = newEmail();
        registerUser(known, "9876543210", "", "");
        assertOpened(MainActivity.class, nextStarted(googleSignIn(known)));
        FirebaseAuth.getInstance().signOut();

        assertOpened(Account_Profile.class, nextStarted(googleSignIn(newEmail())));
        // Running the main looper's pending tasks first makes sure no queued callback signs the
        // unknown user in after the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signInWithoutAnAccountFails() {
        SignUpAllActivity signUp = start(SignUpAllActivity.class, null);
        signUp.findViewById(R.id.google_sign_in_button).performClick();

        // A cancelled result with no data must end in the failure toast and start nothing after
        // the sign-in request.
        shadowOf(signUp).receiveResult(nextStarted(signUp), Activity.RESULT_CANCELED, null);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google Sign in Failed "));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void accountProfileRejectsABadPhone() {
        Account_Profile phoneForm = start(Account_Profile.class, null);
        ((EditText) phoneForm.findViewById(R.id.registerPhone)).setText("98765");

        phoneForm.findViewById(R.id.btn_register_submit).performClick();

        assertEquals("Phone number is not valid", ShadowToast.getTextOfLatestToast());
        assertNull(openedScreen(phoneForm));
    }

    @Test
    public void closeSkipsLoginAndThePrivacyPolicyOpensInTheBrowser() {
        SignUpAllActivity signUp = start(SignUpAllActivity.class, null);

        signUp.findViewById(R.id.btn_close).performClick();
        assertOpened(MainActivity.class, nextStarted(signUp));
        // Close stores skip_login as the string true before opening MainActivity.
        assertEquals("true", prefs().getString("skip_login", null));

        signUp.findViewById(R.id.tvPrivacyPolicy).performClick();
        Intent browser = nextStarted(signUp);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://carsales.example/privacy-policy.html", browser.getDataString());
    }
}
