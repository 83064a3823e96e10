package in.melnotix.gaadi;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

/**
 * First link of the upload chain. It keeps the activity, uid, thumbnail reference and bytes for
 * the later steps.
 */
class ImageUploadListener implements OnCompleteListener<UploadTask.TaskSnapshot> {

    final SettingsActivity activity;
    final String uid;
    final StorageReference thumbRef;
    final byte[] thumbByte;


    ImageUploadListener(SettingsActivity activity, String uid, StorageReference thumbRef, byte[] thumbByte) {
        this.activity=activity;
        this.uid=uid;
        this.thumbRef=thumbRef;
        this.thumbByte=thumbByte;
    }


    @Override
    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {

        if(task.isSuccessful())
        {
            // This path is rebuilt from uid and matches the full-image path used in
            // SettingsActivity.
            activity.storageRef.child("profile_images").child(uid+".jpg").getDownloadUrl().addOnSuccessListener(new ImageUrlListener(this));



        }else {

            // On failure nothing further is uploaded. The toast and the hidden progress bar end
            // the chain.
            Toast.makeText(activity, "Problem in Storing image", Toast.LENGTH_LONG).show();
            activity.progressBar.setVisibility(View.INVISIBLE);

        }

    }


}
