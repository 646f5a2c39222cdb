package com.fenbevex.gocoaching.student.exam.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;

/** Test steps of the exam screens: a drawer item picked, the screen it starts. */
public final class ExamSteps {
    private ExamSteps() {
    }

    /** Picks a drawer item as a tap in the NavigationView does and returns the Intent it starts. */
    public static Intent drawer(Activity screen, int navigationView, int item) throws Exception {
        NavigationView nav = screen.findViewById(navigationView);
        nav.getMenu().performIdentifierAction(item, 0);
        return com.fenbevex.gocoaching.Waits.nextScreen(screen);
    }

    /** Builds the screen that this Intent names. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A open(Intent intent) throws Exception {
        Class<A> c = (Class<A>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The text of a TextView of the screen. */
    public static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** The second seeded member, Priya (member 2): exam tests that write attempts sign her in. */
    public static Intent priya() throws Exception {
        Intent toMemDash = com.fenbevex.gocoaching.Ui.signIn("9876500003", "priya123");
        org.robolectric.shadows.ShadowToast.reset();
        return toMemDash;
    }

    /** A new exam made for one test: a copy of the seeded Algebra Basics (601) in no course or batch list. */
    public static org.json.JSONObject newExam() throws Exception {
        org.json.JSONObject row = com.fenbevex.gocoaching.Ui.backend().state().find("exams", "id", "601").get(0);
        return com.fenbevex.gocoaching.Ui.backend().state().insert("exams", row.put("course_id", "0").put("batch_id", "0"));
    }

    /** An attempt of Priya (member 2) at this exam, begun at this "yyyy-MM-dd HH:mm:ss". */
    public static org.json.JSONObject attempt(org.json.JSONObject exam, String begun) throws Exception {
        return com.fenbevex.gocoaching.Ui.backend().state().insert("exam_attempts", new org.json.JSONObject()
                .put("sheet_id", exam.getString("id")).put("member_id", "2").put("coaching_id", "1")
                .put("allot_time", exam.getString("duration")).put("exam_start", begun).put("exam_end", "")
                .put("answers", new org.json.JSONObject()));
    }

    /** The Exam row as AExam builds it from a list reply (attempt fields as attempted.php gives them). */
    public static com.fenbevex.gocoaching.ui.examdata.series.Exam exam(org.json.JSONObject e, String examId, String examStart) {
        return new com.fenbevex.gocoaching.ui.examdata.series.Exam(e.optString("id"), e.optString("name"),
                e.optString("description"), e.optString("total_marks"), e.optString("disclaimer"), e.optString("duration"),
                e.optString("no_ques"), examId.isEmpty() ? "0" : "1", e.optString("course_id"), e.optString("s_start"),
                e.optString("s_sdate"), e.optString("s_stime"), e.optString("s_res"), e.optString("s_rdate"),
                e.optString("s_rtime"), e.optString("s_msg"), examId, examStart, "", "");
    }

    /** Now plus these minutes, "yyyy-MM-dd HH:mm:ss". */
    public static String at(int minutes) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /** The message of a shown dialog. */
    public static String message(android.app.Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Drops what the screen has started so far. */
    public static void clearStarted(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
            // drain
        }
    }
}
