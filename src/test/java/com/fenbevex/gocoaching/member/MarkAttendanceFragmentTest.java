package com.fenbevex.gocoaching.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.batchlist.BatchItem;
import com.fenbevex.gocoaching.qrCode.activity.QRCodeActivity;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkAttendanceFragmentTest {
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

    /** The QR picture that QRCodeActivity shows for a subject of a batch (what the class puts up to scan). */
    static File qrPicture(String batchId, String batchName, String subId, String subName) throws Exception {
        BatchItem batch = new BatchItem();
        batch.setPlanId(batchId);
        batch.setPlanName(batchName);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                .putExtra("batchdata", batch).putExtra("subId", subId).putExtra("subName", subName);
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static long marks() {
        return Ui.backend().state().find("attendance", "sub_id", "504").stream()
                .filter(a -> "104".equals(a.optString("member_id"))).count();
    }

    @Test
    public void markOwnAttendanceByScanningTheQrCode() throws Exception {
        long before = marks();
        MemDash d = MemberSteps.memDash();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("camera.picture", qrPicture("2", "Physics Evening", "504", "Optics").getPath());
        MemberSteps.tab(d, R.id.my_diet);
        Waits.until("the scanner", () -> d.findViewById(R.id.surfaceView) != null);
        camera = d.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback c : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(camera.getHolder());
        }

        Waits.until("the attendance marked", () -> marks() == before + 1);
        RecyclerView batches = MemberSteps.attendance(d);
        Waits.until("the new count", () -> String.valueOf(before + 1).equals(MemberSteps.count(batches, "Optics")));
        String time = Ui.backend().state().find("attendance", "sub_id", "504").stream()
                .filter(a -> "104".equals(a.optString("member_id"))).reduce((a, b) -> b).get().optString("time");
        assertEquals(8, time.length());
    }
}
