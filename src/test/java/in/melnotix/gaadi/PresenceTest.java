/*
 * Checks that after a restart with a signed-in chat account, the app arranges for the user's
 * online flag to be set on disconnect to a time no earlier than the test's start.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.OnDisconnect;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A signed-in user's online flag gets the server time when the app disconnects. */
public class PresenceTest extends ChatTestCase {

    @Test
    public void signedInUsersOnlineGetsTheServerTimeOnDisconnect() throws Exception {
        String me = chatAccount("me" + unique() + "@mail.example");
        long started = System.currentTimeMillis();

        // the app starts again with the user signed in: a new process has no Picasso singleton yet
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();

        // the stand-in shows the value kept for the server as "OnDisconnect{<path> -> <value>}"
        OnDisconnect onDisconnect = FirebaseDatabase.getInstance().getReference()
                .child("Users").child(me).child("online").onDisconnect();
        // The deferred value is read from the text form. The part between " -> " and the closing
        // brace is parsed as milliseconds, so a text ending " -> 500}" gives 500.
        waitUntil(() -> onDisconnect.toString().contains(" -> "));
        String set = onDisconnect.toString();
        assertTrue(Long.parseLong(set.substring(set.indexOf(" -> ") + 4, set.length() - 1)) >= started);
    }
}
