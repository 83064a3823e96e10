package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J17: the chat button of an ad opens the chat with its seller. */
public class ChatStartTest extends ChatTestCase {

    /** Opens the ad as its listings do, waits for its details and pictures, and taps chat. */
    private static ProductDetailsActivity tapChatOn(String adId) {
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("adID", adId)).setup().get();
        ViewPager pager = details.findViewById(R.id.product_images_viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        details.findViewById(R.id.btn_whatsapp).performClick();
        return details;
    }

    private static Intent tapChat(String adId) {
        return nextStarted(tapChatOn(adId));
    }

    private static void assertChatRow(String owner, String partner, String adId, String picture) {
        String row = "AdChat/" + owner + "/" + partner + adId + "/";
        assertEquals(partner, text(row + "uid"));
        assertEquals(adId, text(row + "ad_id"));
        assertEquals("Red Passion Hero Passion Pro", text(row + "ad_title"));
        assertEquals("http://data.marketplace.example/images/Sale_Post/" + picture, text(row + "ad_image_url"));
    }

    @Test
    public void buyerGetsBothChatRowsAndTheChatWithTheSeller() throws Exception {
        String u = unique();
        String sellerUid = chatAccount("seller" + u + "@mail.example");
        JSONObject seller = registerUser("seller" + u + "@mail.example", "8" + u, "pass1234", sellerUid);
        String adId = postAd(seller.getString("User_ID"), "bike" + u + ".jpg");
        String buyerUid = chatAccount("buyer" + u + "@mail.example");

        Intent chat = tapChat(adId);

        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(sellerUid, chat.getStringExtra("user_id"));
        assertEquals(adId, chat.getStringExtra("ad_id"));
        assertEquals("Asha", chat.getStringExtra("user_name"));
        assertChatRow(buyerUid, sellerUid, adId, "bike" + u + ".jpg");
        assertChatRow(sellerUid, buyerUid, adId, "bike" + u + ".jpg");
    }

    @Test
    public void sellerCannotChatOnOwnAd() throws Exception {
        String u = unique();
        String sellerUid = chatAccount("seller" + u + "@mail.example");
        JSONObject seller = registerUser("seller" + u + "@mail.example", "8" + u, "pass1234", sellerUid);
        String adId = postAd(seller.getString("User_ID"), "bike" + u + ".jpg");
        tapChatOn(adId);

        assertEquals("Ad posted by you. Can't Chat.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, read("AdChat/" + sellerUid));
    }

    @Test
    public void nobodySignedInIsSentToSignUp() throws Exception {
        String u = unique();
        JSONObject seller = registerUser("seller" + u + "@mail.example", "8" + u, "pass1234", "");
        String adId = postAd(seller.getString("User_ID"), "bike" + u + ".jpg");

        Intent next = tapChat(adId);

        assertEquals(SignUpAllActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sellerWithoutChatAccountGetsOneAndTheChatOpens() throws Exception {
        String u = unique();
        JSONObject seller = registerUser("seller" + u + "@mail.example", "8" + u, "pass1234", "");
        String adId = postAd(seller.getString("User_ID"), "bike" + u + ".jpg");
        String buyerUid = chatAccount("buyer" + u + "@mail.example");

        Intent chat = tapChat(adId);

        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String sellerUid = chat.getStringExtra("user_id");
        assertEquals(buyerUid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(sellerUid, post("https://api.backend.example/api/user/login_email",
                "Email", "seller" + u + "@mail.example").getJSONObject("data").getString("Firebase_UserID"));
        assertEquals("Asha", text("Users/" + sellerUid + "/name"));
        assertChatRow(buyerUid, sellerUid, adId, "bike" + u + ".jpg");
        assertChatRow(sellerUid, buyerUid, adId, "bike" + u + ".jpg");
    }
}
