package com.fenbevex.gocoaching.homeslider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    public void addSlider() throws Exception {
        Ui.staff();
        AManageSlider manage = Robolectric.buildActivity(AManageSlider.class,
                new Intent(RuntimeEnvironment.getApplication(), AManageSlider.class)).setup().get();
        manage.findViewById(R.id.tv_addslider).performClick();
        AAddSlider screen = AdminSteps.open(manage);
        Ui.type(screen, R.id.et_name, "Diwali Offer");
        Ui.type(screen, R.id.et_heading, "Flat 10% off");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Well Done! Added Successfully.", AdminSteps.snackbar(screen));
        JSONObject s = Ui.backend().state().find("sliders", "name", "Diwali Offer").get(0);
        assertEquals("Flat 10% off", s.getString("heading"));
        assertEquals("1", s.getString("coaching_id"));
        Ui.backend().state().delete("sliders", s.getString("id"));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        Ui.staff();
        AAddSlider screen = Robolectric.buildActivity(AAddSlider.class,
                new Intent(RuntimeEnvironment.getApplication(), AAddSlider.class)).setup().get();
        Ui.type(screen, R.id.et_heading, "No name");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Name is required", Ui.toast());
        assertTrue(Ui.backend().state().find("sliders", "heading", "No name").isEmpty());
    }
}
