package com.fenbevex.gocoaching.student.exam.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;

/** The page of an exam or solutions pager that shows question number n ("Q.n"), laid out. */
final class SExamTestPages {
    private SExamTestPages() {
    }

    static View page(ViewPager pager, int n) {
        Ui.layout(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (("Q." + n).equals(Ui.text(pager.getChildAt(i), R.id.tv_ques_num))) {
                return Ui.layout(pager.getChildAt(i));
            }
        }
        return null;
    }
}
