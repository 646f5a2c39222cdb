/*
 * Shows a member's profile header and invoice list by chaining two server requests. onCreateView
 * reads the "memNDetails" preferences, binds the views and calls loadMemberDetails. That posts the
 * member id, and on success stores the youtube id, loads the profile photo into a circular image
 * or falls back to a gender drawable, sets the title, then calls loadInvoices with the muid from
 * that response. loadInvoices fetches the invoices, works out each one's final and due amount, and
 * gives the list to PlanAdapter. The progress dialog covers the first request and the progress bar
 * the second.
 */
package com.fenbevex.gocoaching.member;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.CircleTransform;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.myplan.PlanAdapter;
import com.fenbevex.gocoaching.myplan.PlanItem;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberInvoiceFragment extends Fragment {
    View rootView;
    RecyclerView invoiceList;
    PlanAdapter invoiceAdapter;
    TextView invoiceTitle, memberNameText, noInvoiceText;
    /**
     * muid is only assigned from the details response, and loadInvoices sends it, so the invoice
     * request must come after that response.
     */
    String coachingId, memberId, memberCode, memberName, muid;
    ProgressDialog progressDialog;
    ProgressBar progressBar;

    List<PlanItem> invoices;
    ImageView profileImage;
    String memberAddress;
    String cellPhone;
    String startDate;
    String expiryDate;
    String dob;
    String gender;
    String email;
    String marriageAnniversary;
    String homePhone;
    String imagePath;
    String planType, planName;
    /**
     * Starts empty so the "ytube" value written to preferences is never null when the response has
     * no "youtube_id".
     */
    String youtubeId = "";
    /**
     * Both requests of the chain go through the queue's get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);


    private void loadMemberDetails() {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // A POST whose form body comes from the getParams override below.
        Request<String> jsonObjReq = new StringRequest(Request.Method.POST,
                "https://www.tutorhub.example/api_v1/member_details.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonResponse) {
                // A detached fragment stops here, before any view or preference is touched.
                if (getActivity() == null) {
                    return;
                }


                JsonHolder jsonHolder = new JsonHolder(jsonResponse);
                JSONObject jsonObject = jsonHolder.parseJson();
                try {
                    // The "error" field is compared as the string "false"; any other value is
                    // treated as a failure.
                    if (jsonObject.getString("error").equals("false")) {
                        // Each key up to "plan_name" is required: a missing one throws
                        // JSONException, which is only logged at the catch, so neither the title
                        // nor the invoices load.
                        memberName = jsonObject.getString("member_name");
                        memberAddress = jsonObject.getString("member_address");
                        cellPhone = jsonObject.getString("cell_phone");
                        startDate = jsonObject.getString("start_date");
                        expiryDate = jsonObject.getString("expiry_date");
                        dob = jsonObject.getString("dob");
                        gender = jsonObject.getString("gender");
                        email = jsonObject.getString("gmail");
                        marriageAnniversary = jsonObject.getString("marriage_anniversary");
                        homePhone = jsonObject.getString("home_phone");
                        imagePath = jsonObject.getString("image");
                        planType = jsonObject.getString("plan_type");
                        planName = jsonObject.getString("plan_name");
                        if (jsonObject.has("youtube_id")) {
                            youtubeId = jsonObject.getString("youtube_id");
                        }

                        // Saves the youtube id as "ytube" in the same preferences file that
                        // onCreateView reads.
                        SharedPreferences memNDetails = getActivity().getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = memNDetails.edit();
                        editor.putString("ytube", youtubeId);
                        editor.apply();
                        editor.commit();

                        // Must be set before the loadInvoices call below, whose request parameters
                        // include it.
                        muid = jsonObject.getString("muid");
                        // A non-empty image path is loaded from the site's "upload" folder; an
                        // empty one goes straight to the default drawables.
                        if (!imagePath.equals("")) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("https://www.tutorhub.example/");
                            stringBuilder.append("/");
                            stringBuilder.append("upload").append("/");
                            stringBuilder.append(imagePath);
                            RequestCreator requestCreator = Picasso.with(getActivity()).load(stringBuilder.toString());
                            requestCreator.transform(new CircleTransform());
                            // Both caches are skipped so the photo is downloaded again each time
                            // instead of an older cached copy being shown.
                            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
                            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
                            requestCreator.placeholder(R.drawable.male_member);
                            requestCreator.into(profileImage, new Callback() {
                                @Override
                                public void onError() {


                                    // Only "female" (in any letter case) gets the female drawable;
                                    // "male" and every other value get the male one.
                                    if (gender.equalsIgnoreCase("male")) {
                                        RequestCreator requestCreator = Picasso.with(getActivity()).load(R.drawable.male_member);
                                        requestCreator.transform(new CircleTransform());
                                        requestCreator.into(profileImage);
                                    } else if (gender.equalsIgnoreCase("female")) {
                                        RequestCreator requestCreator = Picasso.with(getActivity()).load(R.drawable.female_member);
                                        requestCreator.transform(new CircleTransform());
                                        requestCreator.into(profileImage);
                                    } else {
                                        RequestCreator requestCreator = Picasso.with(getActivity()).load(R.drawable.male_member);
                                        requestCreator.transform(new CircleTransform());
                                        requestCreator.into(profileImage);
                                    }

                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                        } else {


                            // The same choice as the load-failure callback, used when the response
                            // has no image path.
                            if (gender.equalsIgnoreCase("male")) {
                                RequestCreator requestCreator = Picasso.with(getActivity()).load(R.drawable.male_member);
                                requestCreator.transform(new CircleTransform());
                                requestCreator.into(profileImage);
                            } else if (gender.equalsIgnoreCase("female")) {
                                RequestCreator requestCreator = Picasso.with(getActivity()).load(R.drawable.female_member);
                                requestCreator.transform(new CircleTransform());
                                requestCreator.into(profileImage);
                            } else {
                                RequestCreator requestCreator = Picasso.with(getActivity()).load(R.drawable.male_member);
                                requestCreator.transform(new CircleTransform());
                                requestCreator.into(profileImage);
                            }
                        }


                        // memberCode comes from preferences and memberName from this response,
                        // which replaces the value read in onCreateView.
                        invoiceTitle.setText("Invoice for " + memberName + "/" + memberCode);

                        // Passes the fields bound in onCreateView. loadInvoices dismisses the
                        // progress dialog, so on success it stays up until this call.
                        loadInvoices(memberId, progressBar, invoiceList, noInvoiceText);


                    } else {
                        // Closes the dialog and shows the server's "msg". No invoices are
                        // requested on this branch.
                        progressDialog.dismiss();
                        String msg = jsonObject.getString("msg");
                        AddStudent.showToast(getActivity(), msg, "e");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the dialog is closed; the title keeps its layout text
                // and the list stays empty.
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Only the member id is posted; the server is expected to return muid and the
                // other details from it.
                Map<String, String> params = new HashMap<String, String>();


                params.put("id", memberId);


                return params;
            }

        };

        // As in the attendance screen, a 500000 ms timeout with no retries, because retry()
        // rethrows the error.
        jsonObjReq.setRetryPolicy(new RetryPolicy() {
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

        requestQueue.get().add(jsonObjReq);


    }

    /**
     * Needs progressDialog already created, since it is dismissed first, and muid already set from
     * the details response.
     */
    private void loadInvoices(final String memberId, final ProgressBar progressBar, final RecyclerView invoiceList, final TextView noInvoiceText) {
        progressDialog.dismiss();
        progressBar.setVisibility(View.VISIBLE);
        // A fresh list on each call, so results from an earlier load are not kept.
        invoices = new ArrayList<>();


        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("coaching_id", coachingId);
        params.put("id", memberId);
        JsonArrayRequest loadStudentRequest = new JsonArrayRequest("https://www.tutorhub.example/api_v1/member_invoice.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Hidden before parsing, so it is gone even if every entry fails.
                        progressBar.setVisibility(View.GONE);

                        for (int index = 0; index < response.length(); index++) {
                            PlanItem item = new PlanItem();


                            try {
                                String planDueAmt = null;
                                String planFinalAmt = null;

                                JSONObject jsonObject = response.getJSONObject(index);

                                // Amounts are rounded to whole numbers; empty values count as zero
                                String planAmt = jsonObject.getString("amount");
                                if (planAmt.equals("")) {
                                    planAmt = "0";
                                } else {
                                    planAmt = String.valueOf((int) (Double.parseDouble(planAmt) + 0.5));
                                }
                                String taxAmt = jsonObject.getString("tax_amount");
                                if (taxAmt.equals("")) {
                                    taxAmt = "0";
                                } else {
                                    taxAmt = String.valueOf((int) (Double.parseDouble(taxAmt) + 0.5));
                                }
                                String enrollmentFee = jsonObject.getString("enrollment_fee");
                                if (enrollmentFee.equals("")) {
                                    enrollmentFee = "0";
                                } else {
                                    // Unlike the other amounts, the enrollment fee is cut down
                                    // rather than rounded, so "150.9" gives "150".
                                    enrollmentFee = String.valueOf((int) (Double.parseDouble(enrollmentFee)));
                                }
                                String discAmt = jsonObject.getString("discount_amount");
                                if (discAmt.equals("")) {
                                    discAmt = "0";
                                } else {
                                    discAmt = String.valueOf((int) (Double.parseDouble(discAmt) + 0.5));
                                }
                                String paidAmt = jsonObject.getString("paid_amount");
                                if (paidAmt.equals("")) {
                                    paidAmt = "0";
                                } else {
                                    paidAmt = String.valueOf((int) (Double.parseDouble(paidAmt) + 0.5));
                                }

                                // For example, amount 1000, tax 180, discount 100 and fee 150 give
                                // a final amount of 1230.
                                planFinalAmt = String.valueOf((int) (Double.parseDouble(planAmt) + Double.parseDouble(taxAmt) - Double.parseDouble(discAmt) + Double.parseDouble(enrollmentFee)));
                                // Paid amount 1231 against a final 1230 gives "-1"; a negative due
                                // means more was paid than owed.
                                planDueAmt = String.valueOf((int) (Double.parseDouble(planFinalAmt) - Double.parseDouble(paidAmt)));

                                // A due amount between -2 and 0 is treated as settled
                                if ((Integer.valueOf(planDueAmt) <= 0 && Integer.valueOf(planDueAmt) >= -2)) {
                                    planDueAmt = "0";
                                }
                                item.setFinalAmt(planFinalAmt);
                                item.setDueAmt(planDueAmt);
                                item.ignoreNote(jsonObject.getString("id"));
                                item.setPlanName(jsonObject.getString("program_name"));
                                item.setRenewDate(jsonObject.getString("entry_date"));
                                item.ignoreRemark("NA");
                                item.setPeriod(jsonObject.getString("invoice_no"));
                                // The adapter gets the raw server strings for these amounts; the
                                // rounded values above are only used for the final and due totals.
                                item.setPlanAmt(jsonObject.getString("amount"));
                                item.setDiscAmt(jsonObject.getString("discount_amount"));
                                item.setTaxAmt(jsonObject.getString("tax_amount"));
                                item.setPaidAmt(jsonObject.getString("paid_amount"));

                                // The start and end date setters carry the "course" and
                                // "sub_course" values.
                                item.setStartDate(jsonObject.getString("course"));
                                item.setEndDate(jsonObject.getString("sub_course"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                // An amount that is not a number, such as "abc", throws here, and
                                // continue leaves that invoice out of the list.
                                continue;
                            }

                            invoices.add(item);

                        }

                        // The adapter is rebuilt even for an empty list; the no-invoice text is
                        // only shown by the error listener.
                        invoiceAdapter = new PlanAdapter(getActivity(), invoices);
                        invoiceList.setAdapter(invoiceAdapter);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the spinner is hidden and the no-invoice message is shown in place of
                // the list.
                progressBar.setVisibility(View.GONE);
                noInvoiceText.setVisibility(View.VISIBLE);


            }
        }, params);

        requestQueue.get().add(loadStudentRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_inv, container, false);
        // Throws if the fragment is not attached when its view is created.
        SharedPreferences sp = Objects.requireNonNull(getActivity()).getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
        memberCode = sp.getString("mem_id", "");
        String invoiceCode = sp.getString("invoice_no", "");
        String muiId = sp.getString("muid", "");
        // Shown right away in the welcome text; the details response later replaces it for the
        // invoice title.
        memberName = sp.getString("member_name", "");
        coachingId = sp.getString("coaching_id", "");
        memberId = sp.getString("id", "");
        String stExpDate = sp.getString("stExpDate", "");
        String gymName = sp.getString("gym_name", "");

        memberNameText = rootView.findViewById(R.id.tv_mem_name);
        profileImage = rootView.findViewById(R.id.userimg);

        memberNameText.setText("Welcome, " + memberName);

        progressBar = rootView.findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);
        invoiceTitle = rootView.findViewById(R.id.tv_title);
        noInvoiceText = rootView.findViewById(R.id.tv_noinv);
        invoiceList = rootView.findViewById(R.id.rv_printMember);
        progressBar = rootView.findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);

        // Hidden at the start and shown only when the invoice request fails.
        noInvoiceText.setVisibility(View.GONE);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        invoiceList.setLayoutManager(mLayoutManager);

        // Starts the chain: the member details request first, then the invoices from its success
        // branch.
        loadMemberDetails();

        return rootView;
    }
}
