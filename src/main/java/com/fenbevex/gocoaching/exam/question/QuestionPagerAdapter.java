/*
 * Builds one ViewPager page per question and saves typed answers as the user edits them.
 * instantiateItem inflates the page, shows the image or the text field according to the question's
 * type, and nests an ExamOptionAdapter for the options. It passes itself as that adapter's
 * AnswerListener, so option changes reach the outer listener. Typed text and option taps both
 * write into AnswerStore at the index of the entry already stored for the question id.
 */
package com.fenbevex.gocoaching.exam.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class QuestionPagerAdapter extends PagerAdapter implements AnswerListener {

    private List<Question> questions;
    private Context context;
    /**
     * Outer listener that receives every answer change forwarded from the option lists.
     */
    AnswerListener answerListener;
    LayoutInflater inflater;

    public QuestionPagerAdapter(List<Question> questions, Context context, AnswerListener answerListener) {
        this.questions = questions;
        this.context = context;
        this.answerListener = answerListener;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // index of the stored answer for the question id, -1 if none is stored
    private int findPosition(String id)
    {
        List<Question> answers = new ArrayList<Question>(AnswerStore.loadAnswers(context));
        for (int i = 0; i < answers.size(); i++) {
            Question question = answers.get(i);
            // Trimmed ids are compared, and the first match is the index that updateAnswer
            // overwrites.
            if(id.trim().equals(question.getId().trim()))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the last stored answer whose trimmed id matches, or an empty string if none does;
     * used to refill the text field when a page is recreated.
     */
    private String findAnswerText(String id)
    {
        String answer = "";

        List<Question> answers = new ArrayList<Question>(AnswerStore.loadAnswers(context));
        for (int i = 0; i < answers.size(); i++) {
            Question question = answers.get(i);
            if(id.trim().equals(question.getId().trim()))
            {
                answer = question.getAnswer();
            }
        }

        return answer;
    }


    protected void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS keeps the keyboard up if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onAnswerChanged(String position) {
        // Relays a change from a nested option list, carrying the page index string set in
        // instantiateItem.
        answerListener.onAnswerChanged(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the inflated view that instantiateItem returned, so it can be removed
        // directly.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The PagerAdapter default reports POSITION_UNCHANGED, so notifyDataSetChanged does not
        // rebuild existing pages.
        return super.getItemPosition(object);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View view = inflater.inflate(R.layout.viewpager_questions, container, false);

        final Activity activity = (Activity)context;

        TextView numberView =view.findViewById(R.id.tv_ques_num);
        ImageView imageView =view.findViewById(R.id.iv_ques_image);
        TextView contentView =view.findViewById(R.id.tv_ques_content);
        RecyclerView optionView =view.findViewById(R.id.rv_option);
        final EditText answerView =view.findViewById(R.id.et_option);
        // The layout manager must be set before the ExamOptionAdapter below is built, because its
        // constructor reads it for the scroll listener.
        optionView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        optionView.setNestedScrollingEnabled(false);

        answerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboardFor(answerView);
                // Returning false lets the EditText still handle the touch itself, so focus and
                // cursor placement work as usual.
                return false;
            }
        });

        // "image" shows the question picture, "subjective" shows the text field, and any other
        // type shows only the options.
        if(questions.get(position).getType().equalsIgnoreCase("image"))
        {
            imageView.setVisibility(View.VISIBLE);
            answerView.setVisibility(View.GONE);

            String imageUrl = "https://www.tutor-app.example/upload/question/"+questions.get(position).getImageName();
            RequestCreator creator = Picasso.with(context).load(imageUrl);
            // Both caches are bypassed, so the picture is fetched each time the page is created; a
            // failed load shows the noimage drawable instead.
            creator.memoryPolicy(MemoryPolicy.NO_CACHE);
            creator.networkPolicy(NetworkPolicy.NO_CACHE);
            creator.placeholder(R.drawable.progress_animation);
            creator.into(imageView, new Callback() {
                @Override
                public void onError() {
                    Picasso.with(context).load(R.drawable.noimage).into(imageView);
                }

                @Override
                public void onSuccess() {

                }
            });
        }
        else if(questions.get(position).getType().equalsIgnoreCase("subjective"))
        {
            imageView.setVisibility(View.GONE);
            answerView.setVisibility(View.VISIBLE);
            // Refills the field with the saved text and moves the cursor to its end; the keyboard
            // is then hidden so a new page does not open it.
            answerView.setText(findAnswerText(questions.get(position).getId()));
            answerView.setSelection(answerView.length());
            hideKeyboard(answerView);
        }
        else
        {
            imageView.setVisibility(View.GONE);
            answerView.setVisibility(View.GONE);
        }
        contentView.setText(questions.get(position).getContent());
        // Pages are zero-based, so page 0 shows "Q.1".
        numberView.setText("Q."+(position+1));
        numberView.setTextColor(context.getResources().getColor(R.color.colorPrimary));

        // The page index goes in as a string and comes back through onAnswerChanged after a tap.
        ExamOptionAdapter adapter = new ExamOptionAdapter(context, questions.get(position).getOptions(), optionView, questions.get(position), ""+position, this);
        optionView.setAdapter(adapter);


        // The watcher is added after setText has restored the saved answer, so restoring does not
        // trigger a save; after that, every edit, including each keystroke, rewrites the stored
        // entry.
        answerView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                AnswerStore answerStore = new AnswerStore();
                Question answer =new Question(questions.get(position).getId(), questions.get(position).getContent(), questions.get(position).getType(),
                        questions.get(position).getSubject(), questions.get(position).getExplanation(), questions.get(position).getImageName(),
                        new ArrayList<AnswerOption>(questions.get(position).getOptions()), editable.toString());

                // Only an existing entry for this question id is overwritten; if none is stored,
                // the edit is not saved.
                int pos= findPosition(questions.get(position).getId());
                if(pos!=-1)
                {
                    answerStore.updateAnswer(context, answer, pos);
                }
            }
        });

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches instantiateItem, which returns the page view itself as its key.
        return view==object;
    }

    private void showKeyboardFor(final EditText editText) {
        // A disabled or non-focusable field gets no keyboard.
        if (!editText.isEnabled() || !editText.isFocusable()) {
            return;
        }

        // Posting defers the request until the current touch event has been handled.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
