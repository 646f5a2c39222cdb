/*
 * Lists enquiry records from a list of HistoryDetail and wires each row to actions chosen by
 * viewType. In "today" mode a row opens a bottom sheet that loads the record's thread history from
 * the server and posts a new follow-up entry, with the date and time picked through a date picker
 * followed by a time picker. In other modes a row can start AddEnquiry with the record, hand
 * deletion to an OnDeleteListener, or open an SMS dialog that loads templates, builds the message
 * and posts it. The session values (uid, muid, coaching_id, gymName) used by every request are
 * read from shared preferences in onCreateViewHolder. The progress dialog, bottom sheet, selected
 * template id and template lists are shared fields that always refer to the most recently opened
 * dialog.
 */
package com.fenbevex.gocoaching.enquiry.model;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.fenbevex.gocoaching.global.pymnt.BaseApplication;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.enquiry.activity.AddEnquiry;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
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
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowUpAdapter extends RecyclerView.Adapter<FollowUpAdapter.FollowUpHolder> {

    /**
     * Starts as the constructor's context and is overwritten with the item view's context each
     * time a FollowUpHolder is built; dialogs, intents and request queues all use it.
     */
    private Context context;
    private List<HistoryDetail> historyDetailList;
    /**
     * These three lists run in step and are indexed by spinner position: index 0 is the "Select a
     * Type" placeholder with an empty id and content. loadSmsType replaces all three each time an
     * SMS dialog opens.
     */
    private ArrayList<String> smsTypeNames;
    private ArrayList<String> smsTypeIds;
    private ArrayList<String> smsTypeContents;
    private ArrayAdapter<String> smsTypeNameadapter;
    private String muid, uid, coaching_id, gymName;
    /**
     * Id of the chosen SMS template; an empty value blocks sending in the send button's checks,
     * and choosing the placeholder sets it back to empty.
     */
    String sms_id = "";
    /**
     * Compared case-insensitively with "today" to choose the layout and row actions, and compared
     * exactly with "eday" to limit the follow-up date picker to past dates.
     */
    private String viewType;
    private OnDeleteListener deleteListener;

    /**
     * Replaced by each call to showThreadSheet; addThread's response callbacks dismiss whatever
     * sheet this holds at that moment.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private List<HistoryItem> historyItemList;
    private HistoryAdapter historyAdapter;

    /**
     * Shared by sendSms and addThread; each call creates a new one and its callbacks dismiss the
     * one stored here.
     */
    private ProgressDialog progressDialog;

    // Interface for delete callback
    public interface OnDeleteListener {
        /**
         * Receives the row's thread id and phone; the implementer performs the deletion and any
         * list refresh.
         */
        void onDeleteRequested(String inquiryId, String contactNumber);
    }

    // Constructor
    public FollowUpAdapter(Context context, List<HistoryDetail> historyDetailList, String viewType, OnDeleteListener deleteListener) {
        this.context = context;
        this.historyDetailList = historyDetailList;
        this.viewType = viewType;
        this.deleteListener = deleteListener;
    }

    /**
     * Inner, not static, so its constructor can write the adapter's context field.
     */
    public class FollowUpHolder extends RecyclerView.ViewHolder {
        /**
         * onBindViewHolder reads tv_lastresponse and tv_thread only in "today" mode, and the edit,
         * delete and SMS views only in other modes, so each layout needs only the ids used by its
         * own mode.
         */
        TextView e_name, e_contact_number, e_logdate, e_followup_time, e_address, tv_sendsms, tv_lastresponse, tv_thread;
        LinearLayout lleditenq, lldeleteenq;

        public FollowUpHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            // Initialize views
            e_name = itemView.findViewById(R.id.e_name);
            e_contact_number = itemView.findViewById(R.id.e_contact_number);
            e_logdate = itemView.findViewById(R.id.e_logdate);
            e_followup_time = itemView.findViewById(R.id.e_followup_time);
            e_address = itemView.findViewById(R.id.e_address);
            lleditenq = itemView.findViewById(R.id.lleditenq);
            lldeleteenq = itemView.findViewById(R.id.lldeleteenq);
            tv_sendsms = itemView.findViewById(R.id.tv_sendsms);
            tv_lastresponse = itemView.findViewById(R.id.tv_lastresponse);
            tv_thread = itemView.findViewById(R.id.tv_thread);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FollowUpHolder holder, int i) {
        // The listeners below capture this final record, so a tap acts on the item bound at that
        // moment.
        final HistoryDetail historyDetail = historyDetailList.get(i);

        // Common data binding
        holder.e_name.setText(historyDetail.getPhone());
        holder.e_contact_number.setText(historyDetail.getStaffName());
        holder.e_logdate.setText(historyDetail.getCourseName());
        holder.e_followup_time.setText(historyDetail.getBatchName());
        holder.e_address.setText(historyDetail.getSubject());

        if (viewType.equalsIgnoreCase("today")) {
            holder.tv_lastresponse.setText(historyDetail.getUpdatedDate());
            // Only the thread action is wired in this mode; the edit, delete and SMS listeners are
            // set only in the other branch.
            holder.tv_thread.setOnClickListener(v -> {
                showThreadSheet(historyDetail);
            });

        } else {
            holder.lleditenq.setOnClickListener(v -> {
                Intent intent = new Intent(context, AddEnquiry.class);
                // Sends the whole record under the "enquiryData" key; this putExtra overload
                // requires HistoryDetail to be Serializable or Parcelable.
                intent.putExtra("enquiryData", historyDetail);
                context.startActivity(intent);
            });

            holder.lldeleteenq.setOnClickListener(v -> {
                // With a null listener the adapter still works, but tapping delete does nothing.
                if (deleteListener != null) {
                    deleteListener.onDeleteRequested(historyDetail.getThreadId(), historyDetail.getPhone());
                }
            });

            holder.tv_sendsms.setOnClickListener(v -> {
                // The phone is passed as the dialog's name and the staff name as its
                // contact_number, so the phone is shown in tv_mName and used in greetings, while
                // the staff name fills tv_mMobile and is what gets validated and sent.
                showSmsDialog(historyDetail.getPhone(), historyDetail.getStaffName(), R.style.DialogAnimation_2);
            });
        }
    }

    @NonNull
    @Override
    public FollowUpHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Reads the session values on every holder creation, so every request made later from a
        // row uses the latest stored values; a missing key yields an empty string.
        SharedPreferences preferences = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
        uid = preferences.getString("uid", "");
        muid = preferences.getString("muid", "");
        SharedPreferences gymPrefs = context.getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        gymName = gymPrefs.getString("gymName", "");
        coaching_id = gymPrefs.getString("gymId", "");

        // "today" inflates the follow-up row layout; any other value inflates the enquiry row
        // layout.
        int layoutId = viewType.equalsIgnoreCase("today") ? R.layout.item_todayfollowup : R.layout.item_enquiry;
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        return new FollowUpHolder(view);
    }

    @Override
    public int getItemCount() {
        // The size of the list passed to the constructor; the adapter keeps that reference and
        // does not copy it.
        return historyDetailList.size();
    }

    /**
     * Builds a one-off dialog in which a template chosen in the spinner fills a read-only message,
     * extra fields feed the "offers" and "holiday" wording, and live counters show the character
     * count and the number of 160-character parts.
     */
    private void showSmsDialog(String name, String contact_number, int animationSource) {
        View view = View.inflate(context, R.layout.dialog_sms, null);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        TextView tv_mName = dialog.findViewById(R.id.tv_mName);
        TextView tv_mMobile = dialog.findViewById(R.id.tv_mMobile);
        EditText et_message = dialog.findViewById(R.id.et_message);
        // The message text is set only by the template code below, never typed by the user.
        et_message.setEnabled(false);

        LinearLayout llsmsDis = dialog.findViewById(R.id.llsmsDis);
        LinearLayout llsmsDisTill = dialog.findViewById(R.id.llsmsDisTill);
        LinearLayout llholiday = dialog.findViewById(R.id.llholiday);
        EditText et_smsDisc = dialog.findViewById(R.id.et_smsDisc);
        EditText et_smsDiscTill = dialog.findViewById(R.id.et_smsDiscTill);
        EditText et_holidayRsn = dialog.findViewById(R.id.et_holidayRsn);

        // The discount and holiday inputs start hidden; the spinner listener shows them only for
        // matching template types.
        llsmsDis.setVisibility(View.GONE);
        llsmsDisTill.setVisibility(View.GONE);
        llholiday.setVisibility(View.GONE);

        et_smsDisc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the whole offer text from both fields, so the message stays correct
                // whichever field is edited first. The discount-till watcher below uses the same
                // text.
                et_message.setText("Dear " + name + ", get flat " + et_smsDisc.getText().toString().trim() + " on joining gym before " + et_smsDiscTill.getText().toString().trim() + ". Regards " + gymName + ".");
            }
        });

        et_smsDiscTill.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                et_message.setText("Dear " + name + ", get flat " + et_smsDisc.getText().toString().trim() + " on joining gym before " + et_smsDiscTill.getText().toString().trim() + ". Regards " + gymName + ".");
            }
        });

        et_holidayRsn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Replaces the whole message with the holiday wording built from the trimmed
                // reason field.
                et_message.setText("Dear " + name + ", we would like to inform you, that we have holiday on " + et_holidayRsn.getText().toString().trim() + ". Regards " + gymName + ".");
            }
        });

        TextView tv_msgct = dialog.findViewById(R.id.tv_msgct);
        TextView tv_msgchar = dialog.findViewById(R.id.tv_msgchar);
        Spinner sp_smstype = dialog.findViewById(R.id.sp_smstype);
        // Stays disabled until loadSmsType's success callback sets the adapter and enables it.
        sp_smstype.setEnabled(false);

        // The name is passed as loadSmsType's contact_number; it is used only in the fallback
        // content added on a request error.
        loadSmsType(sp_smstype, name);

        sp_smstype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // One position indexes all three lists, so the placeholder at 0 clears sms_id and
                // the send button then refuses to send.
                sms_id = smsTypeIds.get(position);
                String typename = smsTypeNames.get(position);
                String content = smsTypeContents.get(position);

                // Type names "offers" and "holiday" are matched case-insensitively and get extra
                // input fields; any other template's content is placed between the greeting and
                // the gym name.
                if (typename.equalsIgnoreCase("offers")) {
                    llsmsDis.setVisibility(View.VISIBLE);
                    llsmsDisTill.setVisibility(View.VISIBLE);
                    llholiday.setVisibility(View.GONE);
                    et_message.setText("Dear " + name + ", get flat " + et_smsDisc.getText().toString().trim() + " on joining gym before " + et_smsDiscTill.getText().toString().trim() + ". Regards " + gymName + ".");

                } else if (typename.equalsIgnoreCase("holiday")) {
                    llsmsDis.setVisibility(View.GONE);
                    llsmsDisTill.setVisibility(View.GONE);
                    llholiday.setVisibility(View.VISIBLE);
                    et_message.setText("Dear " + name + ", we would like to inform you, that we have holiday on " + et_holidayRsn.getText().toString().trim() + ". Regards " + gymName + ".");

                } else {
                    llsmsDis.setVisibility(View.GONE);
                    llsmsDisTill.setVisibility(View.GONE);
                    llholiday.setVisibility(View.GONE);
                    et_message.setText("Dear " + name + ", " + content + " " + gymName + ".");
                }

                tv_msgchar.setText("Total Characters: " + et_message.length());
                // Uses integer division plus one: 0 or 159 characters give 1, 160 gives 2 and 320
                // gives 3.
                int msgct = (et_message.length() / 160) + 1;
                tv_msgct.setText("Count: " + msgct);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button btn_sendSms = dialog.findViewById(R.id.btn_sendSms);

        tv_mName.setText(name);
        tv_mMobile.setText(contact_number);
        // Initial counters for the still-empty message: 0 characters and a count of 1.
        tv_msgchar.setText("Total Characters: " + et_message.length());
        int msgct = (et_message.length() / 160) + 1;
        tv_msgct.setText("Count: " + msgct);

        et_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the counters in step with every change to the message, including the text
                // set by the template and field watchers.
                tv_msgchar.setText("Total Characters: " + s.length());
                int msgct = (et_message.length() / 160) + 1;
                tv_msgct.setText("Count: " + msgct);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ImageView closeDialogImg = dialog.findViewById(R.id.closeDialogImg);
        closeDialogImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = et_message.getText().toString();
                String mobileNo = tv_mMobile.getText().toString();
                // Removes the label prefixes so the request carries only the numbers, for example
                // "Count: 2" becomes "2".
                String messageCount = tv_msgct.getText().toString().replaceAll("Count: ", "");
                String totalCharacters = tv_msgchar.getText().toString().replaceAll("Total Characters: ", "");

                // Checks run in order: empty number, then empty message or no template chosen,
                // then the isValidMobile format check. Only input that passes all three is sent.
                if (mobileNo.equals("")) {
                    AddStudent.showToast(context, "Enter mobile number", "e");
                } else if (message.equals("") || sms_id.isEmpty()) {
                    AddStudent.showToast(context, "Enter Message", "e");
                } else if (!isValidMobile(mobileNo)) {
                    AddStudent.showToast(context, "Invalid mobile number", "e");
                } else {
                    sendSms(mobileNo, message, messageCount, totalCharacters, dialog);
                }
            }
        });

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Uses the animation style passed by the caller, centres the dialog and gives it full
        // width with content height over the cv_bg background.
        params.windowAnimations = animationSource;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_bg));
        dialog.getWindow();
        dialog.show();
    }

    /**
     * Shows the record in a bottom sheet, starts loading its thread history, and saves a new entry
     * with the follow-up date and time chosen by the user.
     */
    private void showThreadSheet(HistoryDetail historyDetail) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.bottomsheet_thread, null);

        TextView fm_logdate = view.findViewById(R.id.tv_logDate);
        TextView fmd_name = view.findViewById(R.id.tv_name);
        TextView fmd_mobile = view.findViewById(R.id.tv_mobile);
        TextView fmd_address = view.findViewById(R.id.tv_address);
        TextView fmd_followup_date = view.findViewById(R.id.tv_followup_date);
        EditText et_followEntry = view.findViewById(R.id.et_followEntry);
        TextView tv_selectfollowup_date = view.findViewById(R.id.tv_selectfollowup_date);

        fm_logdate.setText(historyDetail.getCourseName());
        fmd_name.setText(historyDetail.getPhone());
        fmd_mobile.setText(historyDetail.getStaffName());
        fmd_address.setText(historyDetail.getSubject());
        fmd_followup_date.setText(historyDetail.getBatchName());

        RecyclerView fm_enquirythread = view.findViewById(R.id.rv_threadhistory);
        ProgressBar pr_threadprogress = view.findViewById(R.id.pbar);
        // Hidden here, then made visible by loadThreads until its request finishes.
        pr_threadprogress.setVisibility(View.GONE);
        // Turned off so the history list scrolls together with the sheet content instead of on its
        // own.
        fm_enquirythread.setNestedScrollingEnabled(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        fm_enquirythread.setLayoutManager(layoutManager);

        // The thread id is sent as inq_id; the list stays empty until the response arrives.
        loadThreads(historyDetail.getThreadId(), pr_threadprogress, fm_enquirythread);

        // The date picker leads into the time picker, which writes "yyyy-MM-dd H:m" into this
        // view, for example a date followed by "14:5".
        tv_selectfollowup_date.setOnClickListener(v -> showDatePicker(tv_selectfollowup_date));

        view.findViewById(R.id.button_close).setOnClickListener(v -> mBottomSheetDialog.dismiss());

        view.findViewById(R.id.button_ok).setOnClickListener(v -> {
            String threadComment = et_followEntry.getText().toString();
            String date_time = tv_selectfollowup_date.getText().toString();
            // Splits at the first space for the date and after the last space for the time:
            // "yyyy-MM-dd 14:5" gives "yyyy-MM-dd" and "14:5". If no date was picked and the text
            // has no space, indexOf returns -1 and substring throws.
            String followup_date = date_time.substring(0, date_time.indexOf(" "));
            String followup_time = date_time.substring(date_time.lastIndexOf(" ") + 1);
            addThread(historyDetail.getThreadId(), threadComment, followup_date, followup_time);
        });

        // A new sheet is created on each open and stored in the shared field that the close button
        // and addThread use.
        mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
    }

    /**
     * Posts the message with its count, character total and session ids, then closes the input
     * dialog at once; the result is reported by a toast or an alert.
     */
    private void sendSms(final String mobile_no, final String message, final String messageCount, final String totalCharacters, final Dialog dialog) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Sending message...");
        progressDialog.show();

        // replaceAll encodes spaces in the path, but this path contains none, so the URL is used
        // unchanged.
        String url = "https://www.tutor-portal.example/" + "api_v1/send_sms.php".replaceAll(" ", "%20");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject result = new JsonHolder(response).parseJson();
                        String error_msg;
                        try {
                            // The string "false" in "error" means success; any other value shows
                            // the server's error_msg.
                            if (result.getString("error").equals("false")) {
                                error_msg = "Message Sent";
                                AddStudent.showToast(context, error_msg, "s");
                            } else {
                                error_msg = result.getString("error_msg");
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setCancelable(false);
                                builder.setMessage(error_msg);
                                // On a server-side refusal, the alert can open the Subscription
                                // screen; its negative button only closes the alert.
                                builder.setPositiveButton("View Plan", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent s = new Intent(context, Subscription.class);
                                        context.startActivity(s);
                                    }
                                });
                                builder.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } catch (JSONException e) {
                            // If the "error" or "error_msg" key is missing, the failure is only
                            // logged, with no message to the user.
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AddStudent.showToast(context, "Message not sent", "e");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile_no", mobile_no);
                params.put("message", message);
                params.put("no_of_msg", messageCount);
                params.put("message_word", totalCharacters);
                params.put("muid", muid);
                params.put("log_by", uid);
                params.put("coaching_id", coaching_id);
                return params;
            }
        };
        // Waits up to 50000 ms, and because retry rethrows the error, Volley makes no second
        // attempt; any timeout or failure goes straight to the error listener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        BaseApplication.requestQueue(context).add(stringRequest);
        // Runs right after queuing, before any response, so the callbacks above never use the
        // input dialog.
        dialog.dismiss();
    }

    /**
     * Fetches the coaching's SMS templates and fills the three parallel lists, putting the
     * placeholder first, then sets the spinner's adapter.
     */
    private void loadSmsType(Spinner sp_smstype, String contact_number) {
        smsTypeIds = new ArrayList<String>();
        smsTypeNames = new ArrayList<String>();
        smsTypeContents = new ArrayList<String>();

        Map<String, String> map = new HashMap<>();
        map.put("muid", muid);
        map.put("coaching_id", coaching_id);
        JsonArrayRequest orderRequest = new JsonArrayRequest("https://www.tutor-portal.example/api_v1/view_smstemplate.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // The placeholder is added first, so position 0 in every list is the "no
                        // template" entry.
                        smsTypeNames.add("Select a Type");
                        smsTypeIds.add("");
                        smsTypeContents.add("");

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jresponse = response.getJSONObject(i);

                                String isEditable = jresponse.getString("editable");
                                // Keeps only templates whose editable value is "0"; the others are
                                // left out of the spinner.
                                if (isEditable.equalsIgnoreCase("0")) {
                                    smsTypeIds.add(jresponse.getString("id"));
                                    smsTypeNames.add(jresponse.getString("type"));
                                    smsTypeContents.add(jresponse.getString("content"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Setting the adapter makes the spinner report its initial placeholder
                        // selection, which runs the listener and resets the message and sms_id.
                        smsTypeNameadapter = new ArrayAdapter<String>(context, R.layout.spinner_item, smsTypeNames);
                        smsTypeNameadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp_smstype.setAdapter(smsTypeNameadapter);

                        sp_smstype.setEnabled(true);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the lists get a placeholder, but no adapter is set and the
                        // spinner stays disabled, so no template can be chosen in this dialog.
                        smsTypeNames.add("Select a Type");
                        smsTypeIds.add("");
                        smsTypeContents.add("Dear " + contact_number);
                        AddStudent.showToast(context, "SMS type not available", "e");
                    }
                }, map);
        BaseApplication.requestQueue(context).add(orderRequest);
    }

    /**
     * Fetches the thread entries for one enquiry, converts each JSON object into a HistoryItem,
     * and shows them with a HistoryAdapter once all are parsed.
     */
    private void loadThreads(String id, ProgressBar progressBar, RecyclerView recyclerView) {
        historyItemList = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> map = new HashMap<>();
        map.put("muid", muid);
        map.put("coaching_id", coaching_id);
        map.put("inq_id", id);

        JsonArrayRequest orderRequest = new JsonArrayRequest("https://www.tutor-portal.example/api_v1/view_thread.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressBar.setVisibility(View.GONE);
                        for (int i = 0; i < response.length(); i++) {
                            HistoryItem historyItem = new HistoryItem();
                            try {
                                JSONObject jresponse = response.getJSONObject(i);

                                // Response keys are stored through setters whose names do not
                                // match them; for example, "id" goes into setStatus and "inq_id"
                                // into setNotes.
                                historyItem.setStatus(jresponse.getString("id"));
                                historyItem.setReference(jresponse.getString("log_by"));
                                historyItem.setNotes(jresponse.getString("inq_id"));
                                // formatDate returns null when "ifollowup" is not in yyyy-MM-dd
                                // form.
                                historyItem.setFollowUpDate(formatDate(jresponse.getString("ifollowup")));
                                historyItem.setEntry(jresponse.getString("inq_thread"));

                                // An empty "date" leaves the log date unset.
                                if (!jresponse.getString("date").equals("")) {
                                    // The space added here ensures indexOf finds one: "yyyy-MM-dd
                                    // hh:mm:ss " and a bare "yyyy-MM-dd " both cut down to the
                                    // date part.
                                    String date = jresponse.getString("date") + " ";
                                    date = date.substring(0, date.indexOf(" "));
                                    historyItem.setLogDate(formatDate(date));
                                }
                                historyItemList.add(historyItem);

                            } catch (JSONException e) {
                                // An entry with a missing key throws before add, so it is left out
                                // of the list.
                                e.printStackTrace();
                            }
                        }
                        historyAdapter = new HistoryAdapter(historyItemList);
                        // The adapter is set only after the loop, so a failed request leaves the
                        // list with no adapter.
                        recyclerView.setAdapter(historyAdapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }
                }, map);
        BaseApplication.requestQueue(context).add(orderRequest);
    }

    /**
     * Posts a new thread entry with the follow-up date and time for the given enquiry id, then
     * closes the sheet and reports the result by toast.
     */
    private void addThread(String inq_id, String thread, String f_date, String f_time) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.show();
        String url = "https://www.tutor-portal.example/" + "api_v1/add_thread.php".replaceAll(" ", "%20");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // The sheet is closed whether the server accepts or rejects the entry; the
                        // user's typed text is not kept.
                        mBottomSheetDialog.dismiss();
                        JSONObject result = new JsonHolder(response).parseJson();
                        String error_msg;
                        try {
                            if (result.getString("error").equals("false")) {
                                // On success the server's "msg" text is shown; on failure its
                                // "error_msg" text is shown.
                                error_msg = result.getString("msg");
                                AddStudent.showToast(context, error_msg, "s");
                            } else {
                                error_msg = result.getString("error_msg");
                                AddStudent.showToast(context, error_msg, "e");
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddStudent.showToast(context, "Follow up not saved", "e");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        mBottomSheetDialog.dismiss();
                        AddStudent.showToast(context, "Follow up not saved", "e");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("f_id", inq_id);
                params.put("inq_thread", thread);
                params.put("ifollowup", f_date);
                params.put("ifollowuptime", f_time);
                params.put("muid", muid);
                params.put("log_by", uid);
                params.put("coaching_id", coaching_id);
                return params;
            }
        };
        BaseApplication.requestQueue(context).add(stringRequest);
    }

    /**
     * Pattern.matches tests the whole string, so only an all-letter value is rejected by the first
     * test; after that, length alone decides. For example, "9876543210" gives true and "98765"
     * gives false.
     */
    private boolean isValidMobile(String phone) {
        boolean check = false;
        if (!Pattern.matches("[a-zA-Z]+", phone)) {
            if (phone.length() == 10) {
                check = true;
            } else {
                check = false;
            }
        } else {
            check = false;
        }
        return check;
    }

    /**
     * Opens a date picker starting at today, converts the chosen date to yyyy-MM-dd, and hands it
     * to the time picker, which writes the final text into dateTextView.
     */
    private void showDatePicker(final TextView dateTextView) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(context,
                AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, hence +1. A day of 5 and month index 2
                        // give "5-3-" plus the year, which is parsed as dd-MM-yyyy and reformatted
                        // as "year-03-05".
                        String chosendate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                        DateFormat pickedFormat = new SimpleDateFormat("dd-MM-yyyy");
                        Date date = null;
                        try {
                            date = pickedFormat.parse(chosendate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        // If parsing failed, date is null and format throws.
                        String dateString = df.format(date);
                        showTimePicker(dateTextView, dateString);
                    }
                }, year, month, day);
        picker.show();

        // "eday" is compared case-sensitively here: the max date is one second before now, so
        // future days cannot be chosen. Every other value takes the lower-bound branch below.
        if (viewType.equals("eday")) {
            picker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        } else {
            // The start of today: a later instant than the picker's own date (today at midnight)
            // makes the calendar view throw "fromDate ... does not precede toDate".
            picker.getDatePicker().setMinDate(new java.util.GregorianCalendar(year, month, day).getTimeInMillis());
        }
    }

    /**
     * Shows a time picker starting at the current time and writes "date hour:minute" into the
     * view. The false argument selects 12-hour display, but hourOfDay arrives in 24-hour form.
     */
    private void showTimePicker(final TextView dateTextView, final String chosendate) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Neither hour nor minute is zero-padded, so 9:05 is written as "9:5".
                dateTextView.setText(chosendate + " " + hourOfDay + ":" + minute);
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Converts yyyy-MM-dd to a "MMM dd, yyyy" string, with month names in the default locale; on a
     * parse failure it logs the error and returns null.
     */
    public String formatDate(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy");
        Date parsedDate = null;
        String str = null;
        try {
            parsedDate = inputFormat.parse(date);
            str = outputFormat.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
