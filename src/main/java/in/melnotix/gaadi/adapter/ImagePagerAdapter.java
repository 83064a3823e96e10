/*
 * Shows one full-page image per URL in a ViewPager, each page being a bare ImageView that is also
 * the key handed back to the pager. Each page creation opens a modal progress dialog that only the
 * Picasso callback for that page closes, on success or on error.
 */
package in.melnotix.gaadi.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private List<String> images;
    private Context context;

    public ImagePagerAdapter(List<String> images, Context context){
        this.images = images;
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The dialog cannot be cancelled by back or by an outside touch, so it stays until this
        // page's load ends.
        final ProgressDialog progress = new ProgressDialog(container.getContext());
        progress.setMessage("Wait a moment, loading image...");
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        progress.show();

        ImageView imageView = new ImageView(container.getContext());

        Picasso.with(context).load(images.get(position)).into(imageView, new Callback() {
            @Override
            public void onError() {
                // Hide the progress dialog
                progress.dismiss();
            }

            @Override
            public void onSuccess() {
                // Hide the progress dialog
                progress.dismiss();
            }
        });

        // The image fills the page.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Returning the view itself as the page key lets isViewFromObject use a plain identity
        // check.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the ImageView made in instantiateItem, so the cast holds.
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
