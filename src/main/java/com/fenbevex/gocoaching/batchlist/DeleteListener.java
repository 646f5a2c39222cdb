/*
 * Reports a confirmed subject deletion from SubjectEditAdapter, with row position and id.
 */
package com.fenbevex.gocoaching.batchlist;

public interface DeleteListener {
    void onItemDelete(int position, String id);
}
