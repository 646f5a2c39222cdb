/*
 * Reacts to the adapter's load-more callback by adding a null placeholder row, which the adapter
 * shows as a progress bar. It then schedules RemoveLoadingItemRunnable to replace that row with
 * the next page request three seconds later.
 */
package com.fenbevex.gocoaching.student.activity;

import android.os.Handler;

import com.fenbevex.gocoaching.invoice.MemberAdapter;

class StudentLoadMoreListener implements MemberAdapter.LoadMoreListener {
     final StudentListResponseListener responseListener;

    StudentLoadMoreListener(StudentListResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void onLoadMore() {
        // This fires only when more than 19 items are loaded and searchKey is empty. Setting
        // searchKey to a non-empty value blocks repeat triggers for as long as it stays set.
        if (responseListener.studentManagment.memberList.size() > 19 && responseListener.studentManagment.searchKey.equals("")) {
            responseListener.studentManagment.searchKey = "one Time";
            //add null , so the adapter will check view_type and show progress bar at bottom
            responseListener.studentManagment.memberList.add(null);
            responseListener.studentManagment.memberAdapter.notifyItemInserted(responseListener.studentManagment.memberList.size() - 1);

            //   remove progress item
            new Handler().postDelayed(new RemoveLoadingItemRunnable(this), 3000);

        }

    }

}
