/*
 * Checks that FirebaseSignUpMain shows the username extra in its welcome, and that both Logout and
 * Disconnect leave no current Firebase user. The account is signed in again between the two
 * clicks, so the second check is not true by default.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

/** FirebaseSignUpMain welcomes the user; log out and disconnect sign out. */
public class FirebaseSignUpMainTest extends AppTestCase {

    @Test
    public void welcomesTheUserAndLogOutAndDisconnectSignOut() {
        String email = "w" + unique() + "@mail.example";
        // Creating the account also signs it in, so Logout has a user to remove.
        waitUntil(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "pass1234")::isComplete);
        FirebaseSignUpMain screen = Robolectric.buildActivity(FirebaseSignUpMain.class,
                new Intent().putExtra("username", "Asha")).setup().get();
        assertEquals("Welcome - Asha", ((TextView) screen.findViewById(R.id.textViewWelcome)).getText().toString());

        screen.findViewById(R.id.buttonLogout).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Signing back in gives Disconnect a current user to clear.
        waitUntil(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "pass1234")::isComplete);
        screen.findViewById(R.id.buttonDisconnect).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
