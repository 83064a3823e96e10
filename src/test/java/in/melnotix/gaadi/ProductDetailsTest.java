/*
 * Checks the ad details screen and the image pager against ads posted straight to the listing API,
 * so titles, model, seller, image count, view count and the dialled number can all be compared
 * with known values. A second test makes the backend fail or drop the connection, then checks that
 * the progress dialogs close and the screens stay empty or show a toast.
 */
package in.melnotix.gaadi;

import static in.melnotix.gaadi.Screens.API;
import static in.melnotix.gaadi.Screens.intent;
import static in.melnotix.gaadi.Screens.phone;
import static in.melnotix.gaadi.Screens.postAd;
import static in.melnotix.gaadi.Screens.signIn;
import static in.melnotix.gaadi.Screens.start;
import static in.melnotix.gaadi.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** An ad's details and its images. */
public class ProductDetailsTest extends AppTestCase {

    /**
     * Reads Ad_Views as the string the details endpoint returns. Checked failures become
     * AssertionError so the method can be used inside a lambda.
     */
    private static String views(String adId) {
        try {
            return post(API + "add_listing_details", "Sale_Info_ID", adId).getJSONArray("data")
                    .getJSONObject(0).getString("Ad_Views");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each call signs in a new seller and posts an ad with two image rows for them.
     */
    private static String sellersAd() throws Exception {
        return postAd(signIn(phone()), "Passion Pro for sale");
    }

    @Test
    public void detailsShowTheAdItsSellerAndImagesCountAViewAndDialTheSeller() throws Exception {
        String adId = sellersAd();

        ProductDetailsActivity details = start(ProductDetailsActivity.class,
                intent(ProductDetailsActivity.class).putExtra("adID", adId));
        ViewPager pager = details.findViewById(R.id.product_images_viewpager);
        // A set adapter is the test's sign that the ad's data has arrived.
        waitUntil(() -> pager.getAdapter() != null);

        assertEquals("Passion Pro for sale", text(details, R.id.txt_short_description));
        assertEquals("Hero", text(details, R.id.txt_brand_typel));
        assertEquals("Passion Pro", text(details, R.id.txt_model_type1));
        assertEquals("Asha", text(details, R.id.txt_user_name));
        // Two pages and two indicator tabs match the two image rows postAd creates.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((TabLayout) details.findViewById(R.id.viewpager_indicator)).getTabCount());
        // Opening the details must count exactly one view, which may be stored after the screen
        // shows, so it is awaited.
        waitUntil(() -> views(adId).equals("1"));
        // The call button must open the dialer with the number the ad was posted with, not place a
        // call.
        details.findViewById(R.id.btn_phone_call).performClick();
        Intent dial = nextStarted(details);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543210", dial.getDataString());
    }

    @Test
    public void aFailingOrLostServerEndsTheWait() {
        BackendServer.start();
        // AdImagesActivity reads the ad id from prefs, while the details screen gets it in the
        // intent.
        prefs().edit().putString("adID", "AD_1").commit();
        System.setProperty("backend.fault", "error");
        ProductDetailsActivity details = start(ProductDetailsActivity.class,
                intent(ProductDetailsActivity.class).putExtra("adID", "AD_1"));
        start(AdImagesActivity.class);
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(details, R.id.txt_date));

        // A dropped connection must produce the no-connection toast and still close the dialog.
        System.setProperty("backend.fault", "drop");
        start(ProductDetailsActivity.class, intent(ProductDetailsActivity.class).putExtra("adID", "AD_1"));
        waitUntil(() -> "No internet connection!!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adImagesShowThePicturesOfTheAdInPrefs() throws Exception {
        // The images screen takes its ad id only from prefs, so the posted ad's id is stored there
        // before it starts.
        prefs().edit().putString("adID", sellersAd()).commit();

        AdImagesActivity images = start(AdImagesActivity.class);
        ViewPager pager = images.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((TabLayout) images.findViewById(R.id.viewpager_indicator)).getTabCount());
    }
}
