/*
 * Shows a list of sixteen questions and answers. onCreateView inflates the layout, finds the
 * RecyclerView, gives it a vertical LinearLayoutManager and then calls populateFaqs. That method
 * reads each question and answer pair from string resources, wraps each pair in a FaqItem and
 * hands the list to a new FaqAdapter. The list and the adapter, and with them every row's expanded
 * state, are built fresh each time the view is created.
 */
package com.fenbevex.gocoaching.help.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.faq.adapter.FaqAdapter;
import com.fenbevex.gocoaching.faq.adapter.FaqItem;

import java.util.ArrayList;
import java.util.List;

public class FaqFragment extends Fragment {

    private RecyclerView recyclerView;


    /**
     * Must run after recyclerView is assigned in onCreateView. Each q_ string is paired with the
     * a_ string of the same number, and list order is display order, so adding a question means
     * adding both resources and a line here.
     */
    private void populateFaqs() {
        List<FaqItem> faqs = new ArrayList<>();

        faqs.add(new FaqItem(getResources().getString(R.string.q_one),getResources().getString(R.string.a_one)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_two),getResources().getString(R.string.a_two)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_three),getResources().getString(R.string.a_three)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_four),getResources().getString(R.string.a_four)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_five),getResources().getString(R.string.a_five)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_six),getResources().getString(R.string.a_six)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_seven),getResources().getString(R.string.a_seven)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_eight),getResources().getString(R.string.a_eight)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_nine),getResources().getString(R.string.a_nine)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_ten),getResources().getString(R.string.a_ten)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_eleven),getResources().getString(R.string.a_eleven)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_twelve),getResources().getString(R.string.a_twelve)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_thirteen),getResources().getString(R.string.a_thirteen)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_fourteen),getResources().getString(R.string.a_fourteen)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_fifteen),getResources().getString(R.string.a_fifteen)));
        faqs.add(new FaqItem(getResources().getString(R.string.q_sixteen),getResources().getString(R.string.a_sixteen)));

        // The activity is passed as the context because the adapter loads its fonts from this
        // context's assets.
        FaqAdapter adapter = new FaqAdapter(getActivity(), faqs);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Adds nothing to the base class; all setup waits for onCreateView, where the views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_faq, container, false);
        recyclerView = rootView.findViewById(R.id.rv_faq);
        // With nested scrolling off, this list does not pass its scrolling on to a
        // nested-scrolling parent; the video list keeps the default.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        populateFaqs();
        return rootView;
    }
}
