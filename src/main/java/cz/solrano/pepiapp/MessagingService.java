/*
 * Receives Firebase data messages and, when to_ios is "0", posts a notification carrying the
 * "message" text that opens MainActivity with that text as an extra. Before building it, the
 * shared channel id is set from a string resource, and a channel with that id is created on
 * Android O and later if none exists. After posting, a wake lock that turns the screen on is held
 * for five seconds.
 */
package cz.solrano.pepiapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Timer;
import java.util.TimerTask;

public class MessagingService extends FirebaseMessagingService {
    /**
     * Static and mutable: onMessageReceived reassigns it before registerNotifChannel reads it, so
     * that order decides which channel is created and used.
     */
    public static String notifChannelId = "notification_channel_location";
    public static final String SENDER_ID = "YOUR_FIREBASE_SENDER_ID"; // Firebase sender ID

    Notification notification;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        final String msg = message.getData().get("message");
        // Messages must carry a to_ios entry; any value other than "0" produces no notification.
        String toIOS = message.getData().get("to_ios");

        if(toIOS.compareTo("0") == 0) {
            notifChannelId = getResources().getString(R.string.foto_folder_name);

            // Preparing to open the app when clicking the notification
            Intent launchIntent = new Intent(this, MainActivity.class);
            launchIntent.putExtra("message", msg);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, replacing its
            // "message" extra with the latest text.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Must run before the O builder below, since a notification on a channel that does not
            // exist is not shown.
            registerNotifChannel(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later the builder needs the channel id and uses nova_zprava as title;
                // older versions use app_name.
                notification = new Notification.Builder(this, notifChannelId)
                        .setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis())
                        .setContentTitle(getResources().getString(R.string.nova_zprava))
                        .setContentText(msg)
                        .setContentIntent(pIntent)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .getNotification();
                // Auto-cancel removes the notification once it is tapped.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else {
                notification = new Notification.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis())
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(msg)
                        .setContentIntent(pIntent)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .getNotification();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id R.string.app_name makes each new message replace the previous
            // notification rather than add another.
            notificationManager.notify(R.string.app_name, notification);

            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP with FULL_WAKE_LOCK turns the screen on when the lock is
            // acquired.
            final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");

            //Acquire the lock
            mWakelock.acquire();
            // Released on the timer's own thread after 5000 ms, so the screen stays lit for about
            // five seconds.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mWakelock.release();
                }
            }, 5000);
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.O)
    public static void registerNotifChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel's importance cannot be changed by the app after it is created, so an
            // existing id is left untouched.
            if ( notificationManager.getNotificationChannel(notifChannelId) != null ) { return; }
            NotificationChannel chnl = new NotificationChannel(notifChannelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            chnl.enableLights(false);
            chnl.enableVibration(false);
            notificationManager.createNotificationChannel(chnl);
        }
    }
}
