/*
 * Builds read-only review pages for a ViewPager, one per question. instantiateItem inflates a
 * page, fills in its number and text, shows either a downloaded image or the stored written
 * answer, and hands the options to a ResultOptionAdapter. Written answers are looked up through
 * AnswerStore by question id, not read from the page's own Question. Answer changes from the
 * option list return through onAnswerChanged and go straight on to the listener given at
 * construction.
 */
package com.fenbevex.gocoaching.exam.question;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.exam.storage.AnswerListener;
import com.fenbevex.gocoaching.exam.storage.AnswerStore;

import java.util.ArrayList;
import java.util.List;

public class SolutionPagerAdapter extends PagerAdapter implements AnswerListener {
    private List<Question> questions;
    private Context context;
    LayoutInflater inflater;
    AnswerListener listener;

    public SolutionPagerAdapter(List<Question> questions, Context context, AnswerListener listener) {
        this.questions = questions;
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reloads the full stored list on each call and compares ids after trimming both sides, so "
     * 12" matches "12". The loop never stops early, so with duplicate ids the last stored answer
     * wins. With no match it returns the empty string.
     */
    private String findSavedAnswer(String qid) {
        List<Question> questions = new ArrayList<Question>(AnswerStore.loadAnswers(context));
        String answerWrittren = "";
        for (int i = 0; i < questions.size(); i++) {
            Question q = questions.get(i);
            if (qid.trim().equals(q.getId().trim())) {
                answerWrittren = q.getAnswer();
            }
        }

        return answerWrittren;
    }

    @Override
    public void onAnswerChanged(String selectedAnswer) {
        listener.onAnswerChanged(selectedAnswer);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    /**
     * The default reports POSITION_UNCHANGED, so notifyDataSetChanged leaves pages that were
     * already created as they are.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.viewpager_questions, container, false);
        Activity nam = (Activity) context;
        TextView questionTv = itemView.findViewById(R.id.tv_ques_num);
        final ImageView questionPic = itemView.findViewById(R.id.iv_ques_image);
        TextView question = itemView.findViewById(R.id.tv_ques_content);
        RecyclerView optionView = itemView.findViewById(R.id.rv_option);
        EditText subjectiveIv = itemView.findViewById(R.id.et_option);
        // The field is for display only: with no hint and disabled, a saved answer can be read but
        // not edited.
        subjectiveIv.setHint("");
        subjectiveIv.setEnabled(false);
        optionView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        optionView.setNestedScrollingEnabled(false);
        // Type matches ignore case: "image" shows the picture, "subjective" shows the stored
        // answer, and any other type hides both, leaving only the options.
        if (questions.get(position).getType().equalsIgnoreCase("image")) {
            questionPic.setVisibility(View.VISIBLE);
            subjectiveIv.setVisibility(View.GONE);
            String url = "https://www.tutorhub.example/upload/question/" + questions.get(position).getImage();
            RequestCreator requestCreator = Picasso.with(context).load(url);
            // With both caches off, each page creation downloads the image again, and the progress
            // drawable shows until it arrives.
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
            requestCreator.placeholder(R.drawable.progress_animation);
            requestCreator.into(questionPic, new Callback() {
                // A failed download swaps in the bundled no-image drawable.
                @Override
                public void onError() {
                    Picasso.with(context)
                            .load(R.drawable.noimage)
                            .into(questionPic);
                }

                @Override
                public void onSuccess() {

                }
            });
        } else if (questions.get(position).getType().equalsIgnoreCase("subjective")) {
            questionPic.setVisibility(View.GONE);
            subjectiveIv.setVisibility(View.VISIBLE);
            subjectiveIv.setBackgroundColor(context.getResources().getColor(R.color.text_color));
            String who = findSavedAnswer(questions.get(position).getId());
            // A stored "0" is shown as "N/A".
            subjectiveIv.setText(who.equalsIgnoreCase("0") ? "N/A" : who);
            int len = subjectiveIv.length();
            subjectiveIv.setSelection(len);
            hideKeyboard(subjectiveIv);
        } else {
            subjectiveIv.setBackgroundColor(context.getResources().getColor(R.color.white));
            questionPic.setVisibility(View.GONE);
            subjectiveIv.setVisibility(View.GONE);
        }


        question.setText(questions.get(position).getQuestion());
        // Position 0 is labelled "Q.1".
        questionTv.setText("Q." + (position + 1));
        questionTv.setTextColor(context.getResources().getColor(R.color.colorPrimary));


        // This adapter is the option list's listener, which links the list to onAnswerChanged. The
        // position goes in as text, e.g. "4" for the fifth page.
        optionView.setAdapter(new ResultOptionAdapter(context, questions.get(position).getOptions(), optionView, questions.get(position), "" + position,this));
        // The page must be added here because destroyItem later removes this same view.
        container.addView(itemView);


        return itemView;
    }

    /**
     * HIDE_NOT_ALWAYS leaves a keyboard in place if it was opened with SHOW_FORCED.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * instantiateItem returns the page view itself as its key, so identity comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
