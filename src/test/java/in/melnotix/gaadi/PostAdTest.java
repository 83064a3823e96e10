/*
 * Drives the ad-posting screens under Robolectric, from the sell screen through the vehicle, photo
 * and contact steps, then checks the screens and what the listing API returns afterwards. Each
 * step is started from the intent the previous screen launched, so the flow works only when the
 * steps run in the order a user takes them. Photos come from two routes: a camera that never runs,
 * where the test writes a JPEG at the path the app asks for, and a gallery activity registered
 * with the shadow package manager. Several tests set the backend.fault system property to make the
 * backend fail, then check that waits end and no further screen opens.
 */
package in.melnotix.gaadi;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static in.melnotix.gaadi.Screens.API;
import static in.melnotix.gaadi.Screens.phone;
import static in.melnotix.gaadi.Screens.signIn;
import static in.melnotix.gaadi.Screens.start;
import static in.melnotix.gaadi.Screens.text;
import static in.melnotix.gaadi.Screens.type;
import static in.melnotix.gaadi.Screens.waitForPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Posting an ad, step by step. */
public class PostAdTest extends AppTestCase {

    /**
     * Compares each item's toString with the wanted text. A missing entry fails the test with an
     * AssertionError instead of returning -1, so a selection can never silently land on a wrong
     * position.
     */
    private static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                return i;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    /** The device's MediaProvider: Android 11+ scans a camera's output file of an app targeting 28. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        /**
         * onCreate reports a successful start. Queries give no cursor, and inserts, deletes and
         * updates change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] c, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Reads the error view right after the click, so this only suits checks done inside the click
     * handler. When every check passes, the tests expect an empty string.
     */
    private static String error(Activity screen, int button, int errorView) {
        screen.findViewById(button).performClick();
        return text(screen, errorView);
    }

    /**
     * A count of one is treated as not loaded yet, because the lists carry a leading entry before
     * any real choice. The selection is set without animation, and the main looper is idled so the
     * selection listener runs before the next step reads prefs or a dependent spinner.
     */
    private static void choose(Spinner spinner, String item) {
        waitUntil(() -> spinner.getCount() > 1);
        spinner.setSelection(indexOf(spinner, item), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Parent folders are created first, since the camera path can point into a directory that does
     * not exist yet. A blank 64×48 bitmap is compressed as JPEG at quality 90, which gives a
     * decodable picture file.
     */
    private static void writeJpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Grants the permissions on the shadow application, so permission checks pass with no dialog.
     * The tests call it before the photo screen starts.
     */
    private static void grantPhotoPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
    }

    /** The camera writes its picture to the file the app names in EXTRA_OUTPUT. */
    private static void takePhoto(AdPostForthLayout forth) throws IOException {
        // The provider is registered under the media authority before the click, so a media call
        // made for the new photo reaches MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        forth.findViewById(R.id.imgBtnCamera).performClick();
        // The camera intent is taken from the started-for-result queue. The JPEG is written at its
        // EXTRA_OUTPUT path, then RESULT_OK comes back with an empty data intent, because the
        // picture is expected only at the output path.
        Intent camera = shadowOf(forth).getNextStartedActivityForResult().intent;
        writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(forth).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    private static void pickFromGallery(AdPostForthLayout forth) throws Exception {
        // The picture sits on shadow external storage, and its file Uri is what the gallery result
        // hands back.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
        writeJpeg(picture);
        ComponentName gallery = new ComponentName("com.android.gallery3d", "com.android.gallery3d.Picker");
        shadowOf(forth.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT, "image/*");
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(forth.getPackageManager()).addIntentFilterForActivity(gallery, pick);
        forth.findViewById(R.id.fromGallery).performClick();
        // Whatever was started, the pick or a chooser around it, is answered directly with
        // RESULT_OK and the picture's file Uri as data.
        Intent chooser = shadowOf(forth).getNextStartedActivityForResult().intent;
        shadowOf(forth).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * Counts the image rows the backend holds for an ad by measuring the data array of ad_images.
     * Checked failures are rethrown as AssertionError, so the method can be called from a lambda.
     */
    private static int images(String adId) {
        try {
            return post(API + "ad_images", "Sale_Info_ID", adId).getJSONArray("data").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * One photo from each source must become two image rows on the backend. The ad is read back as
     * the first entry of the user's listing, which holds because phone() gives a number no other
     * test uses, so the account is new.
     */
    @Test
    public void postedAdShowsInMyAdsWithItsPhotos() throws Exception {
        String phone = phone();
        String userId = signIn(phone);
        grantPhotoPermissions();

        SellActivity sell = start(SellActivity.class);
        sell.findViewById(R.id.btn_ad_post).performClick();
        // start asserts the class named in the intent, so a wrong next screen fails here rather
        // than later.
        AdPostFirstLayout first = start(AdPostFirstLayout.class, nextStarted(sell));
        first.findViewById(R.id.btn_bike_post).performClick();
        AdPostThirdLayout third = start(AdPostThirdLayout.class, nextStarted(first));
        // The brand goes first because the model list fills only after a brand is picked; choose
        // waits for it.
        choose(third.findViewById(R.id.spinner_brand), "Hero");
        choose(third.findViewById(R.id.spinner_model), "Passion Pro");
        type(third, R.id.reg_year, "2019");
        type(third, R.id.km_driven, "12000");
        type(third, R.id.auto, "Kothrud");
        choose(third.findViewById(R.id.spinner_city), "Pune");
        third.findViewById(R.id.btn_car_details_continue).performClick();
        AdPostForthLayout forth = start(AdPostForthLayout.class, nextStarted(third));
        type(forth, R.id.txt_price_expectation, "45000");
        takePhoto(forth);
        pickFromGallery(forth);
        // Both pictures must be in the photo step's list before continuing.
        assertEquals(2, ((ListView) forth.findViewById(R.id.lvItems)).getAdapter().getCount());
        forth.findViewById(R.id.btn_car_look_continue).performClick();
        AdPostFifthLayout fifth = start(AdPostFifthLayout.class, nextStarted(forth));
        type(fifth, R.id.ad_title, "Passion Pro " + phone);
        type(fifth, R.id.short_description, "One owner");
        fifth.findViewById(R.id.btn_sumbit_ad).performClick();
        AdPostSixthLayout sixth = start(AdPostSixthLayout.class, nextStarted(fifth));

        JSONObject ad = post(API + "user_ad_listing", "User_ID", userId).getJSONArray("data").getJSONObject(0);
        assertEquals("Bike", ad.getString("Vehicle_Type"));
        assertEquals("Pune", ad.getString("Contact_City"));
        // The image count is awaited rather than read once, since the uploads may not have
        // finished when the last screen opens.
        waitUntil(() -> images(ad.optString("Sale_Info_ID")) == 2);
        sixth.findViewById(R.id.btn_pre_ad).performClick();
        MyAdPostListActivity list = start(MyAdPostListActivity.class, nextStarted(sixth));
        RecyclerView ads = list.findViewById(R.id.my_ad_post_list_layout_recyclerview);
        // Rows arrive in the background; this new user must end with exactly one ad.
        waitUntil(() -> ads.getChildCount() == 1);
        assertEquals("Passion Pro " + phone, text(ads.getChildAt(0), R.id.my_ad_post_list_title));
        waitForPicture(ads.getChildAt(0).findViewById(R.id.my_ad_post_list_image));
    }

    /**
     * Simulates the process ending while the camera is in front. State is saved, the static photo
     * fields are blanked as a fresh process would have them, and a new activity built from the
     * saved bundle must still take the result and list one photo.
     */
    @Test
    public void aPhotoTakenWhileTheAppWasGoneIsKeptAndAHeldCameraButtonOnlyRecords() throws Exception {
        BackendServer.start();
        grantPhotoPermissions();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ActivityController<AdPostForthLayout> before = Robolectric.buildActivity(AdPostForthLayout.class).setup();
        before.get().findViewById(R.id.imgBtnCamera).performClick();
        Intent camera = shadowOf(before.get()).getNextStartedActivityForResult().intent;
        Bundle saved = new Bundle();
        before.saveInstanceState(saved);
        // the process ends while the camera is in front, and a new one gets the photo
        AdPostForthLayout.photoPath = "";
        AdPostForthLayout.photoFileName = "";
        AdPostForthLayout forth = Robolectric.buildActivity(AdPostForthLayout.class).setup(saved).get();
        writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(forth).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(1, ((ListView) forth.findViewById(R.id.lvItems)).getAdapter().getCount());

        // A press held for one second of main-looper time, down then up at the later uptime, must
        // start video capture and no still capture.
        View button = forth.findViewById(R.id.imgBtnCamera);
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // Drains every intent started for a result, so the checks hold whatever their number or
        // order.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(forth).getNextStartedActivityForResult()) != null; ) {
            started.add(next.intent.getAction());
        }
        assertTrue(started.contains(MediaStore.ACTION_VIDEO_CAPTURE));
        assertFalse(started.contains(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    /**
     * skip_login is the string "true", not a boolean. With it set, the post button opens sign-up
     * instead of the first ad step.
     */
    @Test
    public void skippedLoginPostButtonOpensSignUp() {
        prefs().edit().putString("skip_login", "true").commit();
        SellActivity sell = start(SellActivity.class);
        sell.findViewById(R.id.btn_ad_post).performClick();
        assertEquals(SignUpAllActivity.class.getName(), nextStarted(sell).getComponent().getClassName());
    }

    /**
     * Both two-wheeler buttons must store "Bike" and open the step titled for bikes. Each round
     * starts its own second screen, so the first click's screen is not reused.
     */
    @Test
    public void eachTwoWheelerButtonStoresBikeAndOpensTheThirdStep() {
        BackendServer.start();
        for (int button : new int[] {R.id.btn_motorcycle, R.id.btn_scooter}) {
            AdPostSecondLayout second = start(AdPostSecondLayout.class);
            second.findViewById(button).performClick();
            AdPostThirdLayout third = start(AdPostThirdLayout.class, nextStarted(second));
            assertEquals("Bike", prefs().getString("vehicle_type", null));
            assertEquals("Select your Bike Brand", text(third, R.id.brand_title));
        }
    }

    /**
     * The variant list starts with a "Choose" entry, so position 1 is the first real variant.
     * Selecting it must store that variant's id under varientid.
     */
    @Test
    public void variantsOfTheChosenModelComeFromTheDatabase() {
        BackendServer.start();
        prefs().edit().putString("vehicle_type", "Bike").commit();
        AdPostThirdLayout third = Robolectric.buildActivity(AdPostThirdLayout.class).setup().get();
        Spinner brands = third.findViewById(R.id.spinner_brand);
        Spinner models = third.findViewById(R.id.spinner_model);
        Spinner variants = third.findViewById(R.id.spinner_varient);

        // The brand, model and variant lists each fill in the background after the one before is
        // chosen, so every level is awaited before its selection.
        waitUntil(() -> brands.getCount() > 1);
        brands.setSelection(indexOf(brands, "Hero"));
        waitUntil(() -> models.getCount() > 1);
        models.setSelection(indexOf(models, "Passion Pro"));
        waitUntil(() -> variants.getCount() > 0);

        assertEquals(3, variants.getCount());
        assertEquals("Choose", variants.getItemAtPosition(0).toString());
        assertEquals("Drum", variants.getItemAtPosition(1).toString());
        assertEquals("Disc", variants.getItemAtPosition(2).toString());
        // Idling after the selection runs the listener that writes the id to prefs.
        variants.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("VariantID_3", prefs().getString("varientid", null));
    }

    /**
     * When the server answers with errors, the brand and colour spinners get no entries at all,
     * not even the leading one. settle runs before counting so the failed requests have finished.
     */
    @Test
    public void vehicleStepsShowNoChoicesWhenTheServerFails() {
        BackendServer.start();
        System.setProperty("backend.fault", "error");
        Spinner brands = Robolectric.buildActivity(AdPostThirdLayout.class).setup().get().findViewById(R.id.spinner_brand);
        Spinner colours = Robolectric.buildActivity(AdPostForthLayout.class).setup().get().findViewById(R.id.spinner_car_color);
        settle();

        assertEquals(0, brands.getCount());
        assertEquals(0, colours.getCount());
    }

    /**
     * Each failing click reports only the first missing or wrong field, so the fields are filled
     * in the exact order the screen checks them. A three-digit year is rejected as invalid. Once
     * all fields pass, the error text is empty and the photo step starts.
     */
    @Test
    public void vehicleDetailsAreCheckedInOrder() {
        BackendServer.start();
        prefs().edit().putString("vehicle_type", "Bike").commit();
        AdPostThirdLayout third = start(AdPostThirdLayout.class);
        int next = R.id.btn_car_details_continue;
        int shown = R.id.tv_error;
        Spinner models = third.findViewById(R.id.spinner_model);
        Spinner cities = third.findViewById(R.id.spinner_city);
        Spinner brands = third.findViewById(R.id.spinner_brand);
        // Cities and brands both load when the screen starts, and both must be ready before the
        // first click.
        waitUntil(() -> cities.getCount() > 1 && brands.getCount() > 1);

        assertEquals("Error! Choose a Brand!", error(third, next, shown));
        choose(brands, "Hero");
        waitUntil(() -> models.getCount() > 1);
        assertEquals("Error! Choose a Model!", error(third, next, shown));
        choose(models, "Passion Pro");
        assertEquals("Error! Enter Registration Year!", error(third, next, shown));
        type(third, R.id.reg_year, "201");
        assertEquals("Error! Invalid Registration Year!", error(third, next, shown));
        type(third, R.id.reg_year, "2019");
        assertEquals("Error! Enter Kilometer Driven!", error(third, next, shown));
        type(third, R.id.km_driven, "12000");
        assertEquals("Error! Enter Address!", error(third, next, shown));
        type(third, R.id.auto, "Kothrud");
        assertEquals("Error! Choose City!", error(third, next, shown));
        choose(cities, "Pune");
        assertEquals("", error(third, next, shown));
        assertEquals(AdPostForthLayout.class.getName(), nextStarted(third).getComponent().getClassName());
    }

    /**
     * A missing price shows in the error view, but a missing photo is reported only as a toast,
     * and no next screen starts.
     */
    @Test
    public void priceAndAPhotoAreRequired() {
        BackendServer.start();
        prefs().edit().putString("vehicle_type", "Bike").commit();
        grantPhotoPermissions();
        AdPostForthLayout forth = start(AdPostForthLayout.class);

        assertEquals("Error! Enter Price Expectation!", error(forth, R.id.btn_car_look_continue, R.id.tv_error_fl));
        type(forth, R.id.txt_price_expectation, "45000");
        forth.findViewById(R.id.btn_car_look_continue).performClick();

        assertEquals("Upload your vehicle photos!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(forth).getNextStartedActivity());
    }

    /**
     * All three outcomes must end the same way: the same toast, the latest dialog closed, and the
     * contact step never advancing.
     */
    @Test
    public void anAdNotStoredEndsTheWaitAndSaysSo() {
        BackendServer.start();
        // Prefs hold the values earlier steps would have saved, so the submit has a complete ad to
        // send.
        prefs().edit().putString("km_driven", "12000").putString("reg_year", "2019").putString("price", "45000").commit();
        AdPostFifthLayout fifth = start(AdPostFifthLayout.class);
        type(fifth, R.id.ad_title, "Passion Pro");
        type(fifth, R.id.short_description, "One owner");
        type(fifth, R.id.txt_name, "Asha");
        type(fifth, R.id.txt_phone, "9876543210");

        // no connection, a failing server, then a refusal (this user id is not the backend's)
        for (String fault : new String[] {"drop", "error", ""}) {
            System.setProperty("backend.fault", fault);
            // Resetting before each click keeps the wait from passing on the previous round's
            // toast.
            ShadowToast.reset();
            fifth.findViewById(R.id.btn_sumbit_ad).performClick();
            waitUntil(() -> "Ad not posted, try again".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertNull(shadowOf(fifth).getNextStartedActivity());
    }

    /**
     * Name and phone in prefs are emptied so the name and number checks are reached with empty
     * fields. A five-digit number is rejected as not valid.
     */
    @Test
    public void contactDetailsAreCheckedInOrder() {
        prefs().edit().putString("user_full_name", "").putString("user_phone", "").commit();
        AdPostFifthLayout fifth = start(AdPostFifthLayout.class);
        int submit = R.id.btn_sumbit_ad;
        int shown = R.id.tv_error_ftl;

        assertEquals("Error! Enter Ad Title!", error(fifth, submit, shown));
        type(fifth, R.id.ad_title, "Passion Pro");
        assertEquals("Error! Enter Description!", error(fifth, submit, shown));
        type(fifth, R.id.short_description, "One owner");
        assertEquals("Error! Enter Full Name!", error(fifth, submit, shown));
        type(fifth, R.id.txt_name, "Asha");
        assertEquals("Error! Enter Contact Number!", error(fifth, submit, shown));
        type(fifth, R.id.txt_phone, "98765");
        assertEquals("Error! Enter Valid Contact Number!", error(fifth, submit, shown));
    }
}
