/*
 * Fills a RecyclerView from a mixed list in which NativeAd entries become sponsored rows and every
 * other entry is a CarListing row. getItemViewType tags each position 1 or 0, onCreateViewHolder
 * inflates the layout for that tag, and onBindViewHolder chooses how to fill a holder by its
 * class, so all three must agree about the entry at a position. The caller's list is kept by
 * reference, so edits to it show only after a notify call.
 */
package in.melnotix.gaadi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import com.squareup.picasso.Picasso;

import in.melnotix.gaadi.R;
import in.melnotix.gaadi.ViewAllProducts;
import in.melnotix.gaadi.r.CarListing;

import java.util.ArrayList;
import java.util.List;

public class ViewAllProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Any entry that is not a NativeAd must be a CarListing, since bind casts it without a check.
     */
    private ArrayList<Object> items;

    public class ViewAllProductViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView title;
        private TextView price;
        private TextView year;
        private TextView kmDriven;
        private TextView adId;
        private TextView date;
        private TextView city;

        public ViewAllProductViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.view_all_products_image);
            title = itemView.findViewById(R.id.view_all_products_title);
            price = itemView.findViewById(R.id.view_all_products_price);
            year = itemView.findViewById(R.id.view_all_products_year);
            kmDriven = itemView.findViewById(R.id.view_all_products_km_driven);
            adId = itemView.findViewById(R.id.view_all_products_ad_id);
            date = itemView.findViewById(R.id.view_all_products_date);
            city = itemView.findViewById(R.id.view_all_products_city);
        }

        /**
         * Writes every text field on each bind so a recycled row never shows a previous listing's
         * data, then starts an asynchronous image load with the adapter's context.
         */
        private void bind(CarListing car) {
            title.setText(car.getTitle());
            price.setText(car.getPrice());
            year.setText(car.getYear());
            kmDriven.setText(car.getKmDriven());
            adId.setText(car.getAdId());
            date.setText(car.getDate());
            city.setText(car.getCity());

            Picasso.with(context).load(car.getImageUrl()).into(image);
        }
    }

    public ViewAllProductsAdapter(Context context, ArrayList<Object> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every type other than 1 gets a listing row. The ad layout's root must be a
        // NativeAdLayout for the cast to hold; it is inflated with the adapter's context, listing
        // rows with the parent's.
        if (viewType == 1) {
            NativeAdLayout view = (NativeAdLayout) LayoutInflater.from(context).inflate(R.layout.native_ad_unit, parent, false);
            return new NativeAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_all_item_layout, parent, false);
            // One static listener from ViewAllProducts handles every listing row and receives the
            // clicked row's view.
            view.setOnClickListener(ViewAllProducts.itemClickListener);
            return new ViewAllProductViewHolder(view);
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof NativeAd) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch goes by holder class; any other holder is taken to be a NativeAdViewHolder
        // showing a NativeAd entry.
        if (holder instanceof ViewAllProductViewHolder) {
            ((ViewAllProductViewHolder) holder).bind((CarListing) items.get(position));
        } else {
            NativeAd ad = (NativeAd) items.get(position);

            NativeAdViewHolder adViewHolder = (NativeAdViewHolder) holder;
            // Removes the AdOptionsView an earlier bind added to this recycled holder, so only one
            // sits at index 0 after this bind.
            adViewHolder.choicesContainer.removeAllViews();
            // A null entry leaves the holder with an earlier ad's texts and registers nothing with
            // the SDK.
            if (ad != null) {
                adViewHolder.titleView.setText(ad.getAdvertiserName());
                adViewHolder.bodyView.setText(ad.getAdBodyText());
                adViewHolder.socialContextView.setText(ad.getAdSocialContext());
                adViewHolder.sponsoredLabelView.setText("Ad");
                adViewHolder.callToActionButton.setText(ad.getAdCallToAction());
                // INVISIBLE keeps the button's space, so ad rows keep one layout whether or not
                // the ad has a call to action.
                adViewHolder.callToActionButton.setVisibility(
                        ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                AdOptionsView adChoicesView = new AdOptionsView(context, ad, adViewHolder.layout);
                adViewHolder.choicesContainer.addView(adChoicesView, 0);

                // Register the icon, the media view and the call to action button for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adViewHolder.iconView);
                clickableViews.add(adViewHolder.mediaView);
                clickableViews.add(adViewHolder.callToActionButton);

                // Passes the layout, media view and icon view to the SDK; only the three views in
                // clickableViews respond to taps.
                ad.registerViewForInteraction(
                        adViewHolder.layout, adViewHolder.mediaView, adViewHolder.iconView, clickableViews);
            }
        }
    }

    @Override
    public int getItemCount() {
        // items must not be null, since size() is read without a check.
        return items.size();
    }
}
