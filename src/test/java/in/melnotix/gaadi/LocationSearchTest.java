/*
 * Tests city choice in LocationSearchActivity and the city's ad list in
 * LocationSearchViewAllActivity. It uses `ListingTestCase` to post ads and to read or tap rows.
 * One test walks city, then locality, then the ads screen. Others cover a city without ads and
 * narrowing by a picked keyword. The last pauses background work to check that typed text survives
 * the city load.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Choosing a city (LocationSearchActivity) and its ads (LocationSearchViewAllActivity). */
public class LocationSearchTest extends ListingTestCase {

    /**
     * Adapter items as strings; empty until the adapter is set, which lets `waitUntil` poll.
     */
    private static List<String> items(ListView places) {
        List<String> items = new ArrayList<>();
        for (int i = 0; places.getAdapter() != null && i < places.getAdapter().getCount(); i++) {
            items.add(places.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /**
     * Builds the ads screen from whatever intent is given, either the one the picker started or a
     * hand-made one carrying only "CitySelected".
     */
    private static LocationSearchViewAllActivity cityAds(Intent intent) {
        return Robolectric.buildActivity(LocationSearchViewAllActivity.class, intent).setup().get();
    }

    private static List<String> titles(LocationSearchViewAllActivity screen) {
        return column(screen.findViewById(R.id.location_view_all_products_scroll_layout_recyclerview),
                R.id.location_all_products_title);
    }

    @Test
    public void cityThenLocalityOpensTheCitysAds() throws Exception {
        String title = "Loc " + unique();
        String id = postAd("Car", "Pune", title, kw());
        LocationSearchActivity picker = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        ListView places = picker.findViewById(R.id.location_list_view);
        // The list may hold more cities; it only has to include these four.
        waitUntil(() -> items(places).containsAll(List.of("Bengaluru", "Delhi", "Mumbai", "Pune")));

        // Clicking a city replaces the list with that city's localities; the view is null and the
        // id 0, because only the position is used.
        places.performItemClick(null, items(places).indexOf("Pune"), 0);
        waitUntil(() -> items(places).contains("Kothrud"));
        assertEquals(6, items(places).size());
        places.performItemClick(null, items(places).indexOf("Kothrud"), 0);

        // Picking a locality starts the ads screen, with the city in its "CitySelected" extra.
        Intent next = nextStarted(picker);
        assertEquals(LocationSearchViewAllActivity.class.getName(), started(next));
        assertEquals("Pune", next.getStringExtra("CitySelected"));
        LocationSearchViewAllActivity ads = cityAds(next);
        waitUntil(() -> titles(ads).contains(title));
        assertEquals("Ads in Pune", text(ads, R.id.txt_autocomplete));
        // Other tests also post ads in Pune, so the expected count comes from the server, not a
        // fixed number.
        assertEquals(countListed("Contact_City", "Pune") + " Ads", text(ads, R.id.btn_ad_count));
        // The chosen city is kept in prefs.
        assertEquals("Pune", prefs().getString("CitySelected", null));
        RecyclerView list = ads.findViewById(R.id.location_view_all_products_scroll_layout_recyclerview);
        // The posted ad's id must come back through the details intent's "adID".
        assertEquals(id, tap(ads, list, titles(ads).indexOf(title)));
    }

    @Test
    public void cityWithoutAdsOffersAnotherLocation() {
        // A city name built from `unique()` has no ads in it.
        String city = "Nowhere" + unique();
        LocationSearchViewAllActivity ads = cityAds(new Intent().putExtra("CitySelected", city));

        // The header changing is the sign that loading finished, before the toast and count are
        // checked.
        waitUntil(() -> ("Ads in " + city).equals(text(ads, R.id.txt_autocomplete)));
        assertEquals("No Ads Found In This Location", ShadowToast.getTextOfLatestToast());
        assertEquals("0 Ads", text(ads, R.id.btn_ad_count));
        assertEquals(View.VISIBLE, ads.findViewById(R.id.layout_another_location).getVisibility());
        ads.findViewById(R.id.btn_another_location).performClick();
        assertEquals(LocationSearchActivity.class.getName(), started(nextStarted(ads)));
    }

    @Test
    public void pickedKeywordListsItsAdsInThatCityOnly() throws Exception {
        // Three ads: the keyword in Pune, the keyword in Mumbai, and another keyword in Pune. Only
        // the first may stay after the pick.
        String tag = kw();
        postAd("Car", "Pune", "Pune " + tag, tag);
        postAd("Car", "Mumbai", "Mumbai " + tag, tag);
        postAd("Car", "Pune", "Other " + unique(), kw());
        LocationSearchViewAllActivity ads = cityAds(new Intent().putExtra("CitySelected", "Pune"));
        // More than one row shows that the full city list loaded before narrowing.
        waitUntil(() -> titles(ads).size() > 1);

        pick(ads.findViewById(R.id.txt_autocomplete), tag);

        waitUntil(() -> titles(ads).equals(List.of("Pune " + tag)));
        assertEquals(tag + " in Pune", text(ads, R.id.txt_autocomplete));
        assertEquals("1 Ads", text(ads, R.id.btn_ad_count));
    }

    @Test
    public void textTypedWhileTheCitiesLoadIsKept() {
        BackendServer.start();
        // The paused executor holds the AsyncTask's background work, so the city list is still
        // loading when text is typed below.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        LocationSearchActivity picker = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        EditText search = picker.findViewById(R.id.inputLocationSearch);

        search.setText("Pu");
        // Releases the held load only after "Pu" has been entered.
        background.runAll();
        waitUntil(() -> items(picker.findViewById(R.id.location_list_view)).contains("Pune"));
        // The list load must not overwrite what was typed during it.
        assertEquals("Pu", search.getText().toString());
    }
}
