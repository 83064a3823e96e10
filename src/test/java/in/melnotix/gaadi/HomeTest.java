package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J11, J12: the home screen's listings, search, badge and bottom bar. */
public class HomeTest extends ListingTestCase {

    private MainActivity home(String city) {
        prefs().edit().putString("CitySelected", city).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView grid(MainActivity main) {
        return main.findViewById(R.id.grid);
    }

    @Test
    public void savedCityListingsShowAndTapOpensTheAd() throws Exception {
        String town = "Town" + unique();
        postAd("Bike", town, "Old " + town, "Kw" + town, 40000, 2015, 30000);
        String id = postAd("Bike", town, "New " + town, "Kw" + town, 95000, 2019, 12000);

        MainActivity main = home(town);
        RecyclerView grid = grid(main);
        waitUntil(() -> column(grid, R.id.bike_title).size() == 2);

        View first = row(grid, 0);
        assertEquals("New " + town, text(first, R.id.bike_title));
        assertEquals("₹95,000.00", text(first, R.id.bike_price));
        assertEquals("2019 - 12000 km", text(first, R.id.bike_year));
        assertEquals("Kothrud, " + town, text(first, R.id.bike_location));
        assertEquals(id, text(first, R.id.bike_adId));
        assertEquals("Old " + town, text(row(grid, 1), R.id.bike_title));
        assertEquals(town, ((Button) main.findViewById(R.id.btn_search_location)).getText().toString());

        android.content.Intent details = tap(main, grid, 0);
        assertEquals(ProductDetailsActivity.class.getName(), started(details));
        assertEquals(id, details.getStringExtra("adID"));
        assertEquals(id, prefs().getString("adID", null));
    }

    @Test
    public void cityWithoutListingsFallsBackToAllListings() throws Exception {
        String elsewhere = "Elsewhere " + unique();
        postAd("Car", "Pune", elsewhere, "Kw" + unique() + "x", 90000, 2018, 5000);

        MainActivity main = home("Nowhere" + unique());
        waitUntil(() -> column(grid(main), R.id.bike_title).contains(elsewhere));

        assertEquals("No Ads Found In This Location", ShadowToast.getTextOfLatestToast());
        List<String> titles = column(grid(main), R.id.bike_title);
        assertEquals(countListed(), titles.size() - titles.stream().filter("Ad"::equals).count());
    }

    @Test
    public void pickedKeywordListsItsAdsAloneWithANativeAdAtSlotTwo() throws Exception {
        String town = "Town" + unique();
        String keyword = "Kw" + unique() + "x";
        for (int i = 1; i <= 7; i++) {
            postAd("Car", "Mumbai", keyword + " " + i, keyword, 100000 + i, 2010 + i, 1000 * i);
            if (i < 7) {
                postAd("Bike", town, "Home " + i, "Kw" + town, 50000, 2016, 9000);
            }
        }
        MainActivity main = home(town);
        waitUntil(() -> column(grid(main), R.id.bike_title).size() == 7);

        pick(main.findViewById(R.id.btn_search), keyword);
        waitUntil(() -> column(grid(main), R.id.bike_title).size() == 8);

        assertEquals(List.of(keyword + " 7", keyword + " 6", "Ad", keyword + " 5", keyword + " 4",
                keyword + " 3", keyword + " 2", keyword + " 1"), column(grid(main), R.id.bike_title));
        assertEquals("2011 - 1000 km", text(row(grid(main), 7), R.id.bike_year));
    }

    @Test
    public void keywordWhoseAdsAreGoneFallsBackToAllListings() throws Exception {
        String keyword = "Kw" + unique() + "x";
        String id = postAd("Bike", "Delhi", "Gone " + keyword, keyword, 30000, 2012, 40000);
        String elsewhere = "Elsewhere " + unique();
        postAd("Bike", "Delhi", elsewhere, "Kw" + unique() + "x", 30000, 2012, 40000);
        String town = "Town" + unique();
        postAd("Bike", town, "Home " + town, "Kw" + town, 50000, 2016, 9000);
        MainActivity main = home(town);
        AutoCompleteTextView search = main.findViewById(R.id.btn_search);
        waitUntil(() -> search.getAdapter() != null && column(grid(main), R.id.bike_title).size() == 1);
        post(LISTING + "ad_remove", "Sale_Info_ID", id);

        pick(search, keyword);

        waitUntil(() -> "No Ads Found".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> column(grid(main), R.id.bike_title).contains(elsewhere));
    }

    @Test
    public void chatButtonShowsUnreadMessages() throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword("u" + unique() + "@mail.example", "secret12");
        waitUntil(() -> auth.getCurrentUser() != null);
        DatabaseReference unread = FirebaseDatabase.getInstance().getReference().child("Users")
                .child(auth.getCurrentUser().getUid()).child("total_unread_message");
        unread.setValue(2);

        MainActivity main = home("Town" + unique());
        Button chat = main.findViewById(R.id.btn_message);
        waitUntil(() -> chat.getCompoundDrawables()[1] != null);
        assertEquals(R.drawable.icon_unread_message_24, shadowOf(chat.getCompoundDrawables()[1]).getCreatedFromResId());

        unread.setValue(0);
        waitUntil(() -> shadowOf(chat.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.ic_chat);
    }

    @Test
    public void bottomBarButtonsOpenTheirScreens() {
        prefs().edit().putString("skip_login", "true").commit();
        MainActivity main = home("Town" + unique());
        int[] buttons = {R.id.btn_sell, R.id.btn_my_ad, R.id.btn_message, R.id.btn_used_bike, R.id.btn_used_car,
                R.id.btn_myAccount, R.id.btn_all_products, R.id.btn_search_location};
        Class<?>[] screens = {SellActivity.class, MyAdPostListActivity.class, MainActivityChat.class, UsedBike.class,
                UsedBike.class, SignUpAllActivity.class, ViewAllProducts.class, LocationSearchActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(nextStarted(main)));
        }
        assertEquals("Car", prefs().getString("vehicle_type", null));

        assertEquals(LocationSearchActivity.class.getName(), started(nextStarted(home("Choose City"))));
    }
}
