/*
 * Shows the answer options of one exam question in a RecyclerView and records the user's choice.
 * Each bind reads the saved answers from AnswerStore and checks the option whose key matches the
 * stored answer. A tap builds a copy of the question carrying the tapped key, writes it over the
 * stored entry for that question id, and reports the question's position string to the
 * AnswerListener. Null entries in the option list become loading rows, and a scroll listener on
 * the host RecyclerView asks an OnLoadMoreListener for more once the end of the list is visible.
 */
package com.fenbevex.gocoaching.exam.question;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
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
import java.util.List;

public class ExamOptionAdapter extends RecyclerView.Adapter {
    private List<AnswerOption> options;
    private Question question;
    /**
     * Page index of the question as text, handed back unchanged to onAnswerChanged after a tap.
     */
    private String questionPosition;

    private Context context;
    private OnLoadMoreListener loadMoreListener;

    /**
     * Both are refreshed on every scroll; firstVisibleItem holds the layout manager's total item
     * count, not a position.
     */
    private int lastVisibleItem, firstVisibleItem;
    /**
     * More is requested when the item count is at most the last visible index plus this value.
     */
    private int loadMoreThreshold = 1;
    private boolean loadingMore;

    /**
     * Adapter position of the checked option, -1 until a bind matches the stored answer or a tap
     * sets it.
     */
    private int selectedPosition=-1;

    private AnswerListener answerListener;

    public class ExamOptionHolder extends RecyclerView.ViewHolder
    {
        TextView serialView, contentView;
        RadioButton radioButton;
        ImageView imageView;
        LinearLayout layout;

        public ExamOptionHolder(View itemView)
        {
            super(itemView);
            layout =itemView.findViewById(R.id.ll_option);
            serialView =itemView.findViewById(R.id.tv_serial);
            radioButton =itemView.findViewById(R.id.rb_option);
            imageView =itemView.findViewById(R.id.iv_option_image);
            contentView =itemView.findViewById(R.id.tv_option_content);
        }
    }

    /**
     * Row for a null entry in the options list; it only shows an indeterminate progress bar.
     */
    private class LoadingHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    public ExamOptionAdapter(Context context, List<AnswerOption> options, RecyclerView recyclerView, Question question,
                             String questionPosition, AnswerListener answerListener) {
        this.context = context;
        this.options = options;
        this.question = question;
        this.questionPosition = questionPosition;
        this.answerListener = answerListener;

        // The RecyclerView needs a LinearLayoutManager before this constructor runs, because the
        // scroll listener reads it; the pager sets one first.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // asks the listener for more items once the end of the list comes into view
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                firstVisibleItem = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // With 5 items, a last visible index of 4 gives 5 <= 5 and fires, while index 3
                // gives 5 <= 4 and waits. loadingMore is set even with no listener, so later
                // scrolls skip the call while it stays true.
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

    // index of the stored answer for the question id, -1 if none is stored
    private int findPosition(String id)
    {
        List<Question> answers = new ArrayList<Question>(AnswerStore.loadAnswers(context));
        for (int i = 0; i < answers.size(); i++) {
            Question question = answers.get(i);
            // Ids are compared after trimming, and the first match is the index that updateAnswer
            // overwrites.
            if(id.trim().equals(question.getId().trim()))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the stored answer for the id, or an empty string if none matches; the loop does not
     * stop, so the last matching entry wins, and a stored null answer comes back as null.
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

    @Override
    public int getItemCount() {
        return (options == null) ? 0 : options.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are loading rows (type 1) and real options are type 0, matching the two
        // branches of onCreateViewHolder.
        return options.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof ExamOptionHolder)
        {
            final ExamOptionHolder optionHolder =(ExamOptionHolder)holder;
            final AnswerOption option = options.get(position);

            // An option is marked when the saved answer is non-empty and equals its key, ignoring
            // case; binding a row that does not match leaves selectedPosition as it was.
            if(findAnswerText(question.getId())!=null && !(findAnswerText(question.getId())).isEmpty() && (findAnswerText(question.getId())).equalsIgnoreCase(option.getKey()))
            {
                selectedPosition =position;
            }

            // Both states are set explicitly because recycled rows keep the checked state of the
            // option they showed before.
            if(position == selectedPosition)
                optionHolder.radioButton.setChecked(true);
            else
                optionHolder.radioButton.setChecked(false);


            // option letter: A, B, C, ...
            String serial = (""+(char)(position+65));
            // Adding 65 maps position 0 to 'A'; position 2 gives 67, shown as "C.".
            optionHolder.serialView.setText(serial+".");
            optionHolder.serialView.setTextColor(context.getResources().getColor(R.color.colorPrimary));

            optionHolder.contentView.setText(option.getContent());

            // The picture appears only for a non-null, non-empty name that is not the text "null"
            // in any case; otherwise the view is hidden, so a recycled row drops an earlier
            // option's image.
            if(option.getImageName()!=null && !option.getImageName().equalsIgnoreCase("null") && !option.getImageName().isEmpty())
            {
                optionHolder.imageView.setVisibility(View.VISIBLE);
                String imageUrl ="https://www.tutor-app.example/upload/answer/"+option.getImageName();

                RequestCreator creator = Picasso.with(context).load(imageUrl);
                // Both caches are bypassed, so every bind fetches the image again; onError swaps
                // in the noimage drawable.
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

            optionHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time. The store is written only when it
                    // already holds an entry for this question id; otherwise the tap is neither
                    // saved nor reported.
                    selectedPosition = position;
                    AnswerStore answerStore = new AnswerStore();
                    // The copy keeps every field of the current question and a new list of its
                    // options, with the tapped key as the answer; this constructor leaves
                    // selectedOption null.
                    Question answer =new Question(question.getId(), question.getContent(), question.getType(),
                            question.getSubject(), question.getExplanation(), question.getImageName(),
                            new ArrayList<AnswerOption>(question.getOptions()), option.getKey());

                    int pos= findPosition(question.getId());
                    if(pos!=-1)
                    {
                        answerStore.updateAnswer(context, answer, pos);
                        answerListener.onAnswerChanged(questionPosition);
                    }

                    // short tone and vibration as selection feedback
                    ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 96);
                    toneG.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);

                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100L);
                    toneG.stopTone();
                    toneG.release();
                }
            });
        }
        else if(holder instanceof LoadingHolder)
        {
            ((LoadingHolder)holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates an option row and type 1 a loading row; getItemViewType produces only
        // these two, so the trailing null is not reached through it.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exam_option_menu, parent, false);

            return new ExamOptionHolder(view);
        }
        else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_menu, parent, false);

            return new LoadingHolder(view);
        }
        return null;
    }

    public interface OnLoadMoreListener {

        void onLoadMore();
    }
}
