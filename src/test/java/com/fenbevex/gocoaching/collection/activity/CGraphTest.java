/*
 * Robolectric test for the yearly collection pie chart and the month report it leads to. It
 * inserts today's credit payment for institute 1, so the current year has at least one slice, and
 * removes that payment in a finally block. Expected numbers come from the backend's rows through
 * the same `credit` and `day` filters the lists use. The chart is drawn to a bitmap so a point
 * inside the first slice can be found, checked for colour, and tapped. The tap must start the
 * month report, which is then built from that Intent and checked for row count and total.
 */
package com.fenbevex.gocoaching.collection.activity;

import static com.fenbevex.gocoaching.collection.AccountsSteps.credit;
import static com.fenbevex.gocoaching.collection.AccountsSteps.day;
import static com.fenbevex.gocoaching.collection.AccountsSteps.held;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.collection.AccountsSteps;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.time.LocalDate;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class CGraphTest {

    @Test
    public void yearlyCollectionPieAndMonthEntries() throws Exception {
        // A payment of today, so that this year has a slice whatever the date; removed at the end.
        State state = Ui.backend().state();
        // ISO format yyyy-mm-dd, so the first four characters below are the year.
        String today = LocalDate.now().toString();
        // Sets both type and entry_date so that `credit()` and `day()` count this row like any
        // other payment.
        JSONObject mine = state.insert("payments", new JSONObject().put("coaching_id", "1").put("member_id", "2")
                .put("amount", "450").put("date", today).put("entry_date", today).put("invoice_no", "INV-2")
                .put("payment_method", "Cash").put("type", "Credit").put("card_no", "").put("cheque_no", "")
                .put("online_payment_method", ""));
        // The finally block removes the inserted payment even when an assertion fails.
        try {
            // Signs in before the activity is built, since the chart's data is loaded for the
            // signed-in user.
            Ui.staff();
            CGraph graph = Robolectric.buildActivity(CGraph.class,
                    new Intent(RuntimeEnvironment.getApplication(), CGraph.class)).setup().get();
            PieChart chart = graph.findViewById(R.id.pie_chart);
            // The pie's data arrives later than setup, so the test polls for it.
            Waits.until("the pie", () -> chart.getData() != null);

            String year = today.substring(0, 4);
            // The year plus "-" matches only dates that begin with this year. This is the same
            // rule used for credit rows.
            List<JSONObject> thisYear = held("payments", p -> credit(p) && day(p).startsWith(year + "-"));
            // Math.round gives a long, so the text has no decimal part. For example, payments of
            // 1000 and 450 give "Total\nCollection:\n1450".
            assertEquals("Total\nCollection:\n" + Math.round(AccountsSteps.sum(thisYear, "amount")), chart.getCenterText().toString());

            // The stand-in draws the slices: the first slice, clockwise from the top, in its data set colour.
            PieDataSet slices = chart.getData().getDataSet();
            // A layout pass gives the chart a nonzero size before it is drawn.
            Ui.layout(graph.getWindow().getDecorView());
            Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
            chart.draw(new Canvas(bitmap));
            float total = 0;
            for (PieEntry e : slices.getEntries()) {
                total += e.getY();
            }
            // The chart starts at the top (270° in screen angles, where y grows downward) and runs
            // clockwise. The first slice's middle is therefore 180·y/total degrees past 270. For
            // example, y=450 with total=1350 gives 330°.
            double mid = Math.toRadians(270 + 180f * slices.getEntries().get(0).getY() / total);
            // Taken as 90% of half the smaller side, then 85% of that below, so the point falls
            // inside the slice and away from its rim and any centre hole.
            float r = Math.min(chart.getWidth(), chart.getHeight()) * 0.9f / 2f;
            float x = chart.getWidth() / 2f + (float) Math.cos(mid) * r * 0.85f;
            float y = chart.getHeight() / 2f + (float) Math.sin(mid) * r * 0.85f;
            // The colours list holds Integers, so it is unboxed to compare with the ARGB pixel.
            assertEquals((int) slices.getColors().get(0), bitmap.getPixel((int) x, (int) y));

            // Touching that slice opens its month's entries.
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point, 50 ms apart, make a tap that selects the slice
            // and starts the report.
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            Intent toReport = Waits.nextScreen(graph);
            // The entry's data is a zero-based month index. For example, 0 gives "-01", which is
            // January, and its English full name.
            int month = (Integer) slices.getEntries().get(0).getData();
            String mm = String.format("%s-%02d", year, month + 1);
            List<JSONObject> entries = held("payments", p -> credit(p) && day(p).startsWith(mm));
            assertEquals(CReport.class.getName(), toReport.getComponent().getClassName());
            assertEquals(java.time.Month.of(month + 1).getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH),
                    toReport.getStringExtra("month"));
            // The slice's label is the same month name that is sent as the extra.
            assertEquals(toReport.getStringExtra("month"), slices.getEntries().get(0).getLabel());

            // Built from the captured Intent, since Robolectric does not start it.
            CReport report = Robolectric.buildActivity(CReport.class, toReport).setup().get();
            RecyclerView list = report.findViewById(R.id.rv_c_report);
            Ui.waitRows(list, entries.size());
            assertEquals(entries.size(), list.getAdapter().getItemCount());
            // The report shows the rounded sum with an "Rs." prefix, unlike the pie's bare number.
            assertEquals("Rs." + Math.round(AccountsSteps.sum(entries, "amount")),
                    Ui.text(report.getWindow().getDecorView(), R.id.tv_collection));
        } finally {
            // `insert` returned the row with its generated id, which is used here to delete it.
            state.delete("payments", mine.optString("id"));
        }
    }
}
