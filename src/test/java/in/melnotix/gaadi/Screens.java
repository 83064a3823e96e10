/*
 * Shared helpers for the ad and account tests: unique sign-ins, ads posted straight to the listing
 * API, screens started under Robolectric, and reading or filling their views. start checks that an
 * intent names the expected screen, then discards whatever the new screen launched at once, so a
 * later nextStarted sees only what a click starts.
 */
package in.melnotix.gaadi;

import static in.melnotix.gaadi.AppTestCase.post;
import static in.melnotix.gaadi.AppTestCase.prefs;
import static in.melnotix.gaadi.AppTestCase.registerUser;
import static in.melnotix.gaadi.AppTestCase.unique;
import static in.melnotix.gaadi.AppTestCase.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the tests of the ad and account screens share. */
final class Screens {

    /**
     * Each listing endpoint is this base plus a name such as ad_post or ad_images.
     */
    static final String API = "https://api.backend.example/api/listing/";

    private Screens() {
    }

    /** A phone number of ten digits no other test uses. */
    static String phone() {
        // Keeps the last eight digits of the unique number, zero-padded, behind 98; for example
        // 1234567 gives 9801234567. unique() must be numeric or parseLong throws.
        return String.format("98%08d", Long.parseLong(unique()) % 100000000);
    }

    /** Registers Asha Rao and signs her in as Splash leaves the prefs; returns her User_ID. */
    static String signIn(String phone) throws Exception {
        // The e-mail is derived from the phone, so each new phone gives a new account.
        String email = "u" + phone + "@mail.example";
        String userId = registerUser(email, phone, "pass1234", "").getString("User_ID");
        // skip_login is stored as the string "false", the same string form the tests use for
        // "true".
        prefs().edit().putString("skip_login", "false").putString("user_id", userId).putString("user_full_name", "Asha")
                .putString("user_last_name", "Rao").putString("user_phone", phone).putString("user_email", email).commit();
        return userId;
    }

    static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Starts the screen the intent names, and passes over its requests for permissions. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Fails at once when the intent names a different screen than the one expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Empties the started-activity queue, so requests made during setup are not mistaken for
        // what a later click opens.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            continue;
        }
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, intent(screen));
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * This form searches under any view, such as a list row; the Activity form searches the
     * window's decor view.
     */
    static String text(View screen, int field) {
        return ((TextView) screen.findViewById(field)).getText().toString();
    }

    static String text(Activity screen, int field) {
        return text(screen.getWindow().getDecorView(), field);
    }

    /** Picasso hands its pictures over in batches, after a delay on its own clock. */
    static void waitForPicture(ImageView view) {
        // Each check first advances main-looper time by 100 ms, without which the delayed batch
        // never reaches the view.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() != null;
        });
    }

    /** The body of a GET, or null when the server has no such file. */
    static String get(String url) throws IOException {
        // A new client per call. The response is closed by try-with-resources, and any non-2xx
        // status gives null, not just a missing file.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        }
    }

    /** A Hero Passion Pro ad of the user with two picture rows; returns its Sale_Info_ID. */
    static String postAd(String userId, String title) throws Exception {
        // The id is unique per call. The two image rows are named after it with -1.jpg and -2.jpg,
        // which is why the detail tests expect two pictures.
        String adId = "AD_T" + unique();
        post(API + "ad_post", "Sale_Info_ID", adId, "User_ID", userId, "Brand_ID", "BrandID_1",
                "Model_ID", "ModelID_2", "KM_Driven", "12000", "Model_Year", "2019", "Price", "45000",
                "Contact_Location", "Kothrud", "Contact_Phone", "9876543210", "Ad_Title", title);
        post(API + "ad_post_images", "Sale_Info_ID", adId, "Image_File", adId + "-1.jpg");
        post(API + "ad_post_images", "Sale_Info_ID", adId, "Image_File", adId + "-2.jpg");
        return adId;
    }
}
