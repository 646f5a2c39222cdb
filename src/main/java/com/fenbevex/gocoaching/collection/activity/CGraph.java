/*
 * Shows the current year's monthly collection amounts for the selected coaching as a pie chart,
 * and opens a monthly report when a slice is tapped. onCreate reads muid and gymId from
 * preferences, allocates the month arrays and calls fetchCollections with the current year. A
 * successful reply fills the collection strings and calls updateChart, which rounds them, fills
 * monthCounts and monthPercentages, styles the chart, calls drawPieChart and installs the slice
 * listener. The rounded strings are state shared by drawPieChart, which picks slice colours from
 * them, and by the listener, which passes them on to CReport.
 */
package com.fenbevex.gocoaching.collection.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CGraph extends AppCompatActivity {

    // getSharedPreferences
    String muid, gymId;

    /**
     * Set once in onCreate to the current calendar year. It is sent as the "year" POST field and
     * passed to CReport.
     */
    String selectedYear;
    PieChart pieChart;

    /**
     * Index i here is month i in monthCounts and monthPercentages. It is also stored as each
     * slice's data, so a tapped slice can be mapped back to its month.
     */
    private String[] monthNames = {
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"
    };

    /**
     * Allocated in onCreate with 12 slots. updateChart writes into them, so it must not run before
     * onCreate.
     */
    private int[] monthCounts;
    private int[] monthPercentages;

    private int selectedIndex;
    ProgressDialog progressDialog;
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);
    /**
     * Raw amounts as the server sent them. They start as "0" and are replaced by the strings from
     * each successful fetch.
     */
    String collectionJanuary = "0", collectionFebruary = "0", collectionMarch = "0", collectionApril = "0", collectionMay = "0", collectionJune = "0"
            , collectionJuly = "0", collectionAugust = "0", collectionSeptember = "0", collectionOctober = "0", collectionNovember = "0", collectionDecember = "0", collectionTotal = "0";

    /**
     * Whole-number forms of the collection strings, made in updateChart. A value of "0" marks a
     * month that gets no slice and no colour.
     */
    String roundedJanuary = "0", roundedFebruary = "0", roundedMarch = "0", roundedApril = "0", roundedMay = "0", roundedJune = "0"
            , roundedJuly = "0", roundedAugust = "0", roundedSeptember = "0", roundedOctober = "0", roundedNovember = "0", roundedDecember = "0", roundedTotal = "0";

    /***************************************************************************/
    // Draw Pie Chart
    private void drawPieChart() {
        // Builds one slice for each month whose rounded count is non-zero, so a month with nothing
        // collected does not appear at all.
        ArrayList<PieEntry> yVals = new ArrayList<PieEntry>();
        ArrayList<String> xVals = new ArrayList<String>();

        // Add an entry for every month with a non-zero count
        for (int i = 0; i < monthCounts.length; i++) {
            if (monthCounts[i] != 0) {
                // The third argument stores the month index as the entry's data. onValueSelected
                // reads it back to learn which month was tapped, because slice positions shift
                // whenever months are skipped.
                yVals.add(new PieEntry(monthCounts[i], monthNames[i], i));
            }
        }

        // Add month names to xVals
        Collections.addAll(xVals, monthNames);

        // Create a dataset
        PieDataSet dataSet = new PieDataSet(yVals, "Your Collection");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(10f);
        dataSet.setValueTextColor(Color.rgb(255, 255, 255));

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Colours are added in month order under the same non-zero test used for the entries, so
        // the n-th colour lands on the n-th slice. For example, if only March and July have
        // collections, there are two slices and the list holds March's colour and then July's.
        if (!roundedJanuary.equals("0"))
            colors.add(Color.rgb(255, 70, 51)); //January

        if (!roundedFebruary.equals("0"))
            colors.add(Color.rgb(255, 153, 51)); //February

        if (!roundedMarch.equals("0"))
            colors.add(Color.rgb(255, 236, 51)); //March

        if (!roundedApril.equals("0"))
            colors.add(Color.rgb(193, 255, 51)); //April

        if (!roundedMay.equals("0"))
            colors.add(Color.rgb(51, 255, 218)); //May

        if (!roundedJune.equals("0"))
            colors.add(Color.rgb(85, 255, 51)); //June

        if (!roundedJuly.equals("0"))
            colors.add(Color.rgb(51, 141, 255)); //July

        if (!roundedAugust.equals("0"))
            colors.add(Color.rgb(107, 51, 255)); //August

        if (!roundedSeptember.equals("0"))
            colors.add(Color.rgb(196, 51, 255)); //September

        if (!roundedOctober.equals("0"))
            colors.add(Color.rgb(255, 51, 162)); //October

        if (!roundedNovember.equals("0"))
            colors.add(Color.rgb(178, 186, 187)); //November

        if (!roundedDecember.equals("0"))
            colors.add(Color.rgb(113, 109, 168)); //December


        dataSet.setColors(colors);

        // Retrieve the Pie Chart legend and configure it
        Legend legend = pieChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        PieData data = new PieData(dataSet);
        // The new data replaces any earlier slices, and invalidate redraws the chart.
        pieChart.setData(data);
        pieChart.invalidate();
    }

    /*************************************************************************************/
    // Fetch the monthly collections for the given year
    private void fetchCollections(final String year) {
        // Loading Effect
        progressDialog = new ProgressDialog(this);
        // Shows a spinner and posts muid, coaching_id and year. A success reply is stored in the
        // collection fields and drawn; an error reply shows its "msg" as a toast; a network error
        // only dismisses the spinner.
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://www.edu-portal.example/api_v1/coll_all.php", new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                JSONObject obj = new JsonHolder(response).parseJson();
                try {
                    // The server signals success with the string "false" in "error".
                    if (obj.getString("error").equals("false")) {

                        // Each month is read by its English name, matching monthNames. A missing
                        // key jumps to the catch before updateChart runs, so the chart is not
                        // redrawn, though months read before that key keep their new values.
                        collectionJanuary = obj.getString("January");
                        collectionFebruary = obj.getString("February");
                        collectionMarch = obj.getString("March");
                        collectionApril = obj.getString("April");
                        collectionMay = obj.getString("May");
                        collectionJune = obj.getString("June");
                        collectionJuly = obj.getString("July");
                        collectionAugust = obj.getString("August");
                        collectionSeptember = obj.getString("September");
                        collectionOctober = obj.getString("October");
                        collectionNovember = obj.getString("November");
                        collectionDecember = obj.getString("December");
                        // "total_col" becomes the divisor for the percentages and the text shown
                        // in the chart's centre.
                        collectionTotal = obj.getString("total_col");

                        updateChart();

                    } else {

                        final String msg = obj.getString("msg");
                        AddStudent.showToast(CGraph.this, msg, "e");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Dismissing Effect
                progressDialog.dismiss();

            }
        }) {

            // POST parameters
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("muid", muid);
                params.put("coaching_id", gymId);
                params.put("year", year);

                return params;
            }
        };

        // Volley waits up to 500000 ms per attempt, and retry rethrows the error at once. A failed
        // attempt is therefore never retried and goes straight to the error listener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        requestQueue.get().add(stringRequest);
    }

    private void updateChart() {

        //Round off
        roundedJanuary = String.valueOf(Math.round(Float.parseFloat(collectionJanuary)));
        // Each month is rounded like January above, to the nearest whole number with halves going
        // up: "1234.6" becomes "1235", and "0.4" becomes "0", which drops that month from the
        // chart.
        roundedFebruary = String.valueOf(Math.round(Float.parseFloat(collectionFebruary)));
        roundedMarch = String.valueOf(Math.round(Float.parseFloat(collectionMarch)));
        roundedApril = String.valueOf(Math.round(Float.parseFloat(collectionApril)));
        roundedMay = String.valueOf(Math.round(Float.parseFloat(collectionMay)));
        roundedJune = String.valueOf(Math.round(Float.parseFloat(collectionJune)));
        roundedJuly = String.valueOf(Math.round(Float.parseFloat(collectionJuly)));
        roundedAugust = String.valueOf(Math.round(Float.parseFloat(collectionAugust)));
        roundedSeptember = String.valueOf(Math.round(Float.parseFloat(collectionSeptember)));
        roundedOctober = String.valueOf(Math.round(Float.parseFloat(collectionOctober)));
        roundedNovember = String.valueOf(Math.round(Float.parseFloat(collectionNovember)));
        roundedDecember = String.valueOf(Math.round(Float.parseFloat(collectionDecember)));
        roundedTotal = String.valueOf(Math.round(Float.parseFloat(collectionTotal)));

        //Counts
        float jan = Float.parseFloat(roundedJanuary);
        float feb = Float.parseFloat(roundedFebruary);
        float mar = Float.parseFloat(roundedMarch);
        float apr = Float.parseFloat(roundedApril);
        float may = Float.parseFloat(roundedMay);
        float jun = Float.parseFloat(roundedJune);
        float jul = Float.parseFloat(roundedJuly);
        float aug = Float.parseFloat(roundedAugust);
        float sep = Float.parseFloat(roundedSeptember);
        float oct = Float.parseFloat(roundedOctober);
        float nov = Float.parseFloat(roundedNovember);
        float dec = Float.parseFloat(roundedDecember);
        // The rounded total is the divisor for every percentage below, and each result is
        // truncated by the int cast. For example, 333 of 1000 gives 33.3, stored as 33, and 250 of
        // 1000 gives 25.
        float tol = Float.parseFloat(roundedTotal);

        //Percentage Round off
        int perJanuary = (int) (jan / tol * 100);
        int perFebruary = (int) (feb / tol * 100);
        int perMarch = (int) (mar / tol * 100);
        int perApril = (int) (apr / tol * 100);
        int perMay = (int) (may / tol * 100);
        int perJune = (int) (jun / tol * 100);
        int perJuly = (int) (jul / tol * 100);
        int perAugust = (int) (aug / tol * 100);
        int perSeptember = (int) (sep / tol * 100);
        int perOctober = (int) (oct / tol * 100);
        int perNovember = (int) (nov / tol * 100);
        int perDecember = (int) (dec / tol * 100);

        // Percentage of the total for each month
        monthPercentages[0] = perJanuary;
        monthPercentages[1] = perFebruary;
        monthPercentages[2] = perMarch;
        monthPercentages[3] = perApril;
        monthPercentages[4] = perMay;
        monthPercentages[5] = perJune;
        monthPercentages[6] = perJuly;
        monthPercentages[7] = perAugust;
        monthPercentages[8] = perSeptember;
        monthPercentages[9] = perOctober;
        monthPercentages[10] = perNovember;
        monthPercentages[11] = perDecember;

        // Rounded collection for each month
        monthCounts[0] = Integer.parseInt(roundedJanuary);
        // The counts are parsed from the same rounded strings that drawPieChart uses for its
        // colour tests, so the slices and the colours skip exactly the same months.
        monthCounts[1] = Integer.parseInt(roundedFebruary);
        monthCounts[2] = Integer.parseInt(roundedMarch);
        monthCounts[3] = Integer.parseInt(roundedApril);
        monthCounts[4] = Integer.parseInt(roundedMay);
        monthCounts[5] = Integer.parseInt(roundedJune);
        monthCounts[6] = Integer.parseInt(roundedJuly);
        monthCounts[7] = Integer.parseInt(roundedAugust);
        monthCounts[8] = Integer.parseInt(roundedSeptember);
        monthCounts[9] = Integer.parseInt(roundedOctober);
        monthCounts[10] = Integer.parseInt(roundedNovember);
        monthCounts[11] = Integer.parseInt(roundedDecember);

        // configure pie chart
        pieChart.getDescription().setEnabled(false);
        pieChart.setRotationEnabled(true);

        // enable hole and configure
        pieChart.setHoleRadius(30);
        // Sets the hole to a radius of 30 with no visible transparent ring around it.
        pieChart.setTransparentCircleAlpha(0);

        // The centre shows the rounded total across three lines.
        pieChart.setCenterText("Total\nCollection:\n" + roundedTotal);
        pieChart.setCenterTextColor(Color.parseColor("#00AAF7"));
        pieChart.setCenterTextSize(14);

        pieChart.setDrawEntryLabels(true);

        // animate and draw the chart
        pieChart.animateY(1500, Easing.EasingOption.EaseOutBounce);
        // drawPieChart builds the slices from monthCounts and sets them on the chart.
        drawPieChart();

        // Set again on every updateChart call, replacing the previous listener.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The month index travels with the slice's entry as its data.
                int actualMonthIndex = (Integer) e.getData();

                // Keeps "0" only if no case below matches; all twelve month names are covered.
                String collection = "0"; // Collection of the selected month

                // CReport receives the tapped month's name, the year, that month's rounded amount
                // and the rounded total.
                Intent intent = new Intent(CGraph.this, CReport.class);
                intent.putExtra("month", monthNames[actualMonthIndex]);
                intent.putExtra("year", selectedYear);

                // Picks the rounded amount for the tapped month; for example, a data index of 2
                // gives "March" and therefore roundedMarch.
                switch (monthNames[actualMonthIndex]) {
                    case "January":
                        collection = roundedJanuary;
                        break;
                    case "February":
                        collection = roundedFebruary;
                        break;
                    case "March":
                        collection = roundedMarch;
                        break;
                    case "April":
                        collection = roundedApril;
                        break;
                    case "May":
                        collection = roundedMay;
                        break;
                    case "June":
                        collection = roundedJune;
                        break;
                    case "July":
                        collection = roundedJuly;
                        break;
                    case "August":
                        collection = roundedAugust;
                        break;
                    case "September":
                        collection = roundedSeptember;
                        break;
                    case "October":
                        collection = roundedOctober;
                        break;
                    case "November":
                        collection = roundedNovember;
                        break;
                    case "December":
                        collection = roundedDecember;
                        break;
                }

                // The key is spelled "collertion", and the amount can only be read back under that
                // exact key.
                intent.putExtra("collertion", collection);
                intent.putExtra("total", roundedTotal);
                startActivity(intent);
                // Slides CReport in from the right as this screen slides out to the left.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /*********************************************************************/
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like back, which finishes this screen.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this, "");

        setContentView(R.layout.a_c_graph);

        //set back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow enabled here is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // getSharedPreferences
        SharedPreferences prefsMemberName = getSharedPreferences("appSession", MODE_PRIVATE);
        // Only muid and gymId are kept; uid, permission and gymName are read but not used later.
        String uid = prefsMemberName.getString("uid", "");
        muid = prefsMemberName.getString("muid", "");
        String permission = prefsMemberName.getString("permission", "");

        // getSharedPreferences
        SharedPreferences prefsOrgId = getSharedPreferences("selectedGym", MODE_PRIVATE);
        // If no coaching is stored, the default empty string is sent unchanged as coaching_id.
        gymId = prefsOrgId.getString("gymId", "");
        String gymName = prefsOrgId.getString("gymName", "");

        // Access the Action Bar.
        ActionBar actionBar;
        // Initilise the ToolBar.
        actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle("Collection Graph");

        pieChart = findViewById(R.id.pie_chart);

        // Initialize monthCounts array only once
        monthCounts = new int[12];
        monthPercentages = new int[12];

        Calendar calendar = Calendar.getInstance();
        // The chart always opens on the current calendar year; selectedYear is not changed
        // anywhere else in this class.
        selectedYear = String.valueOf(calendar.get(Calendar.YEAR));
        fetchCollections(selectedYear);
    }

}
