/*
 * Robolectric test of the enrollment fee screen. It reads coaching 1's enrollment value, opens the
 * screen and waits for the field to show that value. It then checks that an empty fee is refused
 * with a snackbar and that 650 is saved. The finally block writes the original value back so other
 * tests see the same fee.
 */
package com.fenbevex.gocoaching.enrollfee;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.collection.AccountsSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageEnrollFeeTest {

    private static String fee() {
        // The enrollment field of coaching 1 as held by the backend.
        return Ui.backend().state().find("coachings", "id", "1").get(0).optString("enrollment");
    }

    @Test
    public void viewAndUpdateEnrollmentFee() throws Exception {
        String before = fee();
        Ui.staff();
        ManageEnrollFee screen = Robolectric.buildActivity(ManageEnrollFee.class,
                new Intent(RuntimeEnvironment.getApplication(), ManageEnrollFee.class)).setup().get();
        // The field is filled after the screen's load ends, so the test waits until it matches the
        // stored fee.
        Waits.until("the fee", () -> Ui.text(screen.getWindow().getDecorView(), R.id.et_enrollFee).equals(before));
        try {
            // The mistake: an empty fee.
            Ui.type(screen, R.id.et_enrollFee, "");
            // Earlier snackbars are cleared so the one found next belongs to this refusal.
            Ui.freshSnackbars();
            screen.findViewById(R.id.btn_update).performClick();
            Waits.until("a snackbar", () -> screen.getWindow().getDecorView()
                    .findViewById(com.google.android.material.R.id.snackbar_text) != null);
            assertEquals(screen.getString(R.string.toast_enroll_not_empty),
                    Ui.text(screen.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));

            Ui.type(screen, R.id.et_enrollFee, "650");
            // Toasts are reset so the one read next comes from the update.
            ShadowToast.reset();
            screen.findViewById(R.id.btn_update).performClick();
            assertEquals("Enrollment fee updated successfully", Ui.waitToast());
            assertEquals("650", fee());
        } finally {
            // Runs even when an assertion fails, restoring the fee read at the start.
            Ui.backend().state().update("coachings", "1", new JSONObject().put("enrollment", before));
        }
    }
}
