/*
 * Shows the sort orders in a bottom sheet and turns the chosen label into listing form fields. A
 * tap hands the tapped TextView's own text to the host and closes the sheet, and addOrder matches
 * that same text, so each layout label must equal its switch case exactly.
 */
package in.melnotix.gaadi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import okhttp3.FormBody;

/**
 * Bottom sheet listing the sort orders; the tapped label goes to the host activity, which
 * implements OnSortListener.
 */
public class SortBottomSheet extends BottomSheetDialogFragment {

    public interface OnSortListener {
        void onSortSelected(String sort);
    }

    /**
     * Set in onAttach from the host; a host that does not implement OnSortListener throws
     * ClassCastException there, before the sheet shows.
     */
    private OnSortListener listener;

    /**
     * Adds the order of a sort label to a vehicle_listing2 form: order_by and orderbytype. "New
     * Updated First" adds none: the listing's own order is newest first.
     */
    static FormBody.Builder addOrder(FormBody.Builder form, String sort) {
        // Matching is exact and case-sensitive; any other label falls to default and leaves the
        // form as it was. Example: "Year Old to New" adds order_by=Model_Year and orderbytype=asc.
        switch (sort) {
            case "Price Low to High": return form.add("order_by", "price").add("orderbytype", "asc");
            case "Price High to Low": return form.add("order_by", "price").add("orderbytype", "Desc");
            case "Year New to Old": return form.add("order_by", "Model_Year").add("orderbytype", "desc");
            case "Year Old to New": return form.add("order_by", "Model_Year").add("orderbytype", "asc");
            case "Kilometer Low to High": return form.add("order_by", "KM_Driven").add("orderbytype", "asc");
            case "Kilometer High to Low": return form.add("order_by", "KM_Driven").add("orderbytype", "desc");
            default: return form;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnSortListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sort_bottom_sheet, container, false);

        // One listener serves all seven options, so each option view must be a TextView whose text
        // is its label.
        View.OnClickListener sortClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSortSelected(((TextView) v).getText().toString());
                dismiss();
            }
        };
        view.findViewById(R.id.sort_price_low_to_high).setOnClickListener(sortClick);
        view.findViewById(R.id.sort_price_high_to_low).setOnClickListener(sortClick);
        view.findViewById(R.id.sort_year_new_to_old).setOnClickListener(sortClick);
        view.findViewById(R.id.sort_year_old_to_new).setOnClickListener(sortClick);
        view.findViewById(R.id.sort_km_low_to_high).setOnClickListener(sortClick);
        view.findViewById(R.id.sort_km_high_to_low).setOnClickListener(sortClick);
        view.findViewById(R.id.sort_new_updated_first).setOnClickListener(sortClick);

        return view;
    }
}
