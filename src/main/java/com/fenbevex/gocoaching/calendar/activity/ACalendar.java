/*
 * Shows a month calendar grid for the current year and lets the user pick a day, see that day's
 * entries, and text one of the listed people. onCreate reads the gym and session values from
 * SharedPreferences, then calls setupMonthPicker. Month changes come from the spinner, from the
 * arrow buttons through showMonth, or from the first setup. Each one resets dayEntries,
 * displayDays and the adapter, then calls loadDays, which hands off to buildCalendar to fill the
 * grid. Tapping a day runs onEventClick, then showDateDetail, then loadMembers. Tapping a listed
 * entry runs onDetailClick, then showSmsDialog, which fills its template spinner through
 * loadSmsTypes and posts the message through sendSms.
 */
package com.fenbevex.gocoaching.calendar.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.calendar.CalendarAdapter;
import com.fenbevex.gocoaching.calendar.CalendarEvent;
import com.fenbevex.gocoaching.eventdetail.EventDetail;
import com.fenbevex.gocoaching.eventdetail.EventDetailAdapter;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.student.activity.AddStudent;
import com.fenbevex.gocoaching.subscription.activity.Subscription;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CalendarAdapter calls back onEventClick when a day cell is tapped, and EventDetailAdapter calls
 * back onDetailClick when a row in the day sheet is tapped.
 */
public class ACalendar extends AppCompatActivity implements CalendarAdapter.CalendarEventClickListener, EventDetailAdapter.DetailClickListener {

    /**
     * gymName is appended to every composed SMS, and gymId is sent as coaching_id. selectedMonth
     * is always a two-digit string from monthNumbers, such as "04", and onEventClick switches on
     * that exact form.
     */
    String gymName, gymId, selectedMonth;
    /**
     * Always the device's current calendar year; every month change recomputes it from the clock,
     * so the screen never leaves the current year.
     */
    String selectedYear = "";
    /**
     * Set by the SMS type spinner listener to the chosen type name and sent as the "type" form
     * field by sendSms.
     */
    String selectedSmsType = "";
    Spinner monthSpinner;
    private CalendarAdapter calendarAdapter;
    RecyclerView.LayoutManager gridLayoutManager;
    RecyclerView calendarView, eventList;
    /**
     * Parallel lists filled by setupMonthPicker: index 0 holds "01" and "January", up to index 11
     * holding "12" and "December". A spinner position indexes both lists directly.
     */
    List<String> monthNumbers, monthNames;
    /**
     * dayEntries holds raw entries with yyyy-MM-dd dates. displayDays holds the grid cells: blank
     * cells with an empty date, then one cell per day dated "01", "02", and so on. buildCalendar
     * only appends, so every caller replaces displayDays with a new list first, or the new month
     * would stack below the old one.
     */
    List<CalendarEvent> dayEntries, displayDays;

    ImageView prevButton, nextButton;
    TextView monthLabel;

    BottomSheetDialog colorInfoSheet, eventSheet;

    ProgressBar eventProgress;
    List<EventDetail> members;
    EventDetailAdapter memberAdapter;

    ProgressDialog progressDialog;
    String uid, muid;
    /**
     * Three parallel lists rebuilt by loadSmsTypes and indexed by SMS spinner position. Index 0 is
     * always the "Select a Type" placeholder, with an empty id.
     */
    ArrayList<String> smsTypeIds, smsTypeNames, smsTemplates;
    ArrayAdapter<String> smsTypeAdapter;
    /**
     * Used only by sendSms; loadSmsTypes builds its own Volley queue instead.
     */
    private final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    // Fills the calendar with fixed sample entries
    private void loadDays(String month, String year) {
        // The month and year are only passed on. buildCalendar keeps just the day part of each
        // date, so these entries fall on the same day numbers in any month shown.
        dayEntries = new ArrayList<>();

        dayEntries.add(new CalendarEvent("1", "2019-04-01", "", "", "w", "", "", ""));
        dayEntries.add(new CalendarEvent("2", "2019-04-02", "", "", "", "", "", ""));
        dayEntries.add(new CalendarEvent("3", "2019-04-03", "", "", "w", "", "", ""));
        dayEntries.add(new CalendarEvent("4", "2019-04-04", "", "", "", "", "", ""));
        dayEntries.add(new CalendarEvent("5", "2019-04-05", "", "sd", "", "", "", ""));
        dayEntries.add(new CalendarEvent("6", "2019-04-06", "", "", "", "", "", ""));
        dayEntries.add(new CalendarEvent("7", "2019-04-07", "", "", "wdc", "", "", ""));
        dayEntries.add(new CalendarEvent("8", "2019-04-08", "", "", "", "", "", ""));
        dayEntries.add(new CalendarEvent("9", "2019-04-09", "", "d", "wc", "", "", ""));
        dayEntries.add(new CalendarEvent("10", "2019-04-10", "", "", "", "", "", ""));
        dayEntries.add(new CalendarEvent("11", "2019-04-11", "", "", "", "", "", ""));
        dayEntries.add(new CalendarEvent("13", "2019-04-12", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("14", "2019-04-13", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("15", "2019-04-14", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("16", "2019-04-15", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("17", "2019-04-16", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("18", "2019-04-17", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("19", "2019-04-18", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("20", "2019-04-19", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("12", "2019-04-20", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("12", "2019-04-21", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("12", "2019-04-22", "", "w", "ds", "d", "d", ""));
        dayEntries.add(new CalendarEvent("12", "2019-04-23", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("12", "2019-04-24", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("12", "2019-04-25", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("12", "2019-04-26", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("12", "2019-04-27", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("12", "2019-04-28", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("12", "2019-04-29", "", "w", "", "", "", ""));
        dayEntries.add(new CalendarEvent("12", "2019-04-30", "", "w", "", "", "", ""));

        // In a 29-day February, the entries dated the 30th have no matching cell and are dropped
        // by buildCalendar.
        buildCalendar(dayEntries, month, year);
    }

    /**
     * Parses a dd/MM/yyyy date and returns the real length of its month, so "01/02/2024" gives 29
     * and "01/04/2024" gives 30.
     */
    @SuppressLint("Assert")
    private int getDaysInMonth(String date) {
        Date d;
        Calendar c = null;

        SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
        try {
            d = s.parse(date);

            c = Calendar.getInstance();
            c.setTime(d);

            int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            assert c != null;
            return days;

        } catch (ParseException e) {
            // If parsing fails, control falls through to the last return while c is still null.
            e.printStackTrace();
        }
        assert c != null;
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Two-digit day of the device's current date, such as "07", which buildCalendar compares as an
     * integer.
     */
    private String getToday() {
        return new SimpleDateFormat("dd").format(new Date());
    }

    /**
     * Two-digit current month, such as "04".
     */
    private String getCurrentMonth() {
        return new SimpleDateFormat("MM").format(new Date());
    }

    /**
     * Returns the English three-letter weekday of a dd/MM/yyyy date moved forward by dayNumber - 1
     * days, so dayNumber 1 gives the date's own weekday. On a parse failure it returns "".
     */
    private String getWeekdayName(String date, int dayNumber) {
        Date d;

        SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
        try {

            d = s.parse(date);

            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // Calendar.add rolls across month and year ends, so adding 2 days to 31/12/2023 gives
            // Tuesday 02/01/2024.
            cal.add(Calendar.DATE, dayNumber - 1);

            Date day = s.parse(s.format(cal.getTime()));

            // Locale.ENGLISH keeps the result to "Mon", "Tue" and so on whatever the device
            // language, because getWeekdayIndex compares against those exact strings.
            DateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);

            return weekdayFormat.format(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Column of the given date in a week grid that starts on Sunday
    private int getWeekdayIndex(String date) {
        // Stays 0 when no branch matches, which covers Sunday and also the "" that getWeekdayName
        // returns on a parse failure. For example, 01/03/2024 is a Friday and gives 5.
        int weekdayIndex = 0;

        getWeekdayName(date, 1);

        if (getWeekdayName(date, 1).equals("Mon")) {
            weekdayIndex = 1;
        }

        if (getWeekdayName(date, 1).equals("Tue")) {
            weekdayIndex = 2;
        }

        if (getWeekdayName(date, 1).equals("Wed")) {
            weekdayIndex = 3;
        }

        if (getWeekdayName(date, 1).equals("Thu")) {
            weekdayIndex = 4;
        }

        if (getWeekdayName(date, 1).equals("Fri")) {
            weekdayIndex = 5;
        }

        if (getWeekdayName(date, 1).equals("Sat")) {
            weekdayIndex = 6;
        }
        return weekdayIndex;
    }

    /**
     * Returns false for a string made only of letters, or one shorter than 6 or longer than 13
     * characters. "98765" fails on length, "9876543210" passes, and a mix such as "98a765" passes,
     * because the pattern must match the whole string.
     */
    private boolean isValidMobile(String pass) {
        if (pass.matches("[a-zA-Z]+") || pass.length() < 6 || pass.length() > 13) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Must run after monthSpinner, monthLabel and calendarView are bound, since it uses all three.
     * It rebuilds the month lists, selects and draws the current month, and then installs the
     * spinner listener.
     */
    private void setupMonthPicker() {
        monthNumbers.clear();
        monthNames.clear();

        monthNames.add("January");
        monthNames.add("February");
        monthNames.add("March");
        monthNames.add("April");
        monthNames.add("May");
        monthNames.add("June");
        monthNames.add("July");
        monthNames.add("August");
        monthNames.add("September");
        monthNames.add("October");
        monthNames.add("November");
        monthNames.add("December");

        for (int i = 1; i <= 12; i++) {
            // Pads to two digits, so 3 becomes "03". This matches the "MM" format, which lets
            // indexOf find the current month below.
            String date = i < 10 ? "0" + i : "" + i;
            monthNumbers.add(date);
        }

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, monthNames);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);

        String currentMonth = new SimpleDateFormat("MM").format(Calendar.getInstance().getTime());
        // indexOf("04") finds position 3 (April) because monthNumbers was filled just above.
        // Calling this before the lists are filled would give -1.
        monthSpinner.setSelection(monthNumbers.indexOf(currentMonth));

        // Converts "04" to 4; subtracting 1 gives the zero-based index into both month lists.
        int selectMonth = Integer.parseInt(currentMonth);

        monthLabel.setText(monthNames.get(selectMonth - 1));

        // The lists and adapter are made fresh before loadDays, because buildCalendar appends to
        // displayDays.
        dayEntries = new ArrayList<>();
        displayDays = new ArrayList<>();
        calendarAdapter = new CalendarAdapter(ACalendar.this, displayDays, this);
        calendarView.setAdapter(calendarAdapter);
        selectedYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        selectedMonth = monthNumbers.get(selectMonth - 1);
        loadDays(selectedMonth,selectedYear);

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same reset as in setup: new lists and adapter, then the year is read again from
                // the clock and the chosen position is used for both the number and the label.
                dayEntries = new ArrayList<>();
                displayDays = new ArrayList<>();
                calendarAdapter = new CalendarAdapter(ACalendar.this, displayDays, ACalendar.this);
                calendarView.setAdapter(calendarAdapter);
                int year = Calendar.getInstance().get(Calendar.YEAR);
                selectedYear = String.valueOf(year);
                selectedMonth = monthNumbers.get(position);
                monthLabel.setText(monthNames.get(position));
                loadDays(selectedMonth,selectedYear);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds a new bottom sheet on each call from the info menu item; the previous sheet object is
     * simply replaced in the field.
     */
    private void showColorInfo() {
        View sheetView = getLayoutInflater().inflate(R.layout.btm_color_info, null);
        colorInfoSheet = new BottomSheetDialog(this, R.style.SheetDialog);
        colorInfoSheet.setContentView(sheetView);
        colorInfoSheet.show();
    }

    @SuppressLint("SetTextI18n")
    private void showDateDetail(CalendarEvent event, String month, String currentMonth) {
        View sheetView = getLayoutInflater().inflate(R.layout.btm_date_detail, null);
        TextView date = sheetView.findViewById(R.id.tv_date);
        eventList = sheetView.findViewById(R.id.rv_event);
        date.setText(event.getDate() + " " + month);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);

        eventList.setLayoutManager(linearLayoutManager);

        eventProgress = sheetView.findViewById(R.id.pbar);
        eventProgress.setVisibility(View.GONE);

        loadMembers(event.getDate(), currentMonth);

        eventSheet = new BottomSheetDialog(ACalendar.this);
        eventSheet.setContentView(sheetView);
        eventSheet.show();
    }

    @SuppressLint("SetTextI18n")
    private void showSmsDialog(final String name, String mobile, String eventType) {

        View dialogView = View.inflate(ACalendar.this, R.layout.dialog_sms, null);
        final Dialog dialog = new Dialog(ACalendar.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        TextView tvName = dialog.findViewById(R.id.tv_mName);
        TextView tvMobile = dialog.findViewById(R.id.tv_mMobile);
        final EditText etMessage = dialog.findViewById(R.id.et_message);
        final TextView tv_messageCount = dialog.findViewById(R.id.tv_msgct);
        final TextView tv_charCount = dialog.findViewById(R.id.tv_msgchar);
        final Spinner spType = dialog.findViewById(R.id.sp_smstype);

        // Disabled so no position can be picked before the template lists exist.
        spType.setEnabled(false);
        loadSmsTypes(spType, name, eventType);
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedSmsType = smsTypeNames.get(position);
                String content = smsTemplates.get(position);
                // For name "Ravi", template "Your fee is due." and gym "Star Gym", the text
                // becomes "Dear Ravi, \nYour fee is due.\n\nStar Gym". The placeholder at index 0
                // has an empty template, so it leaves only the greeting and the gym name.
                etMessage.setText("Dear " + name + ", \n" + content + "\n\n" + gymName);
                etMessage.setSelection(etMessage.getText().length());
                tv_charCount.setText("Total Characters: " + etMessage.length());
                // one message per started block of 160 characters
                int count = (etMessage.length() - 1) / 160 + 1;

                tv_messageCount.setText("Count: " + (count));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Button btnSend = dialog.findViewById(R.id.btn_sendSms);

        tvName.setText(name);
        tvMobile.setText(mobile);

        // Runs on the still-empty field, so the labels start at "Total Characters: 0" and "Count:
        // 1".
        tv_charCount.setText("Total Characters: " + etMessage.length());
        // Same formula as the selection listener: 0 to 160 characters give 1, 161 gives 2,
        // and 320 gives 2.
        int count = (etMessage.length() - 1) / 160 + 1;
        tv_messageCount.setText("Count: " + count);

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_charCount.setText("Total Characters: " + (s.length()));
                // Recomputed on every edit, so the count always matches the visible text; for
                // example, 161 characters give "Count: 2".
                int messageCount = (etMessage.length() - 1) / 160 + 1;

                tv_messageCount.setText("Count: " + (messageCount));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ImageView close = dialog.findViewById(R.id.closeDialogImg);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both counts are read back from the label text by stripping their prefixes, so
                // the prefixes here must match the setText calls exactly, or the sent numbers
                // would still carry the label words. For example, "Count: 2" becomes "2".
                String message = etMessage.getText().toString();
                String phone = tvMobile.getText().toString();

                String msg_count = tv_messageCount.getText().toString().replaceAll("Count: ", "");

                String word_count = tv_charCount.getText().toString().replaceAll("Total Characters: ", "");

                // The checks run in order: missing number, empty text, then number format. Only
                // the first failure is shown, and nothing is sent.
                if (phone.equals("")) {
                    AddStudent.showToast(ACalendar.this, "Mobile no. is not available", "e");
                } else if (message.equals("")) {
                    AddStudent.showToast(ACalendar.this, "Message is empty", "e");
                } else if (!isValidMobile(phone)) {
                    AddStudent.showToast(ACalendar.this, "Mobile no is not valid", "e");
                } else {
                    sendSms(phone, message, msg_count, word_count, dialog, selectedSmsType);
                }
            }
        });

        // getWindow() is needed for the animation, the centred gravity and the background.
        // requireNonNull throws at once if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation_2;
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_bg));
        dialog.getWindow();
        dialog.show();
    }

    /**
     * Posts one SMS as form fields and reports the outcome with a toast or an alert. The SMS
     * dialog is dismissed right after queuing, without waiting for the reply, while the progress
     * dialog stays up until a reply or an error arrives.
     */
    private void sendSms(final String phone, final String message, final String m_count, final String w_count, final Dialog dialog, final String smsType) {
        progressDialog = new ProgressDialog(ACalendar.this);
        progressDialog.setTitle("Sending message...");
        progressDialog.show();
        // The path contains no spaces, so replaceAll leaves the address unchanged.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app-server.example/" + "api_v1/send_sms.php".replaceAll(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                JsonHolder jsonHolder = new JsonHolder(response);
                JSONObject jsonObject = jsonHolder.parseJson();

                try {

                    // Success is the string form of the "error" field equal to "false". Any other
                    // value shows error_msg with a choice to open the Subscription screen.
                    if (jsonObject.getString("error").equals("false")) {
                        AddStudent.showToast(ACalendar.this, "Message Sent", "s");
                    } else {
                        String errMsg = jsonObject.getString("error_msg");

                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(ACalendar.this);
                        builder.setCancelable(false);
                        builder.setMessage(errMsg);

                        builder.setPositiveButton("View Plan", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent viewP = new Intent(ACalendar.this, Subscription.class);
                                startActivity(viewP);
                            }
                        });

                        // The negative button has an empty handler, so it only closes the alert.
                        builder.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                AddStudent.showToast(ACalendar.this, "Message not sent", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameter = new HashMap<>();
                parameter.put("mobile_no", phone);
                parameter.put("message", message);
                parameter.put("no_of_msg", m_count);
                parameter.put("message_word", w_count);
                parameter.put("type", smsType);
                parameter.put("muid", muid);
                parameter.put("log_by", uid);
                parameter.put("coaching_id", gymId);
                return parameter;
            }
        };

        // The policy gives each attempt a 50000 ms timeout, and retry rethrows the error. The
        // first timeout or failure therefore goes straight to onErrorResponse with no second
        // attempt.
        int timeOut = 50000;
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return timeOut;
            }

            @Override
            public int getCurrentTimeout() {
                return timeOut;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.get().add(stringRequest);

        // This closes the SMS dialog passed in, not the progress dialog, which the listeners
        // close.
        dialog.dismiss();
    }

    /**
     * Builds the sheet's list from fixed rows; neither date nor currentMonth is read. The progress
     * bar is shown and hidden in the same synchronous call, so it never stays visible.
     */
    private void loadMembers(String date, String currentMonth) {
        eventProgress.setVisibility(View.VISIBLE);
        members = new ArrayList<>();
        // The last field of each row is its type, which onDetailClick passes to showSmsDialog as
        // eventType; loadSmsTypes then matches it against the server template types.
        members.add(new EventDetail("", "member 1", "9876543210", "1", "w_birthday"));
        members.add(new EventDetail("", "member 2", "9123456780", "2", "w_anniversary"));
        members.add(new EventDetail("", "", "", "", "festival:Holi"));
        members.add(new EventDetail("", "", "", "", "festival:Diwali"));
        members.add(new EventDetail("", "", "", "", "other:Sunday"));

        memberAdapter = new EventDetailAdapter(ACalendar.this, members, this);
        eventList.setAdapter(memberAdapter);
        eventProgress.setVisibility(View.GONE);
    }

    /**
     * Fetches the template array (each item holds id, type and content) and rebuilds the three
     * parallel lists behind a leading placeholder. It then preselects the template whose type
     * equals eventType, ignoring case, and enables the spinner. If nothing matches, the
     * placeholder stays selected.
     */
    private void loadSmsTypes(final Spinner spType, final String name, String eventType) {
        smsTypeIds = new ArrayList<>();
        smsTypeNames = new ArrayList<>();
        smsTemplates = new ArrayList<>();
        JsonArrayRequest stringRequest = new JsonArrayRequest("https://www.app-server.example/api_v1/view_smstemplate.php?muid=" + muid + "&coaching_id=" + gymId,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        smsTypeNames.add("Select a Type");

                        smsTypeIds.add("");

                        smsTemplates.add("");

                        // Stays null when no template type matches eventType, which selects the
                        // placeholder below.
                        String alltypeData = null;

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = response.getJSONObject(i);


                                // When several types match, the last one in the array wins. For
                                // example, eventType "w_birthday" matches a type "W_Birthday".
                                if(eventType.equalsIgnoreCase(jsonObject.getString("type"))){
                                    alltypeData=jsonObject.getString("type");

                                }
                                smsTypeIds.add(jsonObject.getString("id"));
                                smsTypeNames.add(jsonObject.getString("type"));
                                smsTemplates.add(jsonObject.getString("content"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        smsTypeAdapter = new ArrayAdapter<>(ACalendar.this, R.layout.spinner_item, smsTypeNames);
                        smsTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spType.setAdapter(smsTypeAdapter);

                        if (alltypeData != null) {
                            // getPosition returns the first entry equal to the matched name. With
                            // response [{"id":"4","type":"W_Birthday"}], the position is 1, just
                            // after the placeholder.
                            int spinnerPosition = smsTypeAdapter.getPosition(alltypeData);
                            spType.setSelection(spinnerPosition);
                        } else {
                            int spinnerPosition = smsTypeAdapter.getPosition("Select a Type");
                            spType.setSelection(spinnerPosition);
                        }

                        spType.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the lists get only a placeholder entry. No adapter is set here, so
                // the spinner keeps the disabled state from showSmsDialog.
                smsTypeNames.add("Select a Type");

                smsTypeIds.add("");

                smsTemplates.add("Dear " + name);
                AddStudent.showToast(ACalendar.this, "SMS Type not available", "e");
            }
        });
        // Builds a new Volley queue for every dialog opened, separate from the requestQueue field.
        Volley.newRequestQueue(ACalendar.this).add(stringRequest);
    }

    /**
     * Maps a full English month name to its index 0 to 11 and redraws that month of the current
     * year. A name outside the list keeps i at 0 and shows January. The month spinner is not
     * moved, so it keeps its earlier selection.
     */
    private void showMonth(String m) {
        int i = 0;

        switch (m) {
            case "January":
                i = 0;
                break;
            case "February":
                i = 1;
                break;
            case "March":
                i = 2;
                break;
            case "April":
                i = 3;
                break;
            case "May":
                i = 4;
                break;
            case "June":
                i = 5;
                break;
            case "July":
                i = 6;
                break;
            case "August":
                i = 7;
                break;
            case "September":
                i = 8;
                break;
            case "October":
                i = 9;
                break;
            case "November":
                i = 10;
                break;
            case "December":
                i = 11;
                break;
        }

        dayEntries = new ArrayList<>();
        displayDays = new ArrayList<>();
        calendarAdapter = new CalendarAdapter(ACalendar.this, displayDays, this);
        calendarView.setAdapter(calendarAdapter);
        selectedYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        selectedMonth = monthNumbers.get(i);
        loadDays(selectedMonth, selectedYear);
    }

    /**
     * Linear search that returns the first cell whose trimmed date equals the trimmed day, or -1.
     * Blank leading cells have the date "", so a day of "" would match the first blank cell.
     */
    public int findDayIndex(String day, List<CalendarEvent> list) {
        for (int i = 0; i < list.size(); i++) {
            CalendarEvent element = list.get(i);
            if (day.trim().equals(element.getDate().trim())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends to displayDays: one blank cell per weekday before the 1st, then one cell per day
     * dated "01" onward. It then overlays each dated entry on the cell with the same day number
     * and sets a new adapter. For March 2024 that makes 5 blanks plus 31 days, 36 cells, which is
     * six rows of the 7-column grid.
     */
    public void buildCalendar(List<CalendarEvent> eventList, String month, String year) {
        Date d = null;
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // parse(String) stops at the end of the yyyy-MM-dd pattern and ignores the trailing
            // time text, so d is midnight on the 1st of the month.
            d = s.parse(year + "-" + month + "-01 10:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy");
        String date = spf.format(d);

        // blank cells before the first day of the month
        if (getWeekdayIndex(date.trim()) != 0) {
            for (int i = 0; i < getWeekdayIndex(date); i++) {
                CalendarEvent event = new CalendarEvent();
                event.setName("");
                event.setDate("");
                event.setDueReminder("");
                event.setBirthday("");
                event.setAnniversary("");
                event.setNote("");
                event.setDetails("");
                event.setFestival("");
                displayDays.add(event);
            }
        }

        // One past the month length, because the loop bound below is exclusive; for a 30-day
        // month, days is 31.
        int days = getDaysInMonth(date) + 1;

        // Always 1, since d was built from day "01".
        int startingDate = Integer.parseInt(new SimpleDateFormat("dd").format(d));

        for (int i = startingDate; i < days; i++) {
            String x = i < 10 ? "0" + i : "" + i;
            CalendarEvent event = new CalendarEvent();
            event.setName("");
            event.setDate(x);
            event.setDueReminder("");
            event.setBirthday("");
            event.setAnniversary("");
            event.setNote("");
            event.setDetails("");
            event.setFestival("");
            displayDays.add(event);
        }

        for (CalendarEvent e : eventList) {
            if (!e.getDate().isEmpty()) {
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String dateTime = "";
                SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
                try {
                    // Keeps only the day of the entry, so "2019-04-09" becomes "09". If parsing
                    // fails, dateTime stays "".
                    dateTime = dayFormat.format(formatter.parse(e.getDate()));
                } catch (ParseException w) {

                }

                int currentDate = findDayIndex(dateTime, displayDays);
                if (currentDate != -1) {
                    // Whichever branch runs, the cell at currentDate becomes a copy of the entry
                    // with its date cut to the two-digit day. For example, entry "2019-04-09"
                    // replaces cell "09" and keeps its other fields. Both parseInt calls need
                    // dateTime and month to be numeric.
                    if (Integer.parseInt(dateTime) <= Integer.parseInt(getToday())) {
                        if (Integer.parseInt(month) <= Integer.parseInt(getCurrentMonth())) {
                            displayDays.set(currentDate, new CalendarEvent(e.getName(), dateTime, e.getDueReminder(), e.getBirthday(), e.getAnniversary(), e.getNote(), e.getDetails(), e.getFestival()));
                        } else {
                            displayDays.set(currentDate, new CalendarEvent(e.getName(), dateTime, e.getDueReminder(), e.getBirthday(), e.getAnniversary(), e.getNote(), e.getDetails(), e.getFestival()));
                        }
                    } else {
                        displayDays.set(currentDate, new CalendarEvent(e.getName(), dateTime, e.getDueReminder(), e.getBirthday(), e.getAnniversary(), e.getNote(), e.getDetails(), e.getFestival()));
                    }
                }
            }
        }
        // A new adapter is built after filling, even though the caller already set one over the
        // same displayDays list.
        calendarAdapter = new CalendarAdapter(ACalendar.this, displayDays, this);
        calendarView.setAdapter(calendarAdapter);
    }

    @Override
    public void onEventClick(CalendarEvent calendarEvent) {
        String month = "";
        switch (selectedMonth) {
            case "01":
                month = "Jan";
                break;
            case "02":
                month = "Feb";
                break;
            case "03":
                month = "Mar";
                break;
            case "04":
                month = "April";
                break;
            case "05":
                month = "May";
                break;
            case "06":
                month = "June";
                break;
            case "07":
                month = "July";
                break;
            case "08":
                month = "Aug";
                break;
            case "09":
                month = "Sept";
                break;
            case "10":
                month = "Oct";
                break;
            case "11":
                month = "Nov";
                break;
            case "12":
                month = "Dec";
                break;
        }
        showDateDetail(calendarEvent, month, selectedMonth);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_calendar);


        // Both stores return "" for any key never saved, and later calls send those empty values
        // unchanged.
        SharedPreferences gymDetail = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymName = gymDetail.getString("gymName", "");
        gymId = gymDetail.getString("gymId", "");

        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);

        uid = sharedPreferences.getString("uid", "");
        muid = sharedPreferences.getString("muid", "");

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        // Throws if the activity theme provides no action bar.
        Objects.requireNonNull(actionBar).setTitle(gymName);

        calendarView = findViewById(R.id.cal_rv);
        // Seven columns, one per weekday starting on Sunday, which matches the blank-cell count
        // from getWeekdayIndex.
        gridLayoutManager = new GridLayoutManager(this, 7);
        calendarView.setLayoutManager(gridLayoutManager);
        dayEntries = new ArrayList<>();
        displayDays = new ArrayList<>();

        monthSpinner = findViewById(R.id.m_name);
        monthNumbers = new ArrayList<>();
        monthNames = new ArrayList<>();

        ImageView open_spinner = findViewById(R.id.open_spinner);
        open_spinner.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View View) {
                        // Opens the month dropdown from the separate arrow icon.
                        monthSpinner.performClick();
                    }
                }
        );

        prevButton = findViewById(R.id.left);
        nextButton = findViewById(R.id.right);
        monthLabel = findViewById(R.id.month);

        setupMonthPicker();


        // Steps back one month by reading the label text, not the spinner. It sets the new label
        // and redraws through showMonth; on January it only shows a toast, so there is no move
        // into the previous year.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {

                if (monthLabel.getText().equals("January")) {

                    AddStudent.showToast(ACalendar.this, "Already First Month of year", "e");

                } else if (monthLabel.getText().equals("February")) {

                    monthLabel.setText("January");
                    showMonth("January");

                } else if (monthLabel.getText().equals("March")) {

                    monthLabel.setText("February");
                    showMonth("February");

                } else if (monthLabel.getText().equals("April")) {

                    monthLabel.setText("March");
                    showMonth("March");

                } else if (monthLabel.getText().equals("May")) {

                    monthLabel.setText("April");
                    showMonth("April");
                } else if (monthLabel.getText().equals("June")) {

                    monthLabel.setText("May");
                    showMonth("May");

                } else if (monthLabel.getText().equals("July")) {

                    monthLabel.setText("June");
                    showMonth("June");

                } else if (monthLabel.getText().equals("August")) {

                    monthLabel.setText("July");
                    showMonth("July");

                } else if (monthLabel.getText().equals("September")) {

                    monthLabel.setText("August");
                    showMonth("August");

                } else if (monthLabel.getText().equals("October")) {

                    monthLabel.setText("September");
                    showMonth("September");

                } else if (monthLabel.getText().equals("November")) {

                    monthLabel.setText("October");
                    showMonth("October");

                } else if (monthLabel.getText().equals("December")) {

                    monthLabel.setText("November");
                    showMonth("November");
                }
            }
        });

        // Mirror of the previous-month handler: it moves forward one month by label text and stops
        // at December with a toast, with no move into the next year.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {

                if (monthLabel.getText().equals("January")) {

                    monthLabel.setText("February");
                    showMonth("February");

                } else if (monthLabel.getText().equals("February")) {

                    monthLabel.setText("March");
                    showMonth("March");

                } else if (monthLabel.getText().equals("March")) {

                    monthLabel.setText("April");
                    showMonth("April");

                } else if (monthLabel.getText().equals("April")) {

                    monthLabel.setText("May");
                    showMonth("May");
                } else if (monthLabel.getText().equals("May")) {

                    monthLabel.setText("June");
                    showMonth("June");

                } else if (monthLabel.getText().equals("June")) {

                    monthLabel.setText("July");
                    showMonth("July");

                } else if (monthLabel.getText().equals("July")) {

                    monthLabel.setText("August");
                    showMonth("August");

                } else if (monthLabel.getText().equals("August")) {

                    monthLabel.setText("September");
                    showMonth("September");

                } else if (monthLabel.getText().equals("September")) {

                    monthLabel.setText("October");
                    showMonth("October");

                } else if (monthLabel.getText().equals("October")) {

                    monthLabel.setText("November");
                    showMonth("November");

                } else if (monthLabel.getText().equals("November")) {

                    monthLabel.setText("December");
                    showMonth("December");

                } else if (monthLabel.getText().equals("December")) {
                    AddStudent.showToast(ACalendar.this, "Already Last Month of year", "e");

                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_color_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int searchId = item.getItemId();
        switch (searchId) {
            case android.R.id.home:
                Intent intent = new Intent(ACalendar.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
                break;
            case R.id.menu_info:

                showColorInfo();
                break;
        }
        return true;
    }

    @Override
    public void onDetailClick(EventDetail member, String all) {
        if (all.equals("all")) {
            AddStudent.showToast(ACalendar.this, "Coming soon", "i");
        } else {
            showSmsDialog(member.getName(), member.getNumber(), member.getType());
        }
    }
}
