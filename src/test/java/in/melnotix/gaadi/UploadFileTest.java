/*
 * Puts a file where the uploadfile screen takes its photo from, presses its button, then reads the
 * file back from the backend's image path to check that the same bytes arrived.
 */
package in.melnotix.gaadi;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static in.melnotix.gaadi.Screens.get;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The uploadfile screen sends its file to the server's upload page. */
public class UploadFileTest extends AppTestCase {

    @Test
    public void theButtonUploadsTheFileAndTheServerKeepsIt() throws Exception {
        // This class extends AppTestCase rather than SignInTestCase, so it starts the backend
        // itself.
        BackendServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The unique content stops a file left on the server by an earlier run from passing the
        // check.
        String content = "photo " + unique();
        File photo = new File(Environment.getExternalStorageDirectory(), "VehicleAds/adphotos/1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), content.getBytes(StandardCharsets.UTF_8));

        Screens.start(uploadfile.class).findViewById(R.id.button).performClick();

        assertEquals(content, get("http://files.example/images/my file description/my file title"));
    }
}
