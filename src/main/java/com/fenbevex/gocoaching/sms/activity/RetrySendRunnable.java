/*
 * Runs the next send of a bulk SMS chain by calling sendMessages again with the text, count and
 * length strings held by the listener.
 */
package com.fenbevex.gocoaching.sms.activity;

final class RetrySendRunnable implements Runnable {
    final SmsSendListener listener;
    RetrySendRunnable(SmsSendListener listener)
    {
        this.listener=listener;
    }

    @Override
    public void run() {

        listener.sendBulkMessage.sendMessages(listener.message,listener.noOfMsg,listener.messageWord);

    }
}
