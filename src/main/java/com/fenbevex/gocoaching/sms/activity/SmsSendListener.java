/*
 * Handles each send reply of the bulk SMS chain and uses the shared sentCount to decide whether to
 * finish or start the next send. It holds the activity and the message, count and length strings,
 * so every chained call resends the same text. A reply whose error is not "false", or one that
 * fails to parse, ends the chain, dismisses the progress dialog and resets sentCount to 0.
 */
package com.fenbevex.gocoaching.sms.activity;

import android.os.Handler;
import android.view.View;

import com.android.volley.Response;

import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import org.json.JSONException;
import org.json.JSONObject;

final class SmsSendListener implements Response.Listener<String> {
    final SendBulkMessage sendBulkMessage;
    final String message, noOfMsg, messageWord;
    SmsSendListener(SendBulkMessage sendBulkMessage,final String message,final String noOfMsg, final String messageWord) {
        this.sendBulkMessage = sendBulkMessage;
        this.message = message;
        this.noOfMsg = noOfMsg;
        this.messageWord = messageWord;
    }

    @Override
    public void onResponse(final String response) {
        final JsonHolder jsHolder = new JsonHolder(response);
        JSONObject object = jsHolder.parseJson();
        try {
            String error = object.getString("error");
            if (error.equals("false")) {
                // Stops once sentCount equals the real recipient count; with two numbers, this
                // holds after the second reply.
                if(sendBulkMessage.sentCount == (sendBulkMessage.recipients.size()-1))
                {
                    sendBulkMessage.progressDialog.dismiss();
                    sendBulkMessage.sentCount=0;
                    sendBulkMessage.reloadDashboard();
                    sendBulkMessage.sendMessageView.setText("");
                    sendBulkMessage.sendMessageView.setVisibility(View.GONE);
                    AddStudent.showToast(sendBulkMessage,"Message Sent successfully","s");
                }
                else
                {
                    // Otherwise waits 150 ms, then calls sendMessages again through
                    // RetrySendRunnable for the next number.
                    new Handler().postDelayed(new RetrySendRunnable(this), 150);
                }
            } else {
                sendBulkMessage.progressDialog.dismiss();
                sendBulkMessage.sentCount=0;
                AddStudent.showToast(sendBulkMessage,"Sorry, You are out of Message","e");
            }
        } catch (JSONException e) {
            sendBulkMessage.progressDialog.dismiss();
            sendBulkMessage.sentCount=0;
            e.printStackTrace();
        }
    }
}
