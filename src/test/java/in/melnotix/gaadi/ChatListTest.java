package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J25: the chat list, its badges, and clearing or removing a chat. */
public class ChatListTest extends ChatTestCase {

    private String me;
    private String partner;
    private String adId;
    private MainActivityChat home;

    /** A chat of mine about an ad, with 2 unread messages of my 5, as the chat button and sends leave it. */
    private View openList() {
        me = chatAccount("me" + unique() + "@mail.example");
        partner = "partner" + unique();
        adId = "AD_L" + unique();
        write("Users/" + partner, Map.of("name", "Ravi", "status", "hi", "image", "default",
                "thumb_image", "default", "online", true));
        write("Users/" + me + "/total_unread_message", "5");
        write("AdChat/" + me + "/" + partner + adId, Map.of("date", "1 Jan 2024", "uid", partner,
                "ad_id", adId, "ad_title", "Red Passion Hero Passion Pro",
                "ad_image_url", "http://data.marketplace.example/images/Sale_Post/none.jpg", "unread_message", "2"));
        write("AdMessages/" + me + "/" + partner + adId + "/m1", Map.of("message", "Still there?", "from", partner));

        home = Robolectric.buildActivity(MainActivityChat.class).setup().get();
        RecyclerView list = home.findViewById(R.id.fragment_friends_list);
        waitUntil(() -> list.getChildCount() == 1
                && "Ravi".equals(((TextView) list.getChildAt(0).findViewById(R.id.users_single_name)).getText().toString())
                && "5".equals(((TextView) list.getChildAt(0).findViewById(R.id.user_single_total_unread_message_text)).getText().toString()));
        return list.getChildAt(0);
    }

    /** Holds a finger on the row until the options show, lifts it, and picks one. */
    private void longPressAndPick(View row, int option) {
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    @Test
    public void rowShowsPartnerAdAndBadgesAndOpensTheChat() {
        View row = openList();

        assertEquals("Red Passion Hero Passion Pro", ((TextView) row.findViewById(R.id.users_single_status)).getText().toString());
        TextView unread = row.findViewById(R.id.user_single_unread_message_text);
        assertEquals("2", unread.getText().toString());
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_single_online_icon).getVisibility());

        row.performClick();
        Intent chat = nextStarted(home);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(partner, chat.getStringExtra("user_id"));
        assertEquals(adId, chat.getStringExtra("ad_id"));
        assertEquals("Ravi", chat.getStringExtra("user_name"));
    }

    @Test
    public void clearMessagesEmptiesTheChatAndTakesItsUnreadOffTheTotal() {
        View row = openList();

        longPressAndPick(row, 0);

        assertNull(shadowOf(home).getNextStartedActivity());

        waitUntil(() -> "Messages cleared successfully.".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> "3".equals(text("Users/" + me + "/total_unread_message")));
        assertNull(read("AdMessages/" + me + "/" + partner + adId));
        assertEquals("0", text("AdChat/" + me + "/" + partner + adId + "/unread_message"));
        assertEquals(partner, text("AdChat/" + me + "/" + partner + adId + "/uid"));
    }

    @Test
    public void removeUserRemovesTheRowAndItsUnread() {
        View row = openList();

        longPressAndPick(row, 1);

        waitUntil(() -> "User removed successfully.".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> "3".equals(text("Users/" + me + "/total_unread_message")));
        assertNull(read("AdChat/" + me + "/" + partner + adId));
        assertNull(read("AdMessages/" + me + "/" + partner + adId));
        RecyclerView list = home.findViewById(R.id.fragment_friends_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
    }
}
