/*
 * Shows the options of an answered question on the result screen, colouring the option that
 * matches the question's answer and the option the user selected. Each bind first checks
 * AnswerStore for a non-empty saved answer for the question id. Only then does it compare the
 * option key with the question's comma-stripped answer and with its selectedOption, recording the
 * correct and selected positions. Rows get no click handling, so the list is read-only; null
 * entries become loading rows, with the same end-of-list scroll trigger as the exam list.
 */
package com.fenbevex.gocoaching.exam.question;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.exam.storage.AnswerListener;
import com.fenbevex.gocoaching.exam.storage.AnswerStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ResultOptionAdapter extends RecyclerView.Adapter {

    private List<AnswerOption> options;
    private Context context;
    private Question question;
    private ResultLoadMoreListener loadMoreListener;

    private int lastVisibleItem, firstVisibleItem;
    private int loadMoreThreshold = 1;
    private boolean loadingMore;

    /**
     * Positions of the correct and selected options, -1 until a bind finds a match; as fields, a
     * match found on one bind still holds when later rows are bound.
     */
    private int correctPosition=-1, selectedPosition=-1;

    public class ResultOptionHolder extends RecyclerView.ViewHolder
    {
        TextView serialView, contentView;
        RadioButton radioButton;
        ImageView imageView;
        LinearLayout layout;

        public ResultOptionHolder(View itemView)
        {
            super(itemView);
            layout =itemView.findViewById(R.id.ll_option);
            serialView =itemView.findViewById(R.id.tv_serial);
            radioButton =itemView.findViewById(R.id.rb_option);
            imageView =itemView.findViewById(R.id.iv_option_image);
            contentView =itemView.findViewById(R.id.tv_option_content);
        }
    }

    private class ResultLoadingHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ResultLoadingHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    public ResultOptionAdapter(Context context, List<AnswerOption> options, RecyclerView recyclerView, final Question question,
                               String questionPosition, AnswerListener answerListener) {
        this.context = context;
        this.options = options;
        this.question = question;

        // The RecyclerView needs a LinearLayoutManager before this runs, because the scroll
        // listener reads it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // asks the listener for more items once the end of the list comes into view
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                firstVisibleItem = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fires when the item count is at most the last visible index plus one, for
                // example 5 items with index 4 visible; loadingMore then blocks repeat calls while
                // it stays true.
                if (!loadingMore && (firstVisibleItem <= (lastVisibleItem + loadMoreThreshold))) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loadingMore = true;
                }
            }
        });

        Activity activity = (Activity) context;
    }

    /**
     * Returns the last stored answer whose trimmed id matches, or an empty string when nothing
     * matches or the store returns null.
     */
    private String findAnswerText(String id)
    {
        String answer = "";

        Collection<? extends Question> stored = AnswerStore.loadAnswers(context);
        if (stored == null) {
            return answer;
        }
        List<Question> answers = new ArrayList<Question>(stored);
        for (int i = 0; i < answers.size(); i++) {
            Question question = answers.get(i);
            if(id.trim().equals(question.getId().trim()))
            {
                answer = question.getAnswer();
            }
        }

        return answer;
    }

    @Override
    public int getItemCount() {
        return (options == null) ? 0 : options.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is a loading row (type 1); any option is type 0.
        return options.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof ResultOptionHolder)
        {
            final ResultOptionHolder optionHolder =(ResultOptionHolder)holder;
            final AnswerOption option = options.get(position);

            // The stored answer only gates the marking; the correct and selected keys come from
            // the Question passed in, so if no answer is saved, every row stays white.
            if(findAnswerText(question.getId())!=null && !(findAnswerText(question.getId())).isEmpty())
            {
                // Commas are removed before comparing, so an answer of "b," matches key "B",
                // ignoring case.
                if(question.getAnswer().replaceAll(",","").equalsIgnoreCase(option.getKey()))
                {
                    correctPosition =position;
                }

                if(question.getSelectedOption().equalsIgnoreCase(option.getKey()))
                {
                    selectedPosition =position;
                }
            }

            // When the selected and correct options are the same row, the correct colour is
            // applied last and wins, while the radio button stays checked.
            if(position ==correctPosition || position ==selectedPosition)
            {
                optionHolder.radioButton.setChecked(false);
                if(position == selectedPosition)
                {
                    optionHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.wrong_color));
                    optionHolder.radioButton.setChecked(true);
                }

                if(position == correctPosition)
                {
                    optionHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.right_color));
                }
            }
            else
            {
                // Unmarked rows reset their colour and check state, since recycled rows keep those
                // from the option they showed before.
                optionHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
                optionHolder.radioButton.setChecked(false);
            }

            // option letter: A, B, C, ...
            String serial = (""+(char)(position+65));
            // Adding 65 maps position 0 to 'A'; position 3 gives 68, shown as "D.".
            optionHolder.serialView.setText(serial+".");
            optionHolder.serialView.setTextColor(context.getResources().getColor(R.color.colorPrimary));

            optionHolder.contentView.setText(option.getContent());

            // The picture appears only for a non-null, non-empty name that is not the text "null"
            // in any case; otherwise it is hidden, so a recycled row drops an earlier image.
            if(option.getImageName()!=null && !option.getImageName().equalsIgnoreCase("null") && !option.getImageName().isEmpty())
            {
                optionHolder.imageView.setVisibility(View.VISIBLE);
                String imageUrl ="https://www.tutor-app.example/upload/answer/"+option.getImageName();

                RequestCreator creator = Picasso.with(context).load(imageUrl);
                // Both caches are bypassed, so each bind fetches the image again; a failed load
                // shows the noimage drawable.
                creator.memoryPolicy(MemoryPolicy.NO_CACHE);
                creator.networkPolicy(NetworkPolicy.NO_CACHE);
                creator.placeholder(R.drawable.progress_animation);
                creator.into(optionHolder.imageView, new Callback() {
                    @Override
                    public void onError() {
                        Picasso.with(context).load(R.drawable.noimage).into(optionHolder.imageView);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
            else
            {
                optionHolder.imageView.setVisibility(View.GONE);
            }
        }
        else if(holder instanceof ResultLoadingHolder)
        {
            ((ResultLoadingHolder)holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the exam option row layout; getItemViewType produces only types 0 and 1.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exam_option_menu, parent, false);

            return new ResultOptionHolder(view);
        }
        else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_menu, parent, false);

            return new ResultLoadingHolder(view);
        }
        return null;
    }

    public interface ResultLoadMoreListener {

        void onLoadMore();
    }
}
