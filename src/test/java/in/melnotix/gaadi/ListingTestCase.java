package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

/** Ads posted to the backend stand-in as AdPostFifthLayout posts them, and the lists that show them. */
abstract class ListingTestCase extends AppTestCase {

    static final String LISTING = "https://api.backend.example/api/listing/";

    /** Posts an active ad with one picture and returns its Sale_Info_ID. */
    static String postAd(String type, String city, String title, String keyword, int price, int year, int km)
            throws Exception {
        String id = "AD_T" + unique();
        assertEquals("true", post(LISTING + "ad_post", "Sale_Info_ID", id, "User_ID", "1", "Vehicle_Type", type,
                "Brand_ID", "BrandID_1", "Model_ID", "ModelID_1", "Contact_City", city, "Contact_Location", "Kothrud",
                "Ad_Title", title, "Key_Word", keyword, "Price", "" + price, "Model_Year", "" + year,
                "KM_Driven", "" + km, "Status", "Active", "Ad_Views", "0").getString("status"));
        post(LISTING + "ad_post_images", "Sale_Info_ID", id, "Image_File", id + ".jpg");
        return id;
    }

    /** How many ads vehicle_listing2 answers for these fields. */
    static int countListed(String... fieldsAndValues) throws Exception {
        JSONObject reply = post(LISTING + "vehicle_listing2", fieldsAndValues);
        return reply.getJSONArray("data").length();
    }

    /** The row the adapter binds at position, as the list shows it. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? "Ad" : view.getText().toString();
    }

    /** One text of every row ("Ad" for a native ad). */
    static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    /** The given texts in the order the column shows them. */
    static List<String> only(List<String> column, String... texts) {
        List<String> wanted = List.of(texts);
        List<String> shown = new ArrayList<>(column);
        shown.retainAll(wanted);
        return shown;
    }

    /** Taps the row at position and returns the Intent it starts. */
    static Intent tap(Activity activity, RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return nextStarted(activity);
    }

    /** Types a suggestion into the box and taps it in the drop-down, as a user does. */
    static void pick(AutoCompleteTextView box, String suggestion) {
        waitUntil(() -> box.getAdapter() != null);
        box.setText(suggestion);
        AtomicBoolean filtered = new AtomicBoolean();
        ((Filterable) box.getAdapter()).getFilter().filter(suggestion, count -> filtered.set(true));
        waitUntil(filtered::get);
        ListAdapter adapter = box.getAdapter();
        int position = 0;
        while (!suggestion.equals(adapter.getItem(position))) {
            position++;
        }
        box.showDropDown(); // the filter shows it only in a focused window, which a test has not
        ListPopupWindow popup = ReflectionHelpers.getField(box, "mPopup");
        int shown = position;
        waitUntil(() -> popup.getListView().getChildCount() > shown);
        assertTrue(popup.performItemClick(position));
    }

    /** Opens the sort sheet with the sort button and taps a choice in it. */
    static void sortBy(AppCompatActivity screen, int choice) {
        screen.findViewById(R.id.btn_short_by).performClick();
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet") != null);
        SortBottomSheet sheet = (SortBottomSheet) screen.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        waitUntil(() -> sheet.getView() != null);
        sheet.getView().findViewById(choice).performClick();
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet") == null);
    }

    /** Posts ads A, B and C, of distinct price, year and km, and three more; returns their keyword. */
    static String postSortable(String type, String otherType) throws Exception {
        String tag = "Sort" + unique() + "x";
        postAd(type, "Delhi", "A" + tag, tag, 200000, 2012, 50000);
        postAd(otherType, "Delhi", "B" + tag, tag, 100000, 2018, 10000);
        postAd(type, "Delhi", "C" + tag, tag, 300000, 2015, 30000);
        for (int i = 0; i < 3; i++) {
            postAd(otherType, "Delhi", "Filler " + tag, tag, 150000, 2014, 25000);
        }
        return tag;
    }

    /** Each choice of the sort sheet orders A, B and C its way, in a list rebuilt from empty. */
    static void assertEachSortChoice(AppCompatActivity screen, RecyclerView list, int titleId, String tag,
                                     String... listedBy) throws Exception {
        int[] choices = {R.id.sort_price_low_to_high, R.id.sort_price_high_to_low, R.id.sort_year_new_to_old,
                R.id.sort_year_old_to_new, R.id.sort_km_low_to_high, R.id.sort_km_high_to_low};
        String[] orders = {"BAC", "CAB", "BCA", "ACB", "BCA", "ACB"};
        String[] labels = {"Price Low to High", "Price High to Low", "Year New to Old", "Year Old to New",
                "Kilometer Low to High", "Kilometer High to Low"};
        for (int i = 0; i < choices.length; i++) {
            sortBy(screen, choices[i]);
            String order = orders[i];
            waitUntil(() -> List.of(order.charAt(0) + tag, order.charAt(1) + tag, order.charAt(2) + tag)
                    .equals(only(column(list, titleId), "A" + tag, "B" + tag, "C" + tag)));
            assertEquals(labels[i], ((TextView) screen.findViewById(R.id.btn_short_by)).getText().toString());
            assertListings(countListed(listedBy), column(list, titleId));
        }
    }

    /** The column holds this many listings, with a native ad after every six from position 2. */
    static void assertListings(int listings, List<String> column) {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < listings / 6; i++) {
            slots.add(i * 7 + 2);
        }
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < column.size(); i++) {
            if ("Ad".equals(column.get(i))) {
                ads.add(i);
            }
        }
        assertEquals(slots, ads);
        assertEquals(listings + slots.size(), column.size());
    }

    static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }
}
