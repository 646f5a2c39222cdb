/*
 * Checks what follows a PayUmoney payment for a plan and for a message pack: the backend rows
 * written for the order, the message or toast shown, the stored subscription id and the screen
 * returned to. A click on the pay button takes the unpaid path. The paid path is reached by
 * calling a handler's onActivityResult with the Intent from paid(). payFor builds PaymentOption
 * from the extras it reads. clean deletes the subscription rows a test added, so later tests see
 * the table as it was.
 */
package com.fenbevex.gocoaching.global.pymnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.subscription.activity.PaymentOption;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/**
 * The payment result handlers behind PaymentOption (opened by Subscription for a plan or a message pack).
 * The PayUmoney stand-in answers unpaid; only these tests hand them a paid result.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentHandlersTest {

    @Test
    public void anUnpaidPlanPaymentGrantsNothing() throws Exception {
        Ui.staff();
        State state = Ui.backend().state();
        // Row count before the test; the order made here becomes the last row, and clean(state,
        // before) deletes every row from this index on.
        int before = state.rows("subscriptions").size();
        // Plan "7" of type "Premier", priced 1999 by payFor.
        PaymentOption pay = payFor("7", "Premier");
        pay.findViewById(R.id.btn_pay).performClick();

        // The handler returns to MainActivity and passes the outcome as the "msg" extra.
        Intent back = Waits.nextScreen(pay);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Ohhh! Payment failed or canceled.", back.getStringExtra("msg"));
        // An empty user_Sub_ID in the "selectedGym" prefs means no plan was granted; the ""
        // default makes a missing key read the same way.
        assertEquals("", Ui.prefs("selectedGym").getString("user_Sub_ID", ""));
        List<JSONObject> orders = state.rows("subscriptions");
        // The newest row is taken as this test's order.
        JSONObject order = orders.get(orders.size() - 1);
        assertEquals("failed", order.getString("payment_status"));
        assertEquals("failed", order.getString("status"));
        clean(state, before);
    }

    @Test
    public void aPaidPlanPaymentIsReportedToTheBackend() throws Exception {
        Ui.staff();
        State state = Ui.backend().state();
        int before = state.rows("subscriptions").size();
        PaymentOption pay = payFor("7", "Premier");
        // Calls the handler directly with the request code and RESULT_OK it checks for, plus the
        // paid() Intent; the second argument names the screen to return to.
        new SubscriptionPaymentHandler(pay, MainActivity.class.getName())
                .onActivityResult(PayUmoneyFlowManager.REQUEST_CODE_PAYMENT, Activity.RESULT_OK, paid());

        Intent back = Waits.nextScreen(pay);
        List<JSONObject> orders = state.rows("subscriptions");
        JSONObject order = orders.get(orders.size() - 1);
        assertEquals("success", order.getString("payment_status"));
        assertEquals("success", order.getString("status"));
        // Matches coaching id "1", the id the other tests seed rows with.
        assertEquals("1", order.getString("coaching_id"));
        // The stand-in never reports an active plan, so the app says so and grants nothing.
        assertEquals("Ohhh! Payment failed or canceled.", back.getStringExtra("msg"));
        assertEquals("", Ui.prefs("selectedGym").getString("user_Sub_ID", ""));
        clean(state, before);
    }

    @Test
    public void messagePackPaymentsReportTheirResult() throws Exception {
        Ui.staff();
        State state = Ui.backend().state();
        // Credit read before paying, so the test can show that a failed pack payment leaves it
        // unchanged.
        String credit = state.find("coachings", "id", "1").get(0).getString("sms_credit");
        PaymentOption pay = payFor("sms", "SMS");
        // Clears earlier toasts so that waitToast sees only the toast this click raises.
        ShadowToast.reset();
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("Transaction status has been failed", Ui.waitToast());
        Intent back = Waits.nextScreen(pay);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(credit, state.find("coachings", "id", "1").get(0).getString("sms_credit"));

        ShadowToast.reset();
        // Reuses the same screen for the paid path, with a handler built here instead of the one
        // the screen holds.
        new PaymentSmsHandler(pay, MainActivity.class.getName())
                .onActivityResult(PayUmoneyFlowManager.REQUEST_CODE_PAYMENT, Activity.RESULT_OK, paid());
        assertEquals("Transaction successful, SMS credited", Ui.waitToast());
        List<JSONObject> orders = state.rows("sms_orders");
        assertEquals("success", orders.get(orders.size() - 1).getString("status"));
        // Deletes every sms_orders row, including any that were there before the test, because
        // none were counted beforehand.
        for (JSONObject o : orders) {
            state.delete("sms_orders", o.getString("id"));
        }
    }

    /** PaymentOption as Subscription opens it for a plan or a pack. */
    static PaymentOption payFor(String planId, String planType) {
        // Every extra is a string, price and days included; cDate and eDate are a start and an end
        // one year apart.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentOption.class)
                .putExtra("planId", planId).putExtra("planType", planType).putExtra("planPrice", "1999")
                .putExtra("planDetails", "Free Support").putExtra("planDays", "365").putExtra("planShowDays", "365 Days")
                .putExtra("cDate", "2026-03-01 10:00:00").putExtra("eDate", "2027-03-01 10:00:00");
        return Robolectric.buildActivity(PaymentOption.class, intent).setup().get();
    }

    /** What PayUmoney hands back for a paid transaction (set by this test alone). */
    static Intent paid() throws Exception {
        // The "result" field is itself a JSON string nested inside the response JSON; it carries
        // status "success" and a transaction id.
        String response = new JSONObject().put("status", 0).put("message", "payment successful")
                .put("result", new JSONObject().put("status", "success").put("txnid", "TXN-S3").toString()).toString();
        return new Intent().putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE,
                new TransactionResponse(TransactionResponse.TransactionStatus.SUCCESSFUL, response));
    }

    /**
     * keep is the row count taken before the test. With 5 rows before and 6 after, subList(5, 6)
     * deletes only the row at index 5; when nothing was added, the sublist is empty and nothing is
     * deleted.
     */
    static void clean(State state, int keep) throws Exception {
        List<JSONObject> orders = state.rows("subscriptions");
        for (JSONObject o : orders.subList(keep, orders.size())) {
            state.delete("subscriptions", o.getString("id"));
        }
    }
}
