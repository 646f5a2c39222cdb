/*
 * Receives Firebase Cloud Messaging messages and turns each one into a system notification.
 * onMessageReceived hands the message to showNotification. That method picks a tap target from the
 * saved session, builds a PendingIntent and makes sure the notification channel exists. It then
 * posts either a big-picture notification, when the message carries an image URL, or a plain text
 * one, with the picture fetched synchronously by downloadBitmap beforehand. notificationManager is
 * shared state that showNotification assigns before createNotificationChannel reads it.
 */
package com.fenbevex.gocoaching.notification.pnotif;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.notification.activity.NData;
import com.fenbevex.gocoaching.window.LoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class NotifyService extends FirebaseMessagingService{
    /**
     * The builders below are created with this id, so it must match the channel registered in
     * createNotificationChannel.
     */
    String channelId = "PUSH";
    String channelName = "Go Notification";
    String channelDescription = "Notify Me";
    NotificationManager notificationManager;
    private void createNotificationChannel() {
        // Channels exist only from Android O onward; older versions ignore the builder's channel
        // id. Creating a channel whose id already exists does not add a second one, so calling
        // this for every message leaves a single channel.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
            CharSequence name = channelName;
            String description = channelDescription;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /*
     * To get a Bitmap image from the URL received
     * */

    public static Bitmap downloadBitmap(String url) {
        try {
            URL mUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private void showNotification(final RemoteMessage remoteMessage) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final SharedPreferences sp = getSharedPreferences("appSession", MODE_PRIVATE);
        final String setting = sp.getString("uid", "");
        SharedPreferences preferences = getSharedPreferences("memNDetails", MODE_PRIVATE);
        final String member = preferences.getString("member", "");

        PendingIntent contentIntent = null;
        Intent notificationIntent = null;
        // The uid and member branches build the same NData intent; a tap opens LoginActivity only
        // when neither session value is set.
        if (!setting.equals("")) {
            notificationIntent = new Intent(getApplicationContext(), NData.class);
            notificationIntent.putExtra("title", remoteMessage.getNotification().getTitle());
            notificationIntent.putExtra("content", remoteMessage.getNotification().getBody());
            // A missing image Uri becomes the text "null" here, which NData treats as no image.
            notificationIntent.putExtra("image", String.valueOf(remoteMessage.getNotification().getImageUrl()));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else if (!member.isEmpty()){
            notificationIntent = new Intent(getApplicationContext(), NData.class);
            notificationIntent.putExtra("title", remoteMessage.getNotification().getTitle());
            notificationIntent.putExtra("content", remoteMessage.getNotification().getBody());
            notificationIntent.putExtra("image", String.valueOf(remoteMessage.getNotification().getImageUrl()));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else {
            notificationIntent = new Intent(getApplicationContext(), LoginActivity.class);
        }

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);  // Bring an existing instance of the activity to the front instead of stacking a new one.
        // Extras are not part of PendingIntent matching, so a request code taken from the clock
        // keeps one notification from reusing another's extras. The cast keeps only the low 32
        // bits of the millisecond value.
        contentIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // This must be assigned before createNotificationChannel, which dereferences it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();

        /*
         * Checks whether the data contains an image url or not
         * If yes, will generate a big picture style notification
         * */

        NotificationCompat.Builder builder;
        if (remoteMessage.getNotification().getImageUrl() != null) {
            builder = new NotificationCompat.Builder(this, channelId);
            builder.setSmallIcon(R.drawable.logo);
            // The pattern alternates off and on durations in milliseconds: wait 1 s, vibrate 1 s,
            // pause 1 s, vibrate 1 s, pause 1 s. From Android O the channel decides sound,
            // vibration and importance, so these builder values take effect on older versions.
            builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            builder.setContentTitle(remoteMessage.getNotification().getTitle());
            builder.setSound(alarmSound);
            builder.setContentText(remoteMessage.getNotification().getBody());
            builder.setContentIntent(contentIntent);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo));

            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
            // downloadBitmap blocks until the picture arrives or fails, and it may return null.
            Bitmap bitmap = downloadBitmap(remoteMessage.getNotification().getImageUrl().toString());
            s.bigPicture(bitmap);
            // Passing null hides the large logo while the notification is expanded, leaving only
            // the picture.
            s.bigLargeIcon(null);
            builder.setStyle(s);
            // With auto-cancel off, the notification stays in the shade after it is tapped.
            builder.setAutoCancel(false);
        } else {
            builder = new NotificationCompat.Builder(this, channelId);
            builder.setSmallIcon(R.drawable.logo);
            builder.setContentTitle(remoteMessage.getNotification().getTitle());
            builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            builder.setSound(alarmSound);
            builder.setContentText(remoteMessage.getNotification().getBody());
            builder.setContentIntent(contentIntent);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
            // This clears the logo set on the line above, so the text-only notification carries no
            // large icon.
            builder.setLargeIcon(null);
            builder.setAutoCancel(false);
        }

        //Random number generator to give different id to each notification.
        final Random rand = new Random();
        int min = 0, max = 1000;
        // nextInt(1001) yields 0 to 1000 inclusive. Posting with an id that is already showing
        // replaces that notification instead of adding a new one.
        int random = rand.nextInt((max - min) + 1) + min;
        notificationManager.notify(random, builder.build());
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        showNotification(remoteMessage);

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
