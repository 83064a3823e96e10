/*
 * Checks UsedBike as opened from the home screen's used-car button. It must list only Car ads,
 * show how many there are, open the ad tapped, reorder on every sort choice and narrow to the ads
 * of a picked keyword. Each test posts tagged ads with postAd and waits until their titles show
 * before checking.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;

/** UsedBike, opened for cars. */
public class UsedBikeTest extends ListingTestCase {

    private static RecyclerView list(UsedBike screen) {
        return screen.findViewById(R.id.bike_view_all_scroll_layout_recyclerview);
    }

    private static List<String> titles(UsedBike screen) {
        return column(list(screen), R.id.bike_title);
    }

    @Test
    public void usedCarButtonListsCarsWithTheirCountAndTapOpensOne() throws Exception {
        String tag = kw();
        String car = postAd("Car", "Pune", "Car " + tag, tag);
        // This Bike shares the tag, so its absence shows the list is limited to cars.
        postAd("Bike", "Pune", "Bike " + tag, tag);

        UsedBike used = openFromHome(R.id.btn_used_car, UsedBike.class);
        waitUntil(() -> titles(used).contains("Car " + tag));

        List<String> titles = titles(used);
        assertFalse(titles.contains("Bike " + tag));
        // The label is the count of Car listings followed by Ads; for example, 12 car listings
        // give 12 Ads.
        assertEquals(countListed("Vehicle_Type", "Car") + " Ads", text(used, R.id.btn_ad_count));
        // Tapping the car's row must open the same ad that postAd returned for it.
        assertEquals(car, tap(used, list(used), titles.indexOf("Car " + tag)));
    }

    @Test
    public void eachSortChoiceOrdersTheListingsAfresh() throws Exception {
        String tag = postSortable("Car", "Car");
        UsedBike used = openFromHome(R.id.btn_used_car, UsedBike.class);
        waitUntil(() -> titles(used).contains("A" + tag));

        assertEachSortChoice(used, list(used), R.id.bike_title, tag, "Vehicle_Type", "Car");
    }

    @Test
    public void pickedKeywordListsThatTypesMatchingAds() throws Exception {
        String tag = kw();
        postAd("Car", "Mumbai", "One " + tag, tag);
        postAd("Bike", "Mumbai", "Bike " + tag, tag);
        postAd("Car", "Mumbai", "Two " + tag, tag);
        UsedBike used = openFromHome(R.id.btn_used_car, UsedBike.class);
        waitUntil(() -> titles(used).contains("One " + tag));

        pick(used.findViewById(R.id.txt_autocomplete), tag);

        // Only the two Car ads remain, with Two, posted later, first.
        waitUntil(() -> titles(used).equals(List.of("Two " + tag, "One " + tag)));
        assertEquals("2 Ads", text(used, R.id.btn_ad_count));
    }
}
