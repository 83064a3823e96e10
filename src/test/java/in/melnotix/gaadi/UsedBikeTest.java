package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J14: UsedBike, for bikes and for cars. */
public class UsedBikeTest extends ListingTestCase {

    private static UsedBike openUsedCars() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_used_car).performClick();
        return Robolectric.buildActivity(UsedBike.class, nextStarted(main)).setup().get();
    }

    private static RecyclerView list(UsedBike screen) {
        return screen.findViewById(R.id.bike_view_all_scroll_layout_recyclerview);
    }

    private static String count(UsedBike screen) {
        return ((Button) screen.findViewById(R.id.btn_ad_count)).getText().toString().replaceAll("\\s+", " ");
    }

    @Test
    public void usedCarButtonListsCarsWithTheirCountAndTapOpensOne() throws Exception {
        String tag = "Ub" + unique() + "x";
        String car = postAd("Car", "Pune", "Car " + tag, tag, 300000, 2017, 20000);
        postAd("Bike", "Pune", "Bike " + tag, tag, 30000, 2017, 20000);

        UsedBike used = openUsedCars();
        waitUntil(() -> column(list(used), R.id.bike_title).contains("Car " + tag));

        List<String> titles = column(list(used), R.id.bike_title);
        assertFalse(titles.contains("Bike " + tag));
        assertEquals(countListed("Vehicle_Type", "Car") + " Ads", count(used));
        Intent details = tap(used, list(used), titles.indexOf("Car " + tag));
        assertEquals(ProductDetailsActivity.class.getName(), started(details));
        assertEquals(car, details.getStringExtra("adID"));
    }

    @Test
    public void eachSortChoiceOrdersTheListingsAfresh() throws Exception {
        String tag = "Ub" + unique() + "x";
        postAd("Car", "Delhi", "A" + tag, tag, 200000, 2012, 50000);
        postAd("Car", "Delhi", "B" + tag, tag, 100000, 2018, 10000);
        postAd("Car", "Delhi", "C" + tag, tag, 300000, 2015, 30000);
        for (int i = 0; i < 3; i++) {
            postAd("Car", "Delhi", "Filler " + tag, tag, 150000, 2014, 25000);
        }
        UsedBike used = openUsedCars();
        waitUntil(() -> column(list(used), R.id.bike_title).contains("A" + tag));

        int[] choices = {R.id.sort_price_low_to_high, R.id.sort_price_high_to_low, R.id.sort_year_new_to_old,
                R.id.sort_year_old_to_new, R.id.sort_km_low_to_high, R.id.sort_km_high_to_low};
        String[] orders = {"BAC", "CAB", "BCA", "ACB", "BCA", "ACB"};
        String[] labels = {"Price Low to High", "Price High to Low", "Year New to Old", "Year Old to New",
                "Kilometer Low to High", "Kilometer High to Low"};
        for (int i = 0; i < choices.length; i++) {
            sortBy(used, choices[i]);
            String order = orders[i];
            waitUntil(() -> List.of(order.charAt(0) + tag, order.charAt(1) + tag, order.charAt(2) + tag)
                    .equals(only(column(list(used), R.id.bike_title), "A" + tag, "B" + tag, "C" + tag)));
            assertEquals(labels[i], ((Button) used.findViewById(R.id.btn_short_by)).getText().toString());
            assertListings(countListed("Vehicle_Type", "Car"), column(list(used), R.id.bike_title));
        }
    }

    @Test
    public void pickedKeywordListsThatTypesMatchingAds() throws Exception {
        String tag = "Ub" + unique() + "x";
        postAd("Car", "Mumbai", "One " + tag, tag, 200000, 2012, 50000);
        postAd("Bike", "Mumbai", "Bike " + tag, tag, 20000, 2012, 50000);
        postAd("Car", "Mumbai", "Two " + tag, tag, 250000, 2013, 40000);
        UsedBike used = openUsedCars();

        pick(used.findViewById(R.id.txt_autocomplete), tag);

        waitUntil(() -> column(list(used), R.id.bike_title).equals(List.of("Two " + tag, "One " + tag)));
        assertEquals("2 Ads", count(used));
    }
}
