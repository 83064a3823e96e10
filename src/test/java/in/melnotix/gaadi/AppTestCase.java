/*
 * Gives each test a fresh backend and database plus helpers to drive the app from outside. Tests
 * seed data with post, registerUser and the database, act on screens, then wait with waitUntil or
 * settle, which run the main looper while other threads answer; read and nextStarted are waits
 * built on it. resetProcessState clears what outlives one application in the process.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Base of the app's tests: the app runs as Android starts it (LapitChat, then the screen), against
 * the backend stand-in (stubs/backend) and the Firebase stand-in. Robolectric makes a new
 * application for each test in the same process, so what a process keeps is reset after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    @After
    public void resetProcessState() throws Exception {
        // Cleared so a fault one test turns on cannot reach the next.
        System.clearProperty("backend.fault");
        FirebaseAuth.getInstance().signOut();
        // Removing the root wipes all database data the test wrote.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // LapitChat sets Picasso's singleton once per process
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // A null static lets the next test's application install its own Picasso instead of
        // meeting the last test's one.
        singleton.set(null, null);
    }

    /** A number no other test in this run uses, for e-mails, phones and ids. */
    static String unique() {
        // Last five digits of the clock, then the counter: clock 48213 and counter 7 give
        // "482137"; calls in the same millisecond differ by the counter.
        return System.currentTimeMillis() % 100000 + "" + COUNTER.incrementAndGet();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
    }

    /** Runs the main looper, and lets the other threads work, until done holds (10 s at most). */
    static void waitUntil(BooleanSupplier done) {
        // The deadline uses the wall clock, so background threads such as HTTP calls get real time
        // to answer.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idle runs only main-looper tasks already due; the 10 ms sleep then lets other
            // threads post their results before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a second while replies arrive; a crash on the UI thread shows here. */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The value at path as plain Java (Map, String, Long, Boolean), or null. */
    static Object read(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        AtomicBoolean read = new AtomicBoolean();
        // A single-value listener fires once with the current value and is then dropped.
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value.set(snapshot.getValue());
                        read.set(true);
                    }

                    // A cancelled read never sets read, so the wait below fails on timeout rather
                    // than returning null.
                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        waitUntil(read::get);
        return value.get();
    }

    /** Waits for the activity to start another one, and returns that Intent. */
    static Intent nextStarted(Activity activity) {
        // peek leaves the Intent queued, so the get below consumes exactly the one waited for.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Posts a form to the backend stand-in (started if it isn't), as the app does. */
    static JSONObject post(String url, String... fieldsAndValues) throws Exception {
        BackendServer.start();
        FormBody.Builder form = new FormBody.Builder();
        // Arguments alternate name and value: ("a", "1", "b", "2") adds a=1 and b=2; an odd count
        // throws on the last name.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            form.add(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        try (Response response = new OkHttpClient().newCall(
                new Request.Builder().url(url).post(form.build()).build()).execute()) {
            // A reply that is not a JSON object throws JSONException into the test; the Response
            // is closed when the block ends.
            return new JSONObject(response.body().string());
        }
    }

    /** Registers a user on the backend and returns its row. */
    static JSONObject registerUser(String email, String phone, String password, String firebaseUid) throws Exception {
        return post("https://api.backend.example/api/user/register", "First_Name", "Asha", "Last_Name", "Rao",
                "Email", email, "Photo", "not_provided", "Password", password, "Phone", phone,
                "Firebase_UserID", firebaseUid).getJSONObject("data");
    }
}
