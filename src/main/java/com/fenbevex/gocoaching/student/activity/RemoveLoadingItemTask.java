/*
 * Runs after the load-more delay: it removes the null loading row MemberLoadMoreListener appended,
 * requests the next page with the filter kept by MembersResponseListener, and advances
 * reminder.page.
 */
package com.fenbevex.gocoaching.student.activity;

class RemoveLoadingItemTask implements Runnable {
    final MemberLoadMoreListener parent;

    RemoveLoadingItemTask(MemberLoadMoreListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.parent.reminder.members.remove(parent.parent.reminder.members.size() - 1);
        parent.parent.reminder.memberAdapter.notifyItemRemoved(parent.parent.reminder.members.size());
        MembersResponseListener listener = parent.parent;
        listener.reminder.loadMembersPage(listener.reminder.page + 1, listener.date, listener.fromDate, listener.toDate);
        parent.parent.reminder.page += 1;
    }
}
