/*
 * Shared helpers for the chat tests. Every account uses one password, so signIn can switch to any
 * account made earlier with only its email. Each auth or database call is awaited with waitUntil,
 * so the next step sees its effect. chatRow writes both the owner's AdChat row and the partner's
 * name, and text turns whatever read returns into a String or null.
 */
package in.melnotix.gaadi;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

/** Chat tests: accounts, reads and writes on the Firebase stand-in. */
abstract class ChatTestCase extends AppTestCase {

    static final String PASSWORD = "PLACEHOLDER_PASSWORD";
    /**
     * The ad title written into seeded rows, and the value ChatStartTest expects the chat button
     * to store.
     */
    static final String TITLE = "Red Passion Hero Passion Pro";

    /** A chat row of owner with partner about adId, as the chat button writes it, and partner's name. */
    static void chatRow(String owner, String partner, String adId, String partnerName) {
        write("AdChat/" + owner + "/" + partner + adId, Map.of("date", "1 Jan 2024", "uid", partner, "ad_id", adId,
                "ad_title", TITLE, "ad_image_url", "http://data.marketplace.example/images/Sale_Post/none.jpg"));
        // This replaces the partner's whole Users record with only a name and thumb_image.
        write("Users/" + partner, Map.of("name", partnerName, "thumb_image", "default"));
    }

    /** Makes a chat account, signed in when this returns; its uid. */
    static String chatAccount(String email) {
        return done(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD));
    }

    static String signIn(String email) {
        return done(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD));
    }

    private static String done(Task<AuthResult> task) {
        // A failed task makes getResult throw, so a rejected sign-up or sign-in, such as a reused
        // email, fails the test right here.
        waitUntil(task::isComplete);
        return task.getResult().getUser().getUid();
    }

    static String text(String path) {
        Object value = read(path);
        // Keeps a missing path as null rather than the text "null".
        return value == null ? null : value.toString();
    }

    static void write(String path, Object value) {
        Task<Void> task = FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        // Only completion is awaited; a failed write is not checked.
        waitUntil(task::isComplete);
    }
}
