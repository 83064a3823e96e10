package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J16: SearchActivity, then SearchViewAllActivity. */
public class SearchTest extends ListingTestCase {

    private static SearchViewAllActivity results(String search) {
        return Robolectric.buildActivity(SearchViewAllActivity.class,
                new Intent().putExtra("Search", search)).setup().get();
    }

    private static RecyclerView list(SearchViewAllActivity screen) {
        return screen.findViewById(R.id.search_view_all_products_scroll_layout_recyclerview);
    }

    @Test
    public void pickedCityListsItsAdsAndTapOpensOne() throws Exception {
        String title = "Search " + unique();
        String id = postAd("Bike", "Pune", title, "Kw" + unique() + "x", 45000, 2016, 15000);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();

        pick(search.findViewById(R.id.autocomplete_textview), "Pune");

        Intent next = nextStarted(search);
        assertEquals(SearchViewAllActivity.class.getName(), started(next));
        SearchViewAllActivity found = Robolectric.buildActivity(SearchViewAllActivity.class, next).setup().get();
        waitUntil(() -> column(list(found), R.id.search_view_all_products_title).contains(title));
        int position = column(list(found), R.id.search_view_all_products_title).indexOf(title);
        View row = row(list(found), position);
        assertEquals("₹45,000.00", text(row, R.id.search_view_all_products_price));
        assertEquals("2016", text(row, R.id.search_view_all_products_year));
        assertEquals("15000", text(row, R.id.search_view_all_products_km_driven));
        assertEquals(countListed("key_word", "Pune") + " Ads",
                ((Button) found.findViewById(R.id.btn_ad_count)).getText().toString());
        Intent details = tap(found, list(found), position);
        assertEquals(ProductDetailsActivity.class.getName(), started(details));
        assertEquals(id, details.getStringExtra("adID"));
    }

    @Test
    public void sortChoiceShowsOnTheSortButton() {
        SearchViewAllActivity found = results("Pune");

        sortBy(found, R.id.sort_year_old_to_new);

        assertEquals("Year Old to New", ((Button) found.findViewById(R.id.btn_short_by)).getText().toString());
    }

    @Test
    public void sellAndMyAdButtonsOpenTheirScreens() {
        SearchViewAllActivity found = results("Pune");

        found.findViewById(R.id.btn_sell).performClick();
        assertEquals(SellActivity.class.getName(), started(nextStarted(found)));
        found.findViewById(R.id.btn_my_ad).performClick();
        assertEquals(MyAdPostListActivity.class.getName(), started(nextStarted(found)));
    }
}
