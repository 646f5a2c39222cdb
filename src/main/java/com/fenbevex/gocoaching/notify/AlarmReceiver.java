/*
 * Turns each broadcast into at most one dashboard check per calendar day, then raises up to three
 * notifications from the counts in the reply. onReceive loads the member id, coaching id and
 * last-notified date from shared preferences. Only when a mobile or Wi-Fi network is connected and
 * that date differs from today does it call fetchDashboard. The Volley response parses birthday,
 * anniversary and due counts, saves today under Notified, and hands each nonzero count to its own
 * show method. The instance fields carry state from onReceive into the asynchronous request and
 * its callback, so they must be filled before fetchDashboard runs.
 */
package com.fenbevex.gocoaching.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.global.pymnt.BaseApplication;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.student.activity.DueAmountReminder;
import com.fenbevex.gocoaching.student.activity.StudentManagment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    String gymId, memberUid, notifiedDate, today;
    /**
     * Recomputed on every broadcast before it is read, so a value left from an earlier broadcast
     * never decides anything.
     */
    boolean connected = false;
    /**
     * Parsed from the dashboard response. A count whose value comes back as an empty string keeps
     * whatever this instance already held, which starts at 0.
     */
    int dueCount = 0, birthdayCount = 0, anniversaryCount = 0;


    /**
     * Anniversary variant: notification id and PendingIntent request code 55, opening
     * StudentManagment with the extra type=anni.
     */
    private void showAnniversaryNotification(Context context, String message) {
        Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Vibrates for 500 milliseconds straight away, separately from any vibration the
        // notification itself triggers.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);

        Intent notificationIntent = new Intent(context, StudentManagment.class);
        notificationIntent.putExtra("type", "anni");
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing StudentManagment in
        // the task rather than stacking another copy on top.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(StudentManagment.class); // add the target activity's parents to the back stack
        stackBuilder.addNextIntent(notificationIntent);
        // The birthday and anniversary intents both target StudentManagment and differ only in
        // extras, which PendingIntent matching ignores. Distinct request codes 5 and 55 keep
        // FLAG_UPDATE_CURRENT from overwriting one's extras with the other's. FLAG_IMMUTABLE is
        // required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(55, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8.0 (API 26) and later require a notification channel; older versions take no
        // channel and rely on the builder's priority.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_01";
            // setAutoCancel(false) keeps the notification after it is tapped. The second
            // setDefaults call replaces DEFAULT_ALL, so only the default sound and lights come
            // from the defaults.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setAutoCancel(false)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(message)
                    .setContentText("Wish them now?")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.logo)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                    .setTicker("GGMS")
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setSound(sound_uri)
                    .setContentIntent(pendingIntent)
                    .setContentInfo("Reminder");

            CharSequence name = "my_channel";
            String Description = "This is my channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel whose id already exists does not add a second one, so this can
            // run before every notification. All three kinds share my_channel_01.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannel);

            // Reusing id 55 replaces the previous anniversary notification rather than adding
            // another.
            mNotificationManager.notify(55, notificationBuilder.build());
        } else {
            // Same content as the branch above minus the channel id, so any change to this builder
            // setup must be made in both branches of all three methods.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setAutoCancel(false)
                    .setContentTitle(message)
                    .setContentText("Wish them now?")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.logo)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                    .setTicker("GGMS")
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pendingIntent)
                    .setSound(sound_uri)
                    .setContentInfo("Reminder");

            mNotificationManager.notify(55, notificationBuilder.build());

        }

    }

    /**
     * Birthday variant of showAnniversaryNotification: id and request code 5 and the extra
     * type=birthday, otherwise identical.
     */
    private void showBirthdayNotification(Context context, String message) {
        Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);

        Intent notificationIntent = new Intent(context, StudentManagment.class);
        notificationIntent.putExtra("type", "birthday");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(StudentManagment.class); // add the target activity's parents to the back stack
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(5, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_01";
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setAutoCancel(false)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(message)
                    .setContentText("Wish them now?")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.logo)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                    .setTicker("GGMS")
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setSound(sound_uri)
                    .setContentIntent(pendingIntent)
                    .setContentInfo("Reminder");

            CharSequence name = "my_channel";
            String Description = "This is my channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannel);

            // Id 5 lets a new birthday notification replace the old one while anniversary and due
            // notifications stay.
            mNotificationManager.notify(5, notificationBuilder.build());
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setAutoCancel(false)
                    .setContentTitle(message)
                    .setContentText("Wish them now?")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.logo)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                    .setTicker("GGMS")
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pendingIntent)
                    .setSound(sound_uri)
                    .setContentInfo("Reminder");

            mNotificationManager.notify(5, notificationBuilder.build());

        }

    }

    /**
     * Due-amount variant: opens DueAmountReminder with the extra filter=today under id and request
     * code 555, and asks "Remind them now?".
     */
    private void showDueNotification(Context context, String message) {
        Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);

        Intent notificationIntent = new Intent(context, DueAmountReminder.class);
        notificationIntent.putExtra("filter", "today");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(DueAmountReminder.class); // add the target activity's parents to the back stack
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(555, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_01";
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setAutoCancel(false)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(message)
                    .setContentText("Remind them now?")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.logo)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                    .setTicker("GGMS")
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setSound(sound_uri)
                    .setContentIntent(pendingIntent)
                    .setContentInfo("Reminder");

            CharSequence name = "my_channel";
            String Description = "This is my channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannel);

            // Id 555 keeps the due notification separate from the other two kinds.
            mNotificationManager.notify(555, notificationBuilder.build());
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setAutoCancel(false)
                    .setContentTitle(message)
                    .setContentText("Remind them now?")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.logo)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                    .setTicker("GGMS")
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pendingIntent)
                    .setSound(sound_uri)
                    .setContentInfo("Reminder");

            mNotificationManager.notify(555, notificationBuilder.build());

        }


    }

    /**
     * Posts the member and coaching ids to the dashboard endpoint. All work after sending happens
     * in the response listener.
     */
    private void fetchDashboard(Context context) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-server.example/api_v1/dashboard.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = new JsonHolder(response).parseJson();

                try {
                    // Only a response whose error field is the string "false" is handled. Any
                    // other value, or a failed request, leaves Notified unchanged, so the next
                    // broadcast that day tries again.
                    if (jsonObject.getString("error").equals("false")) {
                        String dummyBirth = "";
                        String dummyAnni = "";
                        // The three counts arrive as strings. An empty string leaves the matching
                        // count field untouched; otherwise the string is parsed as an integer, so
                        // "3" becomes 3.
                        final String birthdays = jsonObject.getString("birthdays");
                        final String anniversarys = jsonObject.getString("anniversarys");
                        final String dueAmountToday = jsonObject.getString("due_amount_reminder_today");
                        if (!anniversarys.equals(dummyAnni)) {
                            anniversaryCount = Integer.parseInt(jsonObject.getString("anniversarys"));
                        }
                        if (!birthdays.equals(dummyBirth)) {
                            birthdayCount = Integer.parseInt(jsonObject.getString("birthdays"));
                        }
                        if (!dueAmountToday.equals(dummyBirth)) {
                            dueCount = Integer.parseInt(jsonObject.getString("due_amount_reminder_today"));
                        }

                        // Records today's date before showing anything, so later broadcasts on the
                        // same day skip the request even when every count is 0.
                        SharedPreferences sp = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = sp.edit();
                        e.putString("Notified", today);
                        e.apply();
                        // Each nonzero count raises its own notification; with birthdays "2" the
                        // title reads "Today 2 Member have Birthday".
                        if (birthdayCount != 0)
                            showBirthdayNotification(context, "Today " + birthdayCount + " Member have Birthday");

                        if (anniversaryCount != 0)
                            showAnniversaryNotification(context, "Today " + anniversaryCount + " Member have Anniversary");

                        if (dueCount != 0)
                            showDueNotification(context, "Today " + dueCount + " Member have Due Dates");
                    }

                } catch (JSONException e) {
                    // A missing key lands here and the trace is printed. If that happens before
                    // the preferences write, Notified stays as it was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("muid", memberUid);
                params.put("coaching_id", gymId);
                return params;
            }
        };
        // The request goes onto the queue returned by BaseApplication.requestQueue and runs
        // asynchronously, so fetchDashboard returns before any response arrives.
        BaseApplication.requestQueue(context).add(stringRequest);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing keys default to empty, so a receiver that has never saved Notified always goes
        // on to fetch when connected.
        SharedPreferences sp = context.getSharedPreferences("appSession", context.MODE_PRIVATE);
        String uid = sp.getString("uid", "");
        memberUid = sp.getString("muid", "");
        String permission = sp.getString("permission", "");
        notifiedDate = sp.getString("Notified", "");
        // The coaching id comes from a separate preferences file, selectedGym, not from
        // appSession.
        SharedPreferences sharedPreferences = context.getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        gymId = sharedPreferences.getString("gymId", "");

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only mobile and Wi-Fi networks are checked. A connection of any other type counts as
        // offline and ends the broadcast without a request.
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            //we are connected to a network
            connected = true;
        } else
            connected = false;
        if (connected) {
            Date c = new Date();
            // Dates are formatted as yyyy-MM-dd in the device's default time zone, the same form
            // stored under Notified, so plain string equality compares calendar days.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            today = df.format(c);

            // today must be assigned before fetchDashboard, since its response writes this field
            // into Notified.
            if (!notifiedDate.equals(today))
                fetchDashboard(context);
        }
    }
}
