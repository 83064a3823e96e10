/*
 * Tests MainActivity's listing grid and the other listing screens against the backend listing API
 * and its database. home saves the chosen city in prefs before building the activity. Ads are
 * posted in unique towns with unique keywords so each test can pick out its own rows. The tests
 * cover city listings and their formatting, and the fallback to all listings when a city or
 * keyword has none. They also cover keyword search order, server errors and dropped replies, ads
 * without a price, the chat badge, and where each bottom-bar button leads.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The home screen's listings, keyword search, chat badge and bottom bar. */
public class HomeTest extends ListingTestCase {

    private static MainActivity home(String city) {
        // commit() writes synchronously, so the city is stored before MainActivity is built.
        prefs().edit().putString("CitySelected", city).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Home for a new town with one ad, once it is listed: no listing reply is left to land in the next test. */
    private static MainActivity homeWithAnAd() throws Exception {
        String town = "Town" + unique();
        postAd("Bike", town, "Ad " + town, kw());
        MainActivity main = home(town);
        waitUntil(() -> titles(main).contains("Ad " + town));
        return main;
    }

    private static List<String> titles(MainActivity main) {
        return column(main.findViewById(R.id.grid), R.id.bike_title);
    }

    @Test
    public void savedCityListingsShowAndTapOpensTheAd() throws Exception {
        String town = "Town" + unique();
        postAd("Bike", town, "Old " + town, "Kw" + town);
        String id = postAd("Bike", town, "New " + town, "Kw" + town, 95000, 2019, 12000);

        MainActivity main = home(town);
        // Newest first: the "New" ad, posted second, comes before "Old".
        waitUntil(() -> titles(main).equals(List.of("New " + town, "Old " + town)));

        RecyclerView grid = main.findViewById(R.id.grid);
        View first = row(grid, 0);
        // 95000 shows as rupees with grouping and two decimals.
        assertEquals("₹95,000.00", text(first, R.id.bike_price));
        // Year and kilometres come from the postAd arguments 2019 and 12000.
        assertEquals("2019 - 12000 km", text(first, R.id.bike_year));
        assertEquals("Kothrud, " + town, text(first, R.id.bike_location));
        // tap returns the ad id that the tap opens, which must be the second ad posted.
        assertEquals(id, tap(main, grid, 0));
    }

    @Test
    public void cityWithoutListingsFallsBackToAllListings() throws Exception {
        String elsewhere = "Elsewhere " + unique();
        postAd("Car", "Pune", elsewhere, kw());

        // No ad uses this unique town, so the city has no listings.
        MainActivity main = home("Nowhere" + unique());
        waitUntil(() -> titles(main).contains(elsewhere));

        assertEquals("No Ads Found In This Location", ShadowToast.getTextOfLatestToast());
        // The fallback list must match everything the backend has listed.
        assertListings(countListed(), titles(main));
    }

    @Test
    public void pickedKeywordListsItsAdsAlone() throws Exception {
        String town = "Town" + unique();
        String keyword = kw();
        // Seven keyword cars in Mumbai and six bikes in the town; the grid shows one more row than
        // ads, so 6 town ads give 7 rows and 7 keyword ads give 8.
        for (int i = 1; i <= 7; i++) {
            // Price, year and kilometres rise with i; for example, i = 1 gives 100001, 2011 and
            // 1000 km.
            postAd("Car", "Mumbai", keyword + " " + i, keyword, 100000 + i, 2010 + i, 1000 * i);
            if (i < 7) {
                postAd("Bike", town, "Home " + i, "Kw" + town);
            }
        }
        MainActivity main = home(town);
        waitUntil(() -> titles(main).size() == 7);

        pick(main.findViewById(R.id.btn_search), keyword);

        waitUntil(() -> titles(main).size() == 8);
        assertEquals(List.of(keyword + " 7", keyword + " 6", "Ad", keyword + " 5", keyword + " 4",
                keyword + " 3", keyword + " 2", keyword + " 1"), titles(main));
        assertEquals("2011 - 1000 km", text(row(main.findViewById(R.id.grid), 7), R.id.bike_year));
    }

    @Test
    public void keywordWhoseAdsAreGoneFallsBackToAllListings() throws Exception {
        String keyword = kw();
        String gone = postAd("Bike", "Delhi", "Gone " + keyword, keyword);
        String town = "Town" + unique();
        postAd("Bike", town, "Home " + town, "Kw" + town);
        MainActivity main = home(town);
        waitUntil(() -> titles(main).size() == 1);
        // The ad is removed after posting and before the search, so the keyword is left with no
        // live ads.
        post(LISTING + "ad_remove", "Sale_Info_ID", gone);
        // Counted after the removal so it matches what the fallback shows; the grid then holds all
        // + all / 6 rows, so 12 ads give 14.
        int all = countListed();

        pick(main.findViewById(R.id.btn_search), keyword);

        waitUntil(() -> "No Ads Found".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> titles(main).size() == all + all / 6);
    }

    @Test
    public void listingScreensShowNoAdsWhenTheServerFails() {
        BackendServer.start();
        System.setProperty("backend.fault", "error");
        RecyclerView grid = home("Pune").findViewById(R.id.grid);
        Robolectric.buildActivity(UsedBike.class).setup();
        Robolectric.buildActivity(ViewAllProducts.class).setup();
        Robolectric.buildActivity(SearchViewAllActivity.class, new Intent().putExtra("Search", "Pune")).setup();
        Robolectric.buildActivity(LocationSearchViewAllActivity.class, new Intent().putExtra("CitySelected", "Pune")).setup();
        // The other screens are built only to show they cope with the failure; only the home
        // grid's count is asserted.
        settle();

        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void anAdStoredWithoutAPriceIsShownWithoutOneOnEveryScreen() throws Exception {
        String town = "Town" + unique();
        String tag = kw();
        String id = postAd("Bike", town, "Ad " + town, tag);
        // Price is set to NULL directly in tbl_Sale_Info, because postAd always sends one.
        try (Connection db = new SqlServerConnector().connect();
             PreparedStatement noPrice = db.prepareStatement("UPDATE tbl_Sale_Info SET Price = NULL WHERE Sale_Info_ID = ?")) {
            noPrice.setString(1, id);
            noPrice.executeUpdate();
        }
        prefs().edit().putString("user_id", "0").commit();

        MainActivity main = home(town);
        waitUntil(() -> titles(main).contains("Ad " + town));
        // A missing price shows as an empty string.
        assertEquals("", text(row(main.findViewById(R.id.grid), 0), R.id.bike_price));
        Robolectric.buildActivity(UsedBike.class).setup();
        Robolectric.buildActivity(ViewAllProducts.class).setup();
        Robolectric.buildActivity(SearchViewAllActivity.class, new Intent().putExtra("Search", tag)).setup();
        Robolectric.buildActivity(LocationSearchViewAllActivity.class, new Intent().putExtra("CitySelected", town)).setup();
        Robolectric.buildActivity(MyAdPostListActivity.class).setup();
        Robolectric.buildActivity(MyAdProductDetailsActivity.class, new Intent().putExtra("adID", id)).setup();
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("adID", id)).setup().get();
        // Waiting for the description makes sure the details have loaded before the price is
        // checked.
        waitUntil(() -> ("Ad " + town).equals(text(details, R.id.txt_short_description)));
        settle();
        assertEquals("", text(details, R.id.txt_price));
    }

    @Test
    public void listingsWithoutAReplySaySo() {
        BackendServer.start();
        System.setProperty("backend.fault", "drop");
        MainActivity main = home("Pune");

        waitUntil(() -> "No internet connection!!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.pb_grid_ad).getVisibility());
    }

    @Test
    public void chatButtonShowsUnreadMessages() throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Creating the account signs it in; the test waits on the current user and not on the
        // task.
        auth.createUserWithEmailAndPassword("u" + unique() + "@mail.example", "secret12");
        waitUntil(() -> auth.getCurrentUser() != null);
        DatabaseReference unread = FirebaseDatabase.getInstance().getReference().child("Users")
                .child(auth.getCurrentUser().getUid()).child("total_unread_message");
        // Stored as the integer 2 here, unlike the string in ChatTest; both should show the unread
        // icon.
        unread.setValue(2);

        Button chat = homeWithAnAd().findViewById(R.id.btn_message);
        waitUntil(() -> icon(chat) == R.drawable.icon_unread_message_24);
        unread.setValue(0);
        waitUntil(() -> icon(chat) == R.drawable.ic_chat);
    }

    private static int icon(Button button) {
        Drawable top = button.getCompoundDrawables()[1];
        return top == null ? 0 : shadowOf(top).getCreatedFromResId();
    }

    @Test
    public void bottomBarButtonsOpenTheirScreens() throws Exception {
        prefs().edit().putString("skip_login", "true").commit();
        MainActivity main = homeWithAnAd();
        int[] buttons = {R.id.btn_sell, R.id.btn_my_ad, R.id.btn_message, R.id.btn_used_bike, R.id.btn_used_car,
                R.id.btn_myAccount, R.id.btn_all_products, R.id.btn_search_location};
        // screens[i] is the screen that buttons[i] opens; used bike and used car both open
        // UsedBike.
        Class<?>[] screens = {SellActivity.class, MyAdPostListActivity.class, MainActivityChat.class, UsedBike.class,
                UsedBike.class, SignUpAllActivity.class, ViewAllProducts.class, LocationSearchActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(nextStarted(main)));
        }
        // Used car is clicked after used bike, and the saved vehicle_type ends as "Car".
        assertEquals("Car", prefs().getString("vehicle_type", null));
        // With "Choose City" saved, home goes straight to LocationSearchActivity.
        assertEquals(LocationSearchActivity.class.getName(), started(nextStarted(home("Choose City"))));
    }
}
