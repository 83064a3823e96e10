/*
 * Binds search results to RecyclerView rows: each holder caches a row's six views, and each bind
 * copies one SearchItem's strings into them and starts its image load. Recycled rows are rebound
 * in full, so a view left unset would show the previous result.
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

import in.melnotix.gaadi.R;
import in.melnotix.gaadi.SearchViewAllActivity;
import in.melnotix.gaadi.r.SearchItem;

import java.util.ArrayList;

/**
 * The search results of SearchViewAllActivity, one SearchItem per row. Each row keeps the ad id in
 * a TextView, which the activity's click listener reads back.
 */
public class SearchViewAllAdapter extends RecyclerView.Adapter<SearchViewAllAdapter.SearchViewHolder> {

    private Context context;
    /**
     * Read at every bind and count; after changing it the owner must notify the adapter.
     */
    private ArrayList<SearchItem> items;

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView title;
        private TextView price;
        private TextView year;
        private TextView kmDriven;
        private TextView adId;

        public SearchViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.search_view_all_products_image);
            title = itemView.findViewById(R.id.search_view_all_products_title);
            price = itemView.findViewById(R.id.search_view_all_products_price);
            year = itemView.findViewById(R.id.search_view_all_products_year);
            kmDriven = itemView.findViewById(R.id.search_view_all_products_km_driven);
            adId = itemView.findViewById(R.id.search_view_all_products_ad_id);
        }
    }

    /**
     * The list is kept by reference and must not be null.
     */
    public SearchViewAllAdapter(ArrayList<SearchItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false: RecyclerView attaches the row itself, and the parent only
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_view_all_item_layout, parent, false);
        // One static listener from SearchViewAllActivity is shared by every row.
        view.setOnClickListener(SearchViewAllActivity.itemClickListener);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {

        // RecyclerView asks only for positions below getItemCount(), so this get stays in range as
        // long as list changes are notified.
        SearchItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.price.setText(item.getPrice());
        holder.year.setText(item.getYear());
        holder.kmDriven.setText(item.getKmDriven());
        // The id text is what ties a clicked row back to its ad.
        holder.adId.setText(item.getAdId());
        // A new request into a recycled ImageView replaces its pending one, so a late image never
        // lands on the wrong row.
        Picasso.with(context).load(item.getImageUrl()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
