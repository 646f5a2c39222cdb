/*
 * Shows a paged list of expenses in which a null entry stands for a loading row with a spinner.
 * The constructor hooks a scroll listener onto the given RecyclerView. Once the last visible row
 * comes within visibleThreshold of the end, the listener calls LoadMoreListener and sets
 * isLoading, which stops further calls while it stays true. Each row shows the day and the
 * month-year derived from the item's date. View and delete go back to the ExpenseActionListener,
 * while edit opens AddExpenses directly. A "viewOnly" setting read from SharedPreferences blocks
 * edit and delete with a toast.
 */
package com.fenbevex.gocoaching.expense.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.expenses.activity.AddExpenses;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExpenseAdapter extends RecyclerView.Adapter {
    private List<ExpenseItem> items;
    private Context context;

    private ExpenseActionListener actionListener;
    /**
     * True from the moment a load-more call is made. While it is true, scrolling triggers nothing
     * more.
     */
    private boolean isLoading;
    /**
     * How many rows short of the end the last visible row may be before more rows are requested.
     */
    private int visibleThreshold = 1;
    private int firstVisibleItem, lastVisibleItem;
    private LoadMoreListener loadMoreListener;
    private String userViewType;

    public ExpenseAdapter(Context context, List<ExpenseItem> items,
                         ExpenseActionListener actionListener,
                          RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.actionListener = actionListener;

        //for auto pagination
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // firstVisibleItem is given the adapter's item count. The test below fires when
                // that count is at most the last visible position plus the threshold. With 10
                // items and a threshold of 1, seeing position 9 triggers it (10 <= 10) and seeing
                // position 8 does not (10 > 9).
                firstVisibleItem = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!isLoading && firstVisibleItem <= (lastVisibleItem + visibleThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // This is set even when no LoadMoreListener is attached, so the first trigger
                    // also stops later ones.
                    isLoading = true;
                }
            }
        });
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Receives the item and an action string. This adapter sends "view" and "delete".
     */
    public interface ExpenseActionListener {
        void onExpenseAction(ExpenseItem item, String action);
    }

    /**
     * Reformats a yyyy-MM-dd string into an abbreviated month and a two-digit year in the default
     * locale. An unparsable string is logged and gives null, which a TextView shows as empty text.
     */
    private String formatMonthYear(String dateStr) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM yy");
        String formatted = null;
        try {
            Date date = inputFormat.parse(dateStr);
            formatted = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }
    /**
     * Uses the same parsing as formatMonthYear but returns only the two-digit day of the month, or
     * null when parsing fails.
     */
    public String formatDay(String dateStr) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd");
        String day = null;
        try {
            Date date = inputFormat.parse(dateStr);
            day = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row (type 1) and any real item is type 0, so putting null
        // into the list shows a spinner row at that place.
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ExpenseHolder) {
            final ExpenseItem item = items.get(position);
            ExpenseHolder expenseHolder = (ExpenseHolder) holder;
            // Both date views are filled from the same date string, each parsed separately.
            expenseHolder.dateText.setText(formatDay(item.getDate()));
            expenseHolder.yearText.setText(formatMonthYear(item.getDate()));
            expenseHolder.amountText.setText(item.getAmount());
            expenseHolder.descText.setText(item.getDescription());

            // Set click listener for view button
            expenseHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onExpenseAction(item, "view");
                }
            });

            // Set click listener for edit button
            expenseHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // userViewType is read at click time. It was filled in when this holder was
                    // created, so it is set by then, and a missing preference gives "", which
                    // allows the action.
                    if (userViewType.equals("viewOnly")) {
                        AddStudent.showToast(context, "You can not edit expense while managing all libraries", "i");
                    } else {
                        // The item is passed under "expenseData" as a Serializable extra, which
                        // ExpenseItem implements.
                        Intent intent = new Intent(context, AddExpenses.class);
                        intent.putExtra("expenseData", item);
                        context.startActivity(intent);
                    }
                }
            });

            // Set click listener for delete button
            expenseHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userViewType.equals("viewOnly")) {
                        AddStudent.showToast(context, "You can not delete expense while managing all libraries", "i");
                    } else {
                        actionListener.onExpenseAction(item, "delete");
                    }
                }
            });

        } else if (holder instanceof LoadingHolder) {
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            // The loading row's progress bar spins without a set amount.
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns only 0 or 1, so for those types the switch always returns a
        // holder before the null at the end.
        switch (viewType) {
            case 0:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expense, parent, false);
                return new ExpenseHolder(v);
            case 1:
                View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new LoadingHolder(loadingView);
        }
        return null;
    }

    public class ExpenseHolder extends RecyclerView.ViewHolder {
        TextView dateText,yearText, amountText, descText, viewButton;
        LinearLayout editButton, deleteButton;

        public ExpenseHolder(@NonNull View itemView) {
            super(itemView);
            // Initialize views
            context=itemView.getContext();
            dateText = itemView.findViewById(R.id.tv_date);
            yearText = itemView.findViewById(R.id.tv_yr);
            amountText = itemView.findViewById(R.id.tv_amt);
            descText = itemView.findViewById(R.id.tv_desc);
            viewButton = itemView.findViewById(R.id.tv_view);
            editButton = itemView.findViewById(R.id.ll_edit);
            deleteButton = itemView.findViewById(R.id.ll_delete);

            // A missing key gives "", which allows edit and delete.
            SharedPreferences viewTypePrefs = context.getSharedPreferences("stViewType", Context.MODE_PRIVATE);
            userViewType = viewTypePrefs.getString("stViewType", "");
        }
    }

    /**
     * Holder for the null entries. It only finds the progress bar.
     */
    private class LoadingHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingHolder(View view) {
            super(view);
            progressBar=view.findViewById(R.id.progressBar1);

        }
    }
}
