/*
 * Collects a new user's sign-up details, lets them pick a profile picture, and sends them on to
 * SMS verification. onCreate reads Login_Type and user_phone from the MyPref preferences, prefills
 * the phone or email field, asks for camera and storage permissions and makes the picture folder
 * on external storage. A picked picture comes back through onActivityResult with request code 100,
 * where it is scaled, saved as a JPEG, added to the media store and its file name recorded.
 * btnAccountCreate checks the phone number, writes the form to MyPref and passes the six-digit otp
 * to SmsVerificationActivity.
 */
package in.melnotix.gaadi;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EmailRegisterActivity extends AppCompatActivity {
    ImageButton backButton;
    EditText firstNameField;
    EditText lastNameField;
    EditText passwordField;
    EditText phoneField;
    EditText emailField;
    TextView privacyPolicyText;
    ImageView profilePicView;
    ProgressBar progressBar;
    File imageDirectory;
    /**
     * Set anew by generateRandomString on each successful pick, so each saved picture gets its own
     * file name.
     */
    private static String imageNamePrefix = "";
    /**
     * nextInt(999999) gives 0 to 999998, and the 000000 pattern pads with leading zeros, so 42
     * becomes 000042 and the code is always six digits.
     */
    String otp = new DecimalFormat("000000").format(new SecureRandom().nextInt(999999));
    private static String userPhone;
    /**
     * Static, so it keeps its value across instances of this activity in the same process; it
     * stays not_provided until a pick succeeds, and that is what btnAccountCreate stores under
     * image_path when no picture was chosen.
     */
    private static String imagePath="not_provided";
    private static String loginType;

    /**
     * Only a successful result has any effect, and of it only the photo URL is used: it is loaded
     * into profilePicView off the main thread.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("Account_Profile", "handleSignInResult:" + result.isSuccess());

        if (result.isSuccess()) {
            // Signed in successfully, load the profile picture
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e("Account_Profile", "display name: " + acct.getDisplayName());

            String personName = acct.getDisplayName();
            String gmailID = acct.getEmail();

            // Accounts without a profile photo give a null URL, so no download is started and the
            // current picture stays.
            if (!(acct.getPhotoUrl() == null)) {
                new LoadProfileImageTask(profilePicView).execute(acct.getPhotoUrl().toString());
            }

        }
    }

    /**
     * A string made only of ASCII letters is rejected at once; anything else must be exactly 10
     * characters long, so an empty string fails on length.
     */
    private boolean isValidPhone(String phone) {
        if (Pattern.matches("[a-zA-Z]+", phone)) {
            return false;
        }

        return phone.length() >= 10 && phone.length() <=10;
    }

    /**
     * Collects only the permissions not yet granted and requests them in one dialog; the request
     * is asynchronous, so this returns false before the user has answered.
     */
    private boolean checkPermissions() {
        int cameraPer = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storagePer = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> permissions = new ArrayList<String>();
        if (cameraPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (storagePer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1);
            return false;
        }

        return true;
    }

    /**
     * Fits the bitmap in a maxWidth square while keeping its shape: 800x600 with 400 gives ratio
     * 1.33 and 400x300, 600x800 gives ratio 0.75 and 300x400, and a square image becomes 400x400.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int maxWidth) {
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        int width = maxWidth;
        int height = maxWidth;
        if (ratio > 1) {
            height = (int) (width / ratio);
        } else if (ratio < 1) {
            width = (int) (height * ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Runs from the layout's click on the submit button. For the login types phone_mumer and
     * email_id the email and image_path are also saved; the write after the branches always stores
     * name, phone and password, and commit makes each write finish before the next step.
     */
    public void btnAccountCreate(View view) {
        if (isValidPhone(phoneField.getText().toString())) {
            if("phone_mumer".equals(loginType)){
                SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                editor.putString("profile_fName", firstNameField.getText().toString());
                editor.putString("profile_lName", lastNameField.getText().toString());
                editor.putString("user_phone", phoneField.getText().toString());
                editor.putString("user_pass", passwordField.getText().toString());
                editor.putString("user_email", emailField.getText().toString());
                editor.putString("image_path", imagePath);
                editor.commit();

            }else if ("email_id".equals(loginType)){
                SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                editor.putString("profile_fName", firstNameField.getText().toString());
                editor.putString("profile_lName", lastNameField.getText().toString());
                editor.putString("user_phone", phoneField.getText().toString());
                editor.putString("user_pass", passwordField.getText().toString());
                editor.putString("user_email", emailField.getText().toString());
                editor.putString("image_path", imagePath);
                editor.commit();

            }

            // Runs for every login type, including not_provided, so these four keys are set even
            // when neither branch matched.
            SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
            editor.putString("profile_fName", firstNameField.getText().toString());
            editor.putString("profile_lName", lastNameField.getText().toString());
            editor.putString("user_phone", phoneField.getText().toString());
            editor.putString("user_pass", passwordField.getText().toString());
            editor.commit();

            // The otp is fixed when the activity is created, so pressing submit again sends the
            // same code.
            Intent intToSMS = new Intent(EmailRegisterActivity.this, SmsVerificationActivity.class);
            intToSMS.putExtra("OTP", otp);
            startActivity(intToSMS);
        } else {
            Toast.makeText(getApplicationContext(), "Phone number is not valid", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 130 random bits printed in base 32 give at most 26 characters of digits and lowercase
     * letters.
     */
    public String generateRandomString(){
        SecureRandom random = new SecureRandom();
        return new BigInteger(130, random).toString(32);
    }

    void openImageChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 100 is the one onActivityResult checks to treat the returned data as a
        // picked image.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser returns something other than RESULT_OK, so the saved picture and
        // imagePath stay unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                Uri selectedImageUri = data.getData();
                if (null != selectedImageUri) {
                    // update the preview image in the layout
                    try {
                        SharedPreferences sp = this.getSharedPreferences("MyPref", MODE_PRIVATE);
                        imageNamePrefix = generateRandomString();
                        Bitmap bitmap = null;
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImageUri));
                        // Scaled before display and saving, so the file written is at most 400
                        // pixels on its longer side.
                        bitmap = scaleBitmap(bitmap, 400);
                        profilePicView.setImageBitmap(bitmap);
                        // The random prefix plus a fixed suffix forms the file name; imagePath
                        // holds only this name, not the folder.
                        imagePath = imageNamePrefix + "profile_pic.jpeg";
                        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                        File imageFile = new File(root + "/AutoMart/user", imagePath);
                        // Made here as well: at the first start the storage permission may have
                        // come only after onCreate tried.
                        imageFile.getParentFile().mkdirs();
                        OutputStream fOut = new FileOutputStream(imageFile);
                        // JPEG at quality 100; flush and close must finish before the file is read
                        // back by insertImage below.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                        // Gives the gallery its own copy of the saved file, using the file name as
                        // both title and description.
                        MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName());
                        SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                        // Saved under profilepic_file_name at once, while image_path is written
                        // only when the form is submitted.
                        editor.putString("profilepic_file_name", imagePath);
                        editor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Checked outside the RESULT_OK test, so a sign-in result reaches handleSignInResult even
        // when it reports failure.
        if (requestCode == 7) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_register);
        backButton =  (ImageButton) findViewById(R.id.btn_back_ereg);
        privacyPolicyText = (TextView) findViewById(R.id.tvERPrivacyPolicy);
        profilePicView = (ImageView) findViewById(R.id.imgProfilePic);

        // Both values fall back to not_provided when absent; loginType then matches neither branch
        // below or in btnAccountCreate.
        loginType = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE)
                .getString("Login_Type", "not_provided");

        userPhone = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE)
                .getString("user_phone", "not_provided");

        // Starts SignUpAllActivity on top of this one without finishing it.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent backToSignUp = new Intent(EmailRegisterActivity.this, SignUpAllActivity.class);
                startActivity(backToSignUp);
            }
        });

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Uri uri = Uri.parse("http://automart.example/privacy-policy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        firstNameField = (EditText) findViewById(R.id.registerFirstname);
        lastNameField = (EditText) findViewById(R.id.registerLastname);
        passwordField = (EditText) findViewById(R.id.registerPassword);
        EditText confirmPasswordField = (EditText) findViewById(R.id.registerConfirmPassword);
        phoneField = (EditText) findViewById(R.id.registerPhone);
        emailField = (EditText) findViewById(R.id.registerEmail);


        Button submitButton = (Button) findViewById(R.id.btn_register_submit);


        //disabel the field
        if("phone_mumer".equals(loginType)){
            // For phone_mumer the stored user_phone is shown in the phone field; for email_id that
            // same stored value goes into the email field instead.
            phoneField.setHint("Phone");
            phoneField.setText(userPhone);
        } else if ("email_id".equals(loginType)){
            emailField.setText(userPhone);
            phoneField.setHint("Phone");
        }


        progressBar = (ProgressBar) findViewById(R.id.pbbar);
        // Hidden from the start; nothing in this activity shows it later.
        progressBar.setVisibility(View.GONE);


        // Create file directory to store profile pictures
        checkPermissions();
        // Runs right after the permission request without waiting for the answer, so on a first
        // start mkdirs can run before storage access is granted.
        String state;
        state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }
        else {
            imageDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AutoMart" + File.separator + "user");
            // Create the storage directory if it does not exist
            imageDirectory.mkdirs();
        }




    }

    public void onProfilePicClick(View v) {
        openImageChooser();
    }


    /**
     * Downloads an image from a URL in the background and shows it on the given ImageView on the
     * main thread.
     */
    private class LoadProfileImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public LoadProfileImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String imageUrl = params[0];

            Bitmap result = null;
            try {
                URL url = new URL(imageUrl);
                // Any failure, such as a bad URL or a failed connection, is logged and leaves
                // result null.
                result = BitmapFactory.decodeStream(url.openStream());
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();

            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            if (null != result) {
                // The picture is forced to 200x200 regardless of its shape before it goes to
                // BitmapRounder, whose result replaces the view's image; a null result leaves the
                // view untouched.
                Bitmap bitmap = Bitmap.createScaledBitmap(result, 200, 200, true);
                imageView.setImageBitmap(BitmapRounder.roundBitmap(getApplicationContext(), bitmap, 250,
                        200, 200, false, false, false, false));


            }

        }

    }
}
