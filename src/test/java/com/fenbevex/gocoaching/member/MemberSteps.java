package com.fenbevex.gocoaching.member;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;

/** Steps of the member's own screens: sign in as a student and open MemDash's tabs. */
final class MemberSteps {
    /** Sanjay Rao (row 104): two bills, batch Physics Evening. */
    static final String PHONE = "9876501104";
    static final String PASSWORD = "pass104";

    private MemberSteps() {
    }

    /** The member signed in on the login screen, MemDash started as the login starts it. */
    static MemDash memDash() throws Exception {
        Intent next = Ui.signIn(PHONE, PASSWORD);
        assertEquals(MemDash.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MemDash.class, next).setup().get();
    }

    /** Taps a tab of the bottom bar (my_home, my_diet, my_measurement, my_reminder). */
    static void tab(MemDash d, int item) {
        BottomNavigationView bar = d.findViewById(R.id.bnavigation);
        bar.findViewById(item).performClick();
    }

    /** The shown attendance list once it has rows (or the toast "No Logs Found"). */
    static RecyclerView attendance(MemDash d) throws InterruptedException {
        Waits.until("the attendance list", () -> {
            RecyclerView list = d.findViewById(R.id.rv_attendance);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        return d.findViewById(R.id.rv_attendance);
    }

    /** The count shown for a subject in the attendance list. */
    static String count(RecyclerView batches, String subject) {
        for (int i = 0; i < batches.getAdapter().getItemCount(); i++) {
            RecyclerView subjects = Ui.row(batches, i).findViewById(R.id.rv_log);
            for (int j = 0; j < subjects.getAdapter().getItemCount(); j++) {
                View row = Ui.row(subjects, j);
                if (subject.equals(Ui.text(row, R.id.tv_name))) {
                    return Ui.text(row, R.id.tv_count);
                }
            }
        }
        return null;
    }
}
