package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** J26: the conversation, its unread counts, and the bottom-bar chat badge. */
public class ChatTest extends ChatTestCase {

    private static final String TITLE = "Red Passion Hero Passion Pro";

    private String adId;

    /** Both chat rows as the chat button writes them. */
    private void chatRows(String buyer, String seller) {
        adId = "AD_M" + unique();
        write("AdChat/" + buyer + "/" + seller + adId, Map.of("date", "1 Jan 2024", "uid", seller, "ad_id", adId,
                "ad_title", TITLE, "ad_image_url", "http://data.marketplace.example/images/Sale_Post/none.jpg"));
        write("AdChat/" + seller + "/" + buyer + adId, Map.of("date", "1 Jan 2024", "uid", buyer, "ad_id", adId,
                "ad_title", TITLE, "ad_image_url", "http://data.marketplace.example/images/Sale_Post/none.jpg"));
        write("Users/" + buyer, Map.of("name", "Asha", "status", "hi", "image", "default", "thumb_image", "default"));
        write("Users/" + seller, Map.of("name", "Ravi", "status", "hi", "image", "default", "thumb_image", "default"));
    }

    /** Opens the chat with the extras the chat list and the chat button give. */
    private ChatActivity openChat(String with, String name) {
        return Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("user_id", with).putExtra("ad_id", adId).putExtra("user_name", name)
                .putExtra("user_thumb_image", "default")).setup().get();
    }

    private static void send(ChatActivity chat, String message) {
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText(message);
        chat.findViewById(R.id.chat_send_button).performClick();
    }

    private static void waitForMessage(ChatActivity chat, String message) {
        RecyclerView list = chat.findViewById(R.id.chat_messages_list);
        waitUntil(() -> list.getChildCount() == 1 && message.equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.message_single_text)).getText().toString()));
    }

    @Test
    public void messageShowsOnBothSidesAndIsUnreadUntilOpened() {
        String u = unique();
        String seller = chatAccount("seller" + u + "@mail.example");
        String buyer = chatAccount("buyer" + u + "@mail.example");
        chatRows(buyer, seller);

        ChatActivity buyerChat = openChat(seller, "Ravi");
        send(buyerChat, "Is it still for sale?");

        waitForMessage(buyerChat, "Is it still for sale?");
        waitUntil(() -> "1".equals(text("Users/" + seller + "/total_unread_message")));
        assertEquals("1", text("AdChat/" + seller + "/" + buyer + adId + "/unread_message"));

        signIn("seller" + u + "@mail.example");
        ChatActivity sellerChat = openChat(buyer, "Asha");

        waitForMessage(sellerChat, "Is it still for sale?");
        waitUntil(() -> "0".equals(text("Users/" + seller + "/total_unread_message")));
        assertEquals("0", text("AdChat/" + seller + "/" + buyer + adId + "/unread_message"));
    }

    @Test
    public void messageToAChatOpenOnTheOtherSideLeavesNothingUnread() {
        String u = unique();
        String buyer = chatAccount("buyer" + u + "@mail.example");
        String seller = chatAccount("seller" + u + "@mail.example");
        chatRows(buyer, seller);
        ChatActivity sellerChat = openChat(buyer, "Asha");

        signIn("buyer" + u + "@mail.example");
        send(openChat(seller, "Ravi"), "Can I see it today?");

        waitForMessage(sellerChat, "Can I see it today?");
        waitUntil(() -> "0".equals(text("Users/" + seller + "/total_unread_message")));
        assertEquals("0", text("AdChat/" + seller + "/" + buyer + adId + "/unread_message"));
    }

    @Test
    public void messageBringsBackAChatTheOtherUserRemoved() {
        String u = unique();
        String seller = chatAccount("seller" + u + "@mail.example");
        String buyer = chatAccount("buyer" + u + "@mail.example");
        chatRows(buyer, seller);
        write("AdChat/" + seller + "/" + buyer + adId, null);

        send(openChat(seller, "Ravi"), "Any offers?");
        waitUntil(() -> "1".equals(text("Users/" + seller + "/total_unread_message")));

        signIn("seller" + u + "@mail.example");
        MainActivityChat home = Robolectric.buildActivity(MainActivityChat.class).setup().get();
        RecyclerView list = home.findViewById(R.id.fragment_friends_list);
        waitUntil(() -> list.getChildCount() == 1 && "Asha".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.users_single_name)).getText().toString()));
        assertEquals(TITLE, ((TextView) list.getChildAt(0).findViewById(R.id.users_single_status)).getText().toString());
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.user_single_unread_message_text)).getText().toString());
    }

    @Test
    public void chatBadgeFollowsTheTotalUnread() {
        BackendServer.start();
        String me = chatAccount("me" + unique() + "@mail.example");
        write("Users/" + me + "/total_unread_message", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button chatButton = main.findViewById(R.id.btn_message);

        waitUntil(() -> badge(chatButton) == R.drawable.icon_unread_message_24);
        write("Users/" + me + "/total_unread_message", "0");
        waitUntil(() -> badge(chatButton) == R.drawable.ic_chat);
    }

    private static int badge(Button button) {
        Drawable top = button.getCompoundDrawables()[1];
        return top == null ? 0 : shadowOf(top).getCreatedFromResId();
    }
}
