/*
 * Tests search: choosing a city suggestion opens the results screen, which must list a newly
 * posted ad with its price and year, show the total count, and open the ad on tap. The sort
 * choices, the sell and my-ad buttons, and the empty suggestion list on a failing server are
 * checked too.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** SearchActivity, then SearchViewAllActivity. */
public class SearchTest extends ListingTestCase {

    @Test
    public void pickedCityListsItsAdsAndTapOpensOne() throws Exception {
        // A unique title lets the test find its own ad among other ads for the same city.
        String title = "Search " + unique();
        String id = postAd("Bike", "Pune", title, kw(), 45000, 2016, 15000);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();

        pick(search.findViewById(R.id.autocomplete_textview), "Pune");

        Intent next = nextStarted(search);
        assertEquals(SearchViewAllActivity.class.getName(), started(next));
        SearchViewAllActivity found = Robolectric.buildActivity(SearchViewAllActivity.class, next).setup().get();
        RecyclerView list = found.findViewById(R.id.search_view_all_products_scroll_layout_recyclerview);
        // Rows load in the background. Finding the title's position avoids depending on how many
        // other Pune ads exist.
        waitUntil(() -> column(list, R.id.search_view_all_products_title).contains(title));
        int position = column(list, R.id.search_view_all_products_title).indexOf(title);
        View row = row(list, position);
        // The price is shown in rupees with grouping and two decimals: 45000 becomes ₹45,000.00.
        assertEquals("₹45,000.00", text(row, R.id.search_view_all_products_price));
        assertEquals("2016", text(row, R.id.search_view_all_products_year));
        // The button shows the backend's total for a key_word search of Pune followed by " Ads",
        // not the number of rows shown.
        assertEquals(countListed("key_word", "Pune") + " Ads", text(found, R.id.btn_ad_count));
        // Tapping the row must open the ad with the id postAd returned.
        assertEquals(id, tap(found, list, position));
    }

    @Test
    public void sortChoicesOrderTheResults() throws Exception {
        // The same tagged ads must come back in a different order for each sort choice, each
        // checked against its own expected sequence.
        String tag = postSortable("Bike", "Car");
        SearchViewAllActivity found = Robolectric.buildActivity(SearchViewAllActivity.class,
                new Intent().putExtra("Search", tag)).setup().get();
        RecyclerView list = found.findViewById(R.id.search_view_all_products_scroll_layout_recyclerview);

        assertSortedBy(found, list, R.id.search_view_all_products_title, tag, R.id.sort_price_high_to_low, "CAB");
        assertSortedBy(found, list, R.id.search_view_all_products_title, tag, R.id.sort_km_low_to_high, "BCA");
    }

    /**
     * The Search extra alone is enough to build the results screen for the button checks.
     */
    @Test
    public void sellAndMyAdButtonsOpenTheirScreens() {
        SearchViewAllActivity found = Robolectric.buildActivity(SearchViewAllActivity.class,
                new Intent().putExtra("Search", "Pune")).setup().get();

        found.findViewById(R.id.btn_sell).performClick();
        assertEquals(SellActivity.class.getName(), started(nextStarted(found)));
        found.findViewById(R.id.btn_my_ad).performClick();
        assertEquals(MyAdPostListActivity.class.getName(), started(nextStarted(found)));
    }

    @Test
    public void aFailingServerLeavesNoSuggestions() {
        // On a server error the suggestion box still gets an adapter, but with no entries. Waiting
        // for the adapter keeps the count from being read before the request has failed.
        BackendServer.start();
        System.setProperty("backend.fault", "error");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoCompleteTextView suggestions = search.findViewById(R.id.autocomplete_textview);

        waitUntil(() -> suggestions.getAdapter() != null);
        assertEquals(0, suggestions.getAdapter().getCount());
    }
}
