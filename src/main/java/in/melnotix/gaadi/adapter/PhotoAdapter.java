/*
 * Backs a list or grid with an array of photo URLs, labelling each row with its index and handing
 * the image to ImageLoader. getView reuses a recycled row when the widget passes one and inflates
 * a new one otherwise.
 */
package in.melnotix.gaadi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.melnotix.gaadi.R;
import in.melnotix.gaadi.ImageLoader;

public class PhotoAdapter extends BaseAdapter {

    private Activity activity;
    private String[] photoUrls;
    /**
     * Static, so it is shared by every PhotoAdapter and replaced by each new instance's
     * constructor.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    public PhotoAdapter(Activity activity, String[] photos) {
        this.activity = activity;
        photoUrls = photos;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(this.activity.getApplicationContext());
    }

    public int getCount() {
        return photoUrls.length;
    }

    public Object getItem(int position) {
        // Returns the position itself, not the URL, so getItem callers get an Integer.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflating with a null parent means layout params on the layout's root are not applied.
        if(convertView == null)
            view = inflater.inflate(R.layout.item, null);

        TextView text = (TextView) view.findViewById(R.id.text);
        ImageView image = (ImageView) view.findViewById(R.id.image);

        // Positions are zero-based, so the first row reads "Photo 0".
        text.setText("Photo " + position);

        imageLoader.displayImage(photoUrls[position], image);

        return view;
    }
}
