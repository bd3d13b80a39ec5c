package mobileclient.talviro.com.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.activity.ClientTabActivity;

/**
 * The ongoing notification shown while an answered call can be transferred. Tapping it opens the
 * tabs, whose resume finds the call (request 623) and opens the transfer screen.
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "call_transfer";
    /** The update notification of ClientTabActivity uses id 0. */
    private static final int CALL_TRANSFER_NOTIFICATION = 1;

    public static void showNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.callTransfer), NotificationManager.IMPORTANCE_HIGH));
        }

        Intent intent = new Intent(context, ClientTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.notification_background))
                .setContentTitle(context.getString(R.string.callTransfer))
                .setContentText(context.getString(R.string.clickToTransferCall))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setContentIntent(pendingIntent);

        notificationManager.notify(CALL_TRANSFER_NOTIFICATION, builder.build());
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(CALL_TRANSFER_NOTIFICATION);
    }
}
