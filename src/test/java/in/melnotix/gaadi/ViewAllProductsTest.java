/*
 * Checks ViewAllProducts as opened from the home screen's all-products button. Every listing of
 * any type must appear, the count must cover them all, and a tapped row must open its ad. Each
 * sort choice must reorder the list, and a picked keyword must narrow it. Each test posts its own
 * tagged ads and waits until the list shows them.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;

/** ViewAllProducts, every listing. */
public class ViewAllProductsTest extends ListingTestCase {

    private static RecyclerView list(ViewAllProducts screen) {
        return screen.findViewById(R.id.view_all_products_scroll_layout_recyclerview);
    }

    private static List<String> titles(ViewAllProducts screen) {
        return column(list(screen), R.id.view_all_products_title);
    }

    @Test
    public void allProductsButtonListsEveryListingAndTapOpensOne() throws Exception {
        String tag = kw();
        postAd("Car", "Pune", "Car " + tag, tag);
        String bike = postAd("Bike", "Mumbai", "Bike " + tag, tag);

        ViewAllProducts all = openFromHome(R.id.btn_all_products, ViewAllProducts.class);
        waitUntil(() -> titles(all).contains("Bike " + tag));

        List<String> titles = titles(all);
        assertTrue(titles.contains("Car " + tag));
        // countListed with no filter gives the total the label must show; for example, 40 listings
        // give 40 Ads.
        assertEquals(countListed() + " Ads", text(all, R.id.btn_ad_count));
        assertEquals(bike, tap(all, list(all), titles.indexOf("Bike " + tag)));
    }

    @Test
    public void eachSortChoiceOrdersTheListingsAfresh() throws Exception {
        // Ads of two types are posted, since this screen sorts across all of them.
        String tag = postSortable("Car", "Bike");
        ViewAllProducts all = openFromHome(R.id.btn_all_products, ViewAllProducts.class);
        waitUntil(() -> titles(all).contains("A" + tag));

        assertEachSortChoice(all, list(all), R.id.view_all_products_title, tag);
    }

    @Test
    public void pickedKeywordListsMatchingAds() throws Exception {
        String tag = kw();
        String other = "Other " + unique();
        postAd("Car", "Mumbai", "One " + tag, tag);
        postAd("Bike", "Delhi", "Two " + tag, tag);
        // Waiting for other, which is posted last, makes sure the list has loaded before the
        // keyword is picked; it must then drop out.
        postAd("Bike", "Delhi", other, kw());
        ViewAllProducts all = openFromHome(R.id.btn_all_products, ViewAllProducts.class);
        waitUntil(() -> titles(all).contains(other));

        pick(all.findViewById(R.id.txt_autocomplete), tag);

        // Only the tagged Bike and Car remain, with Two, posted later, first.
        waitUntil(() -> titles(all).equals(List.of("Two " + tag, "One " + tag)));
        assertEquals("2 Ads", text(all, R.id.btn_ad_count));
    }
}
