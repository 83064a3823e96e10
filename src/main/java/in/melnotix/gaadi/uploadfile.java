/*
 * A screen with one button that sends a fixed photo from external storage through FileUploader.
 * onCreate asks for any missing camera, audio and storage permissions, then wires the button,
 * which uploads only if write-storage permission is held at click time. It also relaxes the
 * StrictMode thread policy so the upload can run inside the click handler on the main thread.
 */
package in.melnotix.gaadi;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class uploadfile extends AppCompatActivity
{
    Button uploadButton;

    /**
     * Collects only the permissions not yet granted and requests them together with request code
     * 1; returns true only when nothing was missing. Read storage is asked for only alongside
     * write storage, when write storage is missing.
     */
    private boolean requestPermissions() {

        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int recordAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listRequestPermission = new ArrayList<String>();

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listRequestPermission.add(Manifest.permission.CAMERA);
        }
        if (recordAudio != PackageManager.PERMISSION_GRANTED) {
            listRequestPermission.add(Manifest.permission.RECORD_AUDIO);
        }
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listRequestPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listRequestPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!listRequestPermission.isEmpty()) {// Request permissions
            ActivityCompat.requestPermissions(this, listRequestPermission.toArray(new String[listRequestPermission.size()]),
                    1);
            return false;
        }
        return true;
    }

    private boolean hasStoragePermission() {
        // Checks only write storage, which is the grant the button handler depends on.
        int perm =ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (perm == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void uploadPhoto()
    {
        try
        {
            // The path is fixed, so this always sends 1.jpg from VehicleAds/adphotos under
            // external storage. A missing file is only logged and nothing is sent.
            FileInputStream instream = new FileInputStream(Environment.getExternalStorageDirectory().toString()+"/VehicleAds/adphotos/1.jpg");
            // The title and description passed with the upload are fixed strings.
            FileUploader mFileUploader = new FileUploader("https://files.example/fileup.aspx", "my file title", "my file description");
            mFileUploader.upload(instream);

        }
        catch (FileNotFoundException e) {
            Log.e("upload", e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadfile);

        uploadButton=(Button)this.findViewById(R.id.button);

        // The returned flag is not used here; the user's answer arrives later, so the button
        // handler checks the storage grant itself at each click.
        this.requestPermissions();
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(uploadfile.this.hasStoragePermission()) {

                    uploadPhoto();

                }
            }
        });

        // Lets the upload run on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Set before onCreate returns, so the relaxed policy is in effect before any click can
        // reach uploadPhoto.
        StrictMode.setThreadPolicy(policy);
    }


}
