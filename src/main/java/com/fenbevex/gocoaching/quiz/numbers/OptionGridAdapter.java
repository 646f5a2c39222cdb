/*
 * Displays questions as a row of numbered cells, each one fifth of the parent's width. Answered
 * questions are marked, and a down button shows under the cell at selectedPosition. Tapping a
 * number reports that position to the QuestionSelectListener. The adapter never changes
 * selectedPosition, which only the constructor sets.
 */
package com.fenbevex.gocoaching.quiz.numbers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.exam.question.Question;
import com.fenbevex.gocoaching.exam.storage.QuestionSelectListener;

import java.util.List;

public class OptionGridAdapter extends RecyclerView.Adapter<OptionGridAdapter.OptionViewHolder> {

    private Context context;
    private List<Question> questions;
    private QuestionSelectListener listener;
    /**
     * Zero-based index of the current question, compared with each bound position.
     */
    private int selectedPosition;

    public OptionGridAdapter(Context context, List<Question> questions, QuestionSelectListener listener, int selectedPosition) {
        this.context = context;
        this.questions = questions;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public OptionGridAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // five items fit across the parent's width
        int w = parent.getWidth() / 5;
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_no_2, parent, false);
        ViewGroup.LayoutParams layoutParams = inflatedView.getLayoutParams();
        // Integer division drops the remainder: a 1003-pixel parent gives 200-pixel cells and
        // leaves 3 pixels over. A parent that has not been laid out yet has width 0, which gives
        // 0-width cells.
        layoutParams.width = w;
        inflatedView.setLayoutParams(layoutParams);
        return new OptionViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, final int position) {
        Question question = questions.get(position);
        // Exactly one cell shows the down button when selectedPosition lies within the list. A
        // value outside the list shows none.
        if (position == selectedPosition) {
            holder.downButton.setVisibility(View.VISIBLE);
        } else {
            holder.downButton.setVisibility(View.GONE);
        }
        // An answer counts as given when it is non-null and non-empty. Both branches set the
        // style, so recycled holders do not keep old colors.
        if (question.getAnswer() != null && !question.getAnswer().isEmpty()) {
            holder.container.setBackgroundResource(R.drawable.shape_circle);
            holder.numberText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.container.setBackgroundResource(R.drawable.shapre_coral);
            holder.numberText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        // The label is 1-based: position 4 shows "5".
        holder.numberText.setText("" + (position + 1));
        holder.numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuestionSelected(position);
            }
        });

    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView numberText;
        LinearLayout container;
        Button downButton;

        public OptionViewHolder(View view) {
            super(view);
            numberText = view.findViewById(R.id.question);
            container = view.findViewById(R.id.lin_main);
            downButton = view.findViewById(R.id.bt_down);
        }
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

}
