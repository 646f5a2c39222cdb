/*
 * Drives the member list screen: it binds each member row, with amounts, due badge, avatar and
 * batch summary, and opens the action dialogs behind each row's buttons. Rows that need a server
 * round trip (invoice view, invoice list, SMS templates, SMS sending) post form parameters through
 * the shared Volley queue from BaseApplication and update dialogs in their callbacks.
 * onCreateViewHolder reads the session, gym and permission preferences into fields, and the click
 * handlers read them later, so a view holder must be created before any of those handlers can
 * work. Paging is split between this adapter and its owner: the scroll listener raises
 * loadRequested and calls LoadMoreListener, and the owner calls resetLoadFlag after appending. The
 * invoice bottom sheet keeps its member and views in fields so that onDataChanged, called back by
 * InvoiceAdapter, can reload the same list.
 */
package com.fenbevex.gocoaching.invoice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.android.volley.Request;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenbevex.gocoaching.global.pymnt.BaseApplication;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.CircleTransform;
import com.fenbevex.gocoaching.helper.ImagePicker;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.callback.DataChangeListener;
import com.fenbevex.gocoaching.invoice3.Bill;
import com.fenbevex.gocoaching.invoice3.InvoiceAdapter;
import com.fenbevex.gocoaching.student.activity.AddNewBill;
import com.fenbevex.gocoaching.student.activity.AddStudent;
import com.fenbevex.gocoaching.student.activity.AssignNewBatch;
import com.fenbevex.gocoaching.student.activity.StudentInvoice;
import com.fenbevex.gocoaching.student.activity.ViewMemberProfile;
import com.fenbevex.gocoaching.student.activity.WhatsAppSmsSender;
import com.fenbevex.gocoaching.subscription.activity.Subscription;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two kinds of rows: a null entry in members is drawn as a loading spinner and any other
 * entry as a member card. It implements DataChangeListener so that the InvoiceAdapter it creates
 * for the bottom sheet can report changes back here.
 */
public class MemberAdapter extends RecyclerView.Adapter implements DataChangeListener {

    /**
     * getItemViewType returns these codes and onCreateViewHolder chooses the layout from them; 1
     * marks a null placeholder row used while a page loads.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    /**
     * Number of rows before the end at which the next page is requested. With 1, a load fires once
     * the last or second-to-last row is visible.
     */
    private int prefetchDistance = 1;
    /**
     * The invoice list and adapter of the most recent bottom sheet. loadInvoices replaces both
     * each time it runs, so only one sheet's data is kept at a time.
     */
    List<Bill> invoices;
    InvoiceAdapter invoiceAdapter;
    /**
     * Only memberType gets an initial value here; the other five start null and are filled by
     * showPrintSheet, which onDataChanged relies on when it reloads the sheet.
     */
    String memberId, memberCode, memberName, invoiceType, invoiceNo, memberType = "";
    /**
     * Views of the latest bottom sheet, kept so that onDataChanged can pass them back into
     * loadInvoices after the sheet has been built.
     */
    RecyclerView memberList;
    ProgressBar loadingBar;
    TextView noInvoiceText;
    /**
     * Set by the constructor but overwritten by each MemberViewHolder with its item view's
     * context.
     */
    private Context context;
    private List<MemberData> members;
    /**
     * Filled from SharedPreferences in onCreateViewHolder. permissionFlags stays null unless the
     * stored permission string splits into exactly 11 parts, and every gated button then reports
     * that permission is needed.
     */
    private String permissionPref, userId, instituteUid, coachingId, gymName, sessionType, permissionFlags;
    private int lastVisible;
    private int firstVisible;
    /**
     * Stops repeated load requests while one page is in flight; set by the scroll listener and
     * cleared only through resetLoadFlag.
     */
    private boolean loadRequested;
    private MemberActionListener actionListener;
    private LoadMoreListener loadMoreListener;
    DataChangeListener refreshListener;
    private ImagePicker actionHelper;
    BottomSheetDialog printSheet;
    ProgressDialog loadingDialog;
    /**
     * Three parallel lists filled together by loadSmsTemplates, so one spinner position reads the
     * id, type name and content of the same template.
     */
    ArrayList<String> smsTypeIds, smsTypeNames, smsContents;
    ArrayAdapter<String> smsTypeAdapter;
    /**
     * Type name and id of the template last chosen in the SMS spinner. smsType goes to the server
     * as "type", and an empty selectedSmsType blocks sending.
     */
    String smsType = "", selectedSmsType = "";

    public MemberAdapter(Context context, List<MemberData> members, MemberActionListener actionListener, RecyclerView recyclerView, DataChangeListener refreshListener,ImagePicker actionHelper) {
        this.context = context;
        this.members = members;
        this.actionListener = actionListener;
        this.refreshListener = refreshListener;
        this.actionHelper = actionHelper;

        // The cast needs the RecyclerView to already have a LinearLayoutManager;
        // findLastVisibleItemPosition below comes from that class.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Ask for the next page once the end of the list comes near
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // firstVisible holds the total item count here, not a position; it is compared
                // with the last visible position to decide whether the end is near.
                firstVisible = linearLayoutManager.getItemCount();
                lastVisible = linearLayoutManager.findLastVisibleItemPosition();

                // Example: 20 items and last visible position 19 give 20 <= 19 + 1, so a load is
                // requested; with last visible 17 the test 20 <= 18 fails and nothing happens.
                if (!loadRequested && (firstVisible <= lastVisible + prefetchDistance)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // The flag is raised even when no listener is set, so after this point no
                    // further request is made until resetLoadFlag runs.
                    loadRequested = true;
                }
            }
        });
    }


    /**
     * Fetches one invoice by number, copies each of its fields into the "mbill" preferences under
     * an "m_" prefixed key, then starts StudentInvoice. A progress dialog covers the request and
     * is dismissed on both the response and the error path.
     */
    private void openInvoice(final String invoId) {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setTitle(R.string.please_wait);
        loadingDialog.show();
        // Volley sends the map from getParams below as the form body of this POST.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tutor-app.example/api_v1/view_orderbill.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                // JsonHolder turns the raw response into a JSONObject; any missing key then raises
                // JSONException in the block below and ends in the generic error toast.
                JsonHolder jsonHolder = new JsonHolder(response);
                JSONObject object = jsonHolder.parseJson();
                try {
                    String error = object.getString("error");
                    // The server reports success as the string "false" in "error"; any other value
                    // takes the error branch.
                    if (error.equals("false")) {
                        // Every key is read with getString, so one absent field aborts the whole
                        // copy and the invoice screen is not opened.
                        SharedPreferences sbill = context.getSharedPreferences("mbill", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sbill.edit();
                        edit.putString("m_invoice_no", object.getString("invoice_no"));
                        edit.putString("m_member_name", object.getString("member_name"));
                        edit.putString("m_member_address", object.getString("member_address"));
                        edit.putString("m_cell_phone", object.getString("cell_phone"));
                        edit.putString("m_gmail", object.getString("gmail"));
                        edit.putString("m_date", object.getString("date"));
                        edit.putString("m_member_id", object.getString("mem_id"));
                        edit.putString("m_program_name", object.getString("program_name"));
                        edit.putString("m_start_date", object.getString("start_date"));
                        edit.putString("m_expiry_date", object.getString("expiry_date"));
                        edit.putString("m_surcharge", object.getString("surcharge"));
                        edit.putString("m_enrollment_fee", object.getString("enrollment_fee"));
                        edit.putString("m_discount_amount", object.getString("discount_amount"));
                        edit.putString("m_taxable_amount", object.getString("taxable_amount"));
                        edit.putString("m_tax_amount", object.getString("tax_amount"));
                        edit.putString("m_final_amount_debit", object.getString("final_amount_debit"));
                        edit.putString("m_final_amount_credit", object.getString("final_amount_credit"));
                        edit.putString("m_due_amount", object.getString("due_amount"));
                        edit.putString("m_course", object.getString("course"));
                        edit.putString("m_sub_course", object.getString("sub_course"));
                        edit.putString("m_comp_name", object.getString("comp_name"));
                        edit.putString("m_comp_gst", object.getString("comp_gst"));
                        edit.putString("m_org_name", object.getString("org_name"));
                        edit.putString("m_org_logo", object.getString("org_logo"));
                        edit.putString("m_gst_no", object.getString("gst_no"));
                        edit.putString("m_address", object.getString("address"));
                        edit.putString("m_address2", object.getString("address2"));
                        edit.putString("m_city", object.getString("city"));
                        edit.putString("m_state", object.getString("state"));
                        edit.putString("m_email", object.getString("email"));
                        edit.putString("m_phone", object.getString("phone"));
                        edit.putString("m_website", object.getString("website"));
                        edit.putString("m_amount", object.getString("amount"));
                        edit.putString("m_tax_id", object.getString("tax_id"));
                        // apply writes in the background and commit then writes synchronously, so
                        // the values are stored before StudentInvoice is started on the next line.
                        edit.apply();
                        edit.commit();
                        Intent i = new Intent(context, StudentInvoice.class);
                        context.startActivity(i);
                    } else {
                        String err_msg = object.getString("msg");
                        AddStudent.showToast(context, "Something Went Wrong", "e");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddStudent.showToast(context, "Something Went Wrong", "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress dialog is closed and an error message is shown.
                loadingDialog.dismiss();
                AddStudent.showToast(context, "Something Went Wrong", "e");
            }
        }) {
            // Sends the logged-in user id, the invoice number, and the institute and coaching ids
            // that onCreateViewHolder loaded from preferences.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("log_by", userId);
                params.put("invoice_no", invoId);
                params.put("muid", instituteUid);
                params.put("coaching_id", coachingId);
                return params;
            }
        };
        BaseApplication.requestQueue(context).add(stringRequest);
    }

    /**
     * Accepts a phone string unless it is letters only or its length is outside 6 to 13
     * characters.
     */
    private boolean isValidMobile(String phone) {
        boolean check;
        // Examples: "abcdefg" fails the letters-only test, "12345" is too short at 5, and
        // "9876543210" at 10 characters passes; digits mixed with letters are not caught by the
        // pattern.
        if (Pattern.matches("[a-zA-Z]+", phone) || phone.length() < 6 || phone.length() > 13) {
            check = false;
        } else {
            check = true;
        }
        return check;
    }

    /**
     * Shows a centred full-width dialog with the member's name and a photo loaded from the
     * server's upload folder. When image is null or empty the ImageView keeps whatever its layout
     * defines.
     */
    private void showMemberPhoto(String name, String image) {
        View cardDis = View.inflate(context, R.layout.dialog_memimage, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(cardDis);
        dialog.setCancelable(true);
        TextView mname = dialog.findViewById(R.id.mName);
        mname.setText(name);
        final ImageView imview = dialog.findViewById(R.id.iv_dia_member);
        if (image != null && !image.equals("")) {
            String url = "https://www.tutor-app.example//upload/" + image;
            RequestCreator requestCreator = Picasso.with(context).load(url);
            requestCreator.placeholder(R.drawable.progress_animation);
            // Both cache policies are off, so each opening downloads the photo again and the
            // result is not kept in Picasso's memory or disk cache.
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
            requestCreator.into(imview, new Callback() {
                @Override
                public void onError() {
                    // A failed download replaces the placeholder animation with the bundled "no
                    // image" drawable.
                    Picasso.with(context).load(R.drawable.naimage).into(imview);
                }

                @Override
                public void onSuccess() {

                }
            });
        }
        imview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The window's current attributes are copied first so that only width, height and gravity
        // change and the other window settings stay as they are.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.show();
    }


    /**
     * Opens a bottom sheet listing the member's invoices. The member's getters are stored in
     * adapter fields so onDataChanged can rebuild the same list later, and the title prefix
     * follows the session type: "PT Invoice", "Group X Invoice" or plain "Invoice".
     */
    @SuppressLint("SetTextI18n")
    private void showPrintSheet(MemberData member, String memberType, String action) {
        // These field names do not match the getters that feed them; the same getter-to-argument
        // pairing is passed to loadInvoices below, and onDataChanged repeats it from these fields.
        memberId = member.getMemberName();
        memberCode = member.getMemberEmail();
        memberName = member.getGymName();
        invoiceType = memberType;
        invoiceNo = member.getNationality();
        View sheetView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bottomsheet_print, null);
        TextView tvTitle = sheetView.findViewById(R.id.tv_title);
        noInvoiceText = sheetView.findViewById(R.id.tv_noinv);
        noInvoiceText.setVisibility(View.GONE);
        // "pt"/"ptexp" and "groupx"/"groupxexp" are compared ignoring case; any other session
        // type, including empty, gets the plain title.
        if (memberType.equalsIgnoreCase("pt") || memberType.equalsIgnoreCase("ptexp")) {
            tvTitle.setText("PT Invoice for " + member.getGymName() + "/" + member.getMemberEmail());
        } else if (memberType.equalsIgnoreCase("groupx") || memberType.equalsIgnoreCase("groupxexp")) {
            tvTitle.setText("Group X Invoice for " + member.getGymName() + "/" + member.getMemberEmail());
        } else {
            tvTitle.setText("Invoice for " + member.getGymName() + "/" + member.getMemberEmail());
        }
        memberList = sheetView.findViewById(R.id.rv_printMember);
        loadingBar = sheetView.findViewById(R.id.pbar);
        loadingBar.setVisibility(View.GONE);
        // Nested scrolling is turned off so the list inside the sheet does not compete with the
        // sheet's own drag gesture.
        memberList.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        memberList.setLayoutManager(linearLayoutManager);
        // The request is queued before the sheet is shown; the sheet first appears with the
        // progress bar visible and an empty adapter, and the response fills it later.
        loadInvoices(member.getMemberName(), member.getMemberEmail(), member.getGymName(), loadingBar, memberList, noInvoiceText, memberType,member.getNationality(), action);
        // A new BottomSheetDialog is made on each call and stored in printSheet, replacing any
        // earlier reference.
        printSheet = new BottomSheetDialog(context);
        printSheet.setContentView(sheetView);
        printSheet.show();
    }

    /**
     * Builds the SMS compose dialog for one member. The message box is filled only from a chosen
     * template or the offer and holiday inputs, the character and part counters follow every
     * change, and the send button validates, then hands off to sendSms.
     */
    private void showSmsDialog(String name, String number, int style) {
        View view = View.inflate(context, R.layout.dialog_sms, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        final TextView tvMName = dialog.findViewById(R.id.tv_mName);
        final TextView tvMMobile = dialog.findViewById(R.id.tv_mMobile);
        final EditText etMessage = dialog.findViewById(R.id.et_message);
        // The message can't be typed directly; the spinner choice and the three input fields below
        // are the only ways it changes.
        etMessage.setEnabled(false);
        final LinearLayout linearLayoutDiscount = dialog.findViewById(R.id.llsmsDis);
        final LinearLayout linearLayoutDiscountTill = dialog.findViewById(R.id.llsmsDisTill);
        final LinearLayout linearLayoutHoliday = dialog.findViewById(R.id.llholiday);
        final EditText etDiscount = dialog.findViewById(R.id.et_smsDisc);
        final EditText etDiscountDue = dialog.findViewById(R.id.et_smsDiscTill);
        final EditText etHoliday = dialog.findViewById(R.id.et_holidayRsn);
        // All extra input rows start hidden; onItemSelected shows the offer rows or the holiday
        // row depending on the chosen template's type.
        linearLayoutDiscount.setVisibility(View.GONE);
        linearLayoutDiscountTill.setVisibility(View.GONE);
        linearLayoutHoliday.setVisibility(View.GONE);
        // Each edit of the discount rebuilds the whole offer message from both offer fields, the
        // member name and gymName, so the two offer watchers always produce the same text.
        etDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                etMessage.setText("Dear " + name + ", get flat " + etDiscount.getText().toString().trim() + " on joining gym before " + etDiscountDue.getText().toString().trim() + ". Regards " + gymName + ".");
            }
        });
        etDiscountDue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                etMessage.setText("Dear " + name + ", get flat " + etDiscount.getText().toString().trim() + " on joining gym before " + etDiscountDue.getText().toString().trim() + ". Regards " + gymName + ".");
            }
        });
        // The holiday reason watcher rebuilds the holiday sentence from scratch, discarding
        // whatever text the box held before.
        etHoliday.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                etMessage.setText("Dear " + name + ", we would like to inform you, that we have holiday on " + etHoliday.getText().toString().trim() + ". Regards " + gymName + ".");
            }
        });
        final TextView tvMsgCount = dialog.findViewById(R.id.tv_msgct);
        final TextView tvMsgLength = dialog.findViewById(R.id.tv_msgchar);
        final Spinner spTypes = dialog.findViewById(R.id.sp_smstype);
        // The spinner stays disabled until the template request succeeds and loadSmsTemplates
        // enables it; on a failed request it stays disabled.
        spTypes.setEnabled(false);
        loadSmsTemplates(spTypes, name);
        spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes all three parallel lists; position 0 is the "Select a Type"
                // placeholder with an empty id, which later makes the send button refuse.
                selectedSmsType = smsTypeIds.get(i);
                String type = smsTypeNames.get(i);
                smsType = type;
                String smsContent = smsContents.get(i);
                // Type names "offers" and "holiday" (any case) get built-in sentences fed by the
                // extra inputs; every other template uses its stored content between the greeting
                // and the gym name.
                if (type.equalsIgnoreCase("offers")) {
                    linearLayoutDiscount.setVisibility(View.VISIBLE);
                    linearLayoutDiscountTill.setVisibility(View.VISIBLE);
                    linearLayoutHoliday.setVisibility(View.GONE);
                    etMessage.setText("Dear " + name + ", get flat " + etDiscount.getText().toString().trim() + " on joining gym before " + etDiscountDue.getText().toString().trim() + ". Regards " + gymName + ".");
                } else if (type.equalsIgnoreCase("holiday")) {
                    linearLayoutDiscount.setVisibility(View.GONE);
                    linearLayoutDiscountTill.setVisibility(View.GONE);
                    linearLayoutHoliday.setVisibility(View.VISIBLE);
                    etMessage.setText("Dear " + name + ", we would like to inform you, that we have holiday on " + etHoliday.getText().toString().trim() + ". Regards " + gymName + ".");
                } else {
                    linearLayoutDiscount.setVisibility(View.GONE);
                    linearLayoutDiscountTill.setVisibility(View.GONE);
                    linearLayoutHoliday.setVisibility(View.GONE);
                    etMessage.setText("Dear " + name + ", " + smsContent + " " + gymName + ".");
                }
                // Parts are counted as length / 160 + 1. Example: 0 to 159 characters gives 1, 165
                // gives 2, and exactly 160 also gives 2.
                int count = etMessage.length() / 160;
                count++;
                tvMsgLength.setText("Total Characters: " + etMessage.length());
                tvMsgCount.setText("Count: " + count + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Button btnSendMsg = dialog.findViewById(R.id.btn_sendSms);

        tvMName.setText(name);
        tvMMobile.setText(number);
        // Sets the counters for the empty message so the dialog opens showing 0 characters and a
        // count of 1.
        int count = etMessage.length() / 160;
        count++;
        tvMsgLength.setText("Total Characters: " + etMessage.length());
        tvMsgCount.setText("Count: " + count + "");
        // Because setText also fires onTextChanged, the counters follow both template changes and
        // field-driven rebuilds without separate updates.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvMsgLength.setText("Total Characters: " + s.length());
                int c = etMessage.length() / 160;
                c++;
                tvMsgCount.setText("Count: " + c + "");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ImageView closeImg = dialog.findViewById(R.id.closeDialogImg);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The part count and character count are read back from the counter labels by
                // stripping their "Count: " and "Total Characters: " prefixes, so those label
                // texts must stay in step with where they are set.
                String msg = etMessage.getText().toString(), mobile = tvMMobile.getText().toString(), count1 = tvMsgCount.getText().toString().replaceAll("Count: ", ""), wcount = tvMsgLength.getText().toString().replaceAll("Total Characters: ", "");
                // Checks run in order: empty number, then empty message or no template, then
                // format; only the first failing check is reported.
                if (mobile.equals("")) {
                    AddStudent.showToast(context, "Enter mobile number", "e");
                } else if (msg.equals("") || selectedSmsType.isEmpty()) {
                    AddStudent.showToast(context, "Enter Message", "e");
                } else if (!isValidMobile(mobile)) {
                    AddStudent.showToast(context, "Invalid mobile number", "e");
                } else {
                    sendSms(mobile, msg, count1, wcount, dialog, smsType);
                }
            }
        });
        // Applies the caller's animation style and centring, and sets full width with wrapped
        // height before showing.
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = style;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_bg));
        dialog.getWindow();
        dialog.show();
    }

    /**
     * Posts the message with its counts, type and session ids. On success the server's "msg" is
     * toasted; on a server error an alert shows "error_msg" and offers to open the Subscription
     * screen.
     */
    private void sendSms(final String number, final String text, final String count, final String wcount, final Dialog dialog, final String type) {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setTitle(context.getString(R.string.sending_message));
        loadingDialog.show();
        String url = "https://www.tutor-app.example/" + "api_v1/send_sms.php".replaceAll(" ", "%20");
        Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject object = jsonHolder.parseJson();
                        try {
                            String error = object.getString("error");
                            // As in openInvoice, success is the string "false" in the "error"
                            // field.
                            if (error.equals("false")) {
                                String msg = object.getString("msg");
                                AddStudent.showToast(context, msg, "s");
                            } else {
                                // The alert can't be dismissed by tapping outside; the negative
                                // button only closes it, while the positive one starts
                                // Subscription.
                                String err = object.getString("error_msg");
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setCancelable(false);
                                builder.setMessage(err);
                                builder.setPositiveButton(R.string.btn_view_plan, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(context, Subscription.class);
                                        context.startActivity(intent);
                                    }
                                });
                                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        AddStudent.showToast(context, "Something Went Wrong", "e");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("mobile_no", number);
                        params.put("message", text);
                        params.put("no_of_msg", count);
                        params.put("message_word", wcount);
                        params.put("type", type);
                        params.put("muid", instituteUid);
                        params.put("log_by", userId);
                        params.put("coaching_id", coachingId);
                        return params;
                    }
                }

        ;
        // The timeout is 50,000 ms. retry rethrows the error it is given, and in Volley that ends
        // the request at once and delivers the error to the listener above, so no second attempt
        // is made.
        request.setRetryPolicy(new RetryPolicy() {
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
        BaseApplication.requestQueue(context).add(request);
        // The compose dialog closes as soon as the request is queued; the progress dialog alone
        // stays up until the response or error arrives.
        dialog.dismiss();
    }

    /**
     * Fetches the member's invoices into a fresh list and shows them through an InvoiceAdapter in
     * the given RecyclerView. It also resets this.memberType, which the InvoiceAdapter receives.
     */
    private void loadInvoices(final String id, final String email, final String name, ProgressBar loadingBar, RecyclerView memberList, TextView noInvoiceText, String memberType, String nationality, String action) {
        loadingBar.setVisibility(View.VISIBLE);
        // Maps the session type onto three labels: "pt"/"ptexp" become "PT", "groupx"/"groupxexp"
        // become "groupx", and everything else becomes "Gym".
        if (memberType.equalsIgnoreCase("pt") || memberType.equalsIgnoreCase("ptexp")) {
            this.memberType = "PT";
        } else if (memberType.equalsIgnoreCase("groupx") || memberType.equalsIgnoreCase("groupxexp")) {
            this.memberType = "groupx";
        } else {
            this.memberType = "Gym";
        }
        // An empty adapter is attached at once so a reload clears the old rows while the request
        // runs.
        invoices = new ArrayList<>();
        invoiceAdapter = new InvoiceAdapter(context, invoices, id, email, name, this.memberType, this, action);
        memberList.setAdapter(invoiceAdapter);
        String url = "https://www.tutor-app.example/api_v1/member_invoice.php";
        // Only institute, coaching and member id go to the server; email, name, nationality and
        // action are used only locally by the adapter.
        Map<String, String> params = new HashMap<>();
        params.put("muid", instituteUid);
        params.put("coaching_id", coachingId);
        params.put("id", id);

        JsonArrayRequest arrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                loadingBar.setVisibility(View.GONE);
                // Each array entry becomes one Bill; a JSONException or NumberFormatException
                // inside an entry skips only that entry and the loop goes on.
                for (int i = 0; i < array.length(); i++) {
                    Bill bill = new Bill();
                    try {
                        JSONObject object = array.getJSONObject(i);
                        bill.setBillId(object.getString("id"));
                        bill.setBillDate(object.getString("entry_date"));
                        bill.setInvoiceNo(object.getString("invoice_no"));
                        bill.setCourse(object.getString("course"));
                        bill.setSubCourse(object.getString("sub_course"));
                        bill.setBatch(object.getString("program_name"));
                        bill.setBatchType(object.getString("plan_type"));
                        bill.setDemoFlag(object.getString("demo_refund"));
                        // Empty amounts become "0"; others are rounded by adding 0.5 and
                        // truncating to int. Example: "99.5" gives 100 and "99.4" gives 99.
                        String total_biill_amount = object.getString("amount").equals("") ? "0" : String.valueOf((int) (Double.parseDouble(object.getString("amount")) + 0.5));
                        String total_biill_tax_amount = object.getString("tax_amount").equals("") ? "0" : String.valueOf((int) (Double.parseDouble(object.getString("tax_amount")) + 0.5));
                        // The enrollment fee is truncated without the 0.5 step, so "99.9" gives
                        // 99. It is stored through setTaxableAmount.
                        String total_biill_enrollment_fee = object.getString("enrollment_fee").equals("") ? "0" : String.valueOf((int) Double.parseDouble(object.getString("enrollment_fee")));
                        String total_biill_discount = object.getString("discount_amount").equals("") ? "0" : String.valueOf((int) (Double.parseDouble(object.getString("discount_amount")) + 0.5));
                        String total_biill_paid_amount = object.getString("paid_amount").equals("") ? "0" : String.valueOf((int) (Double.parseDouble(object.getString("paid_amount")) + 0.5));
                        bill.setBillAmount(total_biill_amount);
                        bill.setDiscount(total_biill_discount);
                        bill.setTaxAmount(total_biill_tax_amount);
                        bill.setTaxableAmount(total_biill_enrollment_fee);
                        bill.setPaidAmount(total_biill_paid_amount);
                        bill.setBillType(object.getString("plan_id"));
                        bill.setPaymentMethod(object.getString("payment_method"));
                        bill.setDiscountType(object.getString("discount_type"));
                        bill.setTaxId(object.getString("tax_id"));
                        // bill total amount
                        String total_biill_ammount = String.valueOf((int) (Double.parseDouble(total_biill_amount) + Double.parseDouble(total_biill_tax_amount) - Double.parseDouble(total_biill_discount) + Double.parseDouble(total_biill_enrollment_fee)));

                        //bill due amount
                        String total_biill_amut_due = String.valueOf((int) (Double.parseDouble(total_biill_ammount) - Double.parseDouble(total_biill_paid_amount)));
                        int due_amount = Integer.valueOf(total_biill_amut_due);
                        if (due_amount < 0) {
                            total_biill_amut_due = "0";
                        }
                        // The total adds amount, tax and enrollment fee and subtracts discount.
                        // Example: 1000 + 180 - 100 + 500 = 1580.
                        bill.setTotalAmount(total_biill_ammount);
                        // The due amount shown comes straight from the server's "due_amount"
                        // field, not from the total computed above.
                        bill.setDueAmount(object.getString("due_amount"));

                        invoices.add(bill);
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
                // A second adapter replaces the empty one with the filled list; the outer class
                // reference is needed because this listener is an anonymous class.
                invoiceAdapter = new InvoiceAdapter(context, invoices, id, email, name, MemberAdapter.this.memberType, MemberAdapter.this, action);
                memberList.setAdapter(invoiceAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a failed request reveals the "no invoice" text; a successful empty array
                // leaves an empty list with the text hidden.
                loadingBar.setVisibility(View.GONE);
                noInvoiceText.setVisibility(View.VISIBLE);
            }
        }, params);
        BaseApplication.requestQueue(context).add(arrayRequest);
    }

    /**
     * Loads SMS templates into the three parallel lists and attaches them to the spinner. The
     * lists are recreated on each call, so each dialog starts from a clean set.
     */
    private void loadSmsTemplates(final Spinner sp, final String name) {
        smsTypeIds = new ArrayList<>();
        smsTypeNames = new ArrayList<>();
        smsContents = new ArrayList<>();
        String url = "https://www.tutor-app.example/api_v1/view_smstemplate.php";
        Map<String, String> params = new HashMap<>();
        params.put("muid", instituteUid);
        params.put("coaching_id", coachingId);
        JsonArrayRequest arrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                // The placeholder is added first so spinner position 0 always means "nothing
                // chosen", with an empty id and empty content.
                smsTypeNames.add("Select a Type");
                smsTypeIds.add("");
                smsContents.add("");
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String editable = jsonObject.getString("editable");
                        // Only templates whose "editable" field is "0" are offered.
                        if (editable.equalsIgnoreCase("0")) {
                            smsTypeIds.add(jsonObject.getString("id"));
                            smsTypeNames.add(jsonObject.getString("type"));
                            smsContents.add(jsonObject.getString("content"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter wraps smsTypeNames directly, so the spinner shows the names in the
                // order the server returned them.
                smsTypeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, smsTypeNames);
                smsTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp.setAdapter(smsTypeAdapter);
                sp.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the lists get only a placeholder and a greeting; no adapter is
                // attached here, so the spinner stays empty and disabled.
                smsTypeNames.add("Select a Type");
                smsTypeIds.add("");
                smsContents.add("Dear " + name);
                AddStudent.showToast(context, "SMS type not available", "e");
            }
        }, params);
        BaseApplication.requestQueue(context).add(arrayRequest);
    }

    /**
     * Called by the InvoiceAdapter after an invoice change. It first notifies the screen's own
     * listener, then reloads the sheet from the fields showPrintSheet stored, so it needs a sheet
     * to have been opened before.
     */
    @Override
    public void onDataChanged() {
        if (refreshListener != null) {
            refreshListener.onDataChanged();
        }
        // The reload always uses the "addmoney" action, whichever action opened the sheet.
        loadInvoices(memberId, memberCode, memberName, loadingBar, memberList, noInvoiceText, invoiceType, invoiceNo, "addmoney");
    }

    /**
     * Converts a yyyy-MM-dd string into "MMM dd, yyyy" form in the default locale; text that can't
     * be parsed is logged and null is returned.
     */
    public String formatDate(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy");
        String formattedDate = null;
        try {
            formattedDate = outputFormat.format(inputFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * A null list counts as zero rows rather than failing.
     */
    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    /**
     * Null entries, added while a page is loading, use the loading layout.
     */
    @Override
    public int getItemViewType(int position) {
        return members.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * The owner must call this after appending a page; until then the scroll listener makes no
     * further load requests.
     */
    public void resetLoadFlag() {
        loadRequested = false;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Fills a member card and wires its buttons; loading rows only get an indeterminate spinner.
     * Every listener is set again on each bind, so a recycled holder always acts on the member now
     * at this position.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MemberViewHolder) {
            final MemberData member = members.get(position);
            final MemberViewHolder viewHolder = (MemberViewHolder) holder;
            // Text comes from these getters as named, not from what the view names suggest: email
            // into the code view, gym name into the name view, coaching id into the contact view.
            viewHolder.codeView.setText(member.getMemberEmail());
            viewHolder.nameView.setText(member.getGymName());
            viewHolder.contactView.setText(member.getCoachingId());
            viewHolder.courseView.setText(member.getMaritalStatus());
            viewHolder.subCourseView.setText(member.getRemarks());
            // Amounts are shown as whole numbers by truncation, e.g. "1499.99" shows 1499. Null,
            // empty and the literal text "null" show an empty amount.
            if (member.getMotherName() != null && !member.getMotherName().isEmpty() && !member.getMotherName().equals("null"))
                viewHolder.finalAmountView.setText(String.valueOf((int) Double.parseDouble(member.getMotherName())));
            else
                viewHolder.finalAmountView.setText("");
            if (member.getAadhaar() != null && !member.getAadhaar().isEmpty() && !member.getAadhaar().equals("null"))
                viewHolder.paidAmountView.setText(String.valueOf((int) Double.parseDouble(member.getAadhaar())));
            else
                viewHolder.paidAmountView.setText("");
            // The due value is shown as given. "0", or any text containing "No Due", becomes a
            // centred green "0(No Due)" badge instead.
            if (member.getStudentId() != null && !member.getStudentId().isEmpty() && !member.getStudentId().equals("null")) {
                if (member.getStudentId().contains("No Due") || member.getStudentId().equals("0")) {
                    viewHolder.dueAmountView.setBackgroundResource(R.drawable.rect_green);
                    viewHolder.dueAmountView.setGravity(Gravity.CENTER);
                    viewHolder.dueAmountView.setText("0(No Due)");
                } else {
                    // The background and gravity are set in both branches so a recycled view does
                    // not keep the green badge from an earlier member.
                    viewHolder.dueAmountView.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.dueAmountView.setGravity(Gravity.CENTER_VERTICAL);
                    viewHolder.dueAmountView.setText(member.getStudentId());
                }
            } else {
                viewHolder.dueAmountView.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.dueAmountView.setText("");
            }
            // Only null or empty skip formatting; the text "null" is still passed to formatDate.
            if (member.getRegistrationNo() != null && !member.getRegistrationNo().isEmpty())
                viewHolder.startDateView.setText(formatDate(member.getRegistrationNo()));
            else
                viewHolder.startDateView.setText("");
            // Any block status other than null or "null" counts as blocked, which shows the
            // unblock button and hides the block button.
            if (member.getBlockStatus() != null && !member.getBlockStatus().equals("null")) {
                viewHolder.unblockLayout.setVisibility(View.VISIBLE);
                viewHolder.blockLayout.setVisibility(View.GONE);
            } else {
                viewHolder.unblockLayout.setVisibility(View.GONE);
                viewHolder.blockLayout.setVisibility(View.VISIBLE);
            }
            viewHolder.blockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The eighth comma-separated permission flag gates both block and unblock.
                    // With flags "1,1,1,1,1,1,1,0" the value at index 7 is "0", so the user gets a
                    // toast instead.
                    String block = permissionFlags == null ? "" : permissionFlags.split(",")[7].trim();
                    if (block.equalsIgnoreCase("1")) {
                        if (actionListener != null) {
                            // The action type is empty; the second argument carries the display
                            // name with " block" appended, and the listener tells the two cases
                            // apart from that text.
                            actionListener.onMemberAction(member.getMemberName(), member.getGymName() + " block", "", member);
                        }
                    } else {
                        AddStudent.showToast(context, "Permission Required!", "i");
                    }
                }
            });
            viewHolder.unblockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String unblock = permissionFlags == null ? "" : permissionFlags.split(",")[7].trim();
                    if (unblock.equalsIgnoreCase("1")) {
                        if (actionListener != null) {
                            actionListener.onMemberAction(member.getMemberName(), member.getGymName() + " unblock", "", member);
                        }
                    } else {
                        AddStudent.showToast(context, "Permission Required!", "i");
                    }
                }
            });
            // The VIP, print, add-money, add-batch and extra-bill controls and the previous-image
            // icon show only when getMemberAddressOrNull returns a non-null empty string; null or
            // any text hides them all.
            if (member.getMemberAddressOrNull() != null && member.getMemberAddressOrNull().isEmpty()) {
                viewHolder.vipLayout.setVisibility(View.VISIBLE);
                viewHolder.printLayout.setVisibility(View.VISIBLE);
                viewHolder.addMoneyLayout.setVisibility(View.VISIBLE);
                viewHolder.addBatchLayout.setVisibility(View.VISIBLE);
                viewHolder.addExtraBillLayout.setVisibility(View.VISIBLE);
                viewHolder.previousImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.vipLayout.setVisibility(View.GONE);
                viewHolder.printLayout.setVisibility(View.GONE);
                viewHolder.addMoneyLayout.setVisibility(View.GONE);
                viewHolder.addBatchLayout.setVisibility(View.GONE);
                viewHolder.addExtraBillLayout.setVisibility(View.GONE);
                viewHolder.previousImage.setVisibility(View.GONE);
            }
            // A gender drawable is drawn first so the avatar is never empty; anything but
            // "female", including null, uses the male drawable.
            if (member.getGender() != null && member.getGender().equalsIgnoreCase("male")) {
                RequestCreator creator = Picasso.with(context).load(R.drawable.male_member);
                creator.transform(new CircleTransform());
                creator.into(viewHolder.userImage);
            } else if (member.getGender() != null && member.getGender().equalsIgnoreCase("female")) {
                RequestCreator creator = Picasso.with(context).load(R.drawable.female_member);
                creator.transform(new CircleTransform());
                creator.into(viewHolder.userImage);
            } else {
                RequestCreator creator = Picasso.with(context).load(R.drawable.male_member);
                creator.transform(new CircleTransform());
                creator.into(viewHolder.userImage);
            }
            // When an image name exists, the server photo replaces the gender drawable, uncached
            // and circle-cropped, with a placeholder animation while it loads.
            if (member.getMobile() != null && !member.getMobile().equals("")) {
                String url = "https://www.tutor-app.example//upload/" + member.getMobile();
                RequestCreator requestCreator = Picasso.with(context).load(url);
                requestCreator.transform(new CircleTransform());
                requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
                requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
                requestCreator.placeholder(R.drawable.progress_animation);
                requestCreator.into(viewHolder.userImage, new Callback() {
                    @Override
                    public void onError() {
                        if (member.getGender() != null && member.getGender().equalsIgnoreCase("male")) {
                            RequestCreator creator = Picasso.with(context).load(R.drawable.male_member);
                            creator.transform(new CircleTransform());
                            creator.into(viewHolder.userImage);
                        } else if (member.getGender() != null && member.getGender().equalsIgnoreCase("female")) {
                            RequestCreator creator = Picasso.with(context).load(R.drawable.female_member);
                            creator.transform(new CircleTransform());
                            creator.into(viewHolder.userImage);
                        } else {
                            RequestCreator creator = Picasso.with(context).load(R.drawable.male_member);
                            creator.transform(new CircleTransform());
                            creator.into(viewHolder.userImage);
                        }
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            } else {
                if (member.getGender() != null && member.getGender().equalsIgnoreCase("male")) {
                    RequestCreator creator = Picasso.with(context).load(R.drawable.male_member);
                    creator.transform(new CircleTransform());
                    creator.into(viewHolder.userImage);
                } else if (member.getGender() != null && member.getGender().equalsIgnoreCase("female")) {
                    RequestCreator creator = Picasso.with(context).load(R.drawable.female_member);
                    creator.transform(new CircleTransform());
                    creator.into(viewHolder.userImage);
                } else {
                    RequestCreator creator = Picasso.with(context).load(R.drawable.male_member);
                    creator.transform(new CircleTransform());
                    creator.into(viewHolder.userImage);
                }
            }
            // Tapping the avatar opens the larger photo dialog with the member's gym name as its
            // title.
            viewHolder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMemberPhoto(member.getGymName(), member.getMobile());
                }
            });
            viewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The third permission flag gates editing. The listener receives
                    // getNationality as its id and the action type "e".
                    String editPerm = permissionFlags == null ? "" : permissionFlags.split(",")[2].trim();
                    if (editPerm.equalsIgnoreCase("1")) {
                        // For PT and Group X sessions an empty getNationality cancels the edit
                        // silently; other session types call the listener without that check.
                        if (sessionType.equalsIgnoreCase("pt") || sessionType.equalsIgnoreCase("ptexp")) {
                            if (actionListener != null && !member.getNationality().equalsIgnoreCase("")) {
                                actionListener.onMemberAction(member.getNationality(), member.getGymName(), "e", member);
                            }
                        } else if (sessionType.equalsIgnoreCase("groupx") || sessionType.equalsIgnoreCase("groupxexp")) {
                            if (actionListener != null && !member.getNationality().equalsIgnoreCase("")) {
                                actionListener.onMemberAction(member.getNationality(), member.getGymName(), "e", member);
                            }
                        } else {
                            if (actionListener != null) {
                                actionListener.onMemberAction(member.getNationality(), member.getGymName(), "e", member);
                            }
                        }
                    } else {
                        AddStudent.showToast(context, "Permission Required!", "i");
                    }
                }
            });
            // One batch shows getKName alone; more add a count of the others. Example: 3 batches
            // show "name +2 more", and no batches or a null list hide the row.
            if (member.getBatches() != null && member.getBatches().size() == 1) {
                viewHolder.batchView.setText(member.getKName());
                viewHolder.allBatchesLayout.setVisibility(View.VISIBLE);
            } else if (member.getBatches() != null && member.getBatches().size() > 1) {
                viewHolder.allBatchesLayout.setVisibility(View.VISIBLE);
                viewHolder.batchView.setText(member.getKName() + " +" + (member.getBatches().size() - 1) + " more");
            } else {
                viewHolder.allBatchesLayout.setVisibility(View.GONE);
            }
            viewHolder.allBatchesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping does nothing when the member has no batches. Otherwise the listener
                    // gets getMemberName and the action type "batch", with the same non-empty
                    // getNationality check for PT and Group X sessions.
                    if (member.getBatches() != null && member.getBatches().size() > 0) {
                        if (sessionType.equalsIgnoreCase("pt") || sessionType.equalsIgnoreCase("ptexp")) {
                            if (actionListener != null && !member.getNationality().equalsIgnoreCase("")) {
                                actionListener.onMemberAction(member.getMemberName(), member.getGymName(), "batch", member);
                            }
                        } else if (sessionType.equalsIgnoreCase("groupx") || sessionType.equalsIgnoreCase("groupxexp")) {
                            if (actionListener != null && !member.getNationality().equalsIgnoreCase("")) {
                                actionListener.onMemberAction(member.getMemberName(), member.getGymName(), "batch", member);
                            }
                        } else {
                            if (actionListener != null) {
                                actionListener.onMemberAction(member.getMemberName(), member.getGymName(), "batch", member);
                            }
                        }
                    }

                }
            });
            viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fourth permission flag gates deletion; the action type is "d" and it
                    // follows the same session-type checks as editing.
                    String deletePerm = permissionFlags == null ? "" : permissionFlags.split(",")[3].trim();
                    if (deletePerm.equalsIgnoreCase("1")) {
                        if (sessionType.equalsIgnoreCase("pt") || sessionType.equalsIgnoreCase("ptexp")) {
                            if (actionListener != null && !member.getNationality().equalsIgnoreCase("")) {
                                actionListener.onMemberAction(member.getMemberName(), member.getGymName(), "d", member);
                            }
                        } else if (sessionType.equalsIgnoreCase("groupx") || sessionType.equalsIgnoreCase("groupxexp")) {
                            if (actionListener != null && !member.getNationality().equalsIgnoreCase("")) {
                                actionListener.onMemberAction(member.getMemberName(), member.getGymName(), "d", member);
                            }
                        } else {
                            if (actionListener != null) {
                                actionListener.onMemberAction(member.getMemberName(), member.getGymName(), "d", member);
                            }
                        }
                    } else {
                        AddStudent.showToast(context, "Permission Required!", "i");
                    }
                }
            });
            viewHolder.callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The number is taken from the contact view's text, which holds getCoachingId,
                    // and passed to ACTION_VIEW as a tel: URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("tel:" + viewHolder.contactView.getText().toString().trim()));
                    context.startActivity(intent);
                }
            });
            viewHolder.profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole MemberData object travels as the "memberDataProfile" extra.
                    Intent intent = new Intent(context, ViewMemberProfile.class);
                    intent.putExtra("memberDataProfile", member);
                    context.startActivity(intent);
                }
            });
            viewHolder.sendSmsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The seventh permission flag gates the SMS dialog, which gets the gym name,
                    // getCoachingId as the number and a slide animation style.
                    String perm = permissionFlags == null ? "" : permissionFlags.split(",")[6].trim();
                    if (perm.equalsIgnoreCase("1")) {
                        showSmsDialog(member.getGymName(), member.getCoachingId(), R.style.DialogAnimation_2);
                    } else {
                        AddStudent.showToast(context, "Permission Required!", "i");
                    }
                }
            });
            viewHolder.whatsAppLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sixth permission flag gates WhatsAppSmsSender, which receives "wsms",
                    // the number, the name and the ImagePicker given to this adapter.
                    String perm = permissionFlags == null ? "" : permissionFlags.split(",")[5].trim();
                    if (perm.equalsIgnoreCase("1")) {
                        new WhatsAppSmsSender(context).sendMessage("wsms", null, member.getCoachingId(), member.getGymName(),actionHelper);

                    } else {
                        AddStudent.showToast(context, "Permission Required!", "i");
                    }
                }
            });

            viewHolder.printLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fifth permission flag gates printing.
                    String print = permissionFlags == null ? "" : permissionFlags.split(",")[4].trim();
                    if (print.equalsIgnoreCase("1")) {
                        // PT and Group X session types print a single invoice by the number in
                        // getNationality; every other session type opens the invoice list sheet.
                        if (sessionType.equalsIgnoreCase("PT") || sessionType.equalsIgnoreCase("PTEXP") || sessionType.equalsIgnoreCase("groupx") || sessionType.equalsIgnoreCase("groupxexp")) {
                            String invoiceId = member.getNationality();
                            if (!invoiceId.equals("")) {
                                // The "mbill" preferences are cleared before openInvoice fills
                                // them, so no fields from an earlier invoice remain if the new
                                // request fails.
                                SharedPreferences sbill = context.getSharedPreferences("mbill", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sbill.edit();
                                edit.clear();
                                edit.apply();
                                openInvoice(invoiceId);
                            } else {
                                AddStudent.showToast(context, "Invoice Number Not Found!", "e");
                            }
                        } else {
                            // The "print" action tells the InvoiceAdapter in the sheet that it was
                            // opened for printing.
                            showPrintSheet(member, sessionType, "print");
                        }
                    } else {
                        AddStudent.showToast(context, "Permission Required!", "i");
                    }
                }
            });
            viewHolder.addExtraBillLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No permission flag is checked here. AddNewBill gets the "add" action plus
                    // name, id and member code taken from the gym name, member name and email
                    // getters.
                    Intent intent = new Intent(context, AddNewBill.class);
                    intent.putExtra("action", "add");
                    intent.putExtra("payname", member.getGymName());
                    intent.putExtra("payid", member.getMemberName());
                    intent.putExtra("paymemid", member.getMemberEmail());
                    context.startActivity(intent);
                }
            });
            viewHolder.addBatchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // AssignNewBatch gets the display name and getMemberName as the id; no
                    // permission flag is checked.
                    Intent intent = new Intent(context, AssignNewBatch.class);
                    intent.putExtra("name", member.getGymName());
                    intent.putExtra("id", member.getMemberName());
                    context.startActivity(intent);
                }
            });
            viewHolder.addMoneyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ninth permission flag gates adding money, which opens the invoice sheet
                    // with the "addmoney" action.
                    String addMoney = permissionFlags == null ? "" : permissionFlags.split(",")[8].trim();
                    if (addMoney.equalsIgnoreCase("1")) {
                        showPrintSheet(member, sessionType, "addmoney");
                    } else {
                        AddStudent.showToast(context, "Permission Required!", "i");
                    }
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
            loadingHolder.progressBar.setIndeterminate(true);
        }

    }

    /**
     * Reloads the user, institute, permission, gym and session values from preferences each time a
     * holder is created, which has to happen before any click handler above can read them. Unknown
     * view types return null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SharedPreferences session = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
        userId = session.getString("uid", "");
        instituteUid = session.getString("muid", "");
        permissionPref = session.getString("permission", "");
        // The permission string is split on "~" and used only when it has exactly 11 parts; the
        // last part then becomes the comma-separated flags. Any other count leaves permissionFlags
        // at its earlier value, null at first.
        String[] permission = permissionPref.split("~");
        if (permission.length == 11) permissionFlags = permission[10];
        SharedPreferences pref = context.getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        gymName = pref.getString("gymName", "");
        coachingId = pref.getString("gymId", "");
        // sessionType decides the PT and Group X branches in the edit, delete, batch and print
        // handlers.
        sessionType = session.getString("sType", "");
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member, parent, false);
            return new MemberViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    /**
     * The actionType values sent from this adapter are "e" for edit, "d" for delete, "batch" for
     * batches, and an empty string for block or unblock, with the name argument ending in " block"
     * or " unblock".
     */
    public interface MemberActionListener {
        void onMemberAction(String memberId, String memberName, String actionType, MemberData member);
    }

    /**
     * Implemented by the owner to append the next page; it is called at most once until
     * resetLoadFlag runs.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holds the views of one member card; onBindViewHolder sets their content and listeners.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder {
        TextView codeView, nameView, contactView, startDateView, batchView, finalAmountView, paidAmountView, dueAmountView, courseView,subCourseView;
        LinearLayout blockLayout, unblockLayout;
        ImageView previousImage, userImage;
        LinearLayout allBatchesLayout, editLayout, deleteLayout, sendSmsLayout, whatsAppLayout, profileLayout, printLayout, addMoneyLayout, addBatchLayout, addExtraBillLayout, vipLayout,callLayout;

        public MemberViewHolder(View itemView) {
            super(itemView);
            // Replaces the adapter's context with the item view's context, so later dialogs and
            // intents use the context of the most recently created holder.
            context = itemView.getContext();
            codeView = itemView.findViewById(R.id.tv_mid);
            nameView = itemView.findViewById(R.id.u_name);
            contactView = itemView.findViewById(R.id.u_contact_number);
            startDateView = itemView.findViewById(R.id.start_date);
            batchView = itemView.findViewById(R.id.tv_latest_batch);
            finalAmountView = itemView.findViewById(R.id.tv_finalAmt);
            paidAmountView = itemView.findViewById(R.id.tv_paidAmt);
            dueAmountView = itemView.findViewById(R.id.tv_dueAmt);
            courseView = itemView.findViewById(R.id.tv_course_name);
            subCourseView = itemView.findViewById(R.id.tv_sub_course);
            blockLayout = itemView.findViewById(R.id.ll_blockemember);
            unblockLayout = itemView.findViewById(R.id.ll_unblockemember);
            previousImage = itemView.findViewById(R.id.iv_previous);
            userImage = itemView.findViewById(R.id.user_img);
            allBatchesLayout = itemView.findViewById(R.id.ll_all_batches);
            editLayout = itemView.findViewById(R.id.ll_editmember);
            deleteLayout = itemView.findViewById(R.id.ll_deletemember);
            sendSmsLayout = itemView.findViewById(R.id.ll_sendsms);
            whatsAppLayout = itemView.findViewById(R.id.ll_whatsapp);
            profileLayout = itemView.findViewById(R.id.ll_viewprofile);
            printLayout = itemView.findViewById(R.id.ll_print);
            addMoneyLayout = itemView.findViewById(R.id.ll_addmoney);
            addBatchLayout = itemView.findViewById(R.id.ll_add_batch);
            addExtraBillLayout = itemView.findViewById(R.id.ll_add_extra_bill);
            vipLayout = itemView.findViewById(R.id.ll_vip);
            callLayout = itemView.findViewById(R.id.llcall);
            // The horizontal scroll view is looked up but not otherwise used here.
            HorizontalScrollView scrollView = itemView.findViewById(R.id.horizontalScroll);
            // Starting visibility is VIP row hidden, block shown, unblock hidden. Binding then
            // sets block or unblock for each member.
            vipLayout.setVisibility(View.GONE);
            blockLayout.setVisibility(View.VISIBLE);
            unblockLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for the loading row; only its progress bar is bound, and it is set to indeterminate.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }
}
