/*
 * Drives the chat home screen over seeded database data. openList seeds one chat with an online
 * partner and unread counts, builds MainActivityChat and waits for the bound row; each test then
 * checks one behaviour through the row, toasts and the database values it changes.
 */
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat list, its badges, and clearing or removing a chat. */
public class ChatListTest extends ChatTestCase {

    /**
     * Set by openList for the test's checks; the chat key is the partner id followed by the ad id,
     * the form the AdChat and AdMessages paths are keyed by.
     */
    private String me;
    private String partner;
    private String adId;
    private String chatKey;
    private MainActivityChat home;
    private ActivityController<MainActivityChat> homeScreen;

    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list with one chat of mine, 2 of my 5 unread messages in it, its partner online. */
    private View openList() {
        me = chatAccount("me" + unique() + "@mail.example");
        partner = "partner" + unique();
        adId = "AD_L" + unique();
        chatKey = partner + adId;
        chatRow(me, partner, adId, "Ravi");
        write("Users/" + partner + "/online", true);
        // The chat holds 2 of the user's 5 unread, so clearing or removing it should leave 5 - 2 =
        // 3, as the tests expect.
        write("AdChat/" + me + "/" + chatKey + "/unread_message", "2");
        write("Users/" + me + "/total_unread_message", "5");
        write("AdMessages/" + me + "/" + chatKey + "/m1/message", "Still there?");

        homeScreen = Robolectric.buildActivity(MainActivityChat.class).setup();
        home = homeScreen.get();
        RecyclerView list = home.findViewById(R.id.fragment_friends_list);
        // Waiting for the total as well as the name means the row is fully bound from the seeded
        // data before any test acts.
        waitUntil(() -> list.getChildCount() == 1 && "Ravi".equals(label(list.getChildAt(0), R.id.users_single_name))
                && "5".equals(label(list.getChildAt(0), R.id.user_single_total_unread_message_text)));
        return list.getChildAt(0);
    }

    /** Holds a finger on the row until the options show, lifts it, and picks one. */
    private void longPressAndPick(View row, int option) {
        // Both events share one down time as a real gesture would; a held virtual second passes
        // the long-press timeout, so the options show before the lift.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Options are picked by position: 0 clears the messages, 1 removes the user, as the tests
        // below use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    @Test
    public void theListStopsFollowingWhileHiddenAndFollowsAgainWhenBack() {
        RecyclerView list = (RecyclerView) openList().getParent();

        // Once stopped the adapter holds no rows, and start and resume must bring the seeded row
        // back.
        homeScreen.pause().stop();
        assertEquals(0, list.getAdapter().getItemCount());
        homeScreen.start().resume();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void rowShowsPartnerAdAndBadgesAndOpensTheChat() {
        View row = openList();

        // The status line shows the ad title, and the row badge shows this chat's own 2, not the
        // total.
        assertEquals(TITLE, label(row, R.id.users_single_status));
        assertEquals("2", label(row, R.id.user_single_unread_message_text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_single_unread_message_text).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_single_online_icon).getVisibility());

        // The click must hand the partner id, the ad id and the name to the chat screen as extras.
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
        // The messages are gone, while the chat's unread count is reset to "0" rather than
        // deleted.
        assertNull(read("AdMessages/" + me + "/" + chatKey));
        assertEquals("0", text("AdChat/" + me + "/" + chatKey + "/unread_message"));
    }

    @Test
    public void removeUserRemovesTheRowAndItsUnread() {
        View row = openList();

        longPressAndPick(row, 1);

        waitUntil(() -> "User removed successfully.".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> "3".equals(text("Users/" + me + "/total_unread_message")));
        // The chat node is deleted whole, so the row leaves the list as well.
        assertNull(read("AdChat/" + me + "/" + chatKey));
        RecyclerView list = home.findViewById(R.id.fragment_friends_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
    }
}
