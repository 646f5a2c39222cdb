/*
 * Shows one numbered circle per question and reports taps to a QuestionSelectListener with the
 * tapped item's position. Each circle's look marks whether that question has an answer. Any
 * non-null, non-empty answer counts, including "0".
 */
package com.fenbevex.gocoaching.quiz.numbers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.exam.question.Question;
import com.fenbevex.gocoaching.exam.storage.QuestionSelectListener;

import java.util.List;

public class NumberStripAdapter extends RecyclerView.Adapter<NumberStripAdapter.NumberViewHolder> {

    private Context context;
    private List<Question> questions;
    private QuestionSelectListener listener;
    /**
     * Holds only the most recently inflated item view, because each call to onCreateViewHolder
     * overwrites it.
     */
    View inflatedView;

    public class NumberViewHolder extends RecyclerView.ViewHolder {
        public TextView numberText;
        public LinearLayout container;


        public NumberViewHolder(View view) {
            super(view);
            numberText = view.findViewById(R.id.question);
            container = view.findViewById(R.id.lin_main);

        }
    }

    /**
     * The list is kept by reference, not copied, so after changing it a notify call is needed for
     * rows to rebind.
     */
    public NumberStripAdapter(Context context, List<Question> questions, QuestionSelectListener listener) {
        this.context = context;
        this.questions = questions;
        this.listener = listener;
    }

    @Override
    public NumberStripAdapter.NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_no_1, parent, false);
        return new NumberViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(NumberViewHolder holder, final int position) {
        Question question = questions.get(position);
        // Both branches set the background and the text color, so a recycled holder does not keep
        // the previous item's style.
        if (question.getAnswer() != null && !question.getAnswer().isEmpty()) {
            holder.container.setBackgroundResource(R.drawable.shape_circle);
            holder.numberText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.container.setBackgroundResource(R.drawable.shapre_coral);
            holder.numberText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        // Labels are 1-based: position 0 shows "1".
        holder.numberText.setText("" + (position + 1));
        // Only the number text is clickable, and the listener receives the position captured at
        // bind time.
        holder.numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuestionSelected(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

}
