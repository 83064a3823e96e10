package in.melnotix.gaadi;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Holds the full image's download URL and starts the thumbnail byte upload, carrying that URL
 * forward.
 */
class ImageUrlListener implements OnSuccessListener<Uri> {

    final ImageUploadListener uploadListener;

    ImageUrlListener(ImageUploadListener uploadListener) {
        this.uploadListener=uploadListener;
    }

    @Override
    public void onSuccess(Uri uri) {
        String imageurl = uri.toString();
            uploadListener.thumbRef.putBytes(uploadListener.thumbByte).addOnCompleteListener(new ThumbUploadStarter(this,imageurl));
    }
}
