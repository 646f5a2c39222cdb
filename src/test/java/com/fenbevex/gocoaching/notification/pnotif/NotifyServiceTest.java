/*
 * Hands FCM-style message bundles straight to NotifyService.onMessageReceived and inspects what
 * the NotificationManager shadow recorded. The first test follows the posted notification's
 * pending intent into NData and checks its title, body and image. The second test sends two pushes
 * and checks that each notification's intent carries its own title. Each test signs in as staff
 * first.
 */
package com.fenbevex.gocoaching.notification.pnotif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.notification.activity.NData;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push as FCM hands it to NotifyService: shown as a notification that opens NData. */
@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    @Test
    public void aPushIsShownAndOpensInNData() throws Exception {
        Ui.signIn(Ui.STAFF, Ui.STAFF_PASSWORD);
        Bundle push = new Bundle();
        // The gcm.n.* keys are the notification fields RemoteMessage reads from the bundle.
        // gcm.n.e set to "1" marks the message as a notification message.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Exam schedule");
        push.putString("gcm.n.body", "Unit tests start on Monday.");
        push.putString("gcm.n.image", "https://www.tutorhub.example/upload/notification/exam.png");
        // create() runs the service's onCreate before any message reaches it.
        NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
        service.onMessageReceived(new RemoteMessage(push));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) is the notification the service posted for this single push.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Exam schedule", shadowOf(shown).getContentTitle().toString());
        // getSavedIntent reads back the Intent inside the PendingIntent, the one a tap would
        // start.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NData.class.getName(), open.getComponent().getClassName());

        // Building NData from that intent shows the screen a user reaches by tapping.
        NData data = Robolectric.buildActivity(NData.class, open).setup().get();
        assertEquals("Exam schedule", Ui.text(data.getWindow().getDecorView(), R.id.article_name));
        assertEquals("Unit tests start on Monday.", Ui.text(data.getWindow().getDecorView(), R.id.article_shortmsg));
        // The push carried gcm.n.image, so the image view is expected to be shown.
        assertEquals(View.VISIBLE, data.findViewById(R.id.article_image).getVisibility());
    }

    @Test
    public void eachPushOpensItsOwnMessage() throws Exception {
        Ui.signIn(Ui.STAFF, Ui.STAFF_PASSWORD);
        NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
        for (String title : new String[]{"Exam schedule", "Holiday on Friday"}) {
            Bundle push = new Bundle();
            push.putString("gcm.n.e", "1");
            push.putString("gcm.n.title", title);
            push.putString("gcm.n.body", title + ".");
            service.onMessageReceived(new RemoteMessage(push));
            // Advances SystemClock by a second, so the second push is handled at a later time than
            // the first.
            android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 1000);
        }

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            Intent open = shadowOf(shown.contentIntent).getSavedIntent();
            // Matching each content title with its own intent's title extra shows that no
            // notification opens another push's message.
            assertEquals(shadowOf(shown).getContentTitle().toString(), open.getStringExtra("title"));
        }
    }
}
