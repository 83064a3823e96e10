package in.melnotix.gaadi;

import static in.melnotix.gaadi.Screens.API;
import static in.melnotix.gaadi.Screens.postAd;
import static in.melnotix.gaadi.Screens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J17, J18: an ad's details and its images. */
public class ProductDetailsTest extends AppTestCase {

    private static String views(String adId) {
        try {
            return post(API + "add_listing_details", "Sale_Info_ID", adId).getJSONArray("data")
                    .getJSONObject(0).getString("Ad_Views");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void detailsShowTheAdItsSellerAndImagesCountAViewAndDialTheSeller() throws Exception {
        JSONObject seller = registerUser("d" + unique() + "@mail.example", "9876543210", "pass1234", "");
        String adId = postAd(seller.getString("User_ID"), "Passion Pro for sale");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("adID", adId);

        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, open).setup().get();
        ViewPager pager = details.findViewById(R.id.product_images_viewpager);
        waitUntil(() -> pager.getAdapter() != null);

        assertEquals("Passion Pro for sale", text(details, R.id.txt_short_description));
        assertEquals("Hero", text(details, R.id.txt_brand_typel));
        assertEquals("Passion Pro", text(details, R.id.txt_model_type1));
        assertEquals("Kothrud", text(details, R.id.txt_address));
        assertEquals("Asha", text(details, R.id.txt_user_name));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((TabLayout) details.findViewById(R.id.viewpager_indicator)).getTabCount());
        waitUntil(() -> views(adId).equals("1"));

        details.findViewById(R.id.btn_phone_call).performClick();
        Intent dial = nextStarted(details);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543210", dial.getDataString());
    }

    @Test
    public void adImagesShowThePicturesOfTheAdInPrefs() throws Exception {
        JSONObject seller = registerUser("i" + unique() + "@mail.example", "9876543210", "pass1234", "");
        prefs().edit().putString("adID", postAd(seller.getString("User_ID"), "Passion Pro")).commit();

        AdImagesActivity images = Robolectric.buildActivity(AdImagesActivity.class).setup().get();
        ViewPager pager = images.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((TabLayout) images.findViewById(R.id.viewpager_indicator)).getTabCount());
    }
}
