/*
 * Tests the one-to-one ad chat and its unread bookkeeping. chatAboutAnAd seeds two accounts with
 * mirrored AdChat rows and leaves the buyer signed in, since that account is created last.
 * openChat launches ChatActivity with the extras the chat list would pass. Tests send messages and
 * poll the seller's per-chat and total unread counters, which sellerUnread joins as "chat/total".
 * signIn switches the current user during a test, so which side sends depends on call order. The
 * last test covers the chat badge on MainActivity's bottom bar.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** The conversation, its unread counts, and the bottom-bar chat badge. */
public class ChatTest extends ChatTestCase {

    /**
     * These are set by chatAboutAnAd; every test except the badge test calls it first.
     */
    private String buyer;
    private String seller;
    private String adId;
    private String suffix;

    /** Buyer and seller, with both chat rows as the chat button leaves them; the buyer signed in. */
    private void chatAboutAnAd() {
        suffix = unique();
        seller = chatAccount("seller" + suffix + "@mail.example");
        buyer = chatAccount("buyer" + suffix + "@mail.example");
        adId = "AD_M" + suffix;
        // chatRow writes the partner's name into the partner's Users record, so the seller becomes
        // Ravi and the buyer Asha; the seller's chat list later looks for "Asha".
        chatRow(buyer, seller, adId, "Ravi");
        chatRow(seller, buyer, adId, "Asha");
    }

    /** Opens the chat with the extras the chat list and the chat button give. */
    private ChatActivity openChat(String with) {
        // user_name is always "Ravi", whichever partner is passed.
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("user_id", with)
                .putExtra("ad_id", adId).putExtra("user_name", "Ravi").putExtra("user_thumb_image", "default"))
                .setup().get();
    }

    private static void send(ChatActivity chat, String message) {
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText(message);
        chat.findViewById(R.id.chat_send_button).performClick();
    }

    /** Waits until the list on screen shows one row with that text. */
    private static void waitForOnly(Activity screen, int listId, int textId, String text) {
        RecyclerView list = screen.findViewById(listId);
        // The wait needs exactly one row, so a duplicated message or a leftover row keeps it
        // waiting.
        waitUntil(() -> list.getChildCount() == 1
                && text.equals(((TextView) list.getChildAt(0).findViewById(textId)).getText().toString()));
    }

    private static void waitForMessage(ChatActivity chat, String message) {
        waitForOnly(chat, R.id.chat_messages_list, R.id.message_single_text, message);
    }

    /** The seller's unread count of this chat and total, as "chat/total". */
    private String sellerUnread() {
        // For example, "1/1" means one unread message in this chat and one in the seller's total;
        // a missing value joins in as the text "null", so the polls wait until both exist.
        return text("AdChat/" + seller + "/" + buyer + adId + "/unread_message") + "/"
                + text("Users/" + seller + "/total_unread_message");
    }

    @Test
    public void messageShowsOnBothSidesAndIsUnreadUntilOpened() {
        chatAboutAnAd();
        ChatActivity buyerChat = openChat(seller);
        send(buyerChat, "Is it still for sale?");

        waitForMessage(buyerChat, "Is it still for sale?");
        // The buyer sends while the seller has no chat open, so both of the seller's counters go
        // up.
        waitUntil(() -> "1/1".equals(sellerUnread()));

        signIn("seller" + suffix + "@mail.example");
        // Opening the chat as the seller brings both counters back to zero.
        waitForMessage(openChat(buyer), "Is it still for sale?");
        waitUntil(() -> "0/0".equals(sellerUnread()));
    }

    @Test
    public void messageToAChatOpenOnTheOtherSideLeavesNothingUnread() {
        chatAboutAnAd();
        // The seller's chat is opened first and stays alive while the buyer signs in and sends, so
        // the message never counts as unread.
        signIn("seller" + suffix + "@mail.example");
        ChatActivity sellerChat = openChat(buyer);

        signIn("buyer" + suffix + "@mail.example");
        send(openChat(seller), "Can I see it today?");

        waitForMessage(sellerChat, "Can I see it today?");
        waitUntil(() -> "0/0".equals(sellerUnread()));
    }

    @Test
    public void messageBringsBackAChatTheOtherUserRemoved() {
        chatAboutAnAd();
        // Writing null removes the seller's row, as if the seller had deleted this chat.
        write("AdChat/" + seller + "/" + buyer + adId, null);

        send(openChat(seller), "Any offers?");
        // Sending recreates the seller's row and counts the message as unread.
        waitUntil(() -> "1/1".equals(sellerUnread()));

        signIn("seller" + suffix + "@mail.example");
        MainActivityChat home = Robolectric.buildActivity(MainActivityChat.class).setup().get();
        waitForOnly(home, R.id.fragment_friends_list, R.id.users_single_name, "Asha");
        // The recreated row carries the ad title again, not only the message state.
        assertEquals(TITLE, text("AdChat/" + seller + "/" + buyer + adId + "/ad_title"));
    }

    @Test
    public void chatBadgeFollowsTheTotalUnread() {
        BackendServer.start();
        String me = chatAccount("me" + unique() + "@mail.example");
        // The total is stored as the string "2" here; any nonzero total should show the unread
        // icon.
        write("Users/" + me + "/total_unread_message", "2");
        Button chatButton = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btn_message);

        waitUntil(() -> badge(chatButton) == R.drawable.icon_unread_message_24);
        write("Users/" + me + "/total_unread_message", "0");
        waitUntil(() -> badge(chatButton) == R.drawable.ic_chat);
    }

    private static int badge(Button button) {
        // Index 1 of the compound drawables is the top one (left, top, right, bottom); with no
        // drawable, 0 matches no resource and the wait goes on.
        Drawable top = button.getCompoundDrawables()[1];
        return top == null ? 0 : shadowOf(top).getCreatedFromResId();
    }
}
