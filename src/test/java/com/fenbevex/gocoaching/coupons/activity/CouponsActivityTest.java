/*
 * Tests for the coupon screen as the payment screen for a plan opens it. coupons() starts
 * PaymentOption with a plan's extras, taps Apply Coupon, opens the CouponsActivity that tap
 * started and waits for the list. It keeps the payment screen and its intent in fields so that
 * back() can hand the coupon's result to it, as the system would. Applying a coupon finishes the
 * screen with a "CODE,discount" result. A refused coupon leaves the screen open and shows a toast
 * or a dialog instead.
 */
package com.fenbevex.gocoaching.coupons.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.student.exam.activity.ExamSteps;
import com.fenbevex.gocoaching.subscription.activity.PaymentOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Coupons for the price the payment screen shows: the list, a listed or typed coupon, one the rules refuse. */
@RunWith(RobolectricTestRunner.class)
public class CouponsActivityTest {

    /**
     * Set by coupons() and used by back(), so coupons() must run first in each test.
     */
    PaymentOption payment;
    Intent toCoupons;

    /** The admin on the payment screen of the Starter plan (as Subscription opens it) taps Apply Coupon. */
    CouponsActivity coupons() throws Exception {
        // Signs in as staff first, because the payment screen needs a session.
        Ui.staff();
        payment = ExamSteps.open(new Intent(RuntimeEnvironment.getApplication(), PaymentOption.class)
                .putExtra("planId", "starter").putExtra("planType", "Starter").putExtra("planPrice", "2999")
                .putExtra("planDetails", "Up to 200 members").putExtra("planDays", "180").putExtra("planShowDays", "6 Months")
                .putExtra("cDate", "2026-12-17 10:00:00").putExtra("eDate", "2027-06-14 10:00:00"));
        payment.findViewById(R.id.tv_coupon).performClick();
        toCoupons = Waits.nextScreen(payment);
        // The price from planPrice is handed on as finalAmt; each discount below is worked out
        // from 2999.
        assertEquals("2999", toCoupons.getStringExtra("finalAmt"));
        CouponsActivity coupons = ExamSteps.open(toCoupons);
        // Four coupons exist before any test adds one. Resetting the toasts afterwards means a
        // later Ui.toast() sees only what the test itself caused.
        Ui.waitRows(coupons.findViewById(R.id.rv_coupans), 4);
        ShadowToast.reset();
        return coupons;
    }

    /**
     * Scans the rows for the one whose code text matches exactly. It returns null when there is
     * none, so a missing coupon fails as a NullPointerException at the caller.
     */
    static View row(CouponsActivity coupons, String code) {
        RecyclerView list = coupons.findViewById(R.id.rv_coupans);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (code.equals(Ui.text(Ui.row(list, i), R.id.tv_code))) {
                return Ui.row(list, i);
            }
        }
        return null;
    }

    /** The coupon's result handed back to the payment screen, as the system does when CouponsActivity finishes. */
    void back(CouponsActivity coupons) {
        // Only a finishing screen with RESULT_OK has a result to return. The payment screen then
        // gets that result intent for the request made by toCoupons.
        assertTrue(coupons.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
        shadowOf(payment).receiveResult(toCoupons, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
    }

    @Test
    public void listsTheCoupons() throws Exception {
        CouponsActivity coupons = coupons();
        assertEquals("Welcome Offer", Ui.text(row(coupons, "WELCOME10"), R.id.tv_offerhead));
        assertEquals("10% off any plan, up to Rs 500", Ui.text(row(coupons, "WELCOME10"), R.id.tv_desc));
        assertEquals("Apply", Ui.text(row(coupons, "FLAT200"), R.id.tv_apply));
        assertEquals("Expired", Ui.text(row(coupons, "LAUNCH5"), R.id.tv_apply));
        assertFalse(row(coupons, "LAUNCH5").findViewById(R.id.tv_apply).isEnabled());
    }

    @Test
    public void appliesAListedCouponAndThePriceDrops() throws Exception {
        CouponsActivity coupons = coupons();
        row(coupons, "WELCOME10").findViewById(R.id.tv_apply).performClick();
        // 10% of 2999 is 299.9, below the 500 cap. The fraction is dropped, giving 299, and the
        // payment screen then shows 2999 - 299 = 2700.
        assertEquals("WELCOME10,299", shadowOf(coupons).getResultIntent().getStringExtra("result"));
        back(coupons);
        assertEquals("₹2700", ExamSteps.text(payment, R.id.tv_plan_price));
        assertEquals("Pay ₹2700", ExamSteps.text(payment, R.id.btn_pay));
    }

    @Test
    public void appliesAListedCouponWhoseCapHasPaise() throws Exception {
        // Inserted before coupons() so the list loads it. The validity window spans the present,
        // force_close is "0" and it applies to plans, so only the cap limits it.
        Ui.backend().state().insert("coupons", new org.json.JSONObject().put("name", "Capped Offer").put("code", "CAP150")
                .put("description", "10% off, up to Rs 150.50").put("type", "percentage").put("value", "10").put("max_user", "100")
                .put("start_date", "2026-01-01").put("expiry_date", "2099-12-31").put("force_close", "0").put("upto", "150.50")
                .put("applied", "0").put("image", "").put("apply", "plan"));
        CouponsActivity coupons = coupons();
        row(coupons, "CAP150").findViewById(R.id.tv_apply).performClick();
        // 10% of 2999 is 299.9, above the 150.50 cap, so the cap applies and its paise are
        // dropped, giving 150.
        assertEquals("CAP150,150", shadowOf(coupons).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void appliesATypedCode() throws Exception {
        CouponsActivity coupons = coupons();
        // The code is typed in lower case and still matches FLAT200.
        Ui.type(coupons, R.id.et_ccode, "flat200");
        coupons.findViewById(R.id.tv_apply).performClick();
        // A typed code is checked asynchronously, so the test waits for the screen to finish
        // rather than asserting at once.
        Waits.until("the coupon's result", coupons::isFinishing);
        assertEquals("FLAT200,200", shadowOf(coupons).getResultIntent().getStringExtra("result"));
        back(coupons);
        // 2999 less the flat 200 gives 2799.
        assertEquals("Pay ₹2799", ExamSteps.text(payment, R.id.btn_pay));
    }

    @Test
    public void aCouponItsRulesRefuseIsNotApplied() throws Exception {
        CouponsActivity coupons = coupons();
        // BIGSAVE's cap (Rs 10000) is above the price.
        row(coupons, "BIGSAVE").findViewById(R.id.tv_apply).performClick();
        assertEquals("Sorry! Coupon Not Applicable", Ui.toast());
        assertFalse(coupons.isFinishing());
    }

    @Test
    public void aWrongOrEmptyCodeIsRefused() throws Exception {
        CouponsActivity coupons = coupons();
        // With the code box empty, a toast refuses the tap.
        coupons.findViewById(R.id.tv_apply).performClick();
        assertEquals("Please enter code", Ui.toast());

        Ui.type(coupons, R.id.et_ccode, "NOSUCH");
        coupons.findViewById(R.id.tv_apply).performClick();
        // An unknown code first shows a progress dialog. The wait skips it and takes the dialog
        // that replaces it.
        Waits.until("the refusal", () -> Ui.dialog() != null && !(Ui.dialog() instanceof android.app.ProgressDialog));
        assertEquals("Invalid coupon code", ExamSteps.message(Ui.dialog()));
        assertFalse(coupons.isFinishing());
    }
}
