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
        String tag = postSortable("Car", "Car");
        UsedBike used = openUsedCars();
        waitUntil(() -> column(list(used), R.id.bike_title).contains("A" + tag));

        assertEachSortChoice(used, list(used), R.id.bike_title, tag, "Vehicle_Type", "Car");
    }

    @Test
    public void pickedKeywordListsThatTypesMatchingAds() throws Exception {
        String tag = "Ub" + unique() + "x";
        postAd("Car", "Mumbai", "One " + tag, tag, 200000, 2012, 50000);
        postAd("Bike", "Mumbai", "Bike " + tag, tag, 20000, 2012, 50000);
        postAd("Car", "Mumbai", "Two " + tag, tag, 250000, 2013, 40000);
        UsedBike used = openUsedCars();
        waitUntil(() -> column(list(used), R.id.bike_title).contains("One " + tag));

        pick(used.findViewById(R.id.txt_autocomplete), tag);

        waitUntil(() -> column(list(used), R.id.bike_title).equals(List.of("Two " + tag, "One " + tag)));
        assertEquals("2 Ads", count(used));
    }
}
