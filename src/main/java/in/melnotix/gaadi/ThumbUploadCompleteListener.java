package in.melnotix.gaadi;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Last link of the upload chain. It runs after both URLs have been written to the user node, and
 * it reaches the activity back through the chain.
 */
class ThumbUploadCompleteListener implements OnCompleteListener<Void> {

    final ThumbUrlListener thumbListener;
    ThumbUploadCompleteListener(ThumbUrlListener thumbListener) {
        this.thumbListener = thumbListener;
    }

    @Override
    public void onComplete(@NonNull Task<Void> thumbTask) {
        if(thumbTask.isSuccessful())
        {
            Toast.makeText(thumbListener.starter.urlListener.uploadListener.activity, "Successfully Uploaded", Toast.LENGTH_SHORT).show();
            thumbListener.starter.urlListener.uploadListener.activity.progressBar.setVisibility(View.INVISIBLE);
        }
        else
        {
            Toast.makeText(thumbListener.starter.urlListener.uploadListener.activity, "Problem in Storing image", Toast.LENGTH_LONG).show();
            thumbListener.starter.urlListener.uploadListener.activity.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
