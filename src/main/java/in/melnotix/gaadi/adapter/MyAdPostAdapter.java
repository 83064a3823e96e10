/*
 * Binds the user's own ads to RecyclerView rows: one holder per row view caches its child views,
 * and each bind copies one MyAdPostItem's strings into them and starts an image load. Rows are
 * recycled while scrolling, so every view a holder owns is set on each bind; skipping one would
 * leave the previous ad's text showing.
 */
package in.melnotix.gaadi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import in.melnotix.gaadi.MyAdPostListActivity;
import in.melnotix.gaadi.R;
import in.melnotix.gaadi.r.MyAdPostItem;

import java.util.ArrayList;

/**
 * The rows of MyAdPostListActivity: one row type, one MyAdPostItem per row. The ad id is shown in
 * my_ad_post_list_ad_id, where the activity's click listener reads it.
 */
public class MyAdPostAdapter extends RecyclerView.Adapter<MyAdPostAdapter.MyAdPostViewHolder> {

    private Context context;
    /**
     * Read at every bind and count, so whoever changes it must notify the adapter for the rows to
     * follow.
     */
    private ArrayList<MyAdPostItem> ads;

    public class MyAdPostViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView title;
        private TextView price;
        private TextView year;
        private TextView kmDriven;
        private TextView adId;
        private TextView date;
        private TextView status;
        private TextView views;

        public MyAdPostViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.my_ad_post_list_image);
            title = itemView.findViewById(R.id.my_ad_post_list_title);
            price = itemView.findViewById(R.id.my_ad_post_list_price);
            year = itemView.findViewById(R.id.my_ad_post_list_year);
            kmDriven = itemView.findViewById(R.id.my_ad_post_list_km_driven);
            adId = itemView.findViewById(R.id.my_ad_post_list_ad_id);
            date = itemView.findViewById(R.id.my_ad_post_list_date);
            status = itemView.findViewById(R.id.my_ad_post_list_status);
            views = itemView.findViewById(R.id.my_ad_post_list_views);
        }
    }

    /**
     * The list comes before the context here. It is kept by reference and must not be null.
     */
    public MyAdPostAdapter(ArrayList<MyAdPostItem> ads, Context context) {
        this.ads = ads;
        this.context = context;
    }

    @Override
    public MyAdPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_ad_post_item_layout, parent, false);
        // One static listener from MyAdPostListActivity is shared by every row.
        view.setOnClickListener(MyAdPostListActivity.itemClickListener);
        return new MyAdPostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyAdPostViewHolder holder, int position) {

        // RecyclerView asks only for positions below getItemCount(), so this get stays in range
        // while the list is changed only with a matching notify.
        MyAdPostItem ad = ads.get(position);
        holder.title.setText(ad.getTitle());
        holder.price.setText(ad.getPrice());
        holder.year.setText(ad.getYear());
        holder.kmDriven.setText(ad.getKmDriven());
        holder.adId.setText(ad.getAdId());
        holder.date.setText(ad.getDate());
        holder.status.setText(ad.getStatus());
        holder.views.setText(ad.getViews());
        // Picasso loads off the main thread and sets the image when ready; a new request into a
        // recycled ImageView replaces the one still pending.
        Picasso.with(context).load(ad.getImageUrl()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }
}
