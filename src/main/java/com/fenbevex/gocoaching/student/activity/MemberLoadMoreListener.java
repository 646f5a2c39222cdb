package com.fenbevex.gocoaching.student.activity;

import android.os.Handler;

import com.fenbevex.gocoaching.invoice.MemberAdapter;

/**
 * Triggers the next page when the list end is reached: it shows a loading row and fetches after a
 * delay.
 */
class MemberLoadMoreListener implements MemberAdapter.LoadMoreListener {
    final MembersResponseListener parent;

    MemberLoadMoreListener(MembersResponseListener parent) {
        this.parent = parent;
    }

    @Override
    public void onLoadMore() {
        // Only page once a full first page is shown and no page request is pending
        if (parent.reminder.members.size() > 19 && parent.reminder.pagingState.equals("")) {

            // Any non-empty value marks a request as pending until loadMembersPage clears it.
            parent.reminder.pagingState = "one Time";
            // A null entry stands for the loading row
            parent.reminder.members.add(null);
            parent.reminder.memberAdapter.notifyItemInserted(parent.reminder.members.size() - 1);
            // RemoveLoadingItemTask runs on the main thread 3 seconds later.
            new Handler().postDelayed(new RemoveLoadingItemTask(this), 3000);
        }
    }
}
