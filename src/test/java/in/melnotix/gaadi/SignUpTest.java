package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J8: SignUpActivity, sign-up with Google (SQL), Facebook or e-mail. */
public class SignUpTest extends SignInTestCase {

    private static SignUpActivity signUpWith(int button, String email) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(button).performClick();
        answerSignIn(signUp, email, "Asha Rao");
        return signUp;
    }

    @Test
    public void googleSignUpAddsTheUserAndOpensAccountProfile() throws Exception {
        String email = "g" + unique() + "@gmail.example";

        Intent next = nextScreen(signUpWith(R.id.btnGoogleSignUp, email));

        assertEquals(Account_Profile.class.getName(), next.getComponent().getClassName());
        assertEquals(email, next.getStringExtra("SignUp_Email"));
        assertEquals("Asha Rao", backendUser(email).getString("First_Name"));
    }

    @Test
    public void googleSignUpOfATakenEmailIsRefused() throws Exception {
        String email = "t" + unique() + "@gmail.example";
        registerUser(email, "9" + unique(), "", "");

        SignUpActivity signUp = signUpWith(R.id.btnGoogleSignUp, email);

        waitUntil(() -> "Use Different Email Address.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(openedScreen(signUp));
    }

    @Test
    public void facebookSignUpOpensAccountProfileWithTheProfile() throws Exception {
        String email = "f" + unique() + "@mail.example";

        Intent next = nextScreen(signUpWith(R.id.fb, email));

        assertEquals(Account_Profile.class.getName(), next.getComponent().getClassName());
        assertEquals(email, new JSONObject(next.getStringExtra("userProfile")).getString("email"));
    }

    @Test
    public void emailSignUpOpensTheForm() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();

        signUp.findViewById(R.id.btnEmailSignUp).performClick();

        assertEquals(EmailRegisterActivity.class.getName(), nextScreen(signUp).getComponent().getClassName());
    }
}
