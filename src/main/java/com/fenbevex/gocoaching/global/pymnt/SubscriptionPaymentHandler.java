/*
 * Completes a plan subscription paid through PayUmoney as a chain of three POST requests, each
 * started only from the previous one's reply. onActivityResult takes the payment status to
 * updateSubscriptionStatus, whose reply supplies the order id for updateSubscriptionOrder, whose
 * success triggers fetchSubscriptionDetails; that last reply is stored in the "selectedGym"
 * preferences and the activity named by targetClassName is started with a message. A reply whose
 * "error" is not "false", a network error or bad JSON ends the chain without navigation. The id,
 * order, expiry and mode fields start as empty strings and are what onActivityResult passes in.
 */
package com.fenbevex.gocoaching.global.pymnt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;
import com.fenbevex.gocoaching.helper.JsonHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPaymentHandler {
    private Context context;
    private String targetClassName;
    private String gymId;
    private String responseMessage = "";

    private String subscriptionId = "", orderId = "", subProId = "";
    private String expiryDate = "", paymentMode = "";

    public SubscriptionPaymentHandler(Context context, String targetClassName) {
        this.context = context;
        // The context must be an Activity; otherwise this cast throws ClassCastException.
        Activity activity = (Activity) context;
        String coachingName = context.getSharedPreferences("appSession", Context.MODE_PRIVATE).getString("name", "");
        // Read once here; a gym selected later is not seen, and a missing key gives an empty
        // string.
        gymId = context.getSharedPreferences("selectedGym", Context.MODE_PRIVATE).getString("gymId", "");
        this.targetClassName = targetClassName;
    }

    /**
     * Reads the gym's current subscription and mirrors it into preferences; the gymId parameter
     * shadows the field, so getParams posts the value passed in, not the field.
     */
    private void fetchSubscriptionDetails(String gymId) {
        String url = "https://www.tutor-portal.example/api_v1/get_sub_data.php";
        Request<String> stringRequest = new StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject resultObj = new JsonHolder(s).parseJson();
                try {
                    // has() guards the lookup: with no "error" key the value is null, the
                    // comparison fails and the reply is dropped without a JSONException.
                    if ("false".equals(resultObj.has("error") ? resultObj.getString("error") : null)) {
                        SharedPreferences.Editor editor = context.getSharedPreferences("selectedGym", Context.MODE_PRIVATE).edit();
                        // Status is trimmed and compared ignoring case, so " Success " counts as
                        // success.
                        if (resultObj.getString("status").trim().equalsIgnoreCase("success")) {
                            String subProId = resultObj.getString("sub_pro_id").trim();
                            String subId = resultObj.getString("sub_id").trim();
                            String pMode = resultObj.getString("payment_mode").trim();
                            String expiryDate = resultObj.getString("expiry_date").trim();
                            // Server fields map to keys as sub_pro_id to user_Sub_ID, sub_id to
                            // user_Sub_Ord_ID, payment_mode to user_Sub_P_Mode and expiry_date to
                            // user_Sub_Expire.
                            editor.putString("user_Sub_ID", subProId);
                            editor.putString("user_Sub_Ord_ID", subId);
                            editor.putString("user_Sub_P_Mode", pMode);
                            editor.putString("user_Sub_Expire", expiryDate);
                            responseMessage = "Congrats! Your Subscription has been activated.";
                        } else {
                            // On any other status the id, order and mode keys are blanked.
                            editor.putString("user_Sub_ID", "");
                            editor.putString("user_Sub_Ord_ID", "");
                            editor.putString("user_Sub_P_Mode", "");
                            // An empty expiry leaves the stored one as it was; otherwise only the
                            // text before the first space is kept, so "A B" is stored as "A".
                            if (!resultObj.getString("expiry_date").equals("")) {
                                editor.putString("user_Sub_Expire", resultObj.getString("expiry_date").split(" ")[0]);
                            }
                            responseMessage = "Ohhh! Payment failed or canceled.";
                        }
                        // apply() commits every edit of the chosen branch together and writes to
                        // disk in the background.
                        editor.apply();

                        // An unresolvable class name is only logged and leaves myClass null.
                        Class<?> myClass = null;
                        try {
                            myClass = Class.forName(targetClassName);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(context, myClass);
                        // The message chosen above travels as the msg extra, tagged with
                        // act=subscription.
                        intent.putExtra("act", "subscription");
                        intent.putExtra("msg", responseMessage);
                        context.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("coaching_id", gymId);
                return param;
            }
        };
        // Same 50000 ms per-attempt timeout as the other two requests.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {

            }
        });
        // A fresh queue per request, not BaseApplication.requestQueue.
        Volley.newRequestQueue(context).add(stringRequest);
    }


    /**
     * Second step: posts the order with the server-assigned order id; the dialog closes on either
     * outcome and only an "error" of "false" moves on to fetchSubscriptionDetails.
     */
    private void updateSubscriptionOrder(String subProId, String orderId, String gymId, String expiryDate, String paymentMode, String status) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.show();
        String url = "https://www.tutor-portal.example/api_v1/update_subs_api.php";
        Request<String> stringRequest = new StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                JSONObject obj = new JsonHolder(s).parseJson();
                try {
                    // getString throws when "error" is absent; the JSONException is logged and the
                    // chain stops.
                    if (obj.getString("error").equals("false")) {
                        fetchSubscriptionDetails(gymId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("sub_pro_id", subProId);
                param.put("order_id", orderId);
                param.put("coaching_id", gymId);
                param.put("expiry_date", expiryDate);
                param.put("payment_mode", paymentMode);
                param.put("status", status);
                return param;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {

            }
        });
        Volley.newRequestQueue(context).add(stringRequest);
    }

    /**
     * Entry point for the host activity's results; only a PayUmoney payment with RESULT_OK and a
     * non-null intent starts the chain.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK && data != null) {
            TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
            ResultModel resultModel = data.getParcelableExtra("result");

            if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {
                if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {
                    String responseString = transactionResponse.getPayuResponse();
                    try {
                        JSONObject responseObj = new JSONObject(responseString);
                        // The payment record sits under "result" and is parsed again from its text
                        // to read its "status".
                        JSONObject paymentObj = new JSONObject(responseObj.getString("result"));
                        // Argument order follows updateSubscriptionStatus, with status third
                        // before subProId; the expiry sent is the field's value.
                        updateSubscriptionStatus(subscriptionId, orderId, paymentObj.getString("status").toString(), subProId, gymId, expiryDate, paymentMode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // On an unsuccessful payment the expiry stored by an earlier
                    // fetchSubscriptionDetails is sent instead of the field, with status "failed".
                    SharedPreferences pref = context.getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
                    String expireDate = pref.getString("user_Sub_Expire", "");
                    updateSubscriptionStatus(subscriptionId, orderId, "failed", subProId, gymId, expireDate, paymentMode);
                }
            } else if (resultModel != null && resultModel.getError() != null) {
                // An SDK error without a transaction response is only logged; no request is made.
                Log.d("Pay U", "Error response : " + resultModel.getError().getMessage());
            } else {
                Log.d("Pay U", "Both objects are null!");
            }
        } else {
            // Any other request code, a result code other than RESULT_OK, or a null intent only
            // logs this line.
            Log.e("ErrorCaught", "There is an error");
        }
    }

    /**
     * First step: posts only subs_id, order_id and status; the other arguments are carried through
     * to updateSubscriptionOrder.
     */
    public void updateSubscriptionStatus(String subscriptionId, String orderId, String status, String subProId, String gymId, String expiryDate, String paymentMode) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.show();

        String url = "https://www.tutor-portal.example/api_v1/upd_subs_api.php";
        Request<String> stringRequest = new StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                JSONObject obj = new JsonHolder(s).parseJson();
                try {
                    if (obj.getString("error").equals("false")) {
                        // The order id from this reply replaces the one passed in, while subProId,
                        // gymId, expiryDate, paymentMode and status go on unchanged.
                        updateSubscriptionOrder(subProId, obj.getString("order_id"), gymId, expiryDate, paymentMode, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("subs_id", subscriptionId);
                param.put("order_id", orderId);
                param.put("status", status);
                return param;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {

            }
        });
        Volley.newRequestQueue(context).add(stringRequest);
    }
}
