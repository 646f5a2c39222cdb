/*
 * Shows one exam's details to a student and decides which action the screen offers. onCreate reads
 * the language and member id from the "memNDetails" preferences and the Exam from the intent. For
 * a scheduled exam it compares the current clock with the start time and with start plus slot
 * minutes, then shows a start button, an expired button or neither. Every time is handled as a
 * "yyyy-MM-dd HH:mm:ss" string parsed in the device's default time zone. Tapping start clears the
 * "ManageQAnswer" preferences and opens SExam in a fresh task; an exam carrying an end time can
 * instead trigger submitExam, which leaves for MemDash.
 */
package com.fenbevex.gocoaching.student.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.ui.examdata.series.Exam;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VExam extends AppCompatActivity {

    /**
     * tvDes is bound to tv_desclaimer and shows the batch, while tvDesc is bound to tv_des and
     * shows the description.
     */
    TextView tvDes, tvMarks, tvDesc;
    TextView tvStart,tvSheduled, tvExpired;
    Exam exam;
    /**
     * Both are set in onCreate; submitExam reads them later, when its request body is built.
     */
    String memberId="", language = "";

    /**
     * Adds min minutes to a "yyyy-MM-dd HH:mm:ss" date and time, carrying into the next day, so
     * "2024-05-01 23:30:00" plus 45 gives "2024-05-02 00:15:00". If parsing fails, the input comes
     * back unchanged.
     */
    private String addMinutes(String date, int min) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = sdf.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.MINUTE, min);
            date = sdf.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    /**
     * Uses the same pattern that addMinutes and isTimeBefore parse, so its result can be passed
     * straight to them.
     */
    private String currentDateTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    // True when t1 lies before t2; false if either cannot be parsed
    public static boolean isTimeBefore(String t2, String t1) {
        // A null argument or an unparsable string ends in the empty catch and leaves false. Call
        // sites read isTimeBefore(now, x) as "x has already passed": with x at 11:00:00 and now at
        // 11:30:00 the result is true.
        boolean boo =  false;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = simpleDateFormat.parse(t1);
            Date date2 = simpleDateFormat.parse(t2);
            boo =  date1.before(date2);

        }catch (Exception e){
        }
        return boo;
    }

    private void submitExam(final String memberId, final String examId){
        // Any server reply shows the toast, opens MemDash and closes this screen, whatever its
        // body. A network error is ignored and the screen stays open.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.learning-portal.example/api_v1/examination.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(VExam.this, "Time not available for this exam!", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(getBaseContext(), MemDash.class);
                startActivity(i);
                finish();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so language holds whatever
                // onCreate stored by then.
                Map<String, String> jsonParams = new HashMap<>();
                jsonParams.put("type", "submit_exam");
                jsonParams.put("member_id", memberId);
                jsonParams.put("exam_id", examId);
                jsonParams.put("lang", language);
                return jsonParams;
            }
        };
        requestQueue.get().add(stringRequest);
    }

    /**
     * Reformats "yyyy-MM-dd" to "dd MMM yyyy", with the month abbreviated in the device locale.
     * Empty or unparsable input returns an empty string.
     */
    public String formatDate(String dateStr){
        String formattedDate = "";
        if(!dateStr.equals("")){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");;
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
            try {
                Date date = sdf.parse(dateStr);
                formattedDate = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return  formattedDate;
    }


    /**
     * Converts a 24-hour "HH:mm:ss" time to 12-hour "hh:mm a", so "14:05:00" becomes "02:05 PM" in
     * an English locale. Empty or unparsable input gives an empty string.
     */
    public String formatTime(String timeStr){
        String formattedTime = "";
        if(!timeStr.equals("")){
            DateFormat sdf = new SimpleDateFormat("HH:mm:ss");;
            DateFormat outputFormat = new SimpleDateFormat("hh:mm a");
            try {
                Date date = sdf.parse(timeStr);
                formattedTime = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return  formattedTime;
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without opening another; the up arrow is routed here as well.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_view_exam);

        // Getting memberId Id from shared preference
        SharedPreferences memNDetails = getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
        language =  memNDetails.getString("lang", "en");
        // This line overwrites the one above, so memberId keeps the value stored under "id", or an
        // empty string if that key is absent.
        memberId = memNDetails.getString("mem_id", "");
        memberId = memNDetails.getString("id", "");
        String muid = memNDetails.getString("muid", "");
        String coachingId = memNDetails.getString("coaching_id", "");
        String planId = memNDetails.getString("plan_id", "");

        // Getting pass data from intent
        if (getIntent().getSerializableExtra("examdata") != null){
            exam = (Exam) getIntent().getSerializableExtra("examdata");

            // Setting the app bar
            if(exam!=null){
                // Setting title
                ActionBar supportActionBar = getSupportActionBar();
                supportActionBar.setTitle(exam.getExamName());
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        tvSheduled = findViewById(R.id.tv_sheduled);
        // Both state labels start hidden and only the scheduled branch can show them. For an
        // unscheduled exam, tvStart keeps the visibility the layout gives it.
        tvSheduled.setVisibility(View.GONE);
        tvStart = findViewById(R.id.tv_start);
        tvExpired = findViewById(R.id.tv_expired);
        tvExpired.setVisibility(View.GONE);

        // Only a schedule flag of "1" runs the timing checks.
        if(exam.getScheduled().equalsIgnoreCase("1")){
            tvSheduled.setVisibility(View.VISIBLE);
            tvSheduled.setText("Start at: "+formatTime(exam.getStartTime())+" "+formatDate(exam.getStartDate()));
            double duration = 0;
            // Slot is in minutes. The int cast drops any fraction, so "45.5" adds 45, and a
            // non-number leaves 0, making the end equal the start.
            try {duration = Double.parseDouble(exam.getSlot());}catch (NumberFormatException nfe){}

            String endTime = addMinutes(exam.getStartDate() + " " + exam.getStartTime(), (int)duration);

            String dateTime = endTime;
            // With start 10:00:00 and a 60-minute slot, the end is 11:00:00. At 11:30 the end has
            // passed and the else branch shows Expired. At 10:30 the next check finds the start
            // has passed and shows the start button. At 09:30 both buttons are hidden.
            if (!isTimeBefore(currentDateTime(), dateTime)){
                if (isTimeBefore(currentDateTime(), exam.getStartDate()+" "+exam.getStartTime())){
             // Start Now Button
                    tvStart.setVisibility(View.VISIBLE);
                    tvExpired.setVisibility(View.GONE);

                    // A non-empty end time on the exam switches the button text to Resume Now.
                    if(!exam.getEndTime().equalsIgnoreCase("")){
                        tvStart.setText("Resume Now");
                        dateTime = endTime;
                        if (isTimeBefore(currentDateTime(), dateTime)){
                            submitExam(memberId, exam.getEnrollmentId());
                        }
                    }
                } else{
                    // Disable Both Start Now and Expired Button
                    tvStart.setVisibility(View.GONE);
                    tvExpired.setVisibility(View.GONE);
                }
            } else {
                // Expired Button
                tvStart.setVisibility(View.GONE);
                tvExpired.setVisibility(View.VISIBLE);
            }
        }

        tvMarks = findViewById(R.id.tv_marks);
        tvDesc = findViewById(R.id.tv_des);
        tvDes = findViewById(R.id.tv_desclaimer);


        tvDesc.setText(exam.getDescription());
        tvMarks.setText("Marks: "+exam.getTotalMarks()+" -  Duration: "+exam.getSlot() +" Mins");
        tvDes.setText(exam.getBatch());

        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties every entry in the "ManageQAnswer" preferences before SExam opens.
                SharedPreferences.Editor editor = getSharedPreferences("ManageQAnswer", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.apply();

                Intent intent = new Intent(VExam.this, SExam.class);
                intent.putExtra("courseId", exam.getCourseId());
                intent.putExtra("sheetId", exam.getEnrollmentId());
                intent.putExtra("sheetName", exam.getExamName());
                intent.putExtra("sheetDuration", exam.getSlot());
                intent.putExtra("shed_result", exam.getResultSchedule());
                intent.putExtra("resultTime", exam.getResultTime());
                intent.putExtra("resultDate", exam.getResultDate());
                intent.putExtra("examId", exam.getExamId());
                // NEW_TASK combined with CLEAR_TASK drops this screen and the rest of the current
                // task, so Back from SExam cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        tvExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(VExam.this, "Exam is expired now", Toast.LENGTH_SHORT).show();
            }
        });

        // This runs for scheduled and unscheduled exams alike. Here the slot minutes are added to
        // the exam's own end time, not to its start.
        if(!exam.getEndTime().equalsIgnoreCase("")){
            tvStart.setText("Resume Now");
            double duration = 0;
            try {duration = Double.parseDouble(exam.getSlot());}catch (NumberFormatException nfe){}

            // exam_start is "yyyy-MM-dd HH:mm:ss": the minutes go on it, carrying into the next day.
            String endTime = addMinutes(exam.getEndTime(), (int)duration);

            // Once end time plus slot lies before now, the submission is sent with getExamId as
            // exam_id, and submitExam then leaves this screen on any reply.
            if (isTimeBefore(currentDateTime(), endTime)) {
                submitExam(memberId, exam.getExamId());
            }
        }
    }
}
