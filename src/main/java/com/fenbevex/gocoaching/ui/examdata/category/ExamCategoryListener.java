/*
 * Callback with the id and title of the tapped exam category.
 */
package com.fenbevex.gocoaching.ui.examdata.category;

public interface ExamCategoryListener {
    void onCategorySelected(String id,String title);
}
