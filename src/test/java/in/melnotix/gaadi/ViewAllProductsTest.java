package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J15: ViewAllProducts, every listing. */
public class ViewAllProductsTest extends ListingTestCase {

    private static ViewAllProducts openAllProducts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_all_products).performClick();
        return Robolectric.buildActivity(ViewAllProducts.class, nextStarted(main)).setup().get();
    }

    private static RecyclerView list(ViewAllProducts screen) {
        return screen.findViewById(R.id.view_all_products_scroll_layout_recyclerview);
    }

    private static String count(ViewAllProducts screen) {
        return ((Button) screen.findViewById(R.id.btn_ad_count)).getText().toString().replaceAll("\\s+", " ");
    }

    @Test
    public void allProductsButtonListsEveryListingAndTapOpensOne() throws Exception {
        String tag = "Va" + unique() + "x";
        postAd("Car", "Pune", "Car " + tag, tag, 300000, 2017, 20000);
        String bike = postAd("Bike", "Mumbai", "Bike " + tag, tag, 30000, 2017, 20000);

        ViewAllProducts all = openAllProducts();
        waitUntil(() -> column(list(all), R.id.view_all_products_title).contains("Bike " + tag));

        List<String> titles = column(list(all), R.id.view_all_products_title);
        assertTrue(titles.contains("Car " + tag));
        assertEquals(countListed() + " Ads", count(all));
        Intent details = tap(all, list(all), titles.indexOf("Bike " + tag));
        assertEquals(ProductDetailsActivity.class.getName(), started(details));
        assertEquals(bike, details.getStringExtra("adID"));
    }

    @Test
    public void eachSortChoiceOrdersTheListingsAfresh() throws Exception {
        String tag = postSortable("Car", "Bike");
        ViewAllProducts all = openAllProducts();
        waitUntil(() -> column(list(all), R.id.view_all_products_title).contains("A" + tag));

        assertEachSortChoice(all, list(all), R.id.view_all_products_title, tag);
    }

    @Test
    public void pickedKeywordListsMatchingAds() throws Exception {
        String tag = "Va" + unique() + "x";
        postAd("Car", "Mumbai", "One " + tag, tag, 200000, 2012, 50000);
        postAd("Bike", "Delhi", "Two " + tag, tag, 20000, 2013, 40000);
        String other = "Other " + unique();
        postAd("Bike", "Delhi", other, "Kw" + unique() + "x", 20000, 2013, 40000);
        ViewAllProducts all = openAllProducts();
        waitUntil(() -> column(list(all), R.id.view_all_products_title).contains(other));

        pick(all.findViewById(R.id.txt_autocomplete), tag);

        waitUntil(() -> column(list(all), R.id.view_all_products_title).equals(List.of("Two " + tag, "One " + tag)));
        assertEquals("2 Ads", count(all));
    }
}
