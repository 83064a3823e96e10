/*
 * Feeds a RecyclerView from one mixed list in which NativeAd entries become sponsored rows and
 * every other entry is drawn as a used-bike listing. getItemViewType tags each position,
 * onCreateViewHolder inflates a layout for that tag, and onBindViewHolder picks how to fill a
 * holder by the holder's class. All three must therefore agree about the entry at a given
 * position. The constructor keeps the caller's list by reference, so the caller owns it and must
 * call a notify method after changing it.
 */
package in.melnotix.gaadi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import com.squareup.picasso.Picasso;

import in.melnotix.gaadi.R;
import in.melnotix.gaadi.UsedBike;
import in.melnotix.gaadi.r.CarListingItem;

import java.util.ArrayList;
import java.util.List;

public class BikeAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds NativeAd and CarListingItem objects side by side; any entry that is not a NativeAd
     * must be a CarListingItem, since bind casts it without checking.
     */
    private ArrayList<Object> items;

    public class BikeViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView title;
        private TextView price;
        private TextView year;
        private TextView adId;
        private TextView date;
        private TextView kmDriven;
        private TextView city;

        public BikeViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.bike_image);
            title = itemView.findViewById(R.id.bike_title);
            price = itemView.findViewById(R.id.bike_price);
            year = itemView.findViewById(R.id.bike_year);
            adId = itemView.findViewById(R.id.bike_ad_id);
            date = itemView.findViewById(R.id.bike_date);
            kmDriven = itemView.findViewById(R.id.bike_km_driven);
            city = itemView.findViewById(R.id.bike_city);
        }

        /**
         * Sets every text field on each bind, so a recycled holder never keeps a value from the
         * row it showed before, then starts an asynchronous image load.
         */
        private void bind(CarListingItem car) {
            title.setText(car.getTitle());
            price.setText(car.getPrice());
            year.setText(car.getYear());
            kmDriven.setText(car.getKmDriven());
            adId.setText(car.getAdId());
            date.setText(car.getDate());
            city.setText(car.getCity());

            // Uses the adapter's context rather than the row's; the image is replaced once the
            // download ends, after bind has returned.
            Picasso.with(context).load(car.getImageUrl()).into(image);
        }
    }


    /**
     * Inherits BikeViewHolder's constructor, so the bike view ids are also looked up in the
     * loading layout.
     */
    private class LoadingViewHolder extends BikeViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
            ProgressBar progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    public BikeAdAdapter(Context context, ArrayList<Object> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for a NativeAd entry and 0 for any other entry.
        if (items.get(position) instanceof NativeAd) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 needs the root of native_ad_unit to be a NativeAdLayout, or the cast throws. The
        // ad layout is inflated with the adapter's context, while listing rows use the parent's.
        if (viewType == 1) {
            NativeAdLayout view = (NativeAdLayout) LayoutInflater.from(context).inflate(R.layout.native_ad_unit, parent, false);
            return new NativeAdViewHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bike_view_all_item_layout, parent, false);
            // One static listener from UsedBike serves every listing row and receives the clicked
            // row's view.
            view.setOnClickListener(UsedBike.itemClickListener);
            return new BikeViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, so the cast to CarListingItem relies on the entry at this
        // position matching the view type the holder was created for.
        if (holder instanceof BikeViewHolder) {
            ((BikeViewHolder) holder).bind((CarListingItem) items.get(position));
        } else if (holder instanceof LoadingViewHolder) {
            bindLoading((LoadingViewHolder) holder, position);
        } else {
            NativeAd ad = (NativeAd) items.get(position);

            NativeAdViewHolder adViewHolder = (NativeAdViewHolder) holder;
            // Clearing first stops a recycled ad holder from collecting one AdOptionsView per
            // bind; the new one goes in at index 0 below.
            adViewHolder.choicesContainer.removeAllViews();
            // A null entry leaves the recycled holder with whatever an earlier ad wrote into it,
            // and nothing is registered.
            if (ad != null) {
                adViewHolder.titleView.setText(ad.getAdvertiserName());
                adViewHolder.bodyView.setText(ad.getAdBodyText());
                adViewHolder.socialContextView.setText(ad.getAdSocialContext());
                adViewHolder.sponsoredLabelView.setText("Ad");
                adViewHolder.callToActionButton.setText(ad.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space, so ad rows keep the same
                // layout with or without a call to action.
                adViewHolder.callToActionButton.setVisibility(
                        ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                AdOptionsView adChoicesView = new AdOptionsView(context, ad, adViewHolder.layout);
                adViewHolder.choicesContainer.addView(adChoicesView, 0);

                // Register the icon, the media view and the call to action button for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adViewHolder.iconView);
                clickableViews.add(adViewHolder.mediaView);
                clickableViews.add(adViewHolder.callToActionButton);

                // Hands the layout, media view and icon view to the SDK; only the three views in
                // clickableViews respond to taps.
                ad.registerViewForInteraction(
                        adViewHolder.layout, adViewHolder.mediaView, adViewHolder.iconView, clickableViews);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView never asks for a position and
        // getItemViewType is never called on it.
        return items == null ? 0 : items.size();
    }

    private void bindLoading(LoadingViewHolder holder, int position) {
    }
}
