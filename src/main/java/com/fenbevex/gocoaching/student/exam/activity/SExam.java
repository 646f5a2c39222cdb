/*
 * Runs one timed exam attempt for a signed-in member. Member ids come from SharedPreferences and
 * sheet details from the launching Intent; the screen then either asks the server to start an
 * attempt or, when an exam id is already known, goes straight to fetching the questions. Fetched
 * questions are written through AnswerStore, and the pager, the number strip and the popup grid
 * are all rebuilt from what AnswerStore returns, so that store is where answers are read back
 * from. Save and Next posts the current answer and then either advances or offers submission. A
 * countdown sized from the allotted minutes submits automatically when it runs out.
 */
package com.fenbevex.gocoaching.student.exam.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.exam.question.AnswerOption;
import com.fenbevex.gocoaching.exam.question.Question;
import com.fenbevex.gocoaching.exam.question.QuestionPagerAdapter;
import com.fenbevex.gocoaching.exam.storage.AnswerListener;
import com.fenbevex.gocoaching.exam.storage.AnswerStore;
import com.fenbevex.gocoaching.exam.storage.QuestionSelectListener;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.quiz.numbers.NumberStripAdapter;
import com.fenbevex.gocoaching.quiz.numbers.OptionGridAdapter;
import com.fenbevex.gocoaching.student.exam.other.SudeshLayoutPagerManager;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives answer-change callbacks from the question pages and number-selection callbacks from the
 * strip and grid adapters, which it passes to them as `this`.
 */
public class SExam extends AppCompatActivity implements AnswerListener, QuestionSelectListener{

    ViewPager viewPager;
    RecyclerView questionList;
    ProgressBar saveProgress;
    PopupWindow optionsPopup;
    CountDownTimer countDownTimer;
    ImageButton dashboardButton;
    TextView timerText;
    Button saveButton;
    Button nextButton;
    List<Question> questions = new ArrayList<>();
    /**
     * Once the time left drops below this many milliseconds (180000 ms, three minutes), the timer
     * text turns red.
     */
    private long warningThresholdMs = 180000;
    /**
     * A 30-minute default that startTimer replaces with the allotted minutes converted to
     * milliseconds.
     */
    long totalDurationMs = 1800000;
    /**
     * Whole seconds left, updated on every tick of the countdown.
     */
    long remainingSeconds = 0;
    String courseId = "";
    String sheetId = "";
    /**
     * Server id of this attempt; it stays empty until the extras or the start_exam reply supply
     * it, and it is sent with every save and submit request.
     */
    String examId = "";
    String examName = "";
    String allotTime = "";
    String lang = "";
    String resultSheet = "";
    String resultTime;
    String resultDate;

    String memberId = "";
    String muid = "";
    String coachingId = "";
    String planId = "";

    /**
     * Supplies the Volley queue that every request on this screen is added to through get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_start_exam);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        TextView title = findViewById(R.id.tv_title);


        // Member identity and language come from the "memNDetails" preferences. Missing keys fall
        // back to "en" for the language and to empty strings for the ids.
        SharedPreferences sharedPreferences = getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
        lang = sharedPreferences.getString("lang","en");
        sharedPreferences.getString("mem_id","");
        memberId = sharedPreferences.getString("id","");
        muid = sharedPreferences.getString("muid","");
        coachingId = sharedPreferences.getString("coaching_id","");
        planId = sharedPreferences.getString("plan_id","");
        // shared preference variable initialisation

        if (getIntent().getExtras() != null) {
            // These extras are read only when the Intent carries a bundle; otherwise the fields
            // keep their initial values and the title is not set.
            courseId = getIntent().getStringExtra("courseId");
            sheetId = getIntent().getStringExtra("sheetId");
            examName = getIntent().getStringExtra("sheetName");
            allotTime = getIntent().getStringExtra("sheetDuration");
            examId = getIntent().getStringExtra("examId");

            resultSheet = getIntent().getStringExtra("shed_result");
            resultTime = getIntent().getStringExtra("resultTime");
            resultDate = getIntent().getStringExtra("resultDate");

            title.setText(examName);
        }

        questionList = findViewById(R.id.rvall_questions);
        // Horizontal strip of question numbers
        SudeshLayoutPagerManager layoutManager = new SudeshLayoutPagerManager(SExam.this, RecyclerView.HORIZONTAL, false, 5f) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // Nested scrolling is turned off and the size is fixed, so the strip scrolls on its own
        // and keeps the same bounds when adapter contents change.
        questionList.setNestedScrollingEnabled(false);
        questionList.setHasFixedSize(true);
        questionList.setLayoutManager(layoutManager);


        viewPager = findViewById(R.id.pager_questions);
        dashboardButton = findViewById(R.id.ib_dashboard);
        timerText = findViewById(R.id.tv_timer);
        nextButton = findViewById(R.id.btn_next);
        ProgressBar nextProgressBar = findViewById(R.id.pbar_next);

        // Save and Next reloads the question list from AnswerStore, so it sees the answer the
        // current page recorded. It uses the pager index as the list index, and does nothing while
        // the list is empty.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questions = new ArrayList<>(AnswerStore.loadAnswers(SExam.this));
                if (questions.size() > 0) {
                    int pos = viewPager.getCurrentItem();
                    Question ques = questions.get(pos);
                    // The save button and its progress bar are the controls toggled while this
                    // request runs.
                    saveAnswer(saveButton, saveProgress, examId, ques.getId(), ques.getAnswer());
                }

            }
        });

        saveButton = findViewById(R.id.btn_save);
        saveProgress = findViewById(R.id.pbar_save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // On every page change, the button labels, the number strip and the soft keyboard are
        // brought in line with the new question.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the last page the labels change to submit wording; for example, with 10
                // questions, position 9 gives 9 + 1 == 10.
                if ((position + 1) == (questions.size())) {
                    saveButton.setText("Submit Exam");
                    nextButton.setText("Save and Submit");
                } else {
                    saveButton.setText("Save Answer");
                    nextButton.setText("Save and Next>>");
                }

                viewPager.setCurrentItem(position,true);
                // The strip is rebuilt so that its highlighted number follows the page that was
                // just selected.
                refreshNavigation();
                hideKeyboard(viewPager);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // With no exam id from the Intent, a new attempt is started first and the questions are
        // fetched once it returns an id; with an id, the attempt is resumed directly.
        if(examId.isEmpty()){
            startExam();
        }else{
            fetchAttemptedQuestions();
        }

        dashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid popup opens only after at least one question has been loaded.
                if (questions.size() > 0) {
                    showQuestionPopup(dashboardButton);
                }
            }
        });

    }

    /**
     * Asks the server to start an attempt for this sheet. On success it stores the returned
     * attempt id and continues to fetchAttemptedQuestions, so that call always has an exam id.
     */
    private void startExam() {
        Uri.Builder builder = Uri.parse("https://www.exam-portal.example/api_v1/examination.php").buildUpon();
        builder.appendQueryParameter("type","start_exam");
        builder.appendQueryParameter("coaching_id",coachingId);
        builder.appendQueryParameter("muid",muid);
        builder.appendQueryParameter("member_id",memberId);
        builder.appendQueryParameter("sheet_id",sheetId);
        builder.appendQueryParameter("allot_time",allotTime);
        builder.appendQueryParameter("lang",lang);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.exam-portal.example/api_v1/examination.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();
                        try {
                            // The reply's "error" field is compared as a string. "false" means a
                            // new attempt was created. "true" together with an "id" means an
                            // attempt already exists, and it is resumed the same way.
                            if(jsonObject.getString("error").equals("false")){
                                examId = jsonObject.getString("id");
                                Toast.makeText(SExam.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                fetchAttemptedQuestions();
                            }else if(jsonObject.getString("error").equals("true")){
                                if(jsonObject.has("id")){
                                    examId = jsonObject.getString("id");
                                    Toast.makeText(SExam.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    fetchAttemptedQuestions();
                                }else{
                                    // When there is an error and no id, the server message is
                                    // shown in a dialog that cannot be cancelled. Its Ok button
                                    // only closes it, so no questions are loaded.
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(SExam.this);
                                    dialog.setCancelable(false);
                                    dialog.setMessage(jsonObject.getString("msg"));
                                    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                                    AlertDialog alert = dialog.create();
                                    alert.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(SExam.this);
                dialog.setCancelable(false);
                dialog.setMessage(error.getMessage()+"!");
                dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                AlertDialog alert = dialog.create();
                alert.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("type", "start_exam");
                param.put("coaching_id", coachingId);
                param.put("muid", muid);
                param.put("member_id", memberId);
                param.put("sheet_id",sheetId);
                param.put("allot_time",allotTime);
                param.put("lang",lang);
                return param;
            }
        };
        requestQueue.get().add(request);
    }

    /**
     * Fetches the sheet's questions for this member and course as a JSON array. Each question is
     * written into AnswerStore with an empty answer, and then the timer and the pager are started.
     */
    private void fetchAttemptedQuestions() {
        Map<String, String> params = new HashMap<>();
        params.put("id",sheetId);
        params.put("muid",muid);
        params.put("coaching_id",coachingId);
        params.put("b_id",planId);
        params.put("member_id",memberId);
        params.put("course_id",courseId);
        params.put("lang",lang);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.exam-portal.example/api_v1/attempted.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Each element of the array holds a "questions" array. Each question carries its
                // id, text, type, option type, answer type, attachment and an "answers" array of
                // options.
                for(int i=0; i<response.length(); i++){
                    try{
                        JSONObject reader = response.getJSONObject(i);

                        reader.getString("id");
                        JSONArray allQuestions = reader.getJSONArray("questions");
                        for(int j=0; j<allQuestions.length(); j++){
                            JSONObject questionReader = allQuestions.getJSONObject(j);
                            String question_id = questionReader.getString("id");
                            String question_name = questionReader.getString("question");
                            String ques_type = questionReader.getString("type");
                            String options_type = questionReader.getString("options");
                            String ans_type = questionReader.getString("ans_type");
                            String question_attachment = questionReader.getString("attachment");

                            // Options keep their server order, and each one becomes an
                            // AnswerOption built from its id, answer text and attachment.
                            JSONArray options = questionReader.getJSONArray("answers");
                            List<AnswerOption> answerOptions = new ArrayList<>();
                            for(int k=0; k<options.length(); k++){
                                JSONObject optionData = options.getJSONObject(k);
                                String option_id = optionData.getString("id");
                                String option_value = optionData.getString("answer");
                                String option_attachment = optionData.getString("attachment");
                                AnswerOption answerOption = new AnswerOption(option_id,option_value,option_attachment);
                                answerOptions.add(answerOption);
                            }
                            AnswerStore answerStore = new AnswerStore();
                            // The last constructor argument is the answer, which starts as an
                            // empty string until the member chooses one.
                            Question question = new Question(question_id,question_name,ques_type,ans_type,options_type,question_attachment,answerOptions,"");
                            answerStore.addAnswer(SExam.this,question);
                        }
                        // The timer starts and the pager is built from AnswerStore after each
                        // element's questions have been stored.
                        startTimer();
                        loadQuestions("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        },params);

        // Each attempt waits 50000 ms. Because retry() rethrows the error it is given, Volley
        // makes no further attempts and passes the failure straight to the error listener.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.get().add(jsonArrayRequest);
    }

    /**
     * Converts the allotted minutes into a countdown that updates the clock once a second and
     * submits the exam when it reaches zero. Long.parseLong throws NumberFormatException if
     * allotTime is not a whole number.
     */
    private void startTimer() {
        timerText.setVisibility(View.VISIBLE);
        // For example, an allotTime of "30" gives 30 × 60 × 1000 = 1,800,000 ms.
        totalDurationMs = Long.parseLong(allotTime) * 60 * 1000;
        countDownTimer = new CountDownTimer(totalDurationMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingSeconds = millisUntilFinished / 1000;

                if (millisUntilFinished < warningThresholdMs) {
                    timerText.setTextColor(Color.RED);
                }

                // Example: 185,000 ms left gives 185 seconds, 185 % 60 = 5 seconds, 3 minutes and
                // 0 hours, so "00:03:05" is shown. That is still black, since 185,000 is not below
                // 180,000. Hours wrap at 24.
                int seconds = (int) remainingSeconds % 60;
                long minutes = (millisUntilFinished / (60 * 1000)) % 60;
                long hours = (millisUntilFinished / (60 * 60 * 1000)) % 24;

                String timeLeft = String.format("%02d",hours) + ":"
                        + String.format("%02d",minutes) + ":"
                        + String.format("%02d",seconds);
                timerText.setText(timeLeft);
            }

            @Override
            public void onFinish() {
                timerText.setText("00:00:00");
                long minutes = (remainingSeconds % 3600) / 60;
                Long.parseLong(allotTime);
                submitExam(saveButton,saveProgress);
            }
        };
        countDownTimer.start();
    }

    /**
     * Rebuilds the pager from the stored questions and, when given a non-empty id, jumps to it as
     * a page index. An empty id leaves the pager on page 0 of the new adapter.
     */
    private void loadQuestions(String id) {
        questions = new ArrayList<>(AnswerStore.loadAnswers(SExam.this));
        // The cast holds because questions was just created as an ArrayList.
        QuestionPagerAdapter questionPagerAdapter = new QuestionPagerAdapter((ArrayList<Question>) questions, SExam.this, this);
        viewPager.setAdapter(questionPagerAdapter);
        refreshNavigation();
        if(!id.isEmpty()){
            // Integer.parseInt throws on text that is not a number, so callers must pass a page
            // index written as digits, or "".
            viewPager.setCurrentItem(Integer.parseInt(id));
        }
    }

    /**
     * Reloads the questions and gives the strip a new OptionGridAdapter built with the current
     * page index, then scrolls the strip so that the current number stays visible.
     */
    private void refreshNavigation() {
        questions = new ArrayList<>(AnswerStore.loadAnswers(SExam.this));
        OptionGridAdapter adapter = new OptionGridAdapter(SExam.this, (ArrayList<Question>) questions, this, viewPager.getCurrentItem());
        questionList.setAdapter(adapter);

        // Scrolling to the item before the current one keeps one earlier number in view; for
        // example, page 3 scrolls to item 2, and page 0 stays at 0 because there is no earlier
        // item.
        int pos = viewPager.getCurrentItem() == 0 ? viewPager.getCurrentItem() : viewPager.getCurrentItem() - 1;
        questionList.getLayoutManager().scrollToPosition(pos);
    }

    @Override
    public void onAnswerChanged(String pos) {
        loadQuestions(pos);
    }

    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the pager's window token, so the keyboard opened by any page's input is closed on a
        // page change.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows every question number in a four-column grid inside a focusable popup along the right
     * edge of the screen. Exceptions thrown while building or placing it are printed and the popup
     * is not shown.
     */
    private void showQuestionPopup(View anchorView) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.all_questions, null);
            // Wrap-content width and full height, and focusable, so that a touch outside the popup
            // or the back key closes it.
            optionsPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            optionsPopup.setOutsideTouchable(true);
            optionsPopup.setFocusable(true);
            Rect anchorRect = getViewScreenRect(anchorView);
            optionsPopup.showAtLocation(anchorView, Gravity.RIGHT, 0, anchorRect.right);

            RecyclerView list = popupView.findViewById(R.id.rvall_questions);

            // Set up the RecyclerView layout manager (Grid for 4 columns)
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
            list.setLayoutManager(gridLayoutManager);
            // The grid gets its own fresh copy of the stored questions and reports taps back
            // through onQuestionSelected.
            setupGridAdapter(list);

            optionsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    optionsPopup.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupGridAdapter(RecyclerView recyclerView) {
        // This local list hides the field of the same name, so filling the grid leaves the pager's
        // list unchanged.
        ArrayList<Question> questions = new ArrayList<>(AnswerStore.loadAnswers(this));
        NumberStripAdapter adapter = new NumberStripAdapter(this, questions, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the view's bounds in screen coordinates. It returns null for a null view or when
     * getLocationOnScreen throws a NullPointerException.
     */
    private static Rect getViewScreenRect(View view) {
        // Get the anchor view's absolute position on the screen
        int[] anchorLoc = new int[2];
        Rect anchorRect = null;
        if (view == null) return null;

        try {
            view.getLocationOnScreen(anchorLoc);
        } catch (NullPointerException e) {
            return anchorRect;
        }
        // Example: a 100×40 view whose top-left is at (20, 300) gives the rectangle (20, 300, 120,
        // 340).
        anchorRect = new Rect(
                anchorLoc[0],
                anchorLoc[1],
                anchorLoc[0] + view.getWidth(),
                anchorLoc[1] + view.getHeight()
        );
        return anchorRect;
    }

    @Override
    public void onQuestionSelected(int pos) {
        if (optionsPopup != null) {
            optionsPopup.dismiss();
        }
        viewPager.setCurrentItem(pos);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Confirm");
        dialog.setMessage("Are you sure you want to close the exam?");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The timer is stopped before leaving, so it cannot fire onFinish and submit after
                // the dashboard opens; the check covers an exit before the timer was created.
                if (countDownTimer != null) countDownTimer.cancel();
                startActivity(new Intent(getBaseContext(), MemDash.class));
                finish();
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Posts one answer with save_ques while the button is swapped for its progress bar. On a reply
     * it shows the server message and either moves to the next page or, on the last page, asks
     * whether to submit.
     */
    private void saveAnswer(Button saveBtn, ProgressBar progressBar, String exam_id, String ques_id,String answer) {

        saveBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.exam-portal.example/api_v1/examination.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The button comes back before the reply is parsed, so a reply without a
                        // "msg" key still leaves the screen usable.
                        saveBtn.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();
                        try {
                            Toast.makeText(SExam.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // This is the same last-page test used for the labels; "questions" is
                            // the list that the click handler most recently reloaded.
                            if ((viewPager.getCurrentItem() + 1) == (questions.size())) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(SExam.this);
                                dialog.setTitle("Submit Exam!");
                                dialog.setMessage("No more question available, Do you want to submit exam now?");
                                dialog.setCancelable(false);
                                dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        long minutes = (remainingSeconds % 3600) / 60;
                                        Long.parseLong(allotTime);
                                        // Choosing Yes submits straight away with the shared save
                                        // controls; No just closes the dialog and leaves the
                                        // member on the last question.
                                        submitExam(saveButton, saveProgress);
                                        dialogInterface.cancel();
                                    }
                                });
                                dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                });
                                AlertDialog alert = dialog.create();
                                alert.show();
                            }else{
                                // Moving forward one page fires onPageSelected, which refreshes
                                // the labels and the strip for the next question.
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SExam.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                saveBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Timeouts and lost connections share the "Network Error" toast; a VolleyError of
                // any type not listed here restores the button without a message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(SExam.this, "Network Error", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(SExam.this, "Auth Failure Error", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(SExam.this, "Server Error", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(SExam.this, "Network Error", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(SExam.this, "Parser Error", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("type","save_ques");
                param.put("coaching_id", coachingId);
                param.put("muid", muid);
                param.put("sheet_id",sheetId);
                param.put("member_id",memberId);
                param.put("exam_id",exam_id);
                param.put("ques_id",ques_id);
                param.put("answer",answer);
                param.put("lang",lang);
                return param;
            }
        };

        requestQueue.get().add(request);
    }


    /**
     * Posts submit_exam for this attempt. Any successful reply, whatever it contains, leads to the
     * result screen, with the course, sheet, attempt and result-schedule details passed as extras.
     */
    private void submitExam(Button saveButton, ProgressBar saveProgress) {
        saveButton.setVisibility(View.GONE);
        saveProgress.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.exam-portal.example/api_v1/examination.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();
                        try {
                            // A reply without "msg" is only printed and does not stop the move to
                            // the result screen.
                            Toast.makeText(SExam.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(SExam.this,RExam.class);
                        i.putExtra("cId",courseId);
                        i.putExtra("eId",sheetId);
                        i.putExtra("examId",examId);
                        i.putExtra("examName",examName);
                        i.putExtra("resultShed",resultSheet);
                        i.putExtra("resultTime",resultTime);
                        i.putExtra("resultDate",resultDate);

                        // The result screen is started in a new task, and this activity finishes
                        // right after, so it cannot be returned to.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Cancelling here stops a running countdown from calling submitExam a
                        // second time after the manual submission.
                        countDownTimer.cancel();
                        startActivity(i);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the request fails, the button is restored so the member can try submitting
                // again.
                saveButton.setVisibility(View.VISIBLE);
                saveProgress.setVisibility(View.GONE);
                Toast.makeText(SExam.this, "Exam not submitted. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("type","submit_exam");
                param.put("member_id", memberId);
                param.put("exam_id", examId);
                param.put("lang", lang);
                return param;
            }
        };
        requestQueue.get().add(request);
    }

}
