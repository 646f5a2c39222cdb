// Stand-in for Firebase's servers (a Robolectric shadow): topic subscriptions are kept.
package firebase;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for Firebase's servers behind FirebaseMessaging (registered in robolectric.properties): a topic
 * subscription succeeds and is kept, as FCM keeps the device's topics; pushes reach the app as a
 * RemoteMessage handed to NotifyService.
 */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
    private static final Set<String> TOPICS = new LinkedHashSet<>();

    /** The topics this installation is subscribed to. */
    public static synchronized Set<String> topics() {
        return new LinkedHashSet<>(TOPICS);
    }

    @Implementation
    protected Task<Void> subscribeToTopic(String topic) {
        synchronized (ShadowFirebaseMessaging.class) {
            TOPICS.add(topic);
        }
        return Tasks.forResult(null);
    }

    @Resetter
    public static synchronized void reset() {
        TOPICS.clear();
    }
}
