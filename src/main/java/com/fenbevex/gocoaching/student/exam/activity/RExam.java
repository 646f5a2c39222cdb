/*
 * Shows a student's result for one exam, or a toppers list, depending on the session and on
 * whether the result's release time has passed. onCreate reads member data from shared preferences
 * and exam identifiers from the launching intent, then picks a branch: a non-empty appSession uid
 * requests only the toppers list, otherwise the student's own result is requested. loadResult
 * fills the score views and on a good reply chains loadDeclaration for rank and toppers; both
 * topper loaders refill the same students list and adapter with the same field mapping. Every
 * request is a Volley POST whose reply counts only when "error" is the string "false".
 */
package com.fenbevex.gocoaching.student.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.quiz.toppers.Topper;
import com.fenbevex.gocoaching.quiz.toppers.TopperAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity expects the intent extras examId, examName, eId, cId, resultShed, resultTime and
 * resultDate; resultShed is read without a null check, so callers must always supply it.
 */
public class RExam extends AppCompatActivity {
    TextView performanceText, examNameText, totalQuestionsText, rightQuestionsText, wrongQuestionsText, unattemptedText, marksText,timeTakenText,rankText,scheduledText;
    /**
     * Every String field starts as "" so request parameters have a value before onCreate
     * overwrites them from preferences or the intent.
     */
    String sheetId = "", courseId = "", examId = "", examName = "", resultTime="", resultDate ="", resultSchedule ="", muid ="",coachingId ="",memberId="",memberName="",language = "";
    LinearLayout mainLayout, shareLayout,resultLayout, toppersLayout, headerLayout;

    /**
     * Shared by loadToppers and loadDeclaration: whichever reply arrives fills a fresh list and
     * builds a new adapter, replacing anything shown before.
     */
    TopperAdapter adapter;
    List<Topper> students;
    RecyclerView topperRecycler;
    ProgressBar progressBar;

    /**
     * Built with the activity itself at construction time; each loader adds its request to the
     * queue returned by get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_result_exam);

        getSupportActionBar().setTitle(getString(R.string.exam_result));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // memNDetails supplies the member identity and language; language falls back to "en", the
        // other keys to "", which then go out unchanged as POST parameters.
        SharedPreferences preferences = getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
        language = preferences.getString("lang","en");
        String memU = preferences.getString("mem_id", "");
        memberId = preferences.getString("id", "");
        memberName = preferences.getString("member_name", "");
        muid = preferences.getString("muid","");
        coachingId = preferences.getString("coaching_id","");
        String planId = preferences.getString("plan_id", "");

        // The result schedule, date and time extras decide below whether anything is requested at
        // all.
        Intent intent = getIntent();
        examId = intent.getStringExtra("examId");
        examName = intent.getStringExtra("examName");
        sheetId = intent.getStringExtra("eId");
        courseId = intent.getStringExtra("cId");
        resultSchedule = intent.getStringExtra("resultShed");
        resultTime = intent.getStringExtra("resultTime");
        resultDate = intent.getStringExtra("resultDate");
        performanceText = findViewById(R.id.tv_performance);
        examNameText = findViewById(R.id.tv_exam_name);
        totalQuestionsText = findViewById(R.id.tv_total_ques);
        rightQuestionsText = findViewById(R.id.tv_right_ques);
        wrongQuestionsText = findViewById(R.id.tv_wrong_ques);
        unattemptedText = findViewById(R.id.tv_unattempt_ques);
        marksText = findViewById(R.id.tv_std_marks);
        timeTakenText = findViewById(R.id.tv_timetaken);
        rankText = findViewById(R.id.tv_std_rank);
        mainLayout = findViewById(R.id.llmain);
        shareLayout = findViewById(R.id.llshare);
        resultLayout = findViewById(R.id.llresult);
        scheduledText = findViewById(R.id.tv_sheduled);
        toppersLayout = findViewById(R.id.lltoppers);
        progressBar = findViewById(R.id.pbar);
        topperRecycler = findViewById(R.id.rv_topper);
        // Three columns, so toppers appear three per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        topperRecycler.setLayoutManager(manager);
        topperRecycler.setNestedScrollingEnabled(true);

        // Getting Name from Preferences
        performanceText.setText(memberName);
        examNameText.setText(examName);

        Button solutionButton = findViewById(R.id.btn_solution);
        solutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every key in the ManageQAnswer preferences file is removed before the solution
                // screen opens; apply writes the removal asynchronously, so the new screen may
                // start before the disk write ends.
                SharedPreferences prefs = getSharedPreferences("ManageQAnswer", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.apply();

                // VSolution receives the course, the sheet and the exam name as sheetName; examId
                // is not passed along.
                Intent sIntent = new Intent(RExam.this, VSolution.class);
                sIntent.putExtra("courseId", courseId);
                sIntent.putExtra("sheetId", sheetId);
                sIntent.putExtra("sheetName", examName);
                startActivity(sIntent);
            }
        });

        headerLayout = findViewById(R.id.ln_header);

        // A non-empty uid in appSession switches to the session branch, where muid and coachingId
        // are taken from appSession and selectedGym instead of memNDetails, the header is hidden
        // and only toppers are loaded.
        SharedPreferences sessionPrefs = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        String uid = sessionPrefs.getString("uid", "");
        if (!uid.equals("")) {
            muid = sessionPrefs.getString("muid", "");
            SharedPreferences gymPrefs = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
            coachingId = gymPrefs.getString("gymId", "");

            headerLayout.setVisibility(View.GONE);

            // In this branch the personal result block stays hidden on every path below, since no
            // result request is made.
            resultLayout.setVisibility(View.GONE);

            // A schedule of "0" (case is ignored) means the result is released at once; any other
            // value makes the release depend on the stored date and time.
            if (resultSchedule.equalsIgnoreCase("0")) {
                resultLayout.setVisibility(View.GONE);
                scheduledText.setVisibility(View.GONE);
                loadToppers();
            } else {
                // resultDate and resultTime are joined with a space, so they must read as
                // yyyy-MM-dd and HH:mm:ss together; if parsing fails hasPassed returns false and
                // the scheduled message is shown instead.
                if (hasPassed(resultDate+" "+resultTime, currentDateTime())) {
                    resultLayout.setVisibility(View.GONE);
                    scheduledText.setVisibility(View.GONE);
                    loadToppers();
                } else {
                    // No request is made here, so the progress bar is hidden and the layout made
                    // opaque right away to show the message.
                    progressBar.setVisibility(View.GONE);
                    mainLayout.setAlpha(1);
                    resultLayout.setVisibility(View.GONE);
                    scheduledText.setVisibility(View.VISIBLE);
                    // The message shows the time before the date, in the order the extras were
                    // stored.
                    scheduledText.setText("This exam result will be available on " +resultTime+" "+resultDate);
                }
            }

        }
        else {
            // Same release rule as the session branch, but a released result makes the result
            // block visible and requests the student's own scores.
            if (resultSchedule.equalsIgnoreCase("0")) {
                resultLayout.setVisibility(View.VISIBLE);
                scheduledText.setVisibility(View.GONE);
                loadResult();
            }else{
                if (hasPassed(resultDate+" "+resultTime, currentDateTime())) {
                    resultLayout.setVisibility(View.VISIBLE);
                    scheduledText.setVisibility(View.GONE);
                    loadResult();
                }else{
                    progressBar.setVisibility(View.GONE);
                    mainLayout.setAlpha(1);
                    resultLayout.setVisibility(View.GONE);
                    scheduledText.setVisibility(View.VISIBLE);
                    // The thank-you string is followed by the release time and date, separated by
                    // spaces.
                    scheduledText.setText(getString(R.string.thank_you_for_taking_exam)+" " +resultTime+" "+resultDate);
                }
            }

        }
    }
    private void loadResult() {
        progressBar.setVisibility(View.VISIBLE);
        // Alpha 0 hides the content while loading. The success handler in loadDeclaration, or a
        // reply without a usable result or rank, sets it back to 1 and hides the progress bar. If
        // either request fails, the progress bar stays up and the content stays hidden.
        mainLayout.setAlpha(0);
        // The request sends type "result" with member, coaching, muid, exam id and language; the
        // reply fields are all read as strings, so numbers arrive as their text.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.studyportal.example/api_v1/examination.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // getString below throws JSONException for any missing field, which lands
                        // in the catch and leaves the progress bar up.
                        JSONObject responseJobj = new JsonHolder(response).getJson();
                        try {
                            // Unlike the other two responses, this one is checked for the "error"
                            // key first. A response without it, or with the flag set, shows the
                            // no-result message without any exception.
                            if (responseJobj.has("error"))
                            {
                                if (responseJobj.getString("error").equals("false"))
                                {
                                    String attmpQues = responseJobj.getString("attempted");
                                    String totalQues = responseJobj.getString("total_ques");
                                    String rightQues = responseJobj.getString("right_ques");
                                    String wrongQues = responseJobj.getString("wrong_ques");
                                    String unatmtQues = responseJobj.getString("unattempted");
                                    String totalMarks = responseJobj.getString("total_marks");
                                    String stdMarks = responseJobj.getString("obtained_marks");
                                    String timeTkn = responseJobj.getString("con_time");

                                    totalQuestionsText.setText(totalQues);
                                    rightQuestionsText.setText(rightQues);
                                    wrongQuestionsText.setText(wrongQues);
                                    unattemptedText.setText(unatmtQues);
                                    // Marks show as obtained over total, for example "42/50", and
                                    // time taken gets " Mins" appended.
                                    marksText.setText(stdMarks+"/"+totalMarks);
                                    timeTakenText.setText(timeTkn+" Mins");

                                    // The label ends in a comma and is followed by the member
                                    // name, for example "Excellent Performance, " then the name.
                                    performanceText.setText(getPerformanceLabel(stdMarks, totalMarks)+" "+memberName);
                                    // Rank and toppers are fetched only after the scores are
                                    // filled, so loadDeclaration always runs after a successful
                                    // result.
                                    loadDeclaration();

                                    // Share The result
                                    shareLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // stdMarks is the obtained-marks string from this
                                            // reply, captured when the listener was created.
                                            String shareMsg = "Hey install the Brightpath Learning application, I have got " + stdMarks + " Marks in " + examName;
                                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                            shareIntent.setType("text/plain");
                                            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMsg);

                                            // The chooser lets the user pick any app that accepts
                                            // ACTION_SEND with plain text.
                                            startActivity(Intent.createChooser(shareIntent, "Refer using"));
                                        }
                                    });
                                }
                                else
                                {
                                    showNoResult();
                                }
                            }
                            else
                            {
                                showNoResult();
                            }
                        }

                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only shows a toast; nothing is retried and the
                        // content stays at alpha 0.
                        Toast.makeText(RExam.this, "Try Again", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("type", "result");
                params.put("member_id", memberId);
                params.put("coaching_id", coachingId);
                params.put("muid", muid);
                params.put("exams_id", examId);
                params.put("lang", language);

                return params;
            }
        };

        requestQueue.get().add(stringRequest);
    }

    /**
     * Shared fallback for all three replies when "error" is not "false": hides the progress bar,
     * shows the layout and a "Not Found" toast.
     */
    private void showNoResult() {
        progressBar.setVisibility(View.GONE);
        mainLayout.setAlpha(1);
        Toast.makeText(RExam.this, "Not Found", Toast.LENGTH_SHORT).show();
    }

    /**
     * Used only in the session branch; unlike loadResult it does not show the progress bar or set
     * alpha to 0 first, and it sends only the sheet id.
     */
    private void loadToppers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.studyportal.example/api_v1/student_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject responseJobj = new JsonHolder(response).getJson();
                        try {
                            // A response without "error", or with the flag set, shows the
                            // no-result message.
                            if (responseJobj.optString("error").equals("false"))
                            {
                                // The progress bar and alpha are restored before the list is read,
                                // so a parse failure below still leaves the screen visible.
                                progressBar.setVisibility(View.GONE);
                                mainLayout.setAlpha(1);

                                // get throws if "list" is absent, which reaches the outer catch;
                                // if "list" is present but not an array, the toppers block keeps
                                // its current visibility.
                                if (responseJobj.get("list") instanceof JSONArray)
                                {
                                    students = new ArrayList<>();
                                    JSONArray studentsArray = responseJobj.getJSONArray("list");

                                    // The inner try skips an entry that lacks a field, keeping the
                                    // rest; an element that is not a JSON object makes
                                    // getJSONObject throw to the outer catch, ending the loop.
                                    for (int i = 0; i < studentsArray.length(); ++i)
                                    {
                                        final JSONObject readerObj = studentsArray.getJSONObject(i);
                                        try
                                        {
                                            Topper student = new Topper();
                                            student.setRank(readerObj.getString("rank"));
                                            student.setName(readerObj.getString("stu_name"));
                                            student.setAttemptedQuestions(readerObj.getString("attmp_ques"));
                                            student.setTotalQuestions(readerObj.getString("total_ques"));
                                            student.setRightQuestions(readerObj.getString("right_ques"));
                                            student.setScore(readerObj.getString("obtained_marks"));
                                            student.setTotal(readerObj.getString("total_marks"));
                                            student.setTimeTaken(readerObj.getString("con_time"));
                                            student.setAllotTime(readerObj.getString("allot_time"));
                                            // The rank string is stored both as rank and as
                                            // position.
                                            student.setPosition(readerObj.getString("rank"));

                                            students.add(student);
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    // An empty array, or one whose entries were all skipped, hides
                                    // the toppers block instead of showing an empty grid.
                                    if (students.size() > 0)
                                    {
                                        toppersLayout.setVisibility(View.VISIBLE);
                                        adapter = new TopperAdapter(RExam.this, students);
                                        topperRecycler.setAdapter(adapter);
                                    }
                                    else
                                    {
                                        toppersLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                            else
                            {
                                showNoResult();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure of this request shows "Not Found", while a failed result request
                        // shows "Try Again".
                        Toast.makeText(RExam.this, "Not Found", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("sheet_id", sheetId);
                return params;
            }
        };

        requestQueue.get().add(stringRequest);
    }



    @Override
    public void onBackPressed() {
        // Finishes without passing through any back stack logic; onSupportNavigateUp routes the
        // toolbar up arrow here too.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Uses the same pattern as hasPassed so the returned text can be parsed back there; it is
     * formatted in the device's default time zone.
     */
    private String currentDateTime(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }

    // Returns - is performance is Excellent/Good/Fair/Weak
    private String getPerformanceLabel(String obtainedM, String totalM)
    {
        String pLabel = "Performance,";

        // Both values must be whole numbers, optionally negative; any other text, such as a
        // decimal mark, keeps the plain "Performance," label.
        if (obtainedM.matches("-?\\d+") && totalM.matches("-?\\d+"))
        {
            int totalMarks = Integer.parseInt(totalM);
            int obtaindeMarks = Integer.parseInt(obtainedM);

            // The product and division are integer arithmetic, so the percentage is truncated
            // before becoming a double: 39 of 50 gives 3900 / 50 = 78, which falls in the second
            // band.
            double percentWise = (obtaindeMarks * 100) / totalMarks;

            // Because the percentage is whole, > 79 starts at 80; for example 42 of 50 gives 84
            // and selects the top label.
            if (percentWise > 79) // if 80 or more than that
            {
                pLabel = "Excellent Performance,";
            }
            else if (percentWise > 49) // if 50 to < 80
            {
                pLabel = "Good Performance,";
            }
            else if (percentWise > 29) // if 30 to <50
            {
                pLabel = "Fair Performance,";
            }
            else if (percentWise > 0) // if 1 to < 30
            {
                pLabel = "Week Performance,";
            }
        }

        return pLabel;
    }

    /**
     * Called only from a successful loadResult reply; it sends the member id as stu_id with the
     * sheet id and language, and fills the rank plus the same toppers block as loadToppers.
     */
    private void loadDeclaration() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.studyportal.example/api_v1/exam_declaration.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject responseJobj = new JsonHolder(response).getJson();
                        try {
                            // optString returns "" when "error" is absent, so a reply without the
                            // key falls through to showNoResult instead of throwing.
                            if (responseJobj.optString("error").equals("false")) {
                                progressBar.setVisibility(View.GONE);
                                mainLayout.setAlpha(1);
                                // your rank and total students
                                String totalStudents = responseJobj.getString("total_stu");
                                String yourRank = responseJobj.getString("your_rank");

                                // Shown as rank over total students, for example "3/120".
                                rankText.setText(yourRank+"/"+totalStudents);
                                // A non-array list_of_topper leaves the toppers block as it was; a
                                // missing key throws into the outer catch.
                                if (responseJobj.get("list_of_topper") instanceof JSONArray) {
                                    students = new ArrayList<>();
                                    JSONArray studentsArray = responseJobj.getJSONArray("list_of_topper");

                                    for (int i = 0; i < studentsArray.length(); ++i)
                                    {
                                        final JSONObject readerObj = studentsArray.getJSONObject(i);
                                        try
                                        {
                                            Topper student = new Topper();
                                            student.setRank(readerObj.getString("rank"));
                                            student.setName(readerObj.getString("stu_name"));
                                            student.setAttemptedQuestions(readerObj.getString("attmp_ques"));
                                            student.setTotalQuestions(readerObj.getString("total_ques"));
                                            student.setRightQuestions(readerObj.getString("right_ques"));
                                            student.setScore(readerObj.getString("obtained_marks"));
                                            student.setTotal(readerObj.getString("total_marks"));
                                            student.setTimeTaken(readerObj.getString("con_time"));
                                            student.setAllotTime(readerObj.getString("allot_time"));
                                            student.setPosition(readerObj.getString("rank"));

                                            students.add(student);
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Same rule as in loadToppers: an empty parsed list hides the
                                    // toppers block.
                                    if (students.size() > 0)
                                    {
                                        toppersLayout.setVisibility(View.VISIBLE);
                                        adapter = new TopperAdapter(RExam.this, students);
                                        topperRecycler.setAdapter(adapter);
                                    }
                                    else
                                    {
                                        toppersLayout.setVisibility(View.GONE);
                                    }

                                }


                            }
                            else
                            {
                                showNoResult();
                            }
                        }

                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows a toast only; the progress bar and alpha set by loadResult stay as
                        // they were, so the scores filled already remain hidden behind alpha 0.
                        Toast.makeText(RExam.this, "Not Found", Toast.LENGTH_SHORT).show();
                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("stu_id", memberId);
                params.put("sheet_id", sheetId);
                params.put("lang", language);

                return params;
            }
        };

        requestQueue.get().add(stringRequest);
    }
    /**
     * Both strings must match yyyy-MM-dd HH:mm:ss; a release time equal to the current time counts
     * as not yet passed, because after is strict.
     */
    public static boolean hasPassed(String expiryDate, String currentDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // True only if currentDate is after expiryDate
            return sdf.parse(currentDate).after(sdf.parse(expiryDate));
        } catch (Exception e) {
            // Unparseable dates count as not passed
            return false;
        }
    }

}
