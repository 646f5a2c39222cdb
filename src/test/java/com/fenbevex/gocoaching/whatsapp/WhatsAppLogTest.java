/*
 * Robolectric test of paging in the WhatsApp history list. It inserts 21 log rows for coaching 1
 * and opens the screen, then waits for the first 20 rows with the last insert on top. After that
 * it keeps laying out the list until the list holds every log row the coaching has.
 */
package com.fenbevex.gocoaching.whatsapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppLogTest {

    @Test
    public void whatsAppHistoryPaged() throws Exception {
        Ui.staff();
        // 21 messages as send_wsms.php logs them (the test's own rows): a second page follows the first.
        for (int i = 1; i <= 21; i++) {
            // Each mobile number ends with the value 10 + i, so row 21 ends in 31, which is what
            // the first row's mobile is expected to end with.
            Ui.backend().state().insert("wa_log", new JSONObject().put("coaching_id", "1").put("mobile_no", "+9198765002" + (10 + i))
                    .put("message", "Dear Student,\nHappy birthday " + i).put("type", "birthday").put("log_by", "1")
                    .put("date", "2026-12-15"));
        }
        // Counted after the inserts, so it covers the rows already present and all 21 new ones.
        int all = Ui.backend().state().find("wa_log", "coaching_id", "1").size();
        WhatsAppLog screen = Robolectric.buildActivity(WhatsAppLog.class,
                new Intent(RuntimeEnvironment.getApplication(), WhatsAppLog.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_whatsapphistory);
        Ui.waitRows(list, 20);
        // The last inserted message, number 21, is shown first.
        assertEquals("Dear Student,\nHappy birthday 21", Ui.text(Ui.row(list, 0), R.id.tv_SmsMessage));
        assertEquals("Mob: +919876500231", Ui.text(Ui.row(list, 0), R.id.tv_smsMobile));
        // The wait ends when the adapter holds every log row of the coaching counted above.
        Waits.until("page 2", () -> {
            Ui.layout(list);
            return list.getAdapter().getItemCount() == all;
        });
    }
}
