/*
 * Shows the solutions of an attempted exam sheet, one question per pager page, with a horizontal
 * strip of question numbers. onCreate reads member details from "memNDetails" and the sheet ids
 * from the intent, sets up the strip and the pager, then calls loadSolutions. That fetches the
 * attempted sheets and turns each question and its answer options into a Question handed to
 * AnswerStore. reloadSolutions and updateQuestionList rebuild the pager and the strip from
 * whatever AnswerStore.loadAnswers returns, so AnswerStore is the state shared between the network
 * step and the views. Page changes, number taps and answer callbacks all route back into these two
 * methods.
 */
package com.fenbevex.gocoaching.student.exam.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.quiz.numbers.OptionGridAdapter;
import com.fenbevex.gocoaching.exam.question.AnswerOption;
import com.fenbevex.gocoaching.exam.question.Question;
import com.fenbevex.gocoaching.exam.question.SolutionPagerAdapter;
import com.fenbevex.gocoaching.exam.storage.AnswerListener;
import com.fenbevex.gocoaching.exam.storage.AnswerStore;
import com.fenbevex.gocoaching.exam.storage.QuestionSelectListener;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.student.exam.other.SudeshLayoutPagerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VSolution extends AppCompatActivity implements AnswerListener, QuestionSelectListener {

    /**
     * Filled from the intent in onCreate. When the intent has no extras they stay empty and are
     * sent to the server that way.
     */
    String courseId = "", sheetId = "", sheetName = "";
    String muid = "", coachingId = "", memberId = "", planId = "", language = "";
    /**
     * Both views are assigned in onCreate before loadSolutions runs, and reloadSolutions and
     * updateQuestionList rely on that.
     */
    RecyclerView questionList;
    ViewPager pager;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // Loading the attempted sheet with its solutions
    private void loadSolutions() {

        // Values go out unchanged, so missing preference or intent values reach the server as
        // empty strings.
        Map<String, String> params = new HashMap<>();
        params.put("id", sheetId);
        params.put("muid", muid);
        params.put("coaching_id", coachingId);
        params.put("b_id", planId);
        params.put("member_id", memberId);
        params.put("course_id", courseId);
        params.put("lang", language);

        Request<JSONArray> JsonArrayRequest = new JsonArrayRequest("https://www.learning-portal.example/api_v1/attempted.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // Each element of the response array is one sheet. A missing key throws
                // JSONException, which abandons the rest of that sheet, including its
                // reloadSolutions call, but later sheets are still read.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject sheet = response.getJSONObject(i);
                        String sheetId = sheet.getString("id");
                        String sheetName = sheet.getString("name");
                        String sheetDec = sheet.getString("description");
                        String sheetTotalMark = sheet.getString("total_marks");
                        String sheetDisclaimer = sheet.getString("disclaimer");
                        String sheetDuration = sheet.getString("duration");
                        String sheetTotalQues = sheet.getString("no_ques");
                        String attempted = sheet.getString("attempted");

                        //Get all questions and answers for the sheet.
                        JSONArray questions = sheet.getJSONArray("questions");
                        // Questions are handed to AnswerStore one at a time, in the order the
                        // server lists them.
                        for (int j = 0; j < questions.length(); j++) {
                            JSONObject question = questions.getJSONObject(j);

                            String qId = question.getString("id");
                            String qQuestion = question.getString("question");
                            String qType = question.getString("type");
                            String qOptions = question.getString("options");
                            String qAnsType = question.getString("ans_type");
                            String qAttachment = question.getString("attachment");
                            // choosen_ans and correct_ans are passed to the Question constructor
                            // as the chosen and the correct answer ids.
                            String yourSelectedAnswerId = question.getString("choosen_ans");
                            String qCorrect = question.getString("correct");
                            String correctAnswerId = question.getString("correct_ans");

                            JSONArray ansOptions = question.getJSONArray("answers");
                            List<AnswerOption> optionList = new ArrayList<>();

                            // Options keep the server's order, and an empty answers array gives an
                            // empty option list.
                            for (int k = 0; k < ansOptions.length(); k++) {
                                JSONObject ansOption = ansOptions.getJSONObject(k);
                                String ansOptId = ansOption.getString("id");
                                String ansOptText = ansOption.getString("answer");
                                String ansOptAtc = ansOption.getString("attachment");

                                optionList.add(new AnswerOption(ansOptId, ansOptText, ansOptAtc));
                            }


                            // Store the question together with its answer options
                            AnswerStore answerStore = new AnswerStore();

                            Question question1 = new Question(qId, qQuestion, qType, qAnsType, qOptions, qAttachment, optionList, correctAnswerId, yourSelectedAnswerId);
                            answerStore.addAnswer(VSolution.this, question1);
                        }

                        // Runs once per sheet, after all its questions are stored, and rebuilds
                        // the views from the store. The empty string skips the page jump.
                        reloadSolutions("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, params);

        // getCurrentTimeout gives the request 50000 ms, and retry rethrows the error. A timed-out
        // or failed request is therefore not sent again and lands in the empty error listener. The
        // retry count is only a value the policy reports.
        JsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError arg0) throws VolleyError { throw arg0; }
        });
        requestQueue.get().add(JsonArrayRequest);
    }

    /**
     * qNo is a zero-based page index as text. Each call builds a new SolutionPagerAdapter over a
     * fresh copy of the stored questions, with this activity passed twice.
     */
    private void reloadSolutions(String qNo) {
        List<Question> tmp_questions = new ArrayList<>();
        List<Question> questions = AnswerStore.loadAnswers(VSolution.this);
        tmp_questions.addAll(questions);
        SolutionPagerAdapter adapter = new SolutionPagerAdapter(tmp_questions, this, this);
        pager.setAdapter(adapter);
        // This runs before setCurrentItem below, so the strip is built for the page before the
        // jump. The pager's onPageSelected callback calls updateQuestionList again on a page change.
        updateQuestionList();

        // Loading the page question wise
        if(!qNo.isEmpty()){
            // Integer.parseInt needs qNo to be digits; "3" opens the fourth question.
            pager.setCurrentItem(Integer.parseInt(qNo));
        }

    }

    // Adapter for the question number list
    private void updateQuestionList() {
        List<Question> questions = new ArrayList<>();
        List<Question> questionsTmp = AnswerStore.loadAnswers(VSolution.this);
        questions.addAll(questionsTmp);

        // The grid adapter is rebuilt from a fresh copy of the store and receives the pager's
        // current page index.
        OptionGridAdapter optionGridAdapter = new OptionGridAdapter(this, questions, this, pager.getCurrentItem());
        questionList.setAdapter(optionGridAdapter);

        // Selected question number from the view pager current item
        int selectedPos = 0;
        // The strip scrolls to one position before the current page, so the selected number is not
        // pinned to its left edge. Page 4 scrolls to 3, and page 0 stays at 0 because -1 is not a
        // valid position.
        if(pager.getCurrentItem() == 0){
            selectedPos = pager.getCurrentItem();
        }else{
            selectedPos = pager.getCurrentItem() - 1;
        }
        // The layout manager is set in onCreate, before loadSolutions can lead here.
        questionList.getLayoutManager().scrollToPosition(selectedPos);
    }

    // Selecting the question number box
    @Override
    public void onQuestionSelected(int position) {
        // Tapping a number only moves the pager; the page listener then rebuilds the strip.
        pager.setCurrentItem(position);
    }


    @Override
    public void onAnswerChanged(String position) {
        // The position string from the solution page becomes the page reopened after the rebuild.
        reloadSolutions(position);
    }

    /**
     * loadSolutions adds its request through get() on this object.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_view_solution);

        // Getting memberId Id from shared preference
        SharedPreferences memNDetails = getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
        language =  memNDetails.getString("lang", "en");
        memberId = memNDetails.getString("mem_id", "");
        // This line overwrites the one above, so memberId keeps the value stored under "id", or an
        // empty string if that key is absent.
        memberId = memNDetails.getString("id", "");
        muid = memNDetails.getString("muid", "");
        coachingId = memNDetails.getString("coaching_id", "");
        planId = memNDetails.getString("plan_id", "");

        if (getIntent().getExtras() != null) {
            courseId = getIntent().getStringExtra("courseId");
            sheetId = getIntent().getStringExtra("sheetId");
            sheetName = getIntent().getStringExtra("sheetName");

            // Setting title
            ActionBar supportActionBar = getSupportActionBar();
            // The title combines the sheet name from the intent with the localized solutions
            // label.
            supportActionBar.setTitle(sheetName+" "+getString(R.string.solutions));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // List of all the question id list
        questionList = findViewById(R.id.rvall_questions);

        // Set the layout manger inside the recyclerview
        SudeshLayoutPagerManager horizontalLayoutManagaer = new SudeshLayoutPagerManager(this, LinearLayoutManager.HORIZONTAL, false, 5.0F) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        // Applying the settings for the recyclerview of only answers
        questionList.setNestedScrollingEnabled(false);
        questionList.setHasFixedSize(true);
        questionList.setLayoutManager(horizontalLayoutManagaer);

        //Questions and multiple answers view pager
        pager = findViewById(R.id.pager_questions);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Asks for the page already selected, with smooth scrolling, then the strip is
                // rebuilt around the new current index.
                pager.setCurrentItem(position, true);

                //Update questions list
                updateQuestionList();
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Loading answer sheets
        loadSolutions();
    }
}
