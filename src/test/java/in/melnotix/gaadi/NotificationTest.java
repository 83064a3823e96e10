/*
 * Delivers Firebase push intents straight to the app's FirebaseMessagingService and reads the
 * resulting notifications from the NotificationManager. The first test checks the title, text,
 * channel and content intent, then fires that intent and resolves it to MainActivityChat. The
 * second posts two messages from different senders and checks that each notification still opens
 * its own sender's chat.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A push message becomes a notification whose tap opens the chat list. */
public class NotificationTest extends ChatTestCase {

    @Test
    public void messagePostsANotificationWhoseTapOpensTheChatList() throws Exception {
        chatAccount("me" + unique() + "@mail.example");
        // The "gcm.n." extras are how a notification payload arrives in a messaging intent;
        // "click_action" becomes the action of the intent a tap sends.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.title", "New Message")
                .putExtra("gcm.n.body", "Ravi sent you a message")
                .putExtra("gcm.n.click_action", "in.melnotix.gaadi_TARGET_NOTIFICATION")
                .putExtra("from_user_id", "uid-of-ravi");

        // Creating the service and starting it with the intent delivers the message as if it had
        // been pushed.
        Robolectric.buildService(FirebaseMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // One message must post exactly one notification.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Android 8 and later post no notification whose channel does not exist
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("New Message", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ravi sent you a message", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is the one the tap would send; it carries the sender as "user_id".
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("in.melnotix.gaadi_TARGET_NOTIFICATION", open.getAction());
        assertEquals("uid-of-ravi", open.getStringExtra("user_id"));

        // Sending the pending intent records a started activity, and the action is resolved
        // through the manifest to check which screen handles it.
        notification.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(tap, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(MainActivityChat.class.getName(), target.activityInfo.name);
        MainActivityChat chats = Robolectric.buildActivity(MainActivityChat.class, tap).setup().get();
        // The chat list screen must build with its friends list present.
        assertNotNull(chats.findViewById(R.id.fragment_friends_list));
    }

    @Test
    public void eachNotificationOpensItsOwnSendersChat() throws Exception {
        chatAccount("me" + unique() + "@mail.example");
        for (String sender : new String[] {"uid-of-ravi", "uid-of-meera"}) {
            Robolectric.buildService(FirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                    .putExtra("gcm.n.title", "New Message").putExtra("gcm.n.body", "Hello")
                    .putExtra("gcm.n.click_action", "in.melnotix.gaadi_TARGET_NOTIFICATION")
                    .putExtra("from_user_id", sender)).create().startCommand(0, 1);
            // Idling lets each message's notification post before the next message arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The sender ids are gathered from every notification. If the second replaced the first,
        // or both shared one pending intent with overwritten extras, the set would hold one id.
        Set<String> opened = new HashSet<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            opened.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("user_id"));
        }
        assertEquals(Set.of("uid-of-ravi", "uid-of-meera"), opened);
    }
}
