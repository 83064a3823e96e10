package in.melnotix.gaadi;

import static in.melnotix.gaadi.Screens.API;
import static in.melnotix.gaadi.Screens.postAd;
import static in.melnotix.gaadi.Screens.start;
import static in.melnotix.gaadi.Screens.text;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J21, J22: my ads, one of them in detail, and deleting it. */
public class MyAdsTest extends AppTestCase {

    private static String signIn() throws Exception {
        String userId = registerUser("m" + unique() + "@mail.example", "9876543210", "pass1234", "").getString("User_ID");
        prefs().edit().putString("skip_login", "false").putString("user_id", userId).commit();
        return userId;
    }

    private static MyAdPostListActivity myAds() {
        return Robolectric.buildActivity(MyAdPostListActivity.class).setup().get();
    }

    @Test
    public void myAdsListTheUsersAdsAndATapOpensIt() throws Exception {
        String adId = postAd(signIn(), "Passion Pro for sale");

        MyAdPostListActivity list = myAds();
        RecyclerView ads = list.findViewById(R.id.my_ad_post_list_layout_recyclerview);
        waitUntil(() -> ads.getChildCount() == 1);
        View row = ads.getChildAt(0);

        assertEquals("Passion Pro for sale", text(row, R.id.my_ad_post_list_title));
        assertEquals("Active", text(row, R.id.my_ad_post_list_status));
        assertEquals("0", text(row, R.id.my_ad_post_list_views));
        assertEquals(new SimpleDateFormat("dd/MMM").format(new Date()), text(row, R.id.my_ad_post_list_date));
        row.performClick();
        Intent open = nextStarted(list);
        assertEquals(MyAdProductDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(adId, open.getStringExtra("adID"));
    }

    @Test
    public void noAdsShowTheEmptyNotice() throws Exception {
        signIn();

        MyAdPostListActivity list = myAds();
        View notice = list.findViewById(R.id.my_ad_linear);
        waitUntil(() -> notice.getVisibility() == View.VISIBLE);

        assertEquals("No Ad Post Yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAnAdRemovesItAndReturnsToTheListWithoutIt() throws Exception {
        String adId = postAd(signIn(), "Passion Pro for sale");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyAdProductDetailsActivity.class).putExtra("adID", adId);
        MyAdProductDetailsActivity details = Robolectric.buildActivity(MyAdProductDetailsActivity.class, open).setup().get();
        ViewPager pager = details.findViewById(R.id.product_images_viewpager);
        waitUntil(() -> pager.getAdapter() != null);

        assertEquals("Passion Pro for sale", text(details, R.id.txt_short_description));
        assertEquals("Asha", text(details, R.id.txt_user_name));
        assertEquals(2, pager.getAdapter().getCount());

        details.findViewById(R.id.btn_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Delete", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MyAdPostListActivity list = start(MyAdPostListActivity.class, nextStarted(details));

        assertEquals("AD NOT FOUND", post(API + "add_listing_details", "Sale_Info_ID", adId).getString("message"));
        View notice = list.findViewById(R.id.my_ad_linear);
        waitUntil(() -> notice.getVisibility() == View.VISIBLE);
    }
}
