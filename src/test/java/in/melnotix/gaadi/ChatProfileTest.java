package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** J27: the chat profile: name, status, picture and the online flag. */
public class ChatProfileTest extends ChatTestCase {

    private String me;

    /** Opens the profile from the chat home, as its Profile button does. */
    private ActivityController<SettingsActivity> openProfile() {
        me = chatAccount("me" + unique() + "@mail.example");
        write("Users/" + me, Map.of("name", "Asha Rao", "status", "Selling my bike", "image", "default",
                "thumb_image", "default", "online", 1L));
        MainActivityChat home = Robolectric.buildActivity(MainActivityChat.class).setup().get();
        home.findViewById(R.id.main_chat_profile_button).performClick();
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class, nextStarted(home)).setup();
        TextView status = settings.get().findViewById(R.id.settings_status);
        waitUntil(() -> "Selling my bike".equals(status.getText().toString()));
        return settings;
    }

    @Test
    public void profileShowsTheUserAndIsOnlineWhileShown() {
        ActivityController<SettingsActivity> settings = openProfile();

        assertEquals("Asha Rao", ((TextView) settings.get().findViewById(R.id.settings_dispname)).getText().toString());
        assertEquals(Boolean.TRUE, read("Users/" + me + "/online"));

        long left = System.currentTimeMillis();
        settings.pause();
        Object online = read("Users/" + me + "/online");
        assertTrue(online instanceof Long && (Long) online >= left);
    }

    @Test
    public void statusScreenSavesTheNewStatus() {
        SettingsActivity settings = openProfile().get();
        settings.findViewById(R.id.settings_status_button).performClick();
        Intent statusIntent = nextStarted(settings);
        assertEquals("Selling my bike", statusIntent.getStringExtra("status_value"));
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class, statusIntent).setup().get();
        EditText input = status.findViewById(R.id.status_input);
        assertEquals("Selling my bike", input.getText().toString());

        input.setText("Sold, thanks");
        status.findViewById(R.id.status_save_button).performClick();

        waitUntil(() -> "Sold, thanks".equals(text("Users/" + me + "/status")));
        TextView shown = settings.findViewById(R.id.settings_status);
        waitUntil(() -> "Sold, thanks".equals(shown.getText().toString()));
    }

    @Test
    public void pickedPictureIsCroppedSquareAndUploadedWithA200Thumb() throws Exception {
        SettingsActivity settings = openProfile().get();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + unique() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        settings.findViewById(R.id.settings_image_button).performClick();
        IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(settings).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        waitUntil(() -> "Successfully Uploaded".equals(ShadowToast.getTextOfLatestToast()));
        Bitmap image = BitmapFactory.decodeFile(Uri.parse(text("Users/" + me + "/image")).getPath());
        Bitmap thumb = BitmapFactory.decodeFile(Uri.parse(text("Users/" + me + "/thumb_image")).getPath());
        assertEquals(400, image.getWidth());
        assertEquals(400, image.getHeight());
        assertEquals(200, thumb.getWidth());
        assertEquals(200, thumb.getHeight());
        assertTrue(text("Users/" + me + "/thumb_image").endsWith("profile_images/thumbs/" + me + ".jpg"));
    }
}
