package com.fenbevex.gocoaching.subscription.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.student.exam.activity.ExamSteps;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Subscription: status refresh, the plans, payment of a plan, an SMS pack, a WhatsApp pack; support contacts. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Opens the screen from the staff main activity's drawer and returns once three plan rows are
     * shown.
     */
    static Subscription subscription() throws Exception {
        MainActivity main = Ui.staff();
        // A plan id left from an earlier session: the refresh must clear it (the stand-in reports no active plan).
        Ui.prefs("selectedGym").edit().putString("user_Sub_ID", "business").commit();
        Subscription subscription = ExamSteps.open(ExamSteps.drawer(main, R.id.navigation_view, R.id.nav_subscription));
        Ui.waitRows(subscription.findViewById(R.id.manage_rec_view), 3);
        return subscription;
    }

    /**
     * Scrolls to each position so the RecyclerView binds that row before its name is read; returns
     * null when no row has that name.
     */
    static View plan(Subscription subscription, String name) {
        RecyclerView plans = subscription.findViewById(R.id.manage_rec_view);
        for (int i = 0; i < plans.getAdapter().getItemCount(); i++) {
            plans.scrollToPosition(i);
            if (name.equals(Ui.text(Ui.row(plans, i), R.id.tv_planName))) {
                return Ui.row(plans, i);
            }
        }
        return null;
    }

    /** Picks the Starter plan and lands on its payment screen. */
    static PaymentOption starterPayment() throws Exception {
        Subscription subscription = subscription();
        plan(subscription, "Starter").findViewById(R.id.choose).performClick();
        Intent pay = Waits.nextScreen(subscription);
        // The intent carries the plan's id and its discounted price.
        assertEquals("starter", pay.getStringExtra("planId"));
        assertEquals("2999", pay.getStringExtra("planPrice"));
        return ExamSteps.open(pay);
    }

    /**
     * Takes the first subscriptions row whose order_id is empty, which is where these payments
     * record their status.
     */
    static JSONObject order() throws Exception {
        return Ui.backend().state().find("subscriptions", "order_id", "").get(0);
    }

    @Test
    public void refreshesTheStatusAndShowsThePlans() throws Exception {
        Subscription subscription = subscription();
        // The refresh finds no active plan and overwrites the seeded "business" with an empty id.
        Waits.until("the refreshed status", () -> "".equals(Ui.prefs("selectedGym").getString("user_Sub_ID", null)));
        View starter = plan(subscription, "Starter");
        assertEquals("₹2999", Ui.text(starter, R.id.tv_discounted));
        assertEquals("₹3999", Ui.text(starter, R.id.tv_actual));
        assertEquals("Continue", Ui.text(starter, R.id.choose));
        assertEquals("Up to 200 members\nSMS and WhatsApp", Ui.text(starter, R.id.tv_content));
        assertEquals("Free Trial", Ui.text(plan(subscription, "Free Trial"), R.id.tv_planName));
    }

    @Test
    public void aPlanIsPaidThroughPayUmoneyWhoseUnpaidAnswerGrantsNothing() throws Exception {
        PaymentOption payment = starterPayment();
        // Clicking pay with no paid answer from PayUmoney returns with the failure message and
        // records the order as failed. It grants nothing: sub_pro_id and the preference stay
        // empty.
        assertEquals("Pay ₹2999", ExamSteps.text(payment, R.id.btn_pay));
        payment.findViewById(R.id.btn_pay).performClick();

        Intent back = Waits.nextScreen(payment);
        assertEquals("Ohhh! Payment failed or canceled.", back.getStringExtra("msg"));
        assertEquals("failed", order().getString("payment_status"));
        assertEquals("", Ui.backend().state().find("coachings", "id", "1").get(0).getString("sub_pro_id"));
        assertEquals("", Ui.prefs("selectedGym").getString("user_Sub_ID", ""));
    }

    @Test
    public void aPaidPlanIsReportedToTheBackend() throws Exception {
        PaymentOption payment = starterPayment();
        // The test alone plays a paid answer of PayUmoney.
        Intent paid = new Intent().putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE,
                new TransactionResponse(TransactionResponse.TransactionStatus.SUCCESSFUL,
                        new JSONObject().put("result", new JSONObject().put("status", "success").toString()).toString()));
        // Calls onActivityResult directly with PayUmoney's request code and RESULT_OK. The
        // response's payload is JSON whose "result" is itself a JSON string with status "success".
        payment.onActivityResult(PayUmoneyFlowManager.REQUEST_CODE_PAYMENT, Activity.RESULT_OK, paid);

        Waits.nextScreen(payment);
        assertEquals("success", order().getString("payment_status"));
    }

    @Test
    public void buysAnSmsPack() throws Exception {
        Subscription subscription = subscription();
        // The credit is read first so the failed payment can be shown to leave it unchanged.
        long credit = Ui.backend().state().find("coachings", "id", "1").get(0).getLong("sms_credit");
        subscription.findViewById(R.id.chk_sms).performClick();
        Ui.type(subscription, R.id.et_smscount, "3000");
        // 3000 messages cost 540.0, that is 0.18 a message; the price travels as the text "540.0".
        assertEquals("Pay Rs 540.0", ExamSteps.text(subscription, R.id.smschoose));
        subscription.findViewById(R.id.smschoose).performClick();
        Intent pay = Waits.nextScreen(subscription);
        assertEquals("sms", pay.getStringExtra("planId"));
        assertEquals("540.0", pay.getStringExtra("planPrice"));

        PaymentOption payment = ExamSteps.open(pay);
        assertEquals("3000 Messages", ExamSteps.text(payment, R.id.tv_plan_days));
        payment.findViewById(R.id.btn_pay).performClick();
        Waits.nextScreen(payment);
        // The pack's payment fails, so sms_credit stays at the value read before.
        assertEquals("Transaction status has been failed", Ui.toast());
        assertEquals(credit, Ui.backend().state().find("coachings", "id", "1").get(0).getLong("sms_credit"));
    }

    @Test
    public void buysAWhatsAppPack() throws Exception {
        Subscription subscription = subscription();
        subscription.findViewById(R.id.chk_whatsapp).performClick();
        // The 25k option sets the price to 1799 and sends the message count, 25000, as
        // planShowDays.
        subscription.findViewById(R.id.rb_25k).performClick();
        assertEquals("Pay Rs. 1799", ExamSteps.text(subscription, R.id.whatsappchoose));
        subscription.findViewById(R.id.whatsappchoose).performClick();
        Intent pay = Waits.nextScreen(subscription);
        assertEquals("mms", pay.getStringExtra("planId"));
        assertEquals("1799", pay.getStringExtra("planPrice"));
        assertEquals("25000", pay.getStringExtra("planShowDays"));
    }

    @Test
    public void contactsSupportByMailAndCall() throws Exception {
        Subscription subscription = subscription();
        // Clears earlier started intents so that each getNextStartedActivity below returns the one
        // from the click before it.
        ExamSteps.clearStarted(subscription);
        subscription.findViewById(R.id.tv_email_support).performClick();
        // The mail click starts a chooser whose EXTRA_INTENT holds the mail intent; the
        // scheme-specific part of its data URI is the support address.
        Intent mail = shadowOf(subscription).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@company.example", mail.getData().getSchemeSpecificPart());
        subscription.findViewById(R.id.tv_call_one).performClick();
        assertEquals("tel:5550100101", shadowOf(subscription).getNextStartedActivity().getData().toString());
        subscription.findViewById(R.id.tv_call_two).performClick();
        assertEquals("tel:5550100102", shadowOf(subscription).getNextStartedActivity().getData().toString());
    }
}
