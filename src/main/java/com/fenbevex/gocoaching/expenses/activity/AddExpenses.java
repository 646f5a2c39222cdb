/*
 * Lets the user enter a dated expense with a title and a list of item rows, then posts it as a new
 * expense or as an edit of an existing one. When the intent carries an ExpenseItem, the form is
 * filled from it and its sub-items; otherwise it starts with today's date and one blank row. On
 * submit, collectFormValues flattens the rows into a description string and a whole-number total,
 * validateAndSave checks them, and addExpense or updateExpense posts them with the session and
 * coaching ids. Success opens ManageExpenses and closes this screen; a server error shows a dialog
 * and clears the built description and amount.
 */
package com.fenbevex.gocoaching.expenses.activity;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.expense.adapter.DynamicExpenseAdapter;
import com.fenbevex.gocoaching.expense.adapter.ExpenseItem;
import com.fenbevex.gocoaching.expense.adapter.ItemDeleteListener;
import com.fenbevex.gocoaching.helper.DatePickerFragment;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to add or update an expense.
 * mode is "add" unless expense data is passed in the intent, then it is "update".
 **/

public class AddExpenses extends AppCompatActivity implements ItemDeleteListener {

    // declaring view
    TextView dateText;
    /**
     * Snackbars from validateAndSave are anchored to this view.
     */
    LinearLayout rootLayout;
    /**
     * The same list object is given to the adapter, so rows added by the add-more click or removed
     * by onItemDelete are what collectFormValues reads on submit.
     */
    List<ExpenseItem> expenses;
    RecyclerView expensesList;
    DynamicExpenseAdapter adapter;
    /**
     * Set only in update mode from the intent extra; supplies billId, the date and the title text.
     */
    ExpenseItem expenseToEdit;
    EditText titleInput;
    LinearLayout addMoreLayout;
    String loggedInUid = "", managerUid = "", coachingId = "";
    // progress dialog
    ProgressDialog progressDialog;
    Button submitButton;
    /**
     * mode is "add" or "update" after onCreate; billId stays empty in add mode and only
     * updateExpense sends it.
     */
    String mode = "", billId = "";
    /**
     * Index where the add-more click inserts the next row; it is recomputed from expenses.size()
     * on each click.
     */
    int expenseCount = 0;
    /**
     * Filled by collectFormValues on each submit and read by getParams when the request body is
     * built.
     */
    String date = "", title = "", description = "";
    double amount = 0.0;
    /**
     * True when the built description consists only of the separator characters listed in
     * collectFormValues.
     */
    boolean hasInvalidDescription;
    private final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    private void addExpense() {
        // Each submit creates a fresh dialog in the shared field; the response and error callbacks
        // dismiss it before any other feedback.
        progressDialog = new ProgressDialog(AddExpenses.this);
        progressDialog.setTitle("Please wait...");
        progressDialog.show();

        Request<String> addExpense = new StringRequest(
                Request.Method.POST, "https://www.app-backend.example/" + "api_v1/add_expense.php".replaceAll(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {

                        progressDialog.dismiss();
                        // creating holder instance
                        JsonHolder holder = new JsonHolder(responseString);
                        // getting json object
                        JSONObject jObj = holder.parseJson();

                        // A missing "error", "msg" or "error_msg" key ends in the catch below,
                        // which shows a generic error.
                        try {

                            // checking for error in json
                            if (jObj.getString("error").equals("false")) {
                                // Success needs "error" to equal the string "false"; the server's
                                // msg is then shown as a success toast.
                                final String success_msg = jObj.getString("msg");
                                AddStudent.showToast(AddExpenses.this,    //context reference
                                        success_msg,   // msg
                                        "s"); // success displayed
                                // On success the list screen is opened and this one finished, so
                                // back does not return to the submitted form.
                                Intent iManageExpense = new Intent(getBaseContext(), ManageExpenses.class);
                                startActivity(iManageExpense);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                            } else {
                                // remove keyboard
                                hideKeyboard();

                                // The built values are cleared after a server error; the next
                                // submit rebuilds them from the rows before validating.
                                description = "";
                                amount = 0;

                                // error
                                String error = jObj.getString("error_msg");
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddExpenses.this);
                                builder.setCancelable(true);
                                builder.setMessage(error);
                                // The OK handler is empty; the button only closes the dialog.
                                builder.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddStudent.showToast(AddExpenses.this, "Something Went Wrong", "e");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                // A network failure or timeout also clears the built values and shows a generic
                // toast, while the rows stay as entered.
                description = "";
                amount = 0;
                AddStudent.showToast(AddExpenses.this, "Something Went Wrong", "e");

            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                // description carries the rows as "product,price" joined by '~', and f_amount the
                // summed total as a double string, e.g. "1520.0".
                Map<String, String> headers = new HashMap<>();

                headers.put("date", date);
                headers.put("title", title);
                headers.put("description", description);
                headers.put("f_amount", String.valueOf(amount));
                headers.put("muid", managerUid);
                headers.put("log_by", loggedInUid);
                headers.put("coaching_id", coachingId);

                return headers;
            }

        };

        // changing default time out
        addExpense.setRetryPolicy(new RetryPolicy() {
            // Rethrowing in retry means Volley makes no second attempt; a failure or a 50000 ms
            // timeout goes straight to the error listener.
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });

        // Adding String request to request queue
        requestQueue.get().add(addExpense);
    }


    /**
     * Works like addExpense but posts to the update endpoint; the response handling and cleanup on
     * error are the same.
     */
    private void updateExpense() {
        // loading progress dialog
        progressDialog = new ProgressDialog(AddExpenses.this);
        progressDialog.setTitle("Please wait...");
        progressDialog.show();

        Request<String> editExpense = new StringRequest(
                Request.Method.POST, "https://www.app-backend.example/" + "api_v1/update_expense.php".replaceAll(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {

                        progressDialog.dismiss();
                        // creating holder instance
                        JsonHolder holder = new JsonHolder(responseString);
                        // getting json object
                        JSONObject jObj = holder.parseJson();

                        try {

                            // checking for error in json
                            if (jObj.getString("error").equals("false")) {
                                final String success_msg = jObj.getString("msg");
                                AddStudent.showToast(AddExpenses.this,    //context reference
                                        success_msg,   // msg
                                        "s"); // success displayed
                                Intent iManageExpense = new Intent(getBaseContext(), ManageExpenses.class);
                                startActivity(iManageExpense);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                            } else {
                                // remove keyboard
                                hideKeyboard();

                                description = "";
                                amount = 0;

                                // error
                                String error = jObj.getString("error_msg");
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddExpenses.this);
                                builder.setCancelable(true);
                                builder.setMessage(error);
                                builder.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddStudent.showToast(AddExpenses.this, "Something Went Wrong", "e");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                description = "";
                amount = 0;
                AddStudent.showToast(AddExpenses.this, "Something Went Wrong", "e");

            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> headers = new HashMap<>();

                // "type"="edit" and bill_id, taken from the edited expense by populateFromExpense,
                // set this request apart from addExpense's; the other parameters match it.
                headers.put("type", "edit");
                headers.put("bill_id", billId);
                headers.put("date", date);
                headers.put("title", title);
                headers.put("description", description);
                headers.put("f_amount", String.valueOf(amount));
                headers.put("muid", managerUid);
                headers.put("log_by", loggedInUid);
                headers.put("coaching_id", coachingId);
                return headers;
            }

        };
        // changing default time out
        editExpense.setRetryPolicy(new RetryPolicy() {
            // As in addExpense, the policy rethrows so no retry happens after a failure or
            // timeout.
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });

        // Adding String request to request queue
        requestQueue.get().add(editExpense);

    }

    /**
     * Checks run in the order date, title, items, and only the first failure is reported; a save
     * starts only when all three pass.
     */
    private void validateAndSave() {
        // validate date, title and expense items
        if (date.isEmpty()) {
            hideKeyboard();
            Snackbar.make(rootLayout, "Please Enter Date", Snackbar.LENGTH_LONG).show();
        } else if (title.isEmpty()) {
            hideKeyboard();
            Snackbar.make(rootLayout, "Enter Title", Snackbar.LENGTH_LONG).show();
        } else if (hasInvalidDescription || description.equals("")) {
            hideKeyboard();
            Snackbar.make(rootLayout, "Please add an expanse", Snackbar.LENGTH_LONG).show();
        } else {
            // if no error
            if (mode.equals("add"))
                addExpense();
            else
                updateExpense();
        }
    }

    /**
     * Rebuilds date, title, description and amount from the views and rows on every submit,
     * starting from the current contents each time.
     */
    private void collectFormValues() {
        date = dateText.getText().toString();
        title = titleInput.getText().toString();
        // start from empty values so a repeated submit does not add the items twice
        description = "";
        amount = 0.0;
        // build description and total amount from the expense items
        for (ExpenseItem subItem : expenses) {
            // Rows with an empty product are skipped entirely, so a blank row adds neither text
            // nor money.
            if (!subItem.getProduct().equalsIgnoreCase("")) {
                // For rows ("Rent","1,500") and ("Tea","20") this builds "Rent,1,500~Tea,20~".
                description += subItem.getProduct() + "," + subItem.getPrice() + "~";
                // Only the digits of the price count: "1,500" becomes 1500 and "20" becomes 20,
                // giving amount 1520.0; a price with no digits adds nothing, though the row stays
                // in the description.
                if (!subItem.getPrice().replaceAll("[^0-9]", "").isEmpty())
                    amount += (int) Double.parseDouble(subItem.getPrice().replaceAll("[^0-9]", ""));
            }
        }
        // Inside the brackets ",-/" forms the range ',' to '/', so '.' also counts; the pattern
        // must match the whole string, e.g. "-,~" from product "-" with an empty price.
        String specialCharacters = ",-/@#$%^&_+=()~";
        String specialCharacter = "[" + specialCharacters + "]+";
        // Tested before trimming, so the closing '~' is part of the match; an empty description
        // does not match because '+' needs at least one character.
        hasInvalidDescription = description.matches(specialCharacter);
        // Drops the closing '~', so "Rent,1,500~Tea,20~" becomes "Rent,1,500~Tea,20".
        description = trimTrailingComma(description.trim());
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(AddExpenses.this,"");
        setContentView(R.layout.a_add_expenses);

        //session manager
        SharedPreferences session = getSharedPreferences("appSession", MODE_PRIVATE);
        // Ids missing from the session or selected-gym preferences become empty strings and are
        // sent unchanged.
        loggedInUid = session.getString("uid", "");
        managerUid = session.getString("muid", "");
        String permission = session.getString("permission", "");

        SharedPreferences selectedGymPreferences = getSharedPreferences("selectedGym",MODE_PRIVATE);
        coachingId  = selectedGymPreferences.getString("gymId","");

        rootLayout = findViewById(R.id.root);
        addMoreLayout = findViewById(R.id.ll_addmore);
        LinearLayout expansesSection = findViewById(R.id.llexp);
        dateText = findViewById(R.id.tv_eDate);
        titleInput = findViewById(R.id.et_title);
        submitButton = findViewById(R.id.btn_submit);
        // Lookup the recyclerview in activity layout
        expensesList = findViewById(R.id.rv_dynamic);
        expensesList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        ((LinearLayoutManager) layoutManager).setAutoMeasureEnabled(false);
        expensesList.setLayoutManager(layoutManager);


        // The date field starts as today in year-month-day form, the same text that is later sent
        // as "date".
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = Calendar.getInstance().getTime();
        String currentDate = sdf.format(dt);
        dateText.setText(currentDate);

        expenses = new ArrayList<>();
        // collects data from another activity
        Serializable data = getIntent().getSerializableExtra("expenseData");
        // A present extra switches to update mode; the extra is then read again and cast to
        // ExpenseItem.
        if (data != null) {
            expenseToEdit = (ExpenseItem) getIntent().getSerializableExtra("expenseData");
            // setting title of the activity
            Objects.requireNonNull(getSupportActionBar()).setTitle("Edit Expense");
            submitButton.setText("Update");
            mode = "update";
            // assigning data to individual tuple
            if (expenseToEdit != null) {
                // Sets only billId and the date and title views; the rows are loaded just after.
                populateFromExpense();
                // moving subItem back to expense
                expenses = expenseToEdit.getSubItems();
                expenseCount = expenses.size();
                // Initialize dynamic list
                adapter = new DynamicExpenseAdapter(this, expenses,
                        "add", this);
                // The adapter gets the same "add" argument in both modes, with this activity, an
                // ItemDeleteListener, as its last argument.
                expensesList.setAdapter(adapter);
            }
        } else {
            Objects.requireNonNull(getSupportActionBar()).setTitle("Add Expense");
            submitButton.setText("Submit");
            mode = "add";

            // expenseCount is still 0 on a fresh screen, so one blank row is inserted at index 0
            // to give an input row.
            if (expenseCount == 0)
                expenses.add(expenseCount, new ExpenseItem("", ""));

            // Initialize dynamic list
            adapter = new DynamicExpenseAdapter(this, expenses,
                    "add", this);
            expensesList.setAdapter(adapter);

        }


        // add an empty expense row
        addMoreLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // add empty string in the last of list so that new row will displayed
                expenseCount = expenses.size();
                expenses.add(expenseCount, new ExpenseItem("", ""));
                adapter.notifyItemInserted(expenseCount);
                expensesList.scrollToPosition(expenseCount);
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker gets "showDialog"="expenseday" in its arguments; the date is read
                // back from dateText when the form is submitted.
                DialogFragment newFragment = new DatePickerFragment();
                Bundle bundle = new
                        Bundle();
                bundle.putString("showDialog", "expenseday");
                newFragment.setArguments(bundle);
                newFragment.show(AddExpenses.this.getFragmentManager(), "Date Picker");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Values are collected before validation, so each click checks the current view
                // contents.
                collectFormValues();
                validateAndSave();
            }
        });

    }


    /**
     * Removes the last character whatever it is, then trims; an empty string comes back empty.
     * Here it drops the '~' that ends each built description.
     */
    public String trimTrailingComma(String s) {
        if (s == null || s.length() == 0) {
            return s.trim();
        }
        return s.substring(0, s.length() - 1).trim();
    }

    private void populateFromExpense() {
        // These locals shadow the date and description fields, so those fields keep their values
        // until collectFormValues runs.
        String date, description;

        billId = expenseToEdit.getId();
        date = expenseToEdit.getDate();
        description = expenseToEdit.getDescription();

        // The title box is filled from the expense's description value.
        titleInput.setText(description);
        dateText.setText(date);
        // Moves the cursor to the end of the loaded title text.
        titleInput.setSelection(titleInput.getText().length());


    }

    @Override
    public void onItemDelete(int position) {
        // position must be a current index in expenses; remove shifts the later rows down by one.
        expenses.remove(position);
        // Notify the adapter that an item was removed from the list
        adapter.notifyItemRemoved(position);
        //Create new Object
        adapter = new DynamicExpenseAdapter(this, expenses,
                "add", this);
        // A new adapter over the same list is attached, which rebinds every row after the removal;
        // expenseCount is left as is because the add-more click recomputes it.
        expensesList.setAdapter(adapter);
    }
}
