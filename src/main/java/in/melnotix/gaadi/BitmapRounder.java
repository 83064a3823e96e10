/*
 * Builds a new w x h ARGB picture: first it draws an opaque mask of a rounded rectangle, then it
 * fills chosen corner quadrants to square them off, and finally it draws the source bitmap through
 * that mask with SRC_IN so only the masked pixels stay. The radius is given in dp and is turned
 * into pixels with the screen density.
 */
package in.melnotix.gaadi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rounds the corners of a picture.
 */
public class BitmapRounder {

    /**
     * Draws the bitmap into a w x h picture whose corners are rounded with the given radius in dp.
     * A true flag keeps that corner square (top left, top right, bottom left, bottom right).
     */
    public static Bitmap roundBitmap(Context context, Bitmap bitmap, int radiusDp, int w, int h,
                                     boolean squareTopLeft, boolean squareTopRight,
                                     boolean squareBottomLeft, boolean squareBottomRight) {
        // The output is always exactly w x h, whatever the source bitmap's size, and ARGB_8888
        // keeps the alpha that the cut corners need.
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The dp value becomes pixels here: 8 dp on a screen with density 2.0 gives a 16 px
        // radius.
        float radius = radiusDp * context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, w, h);

        // Clears the new canvas to fully transparent, so the corners outside the mask stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // Each square flag paints an opaque quadrant over one rounded corner, so that corner of
        // the mask becomes a right angle.
        if (squareTopLeft) {
            canvas.drawRect(0, 0, w / 2f, h / 2f, paint);
        }
        if (squareTopRight) {
            canvas.drawRect(w / 2f, 0, w, h / 2f, paint);
        }
        if (squareBottomLeft) {
            canvas.drawRect(0, h / 2f, w / 2f, h, paint);
        }
        if (squareBottomRight) {
            canvas.drawRect(w / 2f, h / 2f, w, h, paint);
        }
        // With SRC_IN the bitmap is kept only where the mask is already opaque; everywhere else
        // stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Uses the same rect as source and destination, so the bitmap's region (0,0)-(w,h) is
        // copied one to one with no scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
