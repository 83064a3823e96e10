package in.melnotix.gaadi;

import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.OnDisconnect;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J29: a signed-in user's online flag gets the server time when the app disconnects. */
public class PresenceTest extends ChatTestCase {

    /** The value the stand-in keeps for the server to write on disconnect (no public accessor). */
    private static Object onDisconnectValue(OnDisconnect onDisconnect) {
        try {
            Field value = OnDisconnect.class.getDeclaredField("value");
            value.setAccessible(true);
            return value.get(onDisconnect);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void signedInUsersOnlineGetsTheServerTimeOnDisconnect() throws Exception {
        String me = chatAccount("me" + unique() + "@mail.example");
        long started = System.currentTimeMillis();

        // the app starts again with the user signed in: a new process has no Picasso singleton yet
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();

        OnDisconnect onDisconnect = FirebaseDatabase.getInstance().getReference()
                .child("Users").child(me).child("online").onDisconnect();
        waitUntil(() -> onDisconnectValue(onDisconnect) != null);
        Object value = onDisconnectValue(onDisconnect);
        assertTrue(value instanceof Long && (Long) value >= started);
    }
}
