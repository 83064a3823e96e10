/*
 * Looks up, once per native ad row, the views an ad is drawn into, so a listing adapter can bind a
 * loaded ad straight into these fields. They are package-private for the adapters in this package;
 * the root NativeAdLayout is kept too, being the row view itself.
 */
package in.melnotix.gaadi.adapter;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;

import in.melnotix.gaadi.R;

/**
 * Holds the views of one Audience Network native ad (layout native_ad_unit), shared by the
 * listing adapters.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    NativeAdLayout layout;
    MediaView iconView;
    TextView titleView;
    TextView sponsoredLabelView;
    LinearLayout choicesContainer;
    MediaView mediaView;
    TextView socialContextView;
    TextView bodyView;
    Button callToActionButton;

    /**
     * The layout must come from native_ad_unit: an id it lacks leaves that field null.
     */
    public NativeAdViewHolder(NativeAdLayout adLayout) {
        super(adLayout);
        layout = adLayout;
        iconView = adLayout.findViewById(R.id.native_ad_icon);
        titleView = adLayout.findViewById(R.id.native_ad_title);
        sponsoredLabelView = adLayout.findViewById(R.id.native_ad_sponsored_label);
        choicesContainer = adLayout.findViewById(R.id.ad_choices_container);
        mediaView = adLayout.findViewById(R.id.native_ad_media);
        socialContextView = adLayout.findViewById(R.id.native_ad_social_context);
        bodyView = adLayout.findViewById(R.id.native_ad_body);
        callToActionButton = adLayout.findViewById(R.id.native_ad_call_to_action);
    }
}
