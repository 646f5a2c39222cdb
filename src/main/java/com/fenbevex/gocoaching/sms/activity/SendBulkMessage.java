/*
 * Lets a user pick students from one of eight category tiles and send the same templated SMS to
 * each picked number. onCreate reads session and gym ids and wires the pager buttons.
 * loadDashboard then fetches the tile counts and calls loadMembers for the active category. Header
 * taps and row checks update selectedNumbers, a comma-joined string that every recipient count is
 * re-split from. showMessageDialog builds the text from server templates, and sendMessages posts
 * one number per request, with SmsSendListener and RetrySendRunnable calling it again until
 * sentCount reaches the recipient count. sentCount, recipients, currentRecipient and
 * progressDialog are shared with SmsSendListener, so the chain keeps one request in flight at a
 * time.
 */
package com.fenbevex.gocoaching.sms.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.LinearLayoutPagerManager;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.memberheader.MemberHeaderAdapter;
import com.fenbevex.gocoaching.memberheader.MemberHeaderItem;
import com.fenbevex.gocoaching.messaging.BulkMessageAdapter;
import com.fenbevex.gocoaching.messaging.BulkRecipient;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for choosing students from a category header and sending one templated SMS to each of
 * them, one request at a time. It handles header taps (onHeaderSelected) and check changes on each
 * row of the student list.
 */
public class SendBulkMessage extends AppCompatActivity implements MemberHeaderAdapter.OnItemSelectListener, BulkMessageAdapter.BulkSelectionListener {

    /**
     * sendMessageView is the tappable summary that opens the compose dialog; notFoundView shows
     * when a category has no members or its load fails.
     */
    TextView sendMessageView, notFoundView;
    /**
     * Number of sends already started in the current chain. sendMessages uses it as an index and
     * SmsSendListener compares it with the recipient count. Every end of the chain (finish, server
     * error, parse failure, network failure) puts it back to 0, so the next send begins at the
     * first number.
     */
    int sentCount=0;
    /**
     * Rebuilt by splitting selectedNumbers on commas. Because that string starts with a comma,
     * index 0 holds an empty string and size() - 1 is the real count: ",111,222" gives ["", "111",
     * "222"], which is 2.
     */
    List<String> recipients=new ArrayList<>();
    /**
     * The number the pending send request targets; getParams reads this field, so it must stay the
     * same until that request has been sent.
     */
    String currentRecipient="";
    /**
     * Created fresh by the Send confirmation for each chain; sendMessages sets its message and
     * SmsSendListener dismisses it, so it must exist before sendMessages first runs.
     */
    ProgressDialog progressDialog;
    /**
     * selectedNumbers holds the checked numbers as ",a,b,c", each prefixed by a comma, and is
     * emptied on every category change, dashboard load and deselect-all; selectedTypeId holds the
     * chosen template id, with "" meaning none.
     */
    String loggedInUserId, memberUid, smsType, gymId, gymName, selectedNumbers="", selectedTypeId="";
    /**
     * Three index-aligned lists filled by loadSmsTemplates: position 0 is the "Select a Type"
     * placeholder and each later position holds one template's label, content and id.
     */
    private ArrayList<String> smsTypeLabels, smsTypeContents, smsTypeIds;
    private ArrayAdapter<String> smsTypeAdapter;
    MemberHeaderAdapter headerAdapter;
    BulkMessageAdapter memberAdapter;
    RecyclerView headerRecycler, memberRecycler;
    /**
     * Assigned in onCreateOptionsMenu and switched by the member load callbacks, header taps and
     * the menu handlers, so at most one of the two is visible at a time.
     */
    MenuItem selectAllItem, deselectAllItem;
    ProgressBar memberLoader,headerLoader;
    /**
     * Horizontal pager for the category tiles; onCreate turns its scrolling off, so the tiles move
     * only through the previous and next buttons.
     */
    LinearLayoutPagerManager layoutManager;
    ImageView previousButton, nextButton;
    List<MemberHeaderItem> headerItems;
    LinearLayout memberListLayout;
    /**
     * Rows of the current category, replaced by each loadMembers call and read by select-all and
     * deselect-all.
     */
    List<BulkRecipient> members;

    /**
     * Builds and shows the compose dialog. It counts the recipients and loads the templates into
     * the spinner. It keeps the read-only message text in step with the chosen template and the
     * extra fields. On confirmation it opens the progress dialog and starts the send chain.
     */
    private void showMessageDialog()
    {
        View dialogView = View.inflate(this, R.layout.dialog_sms, null);
        final Dialog dialog = new Dialog(SendBulkMessage.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        LinearLayout singleSMSLayout = dialog.findViewById(R.id.ll_single);
        LinearLayout bulkSMSLayout = dialog.findViewById(R.id.ll_bulk);
        TextView recipientTV = dialog.findViewById(R.id.tv_recipients);

        // Only the bulk part of the shared SMS layout is used on this screen.
        singleSMSLayout.setVisibility(View.GONE);
        bulkSMSLayout.setVisibility(View.VISIBLE);

        recipients=new ArrayList<>();
        String[] array = selectedNumbers.split(",");
        recipients.addAll(Arrays.asList(array));
        // Subtracts the empty entry that the leading comma puts at index 0; for ",111,222,333" the
        // dialog shows "3 Recipients".
        int recipientCount = recipients.size()-1;
        String recipientMessage = recipientCount+" Recipients";
        recipientTV.setText(recipientMessage);

        final EditText messageEditText = dialog.findViewById(R.id.et_message);
        // The message cannot be typed into; its text changes only through the template spinner and
        // the offer or holiday fields below.
        messageEditText.setEnabled(false);

        final LinearLayout discountLayout = dialog.findViewById(R.id.llsmsDis);
        final LinearLayout discountTillLayout = dialog.findViewById(R.id.llsmsDisTill);
        final LinearLayout holidayLayout = dialog.findViewById(R.id.llholiday);

        final EditText discountET = dialog.findViewById(R.id.et_smsDisc);
        final EditText discountTillET = dialog.findViewById(R.id.et_smsDiscTill);
        final EditText holidayET = dialog.findViewById(R.id.et_holidayRsn);

        // The extra input rows stay hidden until the spinner picks an offers or holiday template.
        discountLayout.setVisibility(View.GONE);
        discountTillLayout.setVisibility(View.GONE);
        holidayLayout.setVisibility(View.GONE);

        // Both offer fields feed one sentence, so each watcher rebuilds it from the current text
        // of both fields. "20%" and "Sunday" give "Dear Member, get flat 20% on joining gym before
        // Sunday. Regards " followed by the gym name and a period.
        discountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newMsg = "Dear Member, get flat "+discountET.getText().toString().trim()+" on joining gym before "+discountTillET.getText().toString().trim()+". Regards "+gymName+".";

                messageEditText.setText(newMsg);
            }
        });

        // Same rebuild as the discount watcher, so editing either offer field gives the same
        // sentence.
        discountTillET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newMsg = "Dear Member, get flat "+discountET.getText().toString().trim()+" on joining gym before "+discountTillET.getText().toString().trim()+". Regards "+gymName+".";

                messageEditText.setText(newMsg);
            }
        });

        // Rebuilds the holiday notice from the trimmed reason text whenever it changes.
        holidayET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newMsg = "Dear Member, we would like to inform you, that we have holiday on "+holidayET.getText().toString().trim()+". Regards "+gymName+".";

                messageEditText.setText(newMsg);
            }
        });

        final TextView smsCountTV = dialog.findViewById(R.id.tv_msgct);
        final TextView smsCharTV = dialog.findViewById(R.id.tv_msgchar);

        final Spinner smsTypeSpinner = dialog.findViewById(R.id.sp_smstype);
        // Stays disabled until loadSmsTemplates gets a reply and sets the adapter; if that load
        // fails, the spinner stays disabled.
        smsTypeSpinner.setEnabled(false);

        // The template request is asynchronous and Volley delivers its reply on the main thread
        // later, so the item listener set just below is already in place when the adapter arrives.
        loadSmsTemplates(smsTypeSpinner);

        smsTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // All three lists are read at the same position, which relies on loadSmsTemplates
                // keeping them aligned; position 0 yields an empty id, and an empty id blocks
                // sending.
                selectedTypeId = smsTypeIds.get(position);
                String selectedType = smsTypeLabels.get(position);

                String selectedContent = smsTypeContents.get(position);

                // Labels match regardless of case, so "Offers" or "HOLIDAY" also switch to the
                // fill-in forms; for these two the template content is ignored and the text is
                // built from the extra fields.
                if(selectedType.equalsIgnoreCase("offers"))
                {
                    discountLayout.setVisibility(View.VISIBLE);
                    discountTillLayout.setVisibility(View.VISIBLE);
                    holidayLayout.setVisibility(View.GONE);

                    String newMsg = "Dear Member, get flat "+discountET.getText().toString().trim()+" on joining gym before "+discountTillET.getText().toString().trim()+". Regards "+gymName+".";
                    messageEditText.setText(newMsg);
                }
                else if(selectedType.equalsIgnoreCase("holiday"))
                {
                    discountLayout.setVisibility(View.GONE);
                    discountTillLayout.setVisibility(View.GONE);
                    holidayLayout.setVisibility(View.VISIBLE);

                    String newMsg = "Dear Member, we would like to inform you, that we have holiday on "+holidayET.getText().toString().trim()+". Regards "+gymName+".";
                    messageEditText.setText(newMsg);

                }
                else
                {
                    // Any other template is wrapped in a greeting and the gym name: content "Fees
                    // are due" with gym "Alpha" becomes "Dear Member, Fees are due Alpha."
                    selectedContent = "Dear Member, " + selectedContent + " " + gymName + ".";

                    discountLayout.setVisibility(View.GONE);
                    discountTillLayout.setVisibility(View.GONE);
                    holidayLayout.setVisibility(View.GONE);

                    messageEditText.setText(selectedContent);
                }

                // The counters are also refreshed by the message watcher further down, because the
                // setText calls above trigger it.
                String totalChar = "Total Characters: " + messageEditText.length();
                smsCharTV.setText(totalChar);

                // One SMS per 160 characters, plus one: 0 to 159 characters give 1, 200 give 2 and
                // 320 give 3.
                int smsCount = (messageEditText.length()/160);
                smsCount = smsCount +1;
                String count = "Count: "+smsCount;
                smsCountTV.setText(count);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button sendSms = dialog.findViewById(R.id.btn_sendSms);

        // Sets the counters before any template is chosen, using the same 160-character rule as
        // the listeners.
        String totalChar = "Total Characters: " + messageEditText.length();
        smsCharTV.setText(totalChar);

        int smsCount = (messageEditText.length()/160);
        smsCount = smsCount +1;
        String count = "Count: "+smsCount;
        smsCountTV.setText(count);


        // Keeps both counters in step with every text change, including the setText calls made by
        // the spinner and by the extra-field watchers.
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String totalChar = "Total Characters: " + charSequence.length();
                smsCharTV.setText(totalChar);

                int smsCount = (messageEditText.length()/160);
                smsCount = smsCount +1;
                String count = "Count: "+smsCount;
                smsCountTV.setText(count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ImageView closeDialog = dialog.findViewById(R.id.closeDialogImg);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String message = messageEditText.getText().toString();
                // Strips the labels back off the counter views, so "Count: 2" and "Total
                // Characters: 200" are sent as "2" and "200".
                final String noOfMsg = smsCountTV.getText().toString().replaceAll("Count: ","");
                final String messageWord = smsCharTV.getText().toString().replaceAll("Total Characters: ","");

                // Estimates 1.5 seconds per recipient. 10 recipients give 15.0 s, so min is 0 and
                // the text says 15 seconds. 50 recipients give 75.0 s, minTime 1.25 and min 1, so
                // the text says 1 minute. sec holds the whole total and is shown only when min is
                // 0.
                double doubleTime=recipientCount*1.5,minTime=0;
                int time=0,min=0,sec=0;
                time = (int)doubleTime;
                minTime = doubleTime/60;
                min = (int)minTime;
                sec = time;

                // Sending is refused while the text is empty or no real template is picked; the
                // placeholder's id is "", so leaving "Select a Type" also shows this toast.
                if(message.equals("") || selectedTypeId.isEmpty())
                {
                    AddStudent.showToast(SendBulkMessage.this,"Message is empty","e");
                }
                else {
                    String msg="It may take up to ";
                    if(min>0)
                    {
                        if(min==1)
                        {
                            msg = msg+min+" minute\nPlease do not cancel process in between";
                        }
                        else
                        {
                            msg = msg+min+" minutes\nPlease do not cancel process in between";
                        }
                    }
                    else
                    {
                        if(sec==1)
                        {
                            msg = msg+sec+" second\nPlease do not cancel process in between";
                        }
                        else
                        {
                            msg = msg+sec+" seconds\nPlease do not cancel process in between";
                        }
                    }

                    // Singular only for exactly one recipient; zero and every larger count use the
                    // plural.
                    String smsString = "member";
                    if(recipientCount!=1)
                    {
                        smsString = "members";
                    }

                    new AlertDialog.Builder(SendBulkMessage.this)
                            .setTitle("You selected "+recipientCount+" "+smsString)
                            .setMessage(msg)
                            .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog1, int whichButton) {

                                    // Both dialogs close before the chain starts. The progress
                                    // dialog is not cancelable, so back cannot dismiss it while
                                    // the chain runs, and it must exist before sendMessages sets
                                    // its message.
                                    dialog.dismiss();
                                    dialog1.dismiss();
                                    progressDialog = new ProgressDialog(SendBulkMessage.this);
                                    progressDialog.setTitle("Please Wait...");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    sendMessages(message,noOfMsg,messageWord);

                                }})
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        });
        // Window settings are applied after the content is set and before show; requireNonNull
        // fails at once if the dialog has no window.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = Objects.requireNonNull(window).getAttributes();
        wlp.windowAnimations= R.style.DialogAnimation_2;
        wlp.gravity = Gravity.CENTER;

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_bg));
        dialog.getWindow();
        dialog.show();

    }
    /**
     * Sends one SMS and relies on the listener to call it again. Each call re-splits
     * selectedNumbers, sends to recipients.get(sentCount + 1) and then increments sentCount. For
     * ",111,222" the first call sends to 111 and shows 1/2, and the second sends to 222 and shows
     * 2/2. SmsSendListener then sees sentCount equal to 2 and stops. The +1 skips the empty entry
     * at index 0, so at least one number must be selected.
     */
    final void sendMessages(final String message, final String noOfMsg, final String messageWord) {
        currentRecipient="";
        recipients=new ArrayList<>();
        String[] array = selectedNumbers.split(",");
        recipients.addAll(Arrays.asList(array));
        if (recipients.size()!=0)
        {
            currentRecipient = recipients.get(sentCount+1);
        }

        sentCount++;
        progressDialog.setMessage("Sending Message "+ sentCount + "/"+(recipients.size()-1));
        String url = "https://www.tutorhub.example/" + "api_v1/send_sms.php";
        url = url.replaceAll(" ", "%20");

        // Request a string response from the provided URL.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new SmsSendListener(SendBulkMessage.this, message,noOfMsg,messageWord), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout ends the whole chain; resetting sentCount makes the
                // next send start again from the first number.
                progressDialog.dismiss();
                sentCount=0;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile_no", currentRecipient);
                map.put("message", message);
                map.put("no_of_msg", noOfMsg);
                map.put("message_word", messageWord);
                map.put("muid", memberUid);
                map.put("log_by", loggedInUserId);
                map.put("coaching_id", gymId);

                return map;
            }
        };
        // retry rethrows, so Volley makes no second attempt and a failure goes straight to the
        // error listener; the 50000 ms timeout applies to the single attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.get().add(stringRequest);
    }
    /**
     * Called by SmsSendListener after the last number succeeds; the reload also empties
     * selectedNumbers and rebuilds the member list for the current category.
     */
    final void reloadDashboard() {
        loadDashboard(smsType);
    }
    /**
     * Scrolls the tile row to the index saved under "position" in appSession, or to 0 when none is
     * saved; the stored value must be a string of digits, or parseInt throws.
     */
    private void restoreScrollPosition() {
        SharedPreferences session = SendBulkMessage.this.getSharedPreferences("appSession", MODE_PRIVATE);
        String position = session.getString("position", "0");
        Objects.requireNonNull(headerRecycler.getLayoutManager()).scrollToPosition(Integer.parseInt(position));
    }
    /**
     * Fetches the counts for the eight category tiles, rebuilds the header adapter, then loads the
     * members of type. Members are loaded only when the reply reports error "false".
     */
    private void loadDashboard(final String type) {
        headerLoader.setVisibility(View.VISIBLE);
        // Any earlier selection is dropped because the member list is about to be rebuilt.
        selectedNumbers="";

        String url = "https://www.tutorhub.example/"+"api_v1/dashboard.php";
        // Request a string response from the provided URL.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply lacking the error field throws JSONException and is only logged,
                        // with no toast.
                        JsonHolder jsHolder = new JsonHolder(response);
                        JSONObject object = jsHolder.parseJson();

                        try {
                            String error = object.getString("error");
                            // The flag is compared as text, so only the exact string "false"
                            // counts as success.
                            if(error.equals("false"))
                            {
                                headerLoader.setVisibility(View.GONE);
                                String allMember = object.getString("all_joining");
                                String liveMember = object.getString("live_member");
                                String demoMember = object.getString("demo_member");
                                String expiredMember = object.getString("expired_member");
                                String todayMember = object.getString("today_joining");
                                String monthMember = object.getString("month_joining");
                                String vipMember = object.getString("vip_member");
                                String blockedMember = object.getString("block_member");


                                // The last argument of each tile is one of the type keys that
                                // loadMembers handles.
                                headerItems = new ArrayList<>();
                                headerItems.add(new MemberHeaderItem("1","Total Students",allMember,"total"));
                                headerItems.add(new MemberHeaderItem("2","Live Students",liveMember,"live"));
                                headerItems.add(new MemberHeaderItem("3","Demo Students",demoMember,"demo"));
                                headerItems.add(new MemberHeaderItem("4","Today Joining",todayMember,"today_joining"));
                                headerItems.add(new MemberHeaderItem("5","Monthly Joining",monthMember,"month_joining"));
                                headerItems.add(new MemberHeaderItem("6","Expired Students",expiredMember,"expired"));
                                headerItems.add(new MemberHeaderItem("7","VIP",vipMember,"vip"));
                                headerItems.add(new MemberHeaderItem("8","Block Students",blockedMember,"block"));

                                headerAdapter = new MemberHeaderAdapter(SendBulkMessage.this, headerItems, SendBulkMessage.this,"");
                                headerRecycler.setAdapter(headerAdapter);
                                // The scroll waits until the adapter is set, because before that
                                // the layout manager has no items to scroll to.
                                restoreScrollPosition();
                                loadMembers(type);

                            }
                            else
                            {
                                // Any other flag hides the loader and leaves the tiles and the
                                // member list as they were.
                                headerLoader.setVisibility(View.GONE);
                                AddStudent.showToast(SendBulkMessage.this,"Something went wrong! Try Again","e");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                headerLoader.setVisibility(View.GONE);
                AddStudent.showToast(SendBulkMessage.this,"Something went wrong! Try Again","e");
            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("muid", memberUid);
                params.put("coaching_id", gymId);

                return params;
            }

        };
        // Same no-retry policy as the send request, with a 500000 ms timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        requestQueue.get().add(stringRequest);
    }
    /**
     * Posts the category type and fills members from the JSON array reply, then shows either the
     * list or the not-found text and sets the menu items to match. The list is hidden and the
     * loader shown first, so old rows are not visible while the request runs.
     */
    private void loadMembers(final String type) {

        // members is a new empty list until the reply arrives.
        members = new ArrayList<>();
        memberListLayout.setVisibility(View.GONE);
        memberLoader.setVisibility(View.VISIBLE);
        notFoundView.setVisibility(View.GONE);

        String url = "https://www.tutorhub.example/"+"api_v1/view_member.php";

        HashMap<String, String> postData = new HashMap();
        postData.put("muid", memberUid);
        postData.put("coaching_id", gymId);

        // Matches regardless of case and sends the lowercase key, so "Demo" becomes "demo"; a type
        // matching none of the eight keys is sent without any type field.
        if(type.equalsIgnoreCase("Demo"))
        {
            postData.put("type", "demo");
        }
        else if(type.equalsIgnoreCase("Live"))
        {
            postData.put("type", "live");
        }
        else if(type.equalsIgnoreCase("expired"))
        {
            postData.put("type", "expired");
        }
        else if(type.equalsIgnoreCase("total"))
        {
            postData.put("type", "total");
        }
        else if(type.equalsIgnoreCase("today_joining"))
        {
            postData.put("type", "today_joining");
        }
        else if(type.equalsIgnoreCase("vip"))
        {
            postData.put("type", "vip");
        }
        else if(type.equalsIgnoreCase("month_joining"))
        {
            postData.put("type", "month_joining");
        }
        else if(type.equalsIgnoreCase("block"))
        {
            postData.put("type", "block");
        }

        JsonArrayRequest jobReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                // A row with an error field is kept only when that field reads "false", and a row
                // without it is kept as is. A row missing any of the four fields throws before
                // members.add and is skipped. A reply of only [{"error":"true"}] therefore ends in
                // the not-found view.
                for(int i =0;i<array.length();i++)
                {
                    BulkRecipient member = new BulkRecipient();
                    try {

                        JSONObject object = array.getJSONObject(i);
                        if(object.has("error"))
                        {
                            String error = object.getString("error");
                            if(error.equals("false"))
                            {
                                member.setId(object.getString("mem_autoid"));
                                member.setName(object.getString("member_name"));
                                member.setNumber(object.getString("cell_phone"));
                                member.setDueAmount(object.getString("total_due"));

                                members.add(member);
                            }
                        }
                        else
                        {
                            member.setId(object.getString("mem_autoid"));
                            member.setName(object.getString("member_name"));
                            member.setNumber(object.getString("cell_phone"));
                            member.setDueAmount(object.getString("total_due"));

                            members.add(member);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A non-empty list offers select-all; deselect-all appears only after select-all
                // has been used.
                if(members.size()>0) {
                    sendMessageView.setVisibility(View.GONE);
                    memberLoader.setVisibility(View.GONE);
                    memberListLayout.setVisibility(View.VISIBLE);
                    memberAdapter = new BulkMessageAdapter(members, SendBulkMessage.this,"");
                    memberRecycler.setAdapter(memberAdapter);
                    selectAllItem.setVisible(true);
                    deselectAllItem.setVisible(false);
                }
                else
                {
                    memberLoader.setVisibility(View.GONE);
                    sendMessageView.setVisibility(View.GONE);
                    memberListLayout.setVisibility(View.GONE);
                    notFoundView.setVisibility(View.VISIBLE);
                    selectAllItem.setVisible(false);
                    deselectAllItem.setVisible(false);
                }

            }
        }, new Response.ErrorListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load looks the same as an empty category: the not-found text shows and
                // both menu items hide.
                memberLoader.setVisibility(View.GONE);
                sendMessageView.setVisibility(View.GONE);
                memberListLayout.setVisibility(View.GONE);
                notFoundView.setVisibility(View.VISIBLE);
                selectAllItem.setVisible(false);
                deselectAllItem.setVisible(false);
            }
        }, postData);
        // No retries; the 50000000 ms timeout applies to one attempt.
        jobReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000000;
            }
        });
        // A load still pending from the category chosen before is cancelled, so its reply never
        // lands in this list.
        jobReq.setTag(this);
        // cancelAll runs before add, so it removes only an earlier load carrying this tag and
        // leaves the new request queued.
        requestQueue.get().cancelAll(this);
        requestQueue.get().add(jobReq);
    }
    /**
     * Fills the three template lists for the spinner. The placeholder is added first in the reply
     * handler, so it sits at position 0 and the later indexes line up across the lists.
     */
    private void loadSmsTemplates(final Spinner smsTypeSpinner)
    {

        smsTypeLabels = new ArrayList<>();
        smsTypeContents = new ArrayList<>();
        smsTypeIds = new ArrayList<>();

        String url = "https://www.tutorhub.example/"+"api_v1/view_smstemplate.php";

        HashMap<String, String> postData = new HashMap();
        postData.put("muid", memberUid);
        postData.put("coaching_id", gymId);

        JsonArrayRequest jobReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                smsTypeLabels.add("Select a Type");
                smsTypeContents.add("");
                smsTypeIds.add("");

                for(int i =0;i<array.length();i++)
                {
                    String smsType = "", smsContent = "";
                    try {
                        JSONObject object = array.getJSONObject(i);
                        String editable = object.getString("editable");
                        // Only templates whose editable value is "0" are listed; others are left
                        // out of all three lists.
                        if(editable.equalsIgnoreCase("0"))
                        {
                            smsTypeIds.add(object.getString("id"));
                            smsType = object.getString("type");
                            smsTypeLabels.add(smsType);

                            smsContent = object.getString("content");
                            smsTypeContents.add(smsContent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter uses smsTypeLabels, and the spinner is enabled only now that labels
                // exist.
                smsTypeAdapter = new ArrayAdapter<>(SendBulkMessage.this,R.layout.spinner_item, smsTypeLabels);
                smsTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                smsTypeSpinner.setAdapter(smsTypeAdapter);
                smsTypeSpinner.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the lists hold only the placeholder, but no adapter is set, so the
                // spinner stays disabled.
                smsTypeLabels.add("Select a Type");
                smsTypeContents.add("Dear Member");
                smsTypeIds.add("");

                AddStudent.showToast(SendBulkMessage.this,"SMS Type not available","e");
            }
        }, postData);
        jobReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        requestQueue.get().add(jobReq);
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onItemUnchecked(String mobile) {
        if(selectedNumbers.contains(","+mobile))
        {
            selectedNumbers=selectedNumbers.replace(","+mobile,"");

            recipients=new ArrayList<>();
            String[] array = selectedNumbers.split(",");
            recipients.addAll(Arrays.asList(array));

            if (recipients.size()-1==0)
            {
                sendMessageView.setText("");
                sendMessageView.setVisibility(View.GONE);
            }
            else
            {
                int recipient = recipients.size()-1;
                String recipientMsg = "Send Message to "+recipient+" Members";
                sendMessageView.setText(recipientMsg);
                sendMessageView.setVisibility(View.VISIBLE);
            }
        }
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onItemChecked(String mobile) {

        if(!selectedNumbers.contains(","+mobile))
        {
            selectedNumbers=selectedNumbers+","+mobile;
            recipients=new ArrayList<>();
            String[] array = selectedNumbers.split(",");
            recipients.addAll(Arrays.asList(array));
            int recipient = recipients.size()-1;
            String recipientMsg = "Send Message to "+recipient+" Members";
            sendMessageView.setText(recipientMsg);
            sendMessageView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onHeaderSelected(String type, Integer position) {
        smsType = type;

        SharedPreferences session = SendBulkMessage.this.getSharedPreferences("appSession", MODE_PRIVATE);
        SharedPreferences.Editor editor = session.edit();
        editor.putString("sType", smsType);
        editor.apply();

        selectedNumbers="";
        sendMessageView.setText("");
        sendMessageView.setVisibility(View.GONE);
        selectAllItem.setVisible(false);
        deselectAllItem.setVisible(false);

        loadMembers(smsType);
    }
    /**
     * Built as a field, so it exists before onCreate runs; every request on this screen is added
     * through requestQueue.get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Reads the logged-in ids and the selected gym from shared preferences and wires the views.
     * Loading starts only when the launching intent has extras, and the category comes from its
     * type extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String type = "";
        ThemeUtils.applyTheme(this,type);
        setContentView(R.layout.activity_send_bulk_message);

        Objects.requireNonNull(getSupportActionBar()).setTitle("Bulk SMS");

        SharedPreferences session = SendBulkMessage.this.getSharedPreferences("appSession", MODE_PRIVATE);
        // These ids go into every request body; keys missing from appSession become "".
        loggedInUserId = session.getString("uid","");
        memberUid = session.getString("muid", "");
        String permission = session.getString("permission", "");

        // The gym name ends every composed message, and the gym id is sent as coaching_id in every
        // request.
        SharedPreferences gymPrefs = SendBulkMessage.this.getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymId = gymPrefs.getString("gymId", "");
        gymName = gymPrefs.getString("gymName","");

        headerRecycler = findViewById(R.id.rv_mHeader);
        headerRecycler.setNestedScrollingEnabled(false);
        headerRecycler.setHasFixedSize(true);

        sendMessageView = findViewById(R.id.tv_send_message);
        notFoundView = findViewById(R.id.tv_notfound);

        Typeface typeface=Typeface.createFromAsset(getAssets(),"fonts/montserratregular.otf");
        notFoundView.setTypeface(typeface);
        notFoundView.setVisibility(View.GONE);

        LinearLayout headerLayout = findViewById(R.id.llHeader);
        memberListLayout = findViewById(R.id.llrv);
        memberLoader = findViewById(R.id.gif_loader);
        headerLoader = findViewById(R.id.gif_loader_head);

        headerLoader.setVisibility(View.VISIBLE);
        memberLoader.setVisibility(View.GONE);

        // Overriding canScrollHorizontally blocks swipes, leaving scrollToPosition from the arrow
        // buttons as the only way to move the tile row.
        layoutManager = new LinearLayoutPagerManager(this, LinearLayout.HORIZONTAL,false, 3){
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        headerRecycler.setLayoutManager(layoutManager);

        previousButton = findViewById(R.id.iv_previous);
        nextButton = findViewById(R.id.iv_next);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The findFirstVisibleItemPosition() value is used as a position. The list moves back by 3, but never below
                // 0.
                int yCoordinate = layoutManager.findFirstVisibleItemPosition();
                if(yCoordinate>=3)
                {
                    int offset = 3 ;
                    headerRecycler.scrollToPosition(yCoordinate - offset);
                }
                else
                {
                    headerRecycler.scrollToPosition(0);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward by 3 while the first visible index is 4 or less: 0 goes to 3 and 3
                // goes to 6; at 5 or more the button does nothing.
                int yCoordinate = layoutManager.findFirstVisibleItemPosition();
                if(yCoordinate<=4)
                {
                    int offset = 3 ;
                    headerRecycler.scrollToPosition(yCoordinate + offset);
                }
            }
        });

        memberRecycler = findViewById(R.id.rv_manageMember);
        memberRecycler.setNestedScrollingEnabled(false);
        // This local layoutManager shadows the pager field; the arrow handlers above read the
        // field, not this one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        memberRecycler.setLayoutManager(layoutManager);

        Calendar c = Calendar.getInstance();
        Date today  = c.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        dateFormat.format(today);
        c.add(Calendar.DAY_OF_YEAR, 2);  // number of days to add
        dateFormat.format(c.getTime());

        c.add(Calendar.DAY_OF_YEAR, 1);  // number of days to add
        dateFormat.format(c.getTime());

        c.add(Calendar.DAY_OF_YEAR, 3);  // number of days to add
        dateFormat.format(c.getTime());

        c.add(Calendar.DAY_OF_YEAR, 1);  // number of days to add
        dateFormat.format(c.getTime());

        c.add(Calendar.DAY_OF_YEAR, 7);
        dateFormat.format(c.getTime());

        sendMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // selectedNumbers is "" until a number is added, so the dialog opens only once at
                // least one number is selected.
                if (selectedNumbers.isEmpty())
                {
                    AddStudent.showToast(SendBulkMessage.this,"Select At least One Member","e");
                }
                else
                    {
                    showMessageDialog();
                }
            }
        });

        Bundle bundle = getIntent().getExtras();
        if(bundle!= null)
        {
            // The category from the intent is saved as sType before the dashboard loads; the
            // scroll restore runs again once loadDashboard has set the header adapter.
            smsType = getIntent().getStringExtra("type");

            SharedPreferences sessionPrefs = SendBulkMessage.this.getSharedPreferences("appSession", MODE_PRIVATE);
            SharedPreferences.Editor editor = sessionPrefs.edit();
            editor.putString("sType", smsType);
            editor.apply();

            restoreScrollPosition();
            loadDashboard(smsType);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_all, menu);
        selectAllItem = menu.findItem(R.id.menu_select_all);
        deselectAllItem = menu.findItem(R.id.menu_deselect_all);

        selectAllItem.setVisible(false);
        deselectAllItem.setVisible(false);

        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            // Rebuilds the adapter with "1" and refills selectedNumbers from every loaded member,
            // skipping numbers already present; members 111, 222 and 111 give ",111,222" and "Send
            // Message to 2 Members".
            case R.id.menu_select_all:
                memberAdapter = new BulkMessageAdapter(members, SendBulkMessage.this,"1");
                memberRecycler.setAdapter(memberAdapter);
                recipients=new ArrayList<>();
                selectedNumbers="";

                for(BulkRecipient member: members)
                {
                    if(!selectedNumbers.contains(","+member.getNumber()))
                    {
                        selectedNumbers=selectedNumbers+","+member.getNumber();
                    }
                }

                String[] array = selectedNumbers.split(",");
                recipients.addAll(Arrays.asList(array));
                int recipient = recipients.size()-1;
                String recipientMsg = "Send Message to "+recipient+" Members";
                sendMessageView.setText(recipientMsg);
                sendMessageView.setVisibility(View.VISIBLE);

                selectAllItem.setVisible(false);
                deselectAllItem.setVisible(true);
                return true;

            case R.id.menu_deselect_all:
                // Rebuilds the adapter with "" and empties selectedNumbers, so the send summary
                // hides and select-all returns.
                memberAdapter = new BulkMessageAdapter(members, SendBulkMessage.this,"");
                memberRecycler.setAdapter(memberAdapter);
                sendMessageView.setText("");
                sendMessageView.setVisibility(View.GONE);
                selectedNumbers="";

                selectAllItem.setVisible(true);
                deselectAllItem.setVisible(false);
                return true;

            // Up navigation returns to the parent activity declared for this screen.
            case android.R.id.home:
                androidx.core.app.NavUtils.navigateUpFromSameTask(SendBulkMessage.this);
                return true;

            // Any other item is still reported as handled.
            default:
                return true;
        }

    }
}
