/*
 * Covers adding, editing and refusing home-page sliders as staff. It checks the backend row, the
 * uploaded picture, an empty picture when none is picked or the picker is cancelled, the name
 * check, and the dashboard slider showing the new slide beside the seeded "welcome.png".
 * AdminSteps.open builds the screen that the previous one started. Each test deletes the slider
 * rows it made by id, so the next test sees only the seeded sliders.
 */
package com.fenbevex.gocoaching.homeslider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.permissions.AdminSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AAddSliderTest {

    @Test
    public void addSliderWithAPictureWhichTheDashboardShows() throws Exception {
        Ui.staff();
        AManageSlider manage = Robolectric.buildActivity(AManageSlider.class,
                new Intent(RuntimeEnvironment.getApplication(), AManageSlider.class)).setup().get();
        manage.findViewById(R.id.tv_addslider).performClick();
        // The add button starts AAddSlider, and AdminSteps.open builds it from the started Intent.
        AAddSlider screen = AdminSteps.open(manage);
        Ui.type(screen, R.id.et_name, "Diwali Offer");
        Ui.type(screen, R.id.et_heading, "Flat 10% off");
        // A picture filled with green; the pixel check below proves these are the bytes the
        // backend stored.
        AdminSteps.pickPicture(screen, screen.findViewById(R.id.add_image), android.graphics.Color.GREEN);
        screen.findViewById(R.id.btn_submit).performClick();
        // The snackbar confirms the server accepted the add, so the row lookup that follows finds
        // it at once.
        assertEquals("Well Done! Added Successfully.", Ui.snackbar(screen));
        JSONObject s = Ui.backend().state().find("sliders", "name", "Diwali Offer").get(0);
        assertEquals("Flat 10% off", s.getString("heading"));
        assertEquals("1", s.getString("coaching_id"));
        // Decodes the stored file named in the row's image field; (5, 5) is simply a pixel inside
        // the picture.
        android.graphics.Bitmap sent = android.graphics.BitmapFactory.decodeByteArray(
                Ui.backend().state().file(s.getString("image")), 0, Ui.backend().state().file(s.getString("image")).length);
        assertEquals(android.graphics.Color.GREEN, sent.getPixel(5, 5));

        // A second slider added without picking a picture sends none.
        Ui.type(screen, R.id.et_name, "Holi Offer");
        screen.findViewById(R.id.btn_submit).performClick();
        // No snackbar is awaited this time, so the test polls the backend until the row appears.
        Waits.until("the second slider", () -> !Ui.backend().state().find("sliders", "name", "Holi Offer").isEmpty());
        JSONObject second = Ui.backend().state().find("sliders", "name", "Holi Offer").get(0);
        // Deleted before the assertion, so the row is removed even when the image check fails.
        Ui.backend().state().delete("sliders", second.getString("id"));
        assertEquals("", second.getString("image"));

        // Back on the dashboard, its slider shows the new slide beside the seeded one.
        screen.onBackPressed();
        // Pressing back on the add screen starts MainActivity, which open then builds.
        com.fenbevex.gocoaching.dashborad.activity.MainActivity main = AdminSteps.open(screen);
        com.daimajia.slider.library.SliderLayout slider = main.findViewById(R.id.top_slider);
        // The slides load asynchronously; until one exists, getCurrentSlider takes a modulo by a
        // slide count of zero and throws.
        Waits.until("the slides", () -> {
            try {
                return slider.getCurrentSlider() != null;
            } catch (ArithmeticException noSlidesYet) { // the library takes the position modulo the slide count
                return false;
            }
        });
        java.util.Set<String> slides = new java.util.HashSet<>();
        // Keeps only the part after the last slash, so the result compares with the file names
        // stored in rows.
        slides.add(slider.getCurrentSlider().getUrl().replaceAll(".*/", ""));
        // Two slides are expected, so one move shows the other; collecting them in a set makes
        // their order irrelevant.
        slider.moveNextPosition();
        slides.add(slider.getCurrentSlider().getUrl().replaceAll(".*/", ""));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("welcome.png", s.getString("image"))), slides);
        Ui.backend().state().delete("sliders", s.getString("id"));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        Ui.staff();
        AAddSlider screen = Robolectric.buildActivity(AAddSlider.class,
                new Intent(RuntimeEnvironment.getApplication(), AAddSlider.class)).setup().get();
        Ui.type(screen, R.id.et_heading, "No name");
        screen.findViewById(R.id.btn_submit).performClick();
        // The check refuses the save before any request is made, so no row with this heading may
        // exist.
        assertEquals("Name is required", Ui.toast());
        assertTrue(Ui.backend().state().find("sliders", "heading", "No name").isEmpty());
    }

    @Test
    public void aPickerLeftWithoutAPictureSendsNone() throws Exception {
        Ui.staff();
        AAddSlider screen = Robolectric.buildActivity(AAddSlider.class,
                new Intent(RuntimeEnvironment.getApplication(), AAddSlider.class)).setup().get();
        Ui.type(screen, R.id.et_name, "Eid Offer");
        // Granted first so that the click goes on to start the picker, which is caught below as
        // the next activity started for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        screen.findViewById(R.id.add_image).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Answers the picker with RESULT_CANCELED and no data, as leaving it without choosing
        // does.
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.btn_submit).performClick();

        Waits.until("the slider", () -> !Ui.backend().state().find("sliders", "name", "Eid Offer").isEmpty());
        JSONObject s = Ui.backend().state().find("sliders", "name", "Eid Offer").get(0);
        Ui.backend().state().delete("sliders", s.getString("id"));
        assertEquals("", s.getString("image"));
    }

    @Test
    public void editSlider() throws Exception {
        // Seeds a slider with an existing picture name, an empty heading1 and status "1".
        JSONObject s = Ui.backend().state().insert("sliders", new JSONObject().put("coaching_id", "1").put("name", "Old Name")
                .put("heading", "Old heading").put("heading1", "").put("image", "offer.png").put("status", "1"));
        Ui.staff();
        AManageSlider manage = Robolectric.buildActivity(AManageSlider.class,
                new Intent(RuntimeEnvironment.getApplication(), AManageSlider.class)).setup().get();
        // Ui.row finds the list row whose slider_name reads "Old Name"; its edit icon opens the
        // form.
        Ui.row(manage.findViewById(R.id.rv_manageslider), R.id.slider_name, "Old Name").findViewById(R.id.iv_edit).performClick();
        AAddSlider screen = AdminSteps.open(manage);
        // Waits until the existing picture has loaded into upload_img, so that the update runs
        // with the form fully filled.
        Waits.until("the slider picture", () -> ((android.widget.ImageView) screen.findViewById(R.id.upload_img)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable);
        Ui.type(screen, R.id.et_name, "New Name");
        // The update returns to AManageSlider; the unchanged heading shows the update keeps fields
        // that were not edited.
        screen.findViewById(R.id.btn_update).performClick();
        assertEquals(AManageSlider.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        JSONObject now = Ui.backend().state().find("sliders", "id", s.getString("id")).get(0);
        assertEquals("New Name", now.getString("name"));
        assertEquals("Old heading", now.getString("heading"));
        Ui.backend().state().delete("sliders", s.getString("id"));
    }
}
