/*
 * Helpers that the listing tests share. They post ads with chosen price, year and km through the
 * listing API, open screens, read rows out of a RecyclerView, pick an autocomplete suggestion and
 * drive the sort sheet. Tests usually seed ads with `postAd` or `postSortable` under a keyword
 * from `kw()` or `unique()`, so their ads can be told apart from everyone else's. They then open a
 * screen and poll `column` until the rows match. `assertEachSortChoice` chains `sortBy`,
 * `assertSortedBy` and `assertListings` for every sort choice, and checks each list against the
 * server count from `countListed`.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Ads posted to the backend stand-in as AdPostFifthLayout posts them, and the lists that show them. */
abstract class ListingTestCase extends AppTestCase {

    /**
     * Base for every listing endpoint; `postAd` and `countListed` append the endpoint name to it.
     */
    static final String LISTING = "https://api.backend.example/api/listing/";

    /** An ad of user 0, whom no registered user is (ids start at 1), so it is in nobody's my ads. */
    static String postAd(String type, String city, String title, String keyword, int price, int year, int km)
            throws Exception {
        // The `unique()` suffix makes each call's Sale_Info_ID differ, as long as `unique()` never
        // repeats; the image post and the returned id both reuse it.
        String id = "AD_T" + unique();
        // `post` takes field names and values in turn, so numbers go as strings. Every ad gets the
        // locality Kothrud, which the location tests then look for. A status other than "true"
        // fails here, before any image is attached.
        assertEquals("true", post(LISTING + "ad_post", "Sale_Info_ID", id, "User_ID", "0", "Vehicle_Type", type,
                "Contact_City", city, "Contact_Location", "Kothrud", "Ad_Title", title, "Key_Word", keyword,
                "Price", "" + price, "Model_Year", "" + year, "KM_Driven", "" + km).getString("status"));
        // The image response is not checked; only the ad post above is asserted.
        post(LISTING + "ad_post_images", "Sale_Info_ID", id, "Image_File", id + ".jpg");
        return id;
    }

    /**
     * Fixed price, year and km for tests that don't sort, so these ads all compare equal on every
     * sort key.
     */
    static String postAd(String type, String city, String title, String keyword) throws Exception {
        return postAd(type, city, title, keyword, 50000, 2016, 9000);
    }

    /**
     * The closing "x" keeps one keyword from being a prefix of another: "Kw1" is a prefix of
     * "Kw12", but "Kw1x" is not a prefix of "Kw12x".
     */
    static String kw() {
        return "Kw" + unique() + "x";
    }

    /**
     * Builds the screen from the intent the button click started, so `screen` must be the class
     * that button opens.
     */
    static <T extends Activity> T openFromHome(int button, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        return Robolectric.buildActivity(screen, nextStarted(main)).setup().get();
    }

    /**
     * The server's own count for the same filter pairs; tests compare it with the number of rows
     * the app shows.
     */
    static int countListed(String... fieldsAndValues) throws Exception {
        return post(LISTING + "vehicle_listing2", fieldsAndValues).getJSONArray("data").length();
    }

    /**
     * Creates and binds a fresh holder instead of reading a laid-out child, so any position can be
     * read whether or not it is on screen. The item's view type is passed, so native ad rows get
     * their own layout.
     */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A view's text, spaces folded ("Ad" in a native ad's row, which has no such view). */
    static String text(View view, int id) {
        // A row without the id yields "Ad", which is how `assertListings` spots native ads.
        TextView text = view.findViewById(id);
        return text == null ? "Ad" : text.getText().toString().replaceAll("\\s+", " ");
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // A list with no adapter yet reads as empty, so a `waitUntil` on the column keeps polling
        // until the data arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    /** Taps the row at position; returns the ad id it opens ProductDetailsActivity with. */
    static String tap(Activity activity, RecyclerView list, int position) {
        // Scrolling, then measuring and laying out at an exact 1080×1920, attaches a holder for
        // the position; without the layout pass `findViewHolderForAdapterPosition` returns null
        // and the click throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click must have started ProductDetailsActivity; its "adID" extra is the result.
        Intent details = nextStarted(activity);
        assertEquals(ProductDetailsActivity.class.getName(), started(details));
        return details.getStringExtra("adID");
    }

    static void pick(AutoCompleteTextView box, String suggestion) {
        // The adapter is set only once the suggestions have loaded in the background.
        waitUntil(() -> box.getAdapter() != null);
        box.setText(suggestion);
        // Filtering is asynchronous; the listener flips the flag once results are published, and
        // the wait below blocks until then.
        AtomicBoolean filtered = new AtomicBoolean();
        ((Filterable) box.getAdapter()).getFilter().filter(suggestion, count -> filtered.set(true));
        waitUntil(filtered::get);
        // The first suggestion has to be exactly the typed keyword, so the click below picks it.
        assertEquals(suggestion, box.getAdapter().getItem(0));
        box.showDropDown(); // the filter shows it only in a focused window, which a test has not
        // The private popup is read by reflection so its first row can be clicked the way a user
        // tap would.
        ListPopupWindow popup = ReflectionHelpers.getField(box, "mPopup");
        waitUntil(() -> popup.getListView().getChildCount() > 0);
        assertTrue(popup.performItemClick(0));
    }

    /** Taps the sort button, then a choice in the sheet; returns its label. */
    static String sortBy(AppCompatActivity screen, int choice) {
        screen.findViewById(R.id.btn_short_by).performClick();
        // The sheet is added by a fragment transaction that runs later, so the tag lookup is
        // polled.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet") != null);
        Fragment sheet = screen.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        // The sheet's view exists only once the fragment has been created, which is a second wait
        // after it is found.
        waitUntil(() -> sheet.getView() != null);
        TextView label = sheet.getView().findViewById(choice);
        label.performClick();
        return label.getText().toString();
    }

    /** Posts ads A, B, C (distinct price, year, km) and three more; returns their keyword. */
    static String postSortable(String type, String otherType) throws Exception {
        // All six ads share this keyword, so a search for it lists them; titles are A, B and C
        // plus the tag, or "Filler " plus the tag.
        String tag = "Sort" + unique() + "x";
        // A, B and C take the low, middle and high value on each key in different orders: price
        // B<A<C, year A<C<B, km B<C<A.
        postAd(type, "Delhi", "A" + tag, tag, 200000, 2012, 50000);
        postAd(otherType, "Delhi", "B" + tag, tag, 100000, 2018, 10000);
        postAd(type, "Delhi", "C" + tag, tag, 300000, 2015, 30000);
        // The three fillers take middle values and `otherType`, which makes six ads, exactly one
        // block; `assertListings` then expects a native ad at position 2 and seven rows.
        for (int i = 0; i < 3; i++) {
            postAd(otherType, "Delhi", "Filler " + tag, tag, 150000, 2014, 25000);
        }
        return tag;
    }

    /** Each sort choice, "New Updated First" last, orders A, B and C its way, in a list rebuilt from empty. */
    static void assertEachSortChoice(AppCompatActivity screen, RecyclerView list, int titleId, String tag,
                                     String... listedBy) throws Exception {
        // `choices` and `orders` are parallel arrays. For example, price low to high gives 100000
        // B, 200000 A, 300000 C, which is "BAC". Newest first gives "CBA", because C was posted
        // last.
        int[] choices = {R.id.sort_price_low_to_high, R.id.sort_price_high_to_low, R.id.sort_year_new_to_old,
                R.id.sort_year_old_to_new, R.id.sort_km_low_to_high, R.id.sort_km_high_to_low,
                R.id.sort_new_updated_first};
        String[] orders = {"BAC", "CAB", "BCA", "ACB", "BCA", "ACB", "CBA"};
        for (int i = 0; i < choices.length; i++) {
            assertSortedBy(screen, list, titleId, tag, choices[i], orders[i]);
            // After each sort the list must still hold every listed ad, with the native ads in
            // their places.
            assertListings(countListed(listedBy), column(list, titleId));
        }
    }

    /** Chooses a sort; the list shows A, B and C in this order, and the button the choice. */
    static void assertSortedBy(AppCompatActivity screen, RecyclerView list, int titleId, String tag, int choice,
                               String abc) {
        String label = sortBy(screen, choice);
        // `split("")` breaks "BAC" into "B", "A" and "C", and each letter is prefixed to the tag
        // to give the expected titles in order.
        List<String> order = Stream.of(abc.split("")).map(c -> c + tag).collect(Collectors.toList());
        // Fillers, other ads and "Ad" rows are filtered out. The wait ends once A, B and C appear
        // in the expected relative order.
        waitUntil(() -> order.equals(column(list, titleId).stream().filter(order::contains)
                .collect(Collectors.toList())));
        // The sort button must now read the label of the chosen option.
        assertEquals(label, text(screen, R.id.btn_short_by));
    }

    /** The column holds this many listings, with a native ad after every six from position 2. */
    static void assertListings(int listings, List<String> column) {
        for (int i = 0; i < column.size(); i++) {
            // A native ad sits at positions 2, 9, 16 and so on, but only inside a full block of
            // six listings. For 13 listings, 13/6*7 = 14, so ads sit at 2 and 9, and 13 + 2 = 15
            // rows. With 5 listings there is no ad, and position 2 must be a listing.
            assertEquals(i % 7 == 2 && i < listings / 6 * 7, "Ad".equals(column.get(i)));
        }
        assertEquals(listings + listings / 6, column.size());
    }

    /**
     * Reads the explicit component, so an implicit intent throws here.
     */
    static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }
}
