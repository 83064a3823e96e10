package in.melnotix.gaadi;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the thumbnail's download URL. It still checks the thumbnail upload task itself before
 * writing anything.
 */
class ThumbUrlListener implements OnSuccessListener<Uri> {


    final ThumbUploadStarter starter;
    final Task<UploadTask.TaskSnapshot> task;
    ThumbUrlListener(ThumbUploadStarter starter, Task<UploadTask.TaskSnapshot> task) {
        this.starter = starter;
        this.task=task;
    }

    @Override
    public void onSuccess(Uri thumbUri) {

        String thumb = thumbUri.toString();
        if(task.isSuccessful()) {
            // Both URLs go in one updateChildren call, so image and thumb_image change together in
            // a single update.
            Map updateHashmap = new HashMap();
            updateHashmap.put("image", starter.imageUrl);
            updateHashmap.put("thumb_image", thumb);



            starter.urlListener.uploadListener.activity.userRef.updateChildren(updateHashmap).addOnCompleteListener(new ThumbUploadCompleteListener(this));

        }
        else
        {
            Toast.makeText(starter.urlListener.uploadListener.activity,"Problem in Uploading Thumb image", Toast.LENGTH_LONG).show();
            starter.urlListener.uploadListener.activity.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
