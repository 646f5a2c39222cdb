// Stand-in for Google Play services and Firebase's servers (a Robolectric shadow): the instance id and its FCM token.
package firebase;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for Google Play services and Firebase's servers behind FirebaseInstanceId (registered in
 * robolectric.properties): getInstanceId() succeeds with this installation's id and an FCM token, as a
 * device with Play services gets them, so the app's own code posts the token to its backend.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {
    private static String id;

    /** This installation's id; its token is "fcm-" + the id. */
    public static synchronized String id() {
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
        }
        return id;
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        String installation = id();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return installation;
            }

            @Override
            public String getToken() {
                return "fcm-" + installation;
            }
        });
    }

    @Resetter
    public static synchronized void reset() {
        id = null;
    }
}
