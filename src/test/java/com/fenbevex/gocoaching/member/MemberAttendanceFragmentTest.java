/*
 * A Robolectric test of the member's attendance tab. The first batch's name is checked, and the
 * count shown for a subject must equal the attendance records held for member 104 on subject 504,
 * counted before the dashboard opens.
 */
package com.fenbevex.gocoaching.member;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberAttendanceFragmentTest {

    @Test
    public void ownAttendancePerBatchAndSubject() throws Exception {
        long optics = Ui.backend().state().find("attendance", "sub_id", "504").stream()
                .filter(a -> "104".equals(a.optString("member_id"))).count();
        MemDash d = MemberSteps.memDash();
        MemberSteps.tab(d, R.id.my_measurement);
        RecyclerView batches = MemberSteps.attendance(d);
        assertEquals("Physics Evening", Ui.text(Ui.row(batches, 0), R.id.tv_name));
        assertEquals(String.valueOf(optics), MemberSteps.count(batches, "Optics"));
    }
}
