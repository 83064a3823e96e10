/*
 * Collects and checks the user's phone number, saves it in the "MyPref" preferences and hands off
 * to SmsVerificationActivity. It also asks for camera and storage permissions and prepares an app
 * folder on external storage. onCreate requests permissions, hides the progress bar, installs the
 * submit handler, and creates the folder only if write access is already held. The submit handler
 * is the only way forward: it validates the number, saves it synchronously, then starts the
 * verification screen and finishes this one.
 */
package in.melnotix.gaadi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Account_Profile extends AppCompatActivity {

    Button submitButton;
    EditText phoneInput;
    ProgressBar progressBar;
    String code_generator = new DecimalFormat("000000").format(new SecureRandom().nextInt(999999));
    File userDir;

    /**
     * Accepts any string of exactly ten characters that is not made up only of ASCII letters. For
     * example, "9876543210" passes, "abcdefghij" fails the pattern, and "" skips the pattern (it
     * needs at least one letter) and then fails the length check at 0.
     */
    private boolean isValidPhone(String phone) {
        if (!Pattern.matches("[a-zA-Z]+", phone)) {
            return phone.length() >= 10 && phone.length() <= 10;
        }
        return false;
    }

    /**
     * Collects only the permissions not yet granted and requests them together under request code
     * 1. Returns true only when camera and write access are both already held, so false means a
     * request was just issued.
     */
    private boolean checkPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int writeExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (writeExternalPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    private static final int RC_STORAGE_PERMS = 102;

    @SuppressLint("NewApi")
    private boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * When the system says a rationale is due, only a toast is shown and no request is made;
     * otherwise write access is requested under RC_STORAGE_PERMS.
     */
    @SuppressLint("NewApi")
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(getBaseContext(), "Memory read/write permission allows us to access data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_STORAGE_PERMS);
        }
    }

    /**
     * Builds AutoMart/user under the external storage root; mkdirs also creates AutoMart if it is
     * missing. When storage is not mounted, userDir stays null.
     */
    public void createSaleGaadiDir()
    {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Toast.makeText(Account_Profile.this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else{
            userDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "AutoMart" + File.separator + "user");
            userDir.mkdirs();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account__profile);

        submitButton = (Button) findViewById(R.id.btn_register_submit);
        ImageView imgProfilePic = (ImageView) findViewById(R.id.imgProfilePic);
        phoneInput = (EditText) findViewById(R.id.registerPhone);
        checkPermissions();
        progressBar = (ProgressBar) findViewById(R.id.pbbar);
        progressBar.setVisibility(View.GONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation sees the untrimmed text but the trimmed text is stored, so "
                // 9876543210" (eleven characters) is rejected rather than trimmed.
                if(isValidPhone(phoneInput.getText().toString()))
                {
                    // commit writes synchronously, so Phone_Number is persisted before the next
                    // screen is started.
                    SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("Phone_Number", phoneInput.getText().toString().trim());
                    editor.commit(); //commit changes.

                    Intent i = new Intent(Account_Profile.this, SmsVerificationActivity.class);
                    startActivity(i);
                    // finish removes this screen from the back stack, so Back from the
                    // verification screen does not return here.
                    finish();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Phone number is not valid", Toast.LENGTH_SHORT).show();
                }
            }
        });
        requestStoragePermission();
        // The folder is created only if write access is held at the moment onCreate runs.
        // Permission requests issued above are answered asynchronously and do not re-enter this
        // check.
        if (hasStoragePermission()) {
            createSaleGaadiDir();
        } else {
            requestStoragePermission();
        }
    }
}
