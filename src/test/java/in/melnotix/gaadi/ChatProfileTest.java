/*
 * Exercises the chat profile screen from start to finish. Each test seeds a signed-in chat user's
 * record under Users/<uid>, reaches SettingsActivity through the chat home's Profile button, and
 * waits for the stored status to appear before acting. The tests check that the online flag turns
 * from true into a millisecond timestamp on pause, and that the status editor writes back to the
 * profile. They also cover the pick, crop and upload chain with its size rules, the path taken
 * when the cropped file is gone, and that a destroyed screen stops mirroring database changes. The
 * field me carries the uid from openProfile into each test's reads.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The chat profile: name, status, picture and the online flag. */
public class ChatProfileTest extends ChatTestCase {

    /**
     * Uid of the account that openProfile creates; it stays null until openProfile runs, so every
     * test calls that first.
     */
    private String me;

    /** Opens the profile with the chat home's Profile button. */
    private ActivityController<SettingsActivity> openProfile() {
        // The account is created and signed in here, so the profile that loads is this user's own;
        // unique() keeps the address fresh across tests that share one auth store.
        me = chatAccount("me" + unique() + "@mail.example");
        // Both picture fields start as "default" so the upload test can tell a replaced picture
        // from the seed, and the unreadable-crop test can assert nothing changed.
        write("Users/" + me, Map.of("name", "Asha Rao", "status", "Selling my bike", "image", "default",
                "thumb_image", "default"));
        MainActivityChat home = Robolectric.buildActivity(MainActivityChat.class).setup().get();
        home.findViewById(R.id.main_chat_profile_button).performClick();
        // nextStarted(home) hands over the Intent that the Profile click started, so settings is
        // built with the same extras a real tap gives.
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class, nextStarted(home)).setup();
        TextView status = settings.get().findViewById(R.id.settings_status);
        // The status arrives later through the database listener; waiting for it makes sure the
        // screen is bound before any test clicks or reads.
        waitUntil(() -> "Selling my bike".equals(status.getText().toString()));
        return settings;
    }

    @Test
    public void profileShowsTheUserAndIsOnlineWhileShown() {
        ActivityController<SettingsActivity> settings = openProfile();

        assertEquals("Asha Rao", ((TextView) settings.get().findViewById(R.id.settings_dispname)).getText().toString());
        assertEquals(Boolean.TRUE, read("Users/" + me + "/online"));
        // The time is taken before pause, so a timestamp written during pause must be at least
        // this value; for example, left 1000 and a write of 1003 passes.
        long left = System.currentTimeMillis();
        settings.pause();
        Object online = read("Users/" + me + "/online");
        // The instanceof check also rejects Boolean, so a flag that merely turned false would
        // fail; pause must store a Long time.
        assertTrue(online instanceof Long && (Long) online >= left);
    }

    @Test
    public void statusScreenSavesTheNewStatus() {
        SettingsActivity settings = openProfile().get();
        settings.findViewById(R.id.settings_status_button).performClick();
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class, nextStarted(settings)).setup().get();
        EditText input = status.findViewById(R.id.status_input);
        // StatusActivity opens prefilled with the current status, which it can only get from the
        // intent nextStarted returns.
        assertEquals("Selling my bike", input.getText().toString());

        input.setText("Sold, thanks");
        status.findViewById(R.id.status_save_button).performClick();

        // This reads the settings screen still alive behind StatusActivity, so it passes only if
        // the save reaches the database and settings' listener redraws the text.
        TextView shown = settings.findViewById(R.id.settings_status);
        waitUntil(() -> "Sold, thanks".equals(shown.getText().toString()));
    }

    /** Picks a 500 x 400 picture and crops it; before the crop is handed back, gone(cropped file). */
    private static void pickAndCrop(SettingsActivity settings, Consumer<File> gone) throws Exception {
        // The 500 x 400 source is wider than tall, so a square crop has to drop width; the upload
        // test expects 400 x 400.
        File photo = new File(settings.getCacheDir(), "photo" + unique() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        var screen = shadowOf(settings);

        // The image button starts a picker for result; answering it with a file Uri makes settings
        // start the cropper, which becomes the next started-for-result intent.
        settings.findViewById(R.id.settings_image_button).performClick();
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        var crop = screen.getNextStartedActivityForResult();
        // Only create() is run on the cropper; its result code and intent are then read straight
        // from its shadow.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        // gone gets the cropped output file before settings sees the result, so a test can remove
        // it and make the crop unreadable.
        gone.accept(new File(CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri().getPath()));
        // The cropper's own code and intent are forwarded unchanged to settings, finishing the
        // round trip as the framework would deliver it.
        screen.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void pickedPictureIsCroppedSquareAndUploadedWithA200Thumb() throws Exception {
        SettingsActivity settings = openProfile().get();
        pickAndCrop(settings, cropped -> { });

        // The upload shows its end only through this toast, so the stored paths are read only
        // after it appears.
        waitUntil(() -> "Successfully Uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // The stored image and thumb values are parsed as Uris, and their paths are decoded as
        // local files.
        Bitmap image = BitmapFactory.decodeFile(Uri.parse(text("Users/" + me + "/image")).getPath());
        Bitmap thumb = BitmapFactory.decodeFile(Uri.parse(text("Users/" + me + "/thumb_image")).getPath());
        // 400 is the shorter side of the 500 x 400 source, so the picture is cropped square at
        // full height; the thumb is 200 x 200.
        assertEquals(400, image.getWidth());
        assertEquals(400, image.getHeight());
        assertEquals(200, thumb.getWidth());
        assertEquals(200, thumb.getHeight());
    }

    @Test
    public void aCroppedPictureThatCannotBeReadIsNotUploaded() throws Exception {
        SettingsActivity settings = openProfile().get();

        // Deleting the cropped file before delivery leaves settings nothing to read.
        pickAndCrop(settings, File::delete);

        assertEquals("Problem in Storing image", ShadowToast.getTextOfLatestToast());
        // After the failure the progress bar is hidden again, and the image field keeps its seeded
        // "default", so nothing was written.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.prog_ba).getVisibility());
        assertEquals("default", text("Users/" + me + "/image"));
    }

    @Test
    public void aClosedProfileNoLongerFollowsTheUser() {
        ActivityController<SettingsActivity> settings = openProfile();
        TextView name = settings.get().findViewById(R.id.settings_dispname);

        // The screen is taken through pause, stop and destroy before the name changes in the
        // database.
        settings.pause().stop().destroy();
        write("Users/" + me + "/name", "Ravi");

        // The write did land, so the unchanged view shows the listener was detached, not that the
        // write failed.
        assertEquals("Ravi", text("Users/" + me + "/name"));
        assertEquals("Asha Rao", name.getText().toString());
    }
}
