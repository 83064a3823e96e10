/*
 * Lists CarDetail search results in a RecyclerView with one row type, each row showing text fields
 * and a Picasso-loaded image. onCreateViewHolder inflates the row and attaches the activity's
 * static click listener, and onBindViewHolder fills the holder's views from the entry at the bound
 * position. The list is held by reference, so changes made by the caller appear only after a
 * notify call.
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

import in.melnotix.gaadi.LocationSearchViewAllActivity;
import in.melnotix.gaadi.R;
import in.melnotix.gaadi.r.CarDetail;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

    private Context context;
    private List<CarDetail> locations;

    public class LocationViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView title;
        private TextView price;
        private TextView year;
        private TextView kmDriven;
        private TextView adId;
        private TextView date;

        public LocationViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.location_all_products_image);
            title = itemView.findViewById(R.id.location_all_products_title);
            price = itemView.findViewById(R.id.location_all_products_price);
            year = itemView.findViewById(R.id.location_all_products_year);
            kmDriven = itemView.findViewById(R.id.location_all_products_km_driven);
            adId = itemView.findViewById(R.id.location_all_products_ad_id);
            date = itemView.findViewById(R.id.location_all_products_date);
        }
    }

    public LocationAdapter(List<CarDetail> locations, Context context) {
        this.locations = locations;
        this.context = context;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_all_item_layout, parent, false);
        // One static listener from LocationSearchViewAllActivity serves every row; it receives the
        // clicked row's view, not a position.
        view.setOnClickListener(LocationSearchViewAllActivity.adClickListener);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {

        // Each setter looks the entry up again by position; every field is set on every bind so a
        // recycled row shows no stale text.
        holder.title.setText(locations.get(position).getTitle());
        holder.price.setText(locations.get(position).getPrice());
        holder.year.setText(locations.get(position).getYear());
        holder.kmDriven.setText(locations.get(position).getKmDriven());
        holder.adId.setText(locations.get(position).getAdId());
        holder.date.setText(locations.get(position).getDate());
        // Loads asynchronously with the adapter's context, so the image appears after binding
        // returns.
        Picasso.with(context).load(locations.get(position).getImageUrl()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        // locations must not be null, since its size is read without a check.
        return locations.size();
    }
}
