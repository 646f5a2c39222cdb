/*
 * Finishes an SMS-pack purchase made through the PayUmoney SDK: the host activity forwards its
 * onActivityResult here, the payment status is pulled out of the SDK's response JSON and posted to
 * the SMS subscription endpoint, and the server's reply is shown as a toast before the activity
 * named by targetClassName is started. The gym id is read from preferences at construction, while
 * subscriptionId, orderId and smsCount start as empty strings and are what onActivityResult
 * forwards. Each call to sendSmsSubscription shows its own progress dialog and builds its own
 * Volley queue.
 */
package com.fenbevex.gocoaching.global.pymnt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSmsHandler {
    private Context context;
    private String targetClassName;
    private String gymId;
    private String subscriptionId = "", orderId = "", smsCount = "";

    public PaymentSmsHandler(Context context, String targetClassName) {
        this.context = context;
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        String coachingName = context.getSharedPreferences("appSession", Context.MODE_PRIVATE).getString("name", "");
        // Read once here, so a gym selected later is not seen by this handler; a missing key gives
        // an empty string.
        gymId = context.getSharedPreferences("selectedGym", Context.MODE_PRIVATE).getString("gymId", "");
        this.targetClassName = targetClassName;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a PayUmoney payment result with RESULT_OK and a non-null intent is handled;
        // anything else returns without a request.
        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK && data != null) {
            TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
            ResultModel resultModel = data.getParcelableExtra("result");

            if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {
                if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {
                    String responseString = transactionResponse.getPayuResponse();
                    try {
                        JSONObject responseObj = new JSONObject(responseString);
                        // The SDK response wraps the payment record under "result"; getString
                        // yields it as text, which is parsed a second time to read its "status".
                        JSONObject paymentObj = new JSONObject(responseObj.getString("result"));
                        sendSmsSubscription(subscriptionId, orderId, gymId, smsCount, paymentObj.getString("status").toString());
                    } catch (JSONException e) {
                        // Malformed JSON is only logged: no request is sent and no dialog or toast
                        // appears.
                        e.printStackTrace();
                    }

                } else {
                    // Any status other than SUCCESSFUL is reported to the server as the literal
                    // "failed".
                    sendSmsSubscription(subscriptionId, orderId, gymId, smsCount, "failed");
                }
            } else if (resultModel != null && resultModel.getError() != null) {
                // An SDK error without a transaction response is only logged; the server is not
                // told.
                Log.d("Pay U", "Error response : " + resultModel.getError().getMessage());
            } else {
                Log.d("Pay U", "Both objects are null!");
            }
        }
    }

    /**
     * Posts the status with the given ids as form fields, dismisses the dialog on either outcome,
     * and on a reply picks the toast kind from the message text before starting the target
     * activity.
     */
    public void sendSmsSubscription(String subscriptionId, String orderId, String gymId, String smsLimit, String status) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.show();

        String url = "https://www.tutor-portal.example/api_v1/sms_subscription.php";
        // Method 1 is Volley's POST, so the map from getParams below becomes the form body.
        Request<String> stringRequest = new StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                JSONObject obj = new JsonHolder(s).parseJson();
                try {
                    // Only this exact message text is shown with "e"; any other message is shown
                    // with "s".
                    if (obj.getString("msg").equals("Transaction status has been failed")) {
                        AddStudent.showToast(context, obj.getString("msg"), "e");
                    } else {
                        AddStudent.showToast(context, obj.getString("msg"), "s");
                    }
                    Class<?> myClass = null;
                    try {
                        // If the name cannot be resolved the exception is only logged and myClass
                        // stays null.
                        myClass = Class.forName(targetClassName);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Two starts are made: this one without extras, then one carrying
                    // act=subscription and the server message.
                    Intent intent = new Intent(context, myClass);
                    context.startActivity(intent);

                    Intent chanageScreen = new Intent(context, myClass);
                    chanageScreen.putExtra("act", "subscription");
                    chanageScreen.putExtra("msg", obj.getString("msg"));
                    context.startActivity(chanageScreen);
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
                param.put("type", "update_order_status");
                param.put("id", subscriptionId);
                param.put("order_id", orderId);
                param.put("coaching_id", gymId);
                param.put("n_sms", smsLimit);
                param.put("status", status);
                return param;
            }
        };
        // getCurrentTimeout gives Volley 50000 ms per attempt.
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
        // A new queue is built for each call rather than taking BaseApplication.requestQueue.
        Volley.newRequestQueue(context).add(stringRequest);
    }
}
