/*
 * Binds a list of FaqItem objects to rows that each show a question, an answer that can be shown
 * or hidden, and two toggle buttons. onCreateViewHolder inflates a row and FaqViewHolder looks up
 * its views once. onBindViewHolder then fills the texts, restores the row's expanded state from
 * expandedFaqs and attaches three click listeners. Every tap updates both the views and
 * expandedFaqs, so a row that scrolls away and is rebound comes back as the user left it.
 * hideButton is visible while the answer is collapsed, and unhideButton while it is expanded.
 */
package com.fenbevex.gocoaching.faq.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Shows question and answer rows whose answer can be expanded and collapsed. The expanded state
 * is kept in the adapter for each FaqItem, not in FaqItem, and sets each holder's view visibility.
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder>{
    private Context context;
    private List<FaqItem> faqs;
    /**
     * Membership is by object identity, not equals, so state belongs to the exact FaqItem instance
     * in faqs. Two items with the same text stay separate, and a list rebuilt from new objects
     * starts fully collapsed. An empty set means every row is collapsed.
     */
    private final Set<FaqItem> expandedFaqs = Collections.newSetFromMap(new IdentityHashMap<FaqItem, Boolean>());

    public FaqAdapter(Context context, List<FaqItem> faqs)
    {
        this.context = context;
        // The list is kept by reference; the item count and the lookup by position read it
        // directly.
        this.faqs = faqs;
    }

    @Override
    public void onBindViewHolder(final FaqViewHolder holder, int position)
    {
        final FaqItem faq = faqs.get(position);
        holder.questionText.setText(faq.getQuestion());
        holder.answerText.setText(faq.getAnswer());

        // The visibility is reset from this row's stored state, so the font chosen here
        // follows this position rather than what a recycled holder left.
        boolean expanded = expandedFaqs.contains(faq);
        holder.hideButton.setVisibility(expanded ? View.GONE : View.VISIBLE);
        holder.unhideButton.setVisibility(expanded ? View.VISIBLE : View.GONE);
        holder.answerLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // The branch reads the visibility just set above, so it follows expanded: collapsed rows
        // get the montserratregular.otf asset and expanded rows get the arimoregular.ttf asset,
        // loaded from assets on each bind.
        Typeface typeface;
        if(holder.hideButton.getVisibility()==View.VISIBLE)
        {
            typeface= Typeface.createFromAsset(context.getAssets(),"fonts/montserratregular.otf"); // font file name
            holder.questionText.setTypeface(typeface);
        }
        else
        {
            holder.questionText.setTypeface(holder.questionText.getTypeface(), Typeface.BOLD);
            typeface= Typeface.createFromAsset(context.getAssets(),"fonts/arimoregular.ttf"); // font file name
            holder.questionText.setTypeface(typeface);
        }
        // Listeners are set again on each bind, so a recycled holder drops its old ones and every
        // listener closes over this position's faq and holder. Tapping the question row toggles
        // the answer, using hideButton's visibility as the current state.
        holder.questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.hideButton.getVisibility()==View.VISIBLE)
                {
                    holder.hideButton.setVisibility(View.GONE);
                    holder.unhideButton.setVisibility(View.VISIBLE);
                    holder.answerLayout.setVisibility(View.VISIBLE);
                    // Unlike the button taps, the question tap also restyles the text: bold italic
                    // on expand and italic on collapse, each built on the typeface currently set.
                    holder.questionText.setTypeface(holder.questionText.getTypeface(), Typeface.BOLD_ITALIC);
                    expandedFaqs.add(faq);
                }
                else
                {
                    holder.unhideButton.setVisibility(View.GONE);
                    holder.hideButton.setVisibility(View.VISIBLE);
                    holder.answerLayout.setVisibility(View.GONE);
                    holder.questionText.setTypeface(holder.questionText.getTypeface(),Typeface.ITALIC);
                    expandedFaqs.remove(faq);
                }

            }
        });
        // The buttons change only visibility and expandedFaqs; the question font stays as it is
        // until the next bind.
        holder.hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.hideButton.setVisibility(View.GONE);
                holder.unhideButton.setVisibility(View.VISIBLE);
                holder.answerLayout.setVisibility(View.VISIBLE);
                expandedFaqs.add(faq);


            }
        });
        holder.unhideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.unhideButton.setVisibility(View.GONE);
                holder.hideButton.setVisibility(View.VISIBLE);
                holder.answerLayout.setVisibility(View.GONE);
                expandedFaqs.remove(faq);
            }
        });


    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // inflate the row layout from xml when needed
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_faqs, parent, false);
        // Return a new holder instance
        return new FaqViewHolder(view);
    }
    @Override
    public int getItemCount()
    {
        return faqs.size();
    }
    /**
     * Holds a row's views so that lookup by id happens once per inflated row rather than on each
     * bind; the adapter reads these fields directly.
     */
    public class FaqViewHolder extends RecyclerView.ViewHolder
    {
        TextView questionText, answerText;
        ImageButton hideButton,unhideButton;
        LinearLayout answerLayout,questionLayout;

        public FaqViewHolder(View itemView)
        {
            super(itemView);
            // get the reference of item view's
            hideButton = itemView.findViewById(R.id.action_hide);
            unhideButton = itemView.findViewById(R.id.action_unhide);
            answerLayout = itemView.findViewById(R.id.lin_answer);
            questionLayout = itemView.findViewById(R.id.ll_q_layout);
            questionText = itemView.findViewById(R.id.interview_question);
            answerText = itemView.findViewById(R.id.interview_answer);
        }
    }
}
