/*
 * Runs after the load-more delay. It removes the trailing null placeholder row, tells the adapter
 * that row is gone, and asks for the next page with the same member type and query.
 */
package com.fenbevex.gocoaching.student.activity;

class RemoveLoadingItemRunnable implements Runnable {
    final StudentLoadMoreListener loadMoreListener;

    RemoveLoadingItemRunnable(StudentLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void run() {
        loadMoreListener.responseListener.studentManagment.memberList.remove(loadMoreListener.responseListener.studentManagment.memberList.size() - 1);
        // After removal, size() equals the removed row's old index. The pre-increment turns page 1
        // into a request for page 2.
        loadMoreListener.responseListener.studentManagment.memberAdapter.notifyItemRemoved(loadMoreListener.responseListener.studentManagment.memberList.size());
        loadMoreListener.responseListener.studentManagment.loadMembers(loadMoreListener.responseListener.studentManagment.memberType, ++loadMoreListener.responseListener.studentManagment.pageNumber, loadMoreListener.responseListener.query);

    }
}
