/*
 * Decodes an image file from a local path at a reduced size and sets it on an ImageView. If the
 * file cannot be decoded, a default icon is shown instead.
 */
package in.melnotix.gaadi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows pictures kept on the device, scaled down to thumbnail size.
 */
public class ImageLoader {

    private static final int THUMB_SIZE = 200;

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void displayImage(String localPath, ImageView imageView) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This first pass reads only the picture's dimensions into bounds, without allocating any
        // pixels.
        BitmapFactory.decodeFile(localPath, bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while both halved sides would still be at least 200. A 1600x1200
        // file stops at 4 and decodes at 400x300, because halving again would make the height 150.
        while (bounds.outWidth / (options.inSampleSize * 2) >= THUMB_SIZE
                && bounds.outHeight / (options.inSampleSize * 2) >= THUMB_SIZE) {
            options.inSampleSize *= 2;
        }
        // An unreadable or missing file decodes to null, and that case falls through to the
        // default icon.
        Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.deafult_image_icon);
        }
    }
}
