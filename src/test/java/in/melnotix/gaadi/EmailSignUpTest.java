/*
 * Drives the sign-up chain SignUpAllActivity → PhoneSignInActivity → EmailRegisterActivity →
 * SmsVerificationActivity → MainActivity. The login id is either an e-mail or a phone, and it
 * prefills the matching register field. Helpers type into fields, feed a generated PNG through the
 * content resolver as the picked picture, and submit the form. The tests check the created
 * Firebase user, the backend record and that the uploaded picture matches the copy saved locally.
 * They also cover phone validation and the dropped-connection path driven by the backend.fault
 * system property.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up with an e-mail address or a phone number. */
public class EmailSignUpTest extends SignInTestCase {

    /**
     * The button clicked decides whether loginId lands in the email field or the phone field of
     * the register form.
     */
    private static EmailRegisterActivity registerForm(int signUpButton, String loginId) {
        SignUpAllActivity signUp = start(SignUpAllActivity.class, null);
        signUp.findViewById(signUpButton).performClick();
        PhoneSignInActivity idForm = start(PhoneSignInActivity.class, nextScreen(signUp));
        type(idForm, R.id.etLoginId, loginId);
        idForm.findViewById(R.id.btnPhoneSignInNext).performClick();
        return start(EmailRegisterActivity.class, nextScreen(idForm));
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static String text(Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getText().toString();
    }

    private static void pickPicture(EmailRegisterActivity form) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 800 x 400 PNG; the form later shows it 400 wide.
        ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        // A unique content Uri keeps pictures from different registrations in one run apart.
        Uri picture = Uri.parse("content://media/external/images/media/" + unique());
        // The shadow content resolver returns these bytes when the form opens the Uri.
        shadowOf(form.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        form.findViewById(R.id.imgProfilePic).performClick();
        // The pick result is delivered against the intent that the picture tap started, as a
        // picker would return it.
        shadowOf(form).receiveResult(nextScreen(form), Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Fills in the rest of the form and submits it; the SmsVerificationActivity it opens. */
    private static Intent filledIn(EmailRegisterActivity form) {
        type(form, R.id.registerFirstname, "Asha");
        type(form, R.id.registerLastname, "Rao");
        type(form, R.id.registerPhone, "9876543210");
        type(form, R.id.registerPassword, "pass1234");
        form.findViewById(R.id.btn_register_submit).performClick();
        // Returns the verification intent without starting it, so tests can set faults or prefs
        // before verification runs.
        return nextScreen(form);
    }

    /** Fills in the rest of the form and submits it, through SmsVerificationActivity to MainActivity; the new uid. */
    private static String submit(EmailRegisterActivity form) {
        Activity verification = start(SmsVerificationActivity.class, filledIn(form));
        assertOpened(MainActivity.class, nextScreen(verification));
        // The uid is read from the current user only once MainActivity has opened.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Test
    public void emailSignUpMakesTheAccountThatSplashLogsInAgain() throws Exception {
        String email = newEmail();
        // External storage is marked mounted so the form can save the picture under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EmailRegisterActivity form = registerForm(R.id.btnEmailSignUp, email);
        assertEquals(email, text(form, R.id.registerEmail));
        // as when storage was not yet allowed while the form opened
        new File(Environment.getExternalStorageDirectory(), "AutoMart/user").delete();

        pickPicture(form);
        ImageView shown = form.findViewById(R.id.imgProfilePic);
        // The picked PNG is 800 wide but the shown bitmap is 400, so the form scales the picture
        // down.
        assertEquals(400, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        String uid = submit(form);
        assertEquals("Asha Rao", read("Users/" + uid + "/name"));
        String picture = backendUser(email).getString("Photo");
        // Photo names the file saved under AutoMart/user; it must exist even though that folder
        // was deleted before the pick.
        byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "AutoMart/user/" + picture).toPath());
        try (Response uploaded = new OkHttpClient().newCall(new Request.Builder()
                .url("http://api.backend.example/images/User/" + picture).build()).execute()) {
            // A byte-for-byte match means the backend received exactly the file saved locally.
            assertArrayEquals(saved, uploaded.body().bytes());
        }

        assertSignedUp(email, "Asha", uid);
    }

    @Test
    public void phoneSignUpRefusesABadPhoneThenMakesTheAccountThatSplashLogsInAgain() throws Exception {
        // "98765" has only five digits, so the form must refuse it.
        EmailRegisterActivity form = registerForm(R.id.btnPhoneSignUp, "98765");
        assertEquals("98765", text(form, R.id.registerPhone));
        form.findViewById(R.id.btn_register_submit).performClick();
        assertEquals("Phone number is not valid", ShadowToast.getTextOfLatestToast());
        // The refusal opens no screen.
        assertNull(openedScreen(form));

        String email = newEmail();
        // The same form is reused after the refusal; filledIn later overwrites the phone with
        // 9876543210.
        type(form, R.id.registerEmail, email);

        assertSignedUp(email, "Asha", submit(form));
    }

    @Test
    public void aLostConnectionSaysSoAndAPictureThatIsGoneIsLeftOut() throws Exception {
        Intent verify = filledIn(registerForm(R.id.btnEmailSignUp, newEmail()));
        // The fault is set after the form is submitted but before SmsVerificationActivity starts,
        // so only verification's request is dropped.
        System.setProperty("backend.fault", "drop");
        start(SmsVerificationActivity.class, verify);
        waitUntil(() -> "Error try again".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is dismissed on the error and not left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        System.clearProperty("backend.fault");
        String email = newEmail();
        verify = filledIn(registerForm(R.id.btnEmailSignUp, email));
        // image_path names a file that does not exist; registration still succeeds and records
        // that name as Photo.
        prefs().edit().putString("image_path", "gone.jpg").commit();
        assertOpened(MainActivity.class, nextScreen(start(SmsVerificationActivity.class, verify)));
        assertEquals("gone.jpg", backendUser(email).getString("Photo"));
    }
}
