/*
 * Date picker dialog whose "showDialog" argument chooses which TextView in the host activity
 * receives the picked date, and sets a title and date limit for some keys. onCreateDialog must run
 * first, because it sets dialogType, dateTextView and, for "sday", selectedPlan, planDuration and
 * expiryTextView, all of which onDateSet reads. onDateSet turns the picked day into yyyy-MM-dd and
 * writes it. Two keys differ: "followday" first opens a time picker and appends the time, and
 * "sday" also fills the expiry view through updateExpiryDate.
 */
package com.fenbevex.gocoaching.helper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    DatePickerDialog datePickerDialog;
    TextView dateTextView,expiryTextView;
    String dialogType,selectedPlan,planDuration;
    /**
     * These default to the current time in showTimePicker and then hold the last time set there.
     */
    int selectedHour, selectedMinute;
    /**
     * Expiry is the start date plus planDuration days, e.g. a start on the 25th of a 30-day month
     * plus 10 gives the 5th of the next. If parsing fails, the count starts from today. An empty
     * planDuration (a "Select Plan" row) leaves the expiry date as it is; a non-numeric or null one
     * throws NumberFormatException.
     */
    private void updateExpiryDate(String startDate) {
            if ("".equals(planDuration)) {
                return;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(sdf.parse(startDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.add(Calendar.DATE, Integer.parseInt(planDuration));  // planDuration is a String representing days
            String expiryDate = sdf.format(calendar.getTime());
            expiryTextView.setText(expiryDate);
    }


    private void showTimePicker(final String date) {
        // Use current time as the default values for the picker
        final Calendar c = Calendar.getInstance();

        selectedHour = c.get(Calendar.HOUR_OF_DAY);
        selectedMinute = c.get(Calendar.MINUTE);

        // The false argument opens the picker in 12-hour mode, but hourOfDay still arrives as a
        // value from 0 to 23.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        selectedHour = hourOfDay;
                        selectedMinute = minute;

                        // Hour and minute are written unpadded, so 14 and 5 give "<date> 14:5";
                        // the date part was already formatted by onDateSet.
                        dateTextView.setText(date + " " + hourOfDay + ":" + minute);

                    }
                }, selectedHour, selectedMinute, false);

        // Show the TimePickerDialog
        timePickerDialog.show();
    }
    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar months start at 0, which is what DatePickerDialog takes, so the picker opens on
        // today.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // The arguments must hold a non-null "showDialog" string, because every branch below calls
        // equals on it.
        dialogType = getArguments().getString("showDialog");

        // Only "measurement" uses the default dialog theme; every other key gets the Holo light
        // theme.
        if(dialogType.equals("measurement")){
             datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        }
        else{
            datePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, this, year, month, day);

        }
       TextView tv = new TextView(getActivity());

        tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        tv.setPadding(10, 10, 10, 10); // Set padding value to all sides
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tv.setText("This is a custom title.");
        tv.setTextColor(Color.parseColor("#ff0000"));
        tv.setBackgroundColor(Color.parseColor("#FFD2DAA7"));

            // Each matching key looks up its target view in the host activity, so that layout must
            // contain the id. A key matched by none of these branches, such as "measurement",
            // leaves dateTextView unset.
            if(dialogType.equals("dob")){
                datePickerDialog.setTitle(getString(R.string.select_dob));
                // A birth date can be no later than now; for "anni", the limit is one second
                // before now.
                datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                dateTextView = getActivity().findViewById(R.id.tv_uDOB);

            }
            if(dialogType.equals("trainerDob")){
                datePickerDialog.setTitle(getString(R.string.select_dob));
                datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                dateTextView = getActivity().findViewById(R.id.tv_DOB);

            }

            if(dialogType.equals("duedate")) {
                datePickerDialog.setTitle(getString(R.string.select_due_date));
                dateTextView = getActivity().findViewById(R.id.tv_dueDateReminder);
            }
            if(dialogType.equals("anni")) {
                datePickerDialog.setTitle(getString(R.string.select_anniversary_date));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis()-1000);

                dateTextView = getActivity().findViewById(R.id.tv_uanniversary);
            }
            if(dialogType.equals("chqdate")) {
                datePickerDialog.setTitle(getString(R.string.select_cheque_date));

                dateTextView = getActivity().findViewById(R.id.tv_chequeDate);
            }
            if(dialogType.equals("sday")) {

                // Only "sday" reads the plan arguments; planDuration is the number of days that
                // updateExpiryDate adds.
                selectedPlan = getArguments().getString("selectedplan");
                planDuration = getArguments().getString("planduo");
                getArguments().getString("planPTduo");

                datePickerDialog.setTitle(getString(R.string.select_start_date));
                dateTextView = getActivity().findViewById(R.id.tv_ustartdate);
                expiryTextView = getActivity().findViewById(R.id.tv_uExpiryDate);
            }
            if(dialogType.equals("followday")) {
                datePickerDialog.setTitle(getString(R.string.select_followup_date));

                dateTextView = getActivity().findViewById(R.id.tv_followup_date);
            }
            if(dialogType.equals("enqday")) {
                datePickerDialog.setTitle(getString(R.string.select_date));

                dateTextView = getActivity().findViewById(R.id.tv_eDate);
            }
            if(dialogType.equals("batchstday")){

                dateTextView = getActivity().findViewById(R.id.tv_bstartdate);
            }
        if(dialogType.equals("billdate")){

            dateTextView = getActivity().findViewById(R.id.tv_billdate);
        }
        // "expenseday" writes to the same view id, tv_eDate, as "enqday".
        if(dialogType.equals("expenseday")){

            dateTextView = getActivity().findViewById(R.id.tv_eDate);
        }
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        String dateY2d;
       // Do something with the date chosen by the user
        String stringDate = day+"-"+(month+1)+"-"+year;
        // With day 5 and month index 0, the string is "5-1-<year>", which parses as dd-MM-yyyy and
        // is reformatted by sdf as "<year>-01-05"; the month+1 turns the 0-based month into a
        // calendar month.
        SimpleDateFormat pickedFormat = new SimpleDateFormat("dd-MM-yyyy");

        Date mDate = null;
        try {
            mDate = pickedFormat.parse(stringDate);

        } catch (ParseException e) {
            e.printStackTrace();

        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The string built above has the form pickedFormat expects, so mDate is set by this point.
        dateY2d =sdf.format(mDate);

        if(dialogType.equals("sday")) {
            // For a start date, the date and expiry are written only when selectedPlan is not the
            // text "Select Batch"; otherwise a toast asks for a plan and nothing is written.
            if (!selectedPlan.equalsIgnoreCase("Select Batch"))
            { dateTextView.setText(dateY2d);
                updateExpiryDate(dateY2d);
            }
            else{
                AddStudent.showToast(getActivity(),"Please Select Plan","e");
            }
        }

        // "sday" is excluded here because it was handled above; "followday" writes its text only
        // once a time is set.
        if(dialogType.equals("followday")){
            showTimePicker(dateY2d);

        }else if(!dialogType.equals("sday"))
        {
            dateTextView.setText(dateY2d);
        }
    }
}
