/*
 * Drives SignUpActivity's Google, Facebook and e-mail buttons. signUpWith clicks a button and
 * answers the sign-in it starts with a fixed name. The tests wait with nextScreen for the screen
 * opened next, and the successful ones finish through Account_Profile and then check everything
 * assertSignedUp covers.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SignUpActivity, sign-up with Google (SQL), Facebook or e-mail. */
public class SignUpTest extends SignInTestCase {

    private static SignUpActivity signUpWith(int button, String email) {
        SignUpActivity signUp = start(SignUpActivity.class, null);
        signUp.findViewById(button).performClick();
        answerSignIn(signUp, email, "Asha Rao");
        return signUp;
    }

    @Test
    public void googleSignUpEndsSignedInThroughAccountProfile() throws Exception {
        String email = newEmail();

        String uid = finishWithPhone(nextScreen(signUpWith(R.id.btnGoogleSignUp, email)));

        assertSignedUp(email, "Asha Rao", uid);
    }

    @Test
    public void googleSignUpOfATakenEmailIsRefused() throws Exception {
        String email = newEmail();
        // The email is registered first, so the Google sign-up must be refused with a toast and
        // open nothing.
        registerUser(email, "9876543210", "", "");

        SignUpActivity signUp = signUpWith(R.id.btnGoogleSignUp, email);

        waitUntil(() -> "Use Different Email Address.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(openedScreen(signUp));
    }

    @Test
    public void googleSignUpWithoutANameAsksForIt() {
        SignUpActivity signUp = start(SignUpActivity.class, null);
        signUp.findViewById(R.id.btnGoogleSignUp).performClick();
        // With no name in the reply, the activity asks for one and stays where it is.
        answerSignIn(signUp, newEmail(), null);

        waitUntil(() -> "Please enter First and Last Name".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(openedScreen(signUp));
    }

    @Test
    public void facebookSignUpEndsSignedInThroughAccountProfile() throws Exception {
        String email = newEmail();

        SignUpActivity signUp = signUpWith(R.id.fb, email);
        Intent next = nextScreen(signUp);
        // The profile travels on to Account_Profile as a JSON string under userProfile, carrying
        // the email from the reply.
        assertEquals(email, new JSONObject(next.getStringExtra("userProfile")).getString("email"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Both the progress dialog and the pb_signup bar must be hidden once the next screen is
        // open.
        assertEquals(View.GONE, signUp.findViewById(R.id.pb_signup).getVisibility());

        assertSignedUp(email, "Asha Rao", finishWithPhone(next));
    }

    @Test
    public void emailSignUpOpensTheForm() {
        SignUpActivity signUp = start(SignUpActivity.class, null);

        signUp.findViewById(R.id.btnEmailSignUp).performClick();

        assertOpened(EmailRegisterActivity.class, nextScreen(signUp));
    }
}
