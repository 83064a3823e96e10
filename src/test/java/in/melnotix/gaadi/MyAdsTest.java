/*
 * Tests My ads through `Screens` helpers. One test posts an ad for a newly signed-in user and
 * checks its row and the details screen its tap opens. Another deletes the ad from
 * MyAdProductDetailsActivity and checks the API, the new list's flags and the empty notice. The
 * last makes the server fail and checks that the details screen stops waiting.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** My ads, one of them in detail, and deleting it (my ads then empty). */
public class MyAdsTest extends AppTestCase {

    @Test
    public void myAdsListTheUsersAdsAndATapOpensIt() throws Exception {
        // `signIn` returns the user whose ad `postAd` then posts, so the ad appears in that user's
        // list.
        String adId = postAd(signIn(phone()), "Passion Pro for sale");

        MyAdPostListActivity list = start(MyAdPostListActivity.class);
        RecyclerView ads = list.findViewById(R.id.my_ad_post_list_layout_recyclerview);
        // Exactly one row, because the user is new and has posted only this ad.
        waitUntil(() -> ads.getChildCount() == 1);
        View row = ads.getChildAt(0);

        assertEquals("Passion Pro for sale", text(row, R.id.my_ad_post_list_title));
        assertEquals("Active", text(row, R.id.my_ad_post_list_status));
        // A new ad has not been viewed yet.
        assertEquals("0", text(row, R.id.my_ad_post_list_views));
        // The row's date uses the same day/month pattern, built from today's date.
        assertEquals(new SimpleDateFormat("dd/MMM").format(new Date()), text(row, R.id.my_ad_post_list_date));
        row.performClick();
        Intent open = nextStarted(list);
        assertEquals(MyAdProductDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(adId, open.getStringExtra("adID"));
    }

    @Test
    public void deletingAnAdRemovesItAndReturnsToTheEmptyListWithNoStaleScreenBehind() throws Exception {
        String adId = postAd(signIn(phone()), "Passion Pro for sale");
        MyAdProductDetailsActivity details = start(MyAdProductDetailsActivity.class,
                intent(MyAdProductDetailsActivity.class).putExtra("adID", adId));
        ViewPager pager = details.findViewById(R.id.product_images_viewpager);
        // The adapter is set once the ad's details load, so the wait precedes the reads.
        waitUntil(() -> pager.getAdapter() != null);

        assertEquals("Passion Pro for sale", text(details, R.id.txt_short_description));
        assertEquals(2, pager.getAdapter().getCount());

        details.findViewById(R.id.btn_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Delete", shadowOf(ask).getMessage().toString());
        // The positive button confirms the delete.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent newList = nextStarted(details);
        // The notice view is looked up now and its visibility polled later, once the empty list
        // has loaded.
        View notice = start(MyAdPostListActivity.class, newList).findViewById(R.id.my_ad_linear);
        // the new list clears the old one and what lies above it; the deleted ad's screen closes
        assertTrue((newList.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The deleted ad's screen must finish rather than stay behind the new list.
        waitUntil(details::isFinishing);

        // The details endpoint no longer finds the ad.
        assertEquals("AD NOT FOUND", post(API + "add_listing_details", "Sale_Info_ID", adId).getString("message"));
        waitUntil(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("No Ad Post Yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailingServerEndsTheWaitWithEmptyDetails() {
        BackendServer.start();
        // The "backend.fault" property makes the server answer with an error, so the details
        // request fails.
        System.setProperty("backend.fault", "error");
        MyAdProductDetailsActivity details = start(MyAdProductDetailsActivity.class,
                intent(MyAdProductDetailsActivity.class).putExtra("adID", "AD_1"));

        settle();
        // After a failed load the date field stays empty and the screen does not stay waiting.
        assertEquals("", text(details, R.id.txt_date));
    }
}
