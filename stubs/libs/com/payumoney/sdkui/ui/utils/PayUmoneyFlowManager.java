// Stand-in for the PayUmoney SDK's com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager (the SDK is not
// served by any registry; payment services are not rebuilt). It answers unpaid: every flow it
// starts ends at once as a failed transaction, handed back to the calling activity's
// onActivityResult with REQUEST_CODE_PAYMENT, as the payment handlers expect. It never reports a
// successful payment.
package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.PayumoneyError;
import com.payumoney.core.entity.TransactionResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class PayUmoneyFlowManager {

    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";

    private static final String NOT_AVAILABLE = "Online payment is not available";

    public static void startPayUMoneyFlow(PayUmoneySdkInitializer.PaymentParam paymentParam, final Activity activity, int style, boolean overrideResultScreen) {
        String payuResponse;
        try {
            JSONObject result = new JSONObject();
            result.put("status", "failure");
            result.put("txnid", paymentParam.getTxnId());
            result.put("amount", paymentParam.getAmount());
            result.put("error_Message", NOT_AVAILABLE);
            JSONObject response = new JSONObject();
            response.put("status", -1);
            response.put("message", NOT_AVAILABLE);
            response.put("result", result.toString());
            payuResponse = response.toString();
        } catch (JSONException e) {
            payuResponse = "{}";
        }
        final Intent data = new Intent();
        data.putExtra(INTENT_EXTRA_TRANSACTION_RESPONSE,
                new TransactionResponse(TransactionResponse.TransactionStatus.FAILED, payuResponse));
        data.putExtra("result", new ResultModel(new PayumoneyError(NOT_AVAILABLE), null));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverResult(activity, data);
            }
        });
    }

    /** Hands the failed result to the activity's own onActivityResult, as a finished flow would. */
    private static void deliverResult(Activity activity, Intent data) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                method.setAccessible(true);
                method.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
