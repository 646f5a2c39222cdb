/*
 * Robolectric tests of the QR attendance scanner. Each test opens the screen from the staff
 * dashboard's drawer and points the camera at a picture through a system property. It fires the
 * surface callbacks by hand and compares the backend's attendance rows before and after. qrPicture
 * renders the app's own QR screen to a PNG, so the scanned code is one the app itself issues. The
 * scanner field ties each test to the @After step, and the torch test reads the screen's static
 * camera field.
 */
package com.fenbevex.gocoaching.attendance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.batchlist.BatchItem;
import com.fenbevex.gocoaching.qrCode.activity.QRCodeActivity;

import backend.Outage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AddAttendanceTest {
    /**
     * This field is set by scan or by the permission test, and stays null in a test that builds no
     * scanner, which cameraOff checks.
     */
    private ActivityController<AddAttendance> scanner;

    @After
    public void cameraOff() {
        // System properties live for the whole JVM, so clearing this one keeps a later test from
        // seeing this test's picture.
        System.clearProperty("camera.picture");
        if (scanner != null) {
            // These calls match the surfaceCreated calls made after setup, so every registered
            // callback also sees the surface go.
            for (SurfaceHolder.Callback c : holderCallbacks()) {
                c.surfaceDestroyed(surface().getHolder());
            }
        }
    }

    private SurfaceView surface() {
        return scanner.get().findViewById(R.id.surfaceView);
    }

    private java.util.Collection<SurfaceHolder.Callback> holderCallbacks() {
        // The tests call these callbacks themselves to stand for the surface appearing and going
        // away.
        return shadowOf(surface()).getFakeSurfaceHolder().getCallbacks();
    }

    /** The drawer's Mark Attendance with the camera allowed and a torch; the camera shows this picture. */
    private AddAttendance scan(File picture) throws Exception {
        Intent intent = Drawer.open(Ui.staff(), R.id.nav_add_attendance);
        // The camera grant and the flash feature are set before setup, so the screen finds both
        // when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // This property must be set before the surface callbacks run.
        System.setProperty("camera.picture", picture.getPath());
        scanner = Robolectric.buildActivity(AddAttendance.class, intent).setup();
        // These calls run only after setup, once the activity has registered its callbacks on the
        // holder.
        for (SurfaceHolder.Callback c : holderCallbacks()) {
            c.surfaceCreated(surface().getHolder());
        }
        return scanner.get();
    }

    /** The picture that QRCodeActivity shows for a subject of a batch, as BatchAdapter opens it. */
    public static File qrPicture(String batchId, String batchName, String subId, String subName) throws Exception {
        BatchItem batch = new BatchItem();
        batch.setPlanId(batchId);
        batch.setPlanName(batchName);
        // The extras are named and typed as BatchAdapter passes them when it opens QRCodeActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                .putExtra("batchdata", batch).putExtra("subId", subId).putExtra("subName", subName);
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
        // This cast assumes the QR ImageView holds a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        return save(bitmap);
    }

    static File save(Bitmap bitmap) throws Exception {
        // Each call writes a new temporary file, so pictures from different tests do not overwrite
        // each other.
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the QR modules keep their exact black and white, and the quality
            // argument is ignored for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Counts only rows whose trainer_id equals the given one. optString returns an empty string
     * for a row without that key, so such rows never match. For example, count("1", "502") is
     * trainer 1's Geometry marks.
     */
    private static int count(String trainer, String subject) {
        int n = 0;
        for (JSONObject a : Ui.backend().state().find("attendance", "sub_id", subject)) {
            n += trainer.equals(a.optString("trainer_id")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void markAttendanceByQrScan() throws Exception {
        // A baseline is taken because seeded data and earlier tests may already hold rows; the
        // test then expects exactly one more.
        int before = count("1", "502");
        AddAttendance screen = scan(qrPicture("1", "Maths Morning", "502", "Geometry"));

        // A successful mark moves the screen on to ViewAttendanceNew.
        Intent next = Waits.nextScreen(screen);
        assertEquals(ViewAttendanceNew.class.getName(), next.getComponent().getClassName());
        assertEquals(before + 1, count("1", "502"));
        List<JSONObject> rows = Ui.backend().state().find("attendance", "sub_id", "502");
        // The test takes the last matching row as the entry just written.
        JSONObject entry = rows.get(rows.size() - 1);
        assertEquals("1", entry.getString("batch_id"));
        // LocalDate.toString gives the ISO form yyyy-MM-dd, so the backend must hold the date in
        // that form.
        assertEquals(LocalDate.now().toString(), entry.getString("date"));

        // The staff summary now counts the scan under Geometry for Asha Verma.
        ViewAttendanceNew summary = Robolectric.buildActivity(ViewAttendanceNew.class, next).setup().get();
        RecyclerView people = summary.findViewById(R.id.rv_attendance);
        Ui.waitRows(people, 1);
        assertEquals("Asha Verma", Ui.text(Ui.row(people, 0), R.id.tv_name));
        // Each person row nests its own subject list. The loop checks every subject row for
        // Geometry with the new count, so the subjects' order does not matter.
        RecyclerView subjects = Ui.row(people, 0).findViewById(R.id.rv_log);
        boolean shown = false;
        for (int i = 0; i < subjects.getAdapter().getItemCount(); i++) {
            shown |= Ui.text(Ui.row(subjects, i), R.id.tv_name).equals("Geometry")
                    && Ui.text(Ui.row(subjects, i), R.id.tv_count).equals(String.valueOf(before + 1));
        }
        assertTrue("Geometry with its count", shown);
    }

    @Test
    public void torchToggle() throws Exception {
        // No file exists at this path, so the camera shows no code and the screen stays on the
        // scanner while the torch is toggled.
        AddAttendance screen = scan(new File("no-such-picture.png"));
        screen.findViewById(R.id.flash_on).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, AddAttendance.camera.getParameters().getFlashMode());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.flash_off).getVisibility());
        screen.findViewById(R.id.flash_off).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, AddAttendance.camera.getParameters().getFlashMode());

        // Leaving the screen lets the camera go; coming back takes it again.
        Camera held = AddAttendance.camera;
        // Pausing releases the camera, and resuming opens a new one. That is why
        // AddAttendance.camera is read again afterwards rather than using the held one.
        scanner.pause();
        assertTrue(shadowOf(held).isReleased());
        scanner.resume();
        screen.findViewById(R.id.flash_on).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, AddAttendance.camera.getParameters().getFlashMode());
    }

    @Test
    public void theScannerStartsOnceTheCameraIsAllowed() throws Exception {
        int before = count("1", "502");
        Intent intent = Drawer.open(Ui.staff(), R.id.nav_add_attendance);
        System.setProperty("camera.picture", qrPicture("1", "Maths Morning", "502", "Geometry").getPath());
        // Here the camera permission is not yet granted while setup and the surface callbacks run.
        scanner = Robolectric.buildActivity(AddAttendance.class, intent).setup();
        for (SurfaceHolder.Callback c : holderCallbacks()) {
            c.surfaceCreated(surface().getHolder());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is then delivered through onRequestPermissionsResult with request code 201, as
        // the app would receive it.
        scanner.get().onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The scan completes only after the grant, and it is expected to move on to the summary
        // and add one row.
        assertEquals(ViewAttendanceNew.class.getName(), Waits.nextScreen(scanner.get()).getComponent().getClassName());
        assertEquals(before + 1, count("1", "502"));
    }

    @Test
    public void aFailedMarkCanBeScannedAgain() throws Exception {
        int before = count("1", "502");
        File picture = qrPicture("1", "Maths Morning", "502", "Geometry");
        AddAttendance[] screen = new AddAttendance[1];
        // While the step runs, the backend answers attendance.php with a server error, and the
        // step waits for the failure toast.
        Outage.during("attendance.php", () -> {
            screen[0] = scan(picture);
            Waits.until("the failure", () -> "Unable to mark attendance".equals(Ui.toast()));
        });

        // After the endpoint is restored, the same screen scans the same picture again. A rise of
        // exactly one shows the failed attempt wrote no row.
        assertEquals(ViewAttendanceNew.class.getName(), Waits.nextScreen(screen[0]).getComponent().getClassName());
        assertEquals(before + 1, count("1", "502"));
    }

    @Test
    public void aCodeThatIsNotASubjectsIsRefused() throws Exception {
        // This counts all attendance rows, not one subject's, since a refused code must add
        // nothing anywhere.
        int before = Ui.backend().state().rows("attendance").size();
        // The encoded text is not a subject payload issued by the app.
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode("https://example.com/menu", com.google.zxing.BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // In the BitMatrix, true marks a dark module, which is drawn opaque black; every
                // other pixel is opaque white.
                bitmap.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        scan(save(bitmap));
        Waits.until("the refusal", () -> "Invalid QR Cde".equals(Ui.toast()));
        // After the refusal toast, the attendance total must stay unchanged.
        assertEquals(before, Ui.backend().state().rows("attendance").size());
    }
}
