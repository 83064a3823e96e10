/*
 * Drives the chat button on ProductDetailsActivity against a backend listing ad and the chat
 * database. Helpers register a seller with the backend, optionally linked to a chat uid, and post
 * an ad with or without the picture p.jpg. tapChat opens the ad and waits for its pictures before
 * tapping. The tests check that buyer and seller each get a mirrored AdChat row keyed by partner
 * uid plus ad id. They also cover the branches for an ad with no picture, the seller's own ad,
 * nobody signed in, and a seller without a chat uid.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The chat button of an ad opens the chat with its seller. */
public class ChatStartTest extends ChatTestCase {

    /**
     * One suffix per test instance is shared by the seller's email and phone, the ad id and the
     * buyer's email, so a test's records match each other and never collide with another test's.
     */
    private final String suffix = unique();
    private final String sellerEmail = "seller" + suffix + "@mail.example";

    /** An ad with picture p.jpg of a new seller with the given chat uid ("" for none). */
    private String sellersAd(String sellerUid) throws Exception {
        String adId = picturelessAd(sellerUid);
        // p.jpg is the picture that assertChatRow expects back as the row's image URL under
        // images/Sale_Post.
        post("https://data.marketplace.example/api/listing/ad_post_images", "Sale_Info_ID", adId, "Image_File", "p.jpg");
        return adId;
    }

    /** An ad of a new seller with the given chat uid, without pictures. */
    private String picturelessAd(String sellerUid) throws Exception {
        // An empty sellerUid registers a seller with no chat account, which the last test relies
        // on.
        String userId = registerUser(sellerEmail, "8" + suffix, "pass1234", sellerUid).getString("User_ID");
        String adId = "AD_C" + suffix;
        // The ad is posted as "Red Passion", but the rows are later checked against TITLE, so the
        // chat button stores a title other than Ad_Title alone.
        post("https://data.marketplace.example/api/listing/ad_post", "Sale_Info_ID", adId, "User_ID", userId,
                "Vehicle_Type", "Bike", "Brand_ID", "BrandID_1", "Model_ID", "ModelID_2", "Price", "45000",
                "KM_Driven", "12000", "Model_Year", "2019", "Contact_City", "Pune", "Ad_Title", "Red Passion");
        return adId;
    }

    /** Opens the ad as its listings do, waits for its details and pictures, and taps chat. */
    private static ProductDetailsActivity tapChat(String adId) {
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("adID", adId)).setup().get();
        ViewPager pager = details.findViewById(R.id.product_images_viewpager);
        // Waiting for the pager adapter makes sure the ad's details and pictures are loaded before
        // the chat button is tapped.
        waitUntil(() -> pager.getAdapter() != null);
        details.findViewById(R.id.btn_whatsapp).performClick();
        return details;
    }

    private static void assertChatRow(String owner, String partner, String adId) {
        // The partner uid and ad id are joined with no separator; for example, owner u1, partner
        // u2 and ad AD_C7 give AdChat/u1/u2AD_C7/.
        String row = "AdChat/" + owner + "/" + partner + adId + "/";
        assertEquals(partner, text(row + "uid"));
        assertEquals(adId, text(row + "ad_id"));
        assertEquals(TITLE, text(row + "ad_title"));
        assertEquals("http://data.marketplace.example/images/Sale_Post/p.jpg", text(row + "ad_image_url"));
    }

    @Test
    public void buyerGetsBothChatRowsAndTheChatWithTheSeller() throws Exception {
        // The seller account is made first and the buyer's last; since creating an account signs
        // it in, the buyer is the current user at the tap.
        String sellerUid = chatAccount(sellerEmail);
        String adId = sellersAd(sellerUid);
        String buyerUid = chatAccount("buyer" + suffix + "@mail.example");

        Intent chat = nextStarted(tapChat(adId));

        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(sellerUid, chat.getStringExtra("user_id"));
        assertEquals(adId, chat.getStringExtra("ad_id"));
        // This test never writes "Asha", so the seller name in the extra comes from the seller's
        // registration.
        assertEquals("Asha", chat.getStringExtra("user_name"));
        assertChatRow(buyerUid, sellerUid, adId);
        assertChatRow(sellerUid, buyerUid, adId);
    }

    @Test
    public void anAdWithoutPicturesOpensTheChatWithTheDefaultImage() throws Exception {
        String sellerUid = chatAccount(sellerEmail);
        String adId = picturelessAd(sellerUid);
        String buyerUid = chatAccount("buyer" + suffix + "@mail.example");

        assertEquals(ChatActivity.class.getName(), nextStarted(tapChat(adId)).getComponent().getClassName());
        // With no picture posted, the row stores "default" in place of an image URL.
        assertEquals("default", text("AdChat/" + buyerUid + "/" + sellerUid + adId + "/ad_image_url"));
    }

    @Test
    public void sellerCannotChatOnOwnAd() throws Exception {
        String sellerUid = chatAccount(sellerEmail);

        // Only the seller's account exists and is signed in here, so the ad belongs to the current
        // user.
        tapChat(sellersAd(sellerUid));

        assertEquals("Ad posted by you. Can't Chat.", ShadowToast.getTextOfLatestToast());
        // Not even an empty AdChat node is made for the seller.
        assertNull(read("AdChat/" + sellerUid));
    }

    @Test
    public void nobodySignedInIsSentToSignUp() throws Exception {
        // No chat account is created or signed in within this test before the tap.
        Intent next = nextStarted(tapChat(sellersAd("")));

        assertEquals(SignUpAllActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sellerWithoutChatAccountGetsOneAndTheChatOpens() throws Exception {
        String adId = sellersAd("");
        String buyerUid = chatAccount("buyer" + suffix + "@mail.example");

        Intent chat = nextStarted(tapChat(adId));

        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String sellerUid = chat.getStringExtra("user_id");
        // The buyer is still the current user after the seller's account is made, so that account
        // is created without switching who is signed in.
        assertEquals(buyerUid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The new chat uid is written back to the seller's backend record as Firebase_UserID, and
        // the login_email reply shows it.
        assertEquals(sellerUid, post("https://api.backend.example/api/user/login_email", "Email", sellerEmail)
                .getJSONObject("data").getString("Firebase_UserID"));
        assertEquals("Asha", text("Users/" + sellerUid + "/name"));
        assertChatRow(buyerUid, sellerUid, adId);
        assertChatRow(sellerUid, buyerUid, adId);
    }
}
