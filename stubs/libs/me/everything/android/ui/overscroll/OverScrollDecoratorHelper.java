// Stand-in for me.everything.android.ui.overscroll.OverScrollDecoratorHelper (overscroll-decor,
// not served by any registry). The real helper adds an elastic bounce when a list is dragged past
// its end; that effect is only visual, so this stand-in leaves the list as it is.
// Only the members the app calls are here.
package me.everything.android.ui.overscroll;

import androidx.recyclerview.widget.RecyclerView;

public class OverScrollDecoratorHelper {
    private OverScrollDecoratorHelper() {
    }

    /** Would add the bounce effect to the list in the given orientation; here nothing is changed. */
    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
    }
}
