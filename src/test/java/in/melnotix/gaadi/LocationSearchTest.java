package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J13: choosing a city (LocationSearchActivity) and its ads (LocationSearchViewAllActivity). */
public class LocationSearchTest extends ListingTestCase {

    private static List<String> items(ListView places) {
        List<String> items = new ArrayList<>();
        for (int i = 0; places.getAdapter() != null && i < places.getAdapter().getCount(); i++) {
            items.add(places.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static void tapItem(ListView places, String item) {
        int position = items(places).indexOf(item);
        places.performItemClick(null, position, position);
    }

    private static LocationSearchViewAllActivity cityAds(Intent intent) {
        return Robolectric.buildActivity(LocationSearchViewAllActivity.class, intent).setup().get();
    }

    private static RecyclerView list(LocationSearchViewAllActivity screen) {
        return screen.findViewById(R.id.location_view_all_products_scroll_layout_recyclerview);
    }

    private static String text(LocationSearchViewAllActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().replaceAll("\\s+", " ");
    }

    @Test
    public void cityThenLocalityOpensTheCitysAds() throws Exception {
        String title = "Loc " + unique();
        String id = postAd("Car", "Pune", title, "Kw" + unique() + "x", 250000, 2016, 15000);
        LocationSearchActivity picker = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        ListView places = picker.findViewById(R.id.location_list_view);
        waitUntil(() -> items(places).contains("Pune"));
        assertTrue(items(places).containsAll(List.of("Bengaluru", "Delhi", "Mumbai")));

        tapItem(places, "Pune");
        waitUntil(() -> items(places).contains("Kothrud"));
        assertEquals(6, items(places).size());
        tapItem(places, "Kothrud");

        Intent next = nextStarted(picker);
        assertEquals(LocationSearchViewAllActivity.class.getName(), started(next));
        assertEquals("Pune", next.getStringExtra("CitySelected"));
        assertEquals("Kothrud", next.getStringExtra("LocalitySelected"));
        LocationSearchViewAllActivity ads = cityAds(next);
        waitUntil(() -> column(list(ads), R.id.location_all_products_title).contains(title));
        assertEquals("Ads in Pune", text(ads, R.id.txt_autocomplete));
        assertEquals(countListed("Contact_City", "Pune") + " Ads", text(ads, R.id.btn_ad_count));
        assertEquals("Pune", prefs().getString("CitySelected", null));
        Intent details = tap(ads, list(ads), column(list(ads), R.id.location_all_products_title).indexOf(title));
        assertEquals(ProductDetailsActivity.class.getName(), started(details));
        assertEquals(id, details.getStringExtra("adID"));
    }

    @Test
    public void cityWithoutAdsOffersAnotherLocation() {
        String city = "Nowhere" + unique();
        LocationSearchViewAllActivity ads = cityAds(new Intent().putExtra("CitySelected", city)
                .putExtra("LocalitySelected", "Centre"));

        waitUntil(() -> ("Ads in " + city).equals(text(ads, R.id.txt_autocomplete)));
        assertEquals("No Ads Found In This Location", ShadowToast.getTextOfLatestToast());
        assertEquals("0 Ads", text(ads, R.id.btn_ad_count));
        assertEquals(View.VISIBLE, ads.findViewById(R.id.layout_another_location).getVisibility());
        ads.findViewById(R.id.btn_another_location).performClick();
        assertEquals(LocationSearchActivity.class.getName(), started(nextStarted(ads)));
    }

    @Test
    public void pickedKeywordListsItsAdsInThatCityOnly() throws Exception {
        String tag = "Loc" + unique() + "x";
        postAd("Car", "Pune", "Pune " + tag, tag, 250000, 2016, 15000);
        postAd("Car", "Mumbai", "Mumbai " + tag, tag, 250000, 2016, 15000);
        postAd("Car", "Pune", "Other " + unique(), "Kw" + unique() + "x", 250000, 2016, 15000);
        LocationSearchViewAllActivity ads = cityAds(new Intent().putExtra("CitySelected", "Pune")
                .putExtra("LocalitySelected", "Baner"));
        waitUntil(() -> column(list(ads), R.id.location_all_products_title).size() > 1);

        pick(ads.findViewById(R.id.txt_autocomplete), tag);

        waitUntil(() -> column(list(ads), R.id.location_all_products_title).equals(List.of("Pune " + tag)));
        assertEquals(tag + " in Pune", text(ads, R.id.txt_autocomplete));
        assertEquals("1 Ads", text(ads, R.id.btn_ad_count));
    }
}
