package in.melnotix.gaadi;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

/**
 * Runs when the thumbnail byte upload finishes, whether it succeeded or failed. It fetches the
 * thumbnail URL and passes the upload task on for the success check.
 */
class ThumbUploadStarter implements OnCompleteListener<UploadTask.TaskSnapshot> {
    final ImageUrlListener urlListener;
    final String imageUrl;
    ThumbUploadStarter(ImageUrlListener urlListener, String imageUrl) {
        this.urlListener=urlListener;
        this.imageUrl=imageUrl;
    }

    @Override
    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {

            urlListener.uploadListener.activity.storageRef.child("profile_images").child("thumbs").child(urlListener.uploadListener.uid + ".jpg").getDownloadUrl().addOnSuccessListener(new ThumbUrlListener(this,task))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // No thumbnail URL: the upload failed, and the chain ends here.
                            Toast.makeText(urlListener.uploadListener.activity, "Problem in Uploading Thumb image", Toast.LENGTH_LONG).show();
                            urlListener.uploadListener.activity.progressBar.setVisibility(View.INVISIBLE);
                        }
                    });

    }
}
