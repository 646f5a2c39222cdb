/*
 * A Robolectric test of the member's QR attendance scan. A QR picture is supplied through the
 * "camera.picture" system property and the camera permission is granted. The scanner tab is then
 * opened and its surface callbacks are driven by hand, after which member 104's attendance on
 * subject 504 must rise by one. The after method clears the property and destroys the surface.
 */
package com.fenbevex.gocoaching.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.attendance.activity.AddAttendanceTest;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkAttendanceFragmentTest {
    /**
     * This is a field so the after method can end the surface the test started; it stays null if
     * the test fails before the scanner appears.
     */
    private SurfaceView camera;

    @After
    public void cameraOff() {
        System.clearProperty("camera.picture");
        if (camera != null) {
            for (SurfaceHolder.Callback c : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceDestroyed(camera.getHolder());
            }
        }
    }

    /**
     * Counts the attendance records for subject 504 whose member id is 104; the count is compared
     * before and after the scan.
     */
    static long marks() {
        return Ui.backend().state().find("attendance", "sub_id", "504").stream()
                .filter(a -> "104".equals(a.optString("member_id"))).count();
    }

    @Test
    public void markOwnAttendanceByScanningTheQrCode() throws Exception {
        long before = marks();
        MemDash d = MemberSteps.memDash();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("camera.picture", AddAttendanceTest.qrPicture("2", "Physics Evening", "504", "Optics").getPath());
        MemberSteps.tab(d, R.id.my_diet);
        Waits.until("the scanner", () -> d.findViewById(R.id.surfaceView) != null);
        camera = d.findViewById(R.id.surfaceView);
        // Every callback registered on the fake holder is told that the surface exists.
        for (SurfaceHolder.Callback c : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(camera.getHolder());
        }

        Waits.until("the attendance marked", () -> marks() == before + 1);
        RecyclerView batches = MemberSteps.attendance(d);
        Waits.until("the new count", () -> String.valueOf(before + 1).equals(MemberSteps.count(batches, "Optics")));
        String time = Ui.backend().state().find("attendance", "sub_id", "504").stream()
                .filter(a -> "104".equals(a.optString("member_id"))).reduce((a, b) -> b).get().optString("time");
        // The latest matching record's time text must have exactly eight characters.
        assertEquals(8, time.length());
    }
}
