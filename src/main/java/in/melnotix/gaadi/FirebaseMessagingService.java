/*
 * Turns each incoming push message into a status-bar notification. The title, body and click
 * action come from the message's notification part, and the sender id comes from its data map
 * under "from_user_id". Tapping the notification starts whichever activity answers that click
 * action, with the sender id as the "user_id" extra.
 */
package in.melnotix.gaadi;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        String notificationTitle = remoteMessage.getNotification().getTitle();
        String notificationBody = remoteMessage.getNotification().getBody();
        String clickAction = remoteMessage.getNotification().getClickAction();
        String fromUserId = remoteMessage.getData().get("from_user_id");


        // Android 8 and later post a notification only on a channel that exists.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                "personal_notifications", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Personal notifications").build());

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "personal_notifications");
        mBuilder.setSmallIcon(R.mipmap.icon_tag);
        mBuilder.setContentTitle(notificationTitle);
        mBuilder.setContentText(notificationBody);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // The click action string becomes the intent's action, so the activity that opens is the
        // one whose intent filter declares that action. It is resolved only when the user taps.
        Intent resultIntent = new Intent(clickAction);
        resultIntent.putExtra("user_id", fromUserId);
        Log.e("userid", fromUserId);
        // NEW_TASK together with CLEAR_TASK clears any activities already in the target task
        // before the chosen one starts.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A request code of its own per message keeps each notification's extras: with one
        // shared code Android hands back the first PendingIntent and its user_id.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), resultIntent, 0);

        mBuilder.setContentIntent(resultPendingIntent);

        // The notification removes itself once tapped.
        mBuilder.setAutoCancel(true);

        // The current time, cast to int, is the notification id, so each message posts its own
        // notification instead of replacing the last one. The cast keeps only the low 32 bits of
        // the millisecond count.
        int mNotificationId = (int) System.currentTimeMillis();
        NotificationManagerCompat.from(this).notify(mNotificationId, mBuilder.build());

    }
}
