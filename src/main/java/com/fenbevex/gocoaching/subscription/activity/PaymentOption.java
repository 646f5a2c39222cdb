/*
 * onCreate reads the purchase from string extras, fills the summary views and wires two controls.
 * The coupon text opens CouponsActivity under COUPON, and the pay button calls startPayment.
 * onActivityResult handles a successful coupon itself by rewriting planPrice and the three price
 * views. Every other result goes to one of the two handlers made in onCreate, chosen by
 * isMessagePack. planPrice is shared between the coupon step and startPayment, so the amount paid
 * is the latest discounted price.
 */
package com.fenbevex.gocoaching.subscription.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.coupons.activity.CouponsActivity;
import com.fenbevex.gocoaching.global.pymnt.PaymentSmsHandler;
import com.fenbevex.gocoaching.global.pymnt.SubscriptionPaymentHandler;
import com.fenbevex.gocoaching.student.activity.AddStudent;

/**
 * The payment screen that Subscription opens for a plan, an SMS pack ("sms") or a WhatsApp pack
 * ("mms"). It shows what is being bought and hands the payment to PayUmoney. The result comes
 * back in onActivityResult and goes to PaymentSmsHandler (packs) or SubscriptionPaymentHandler
 * (plans), which report it to the server; nothing is granted here.
 */
public class PaymentOption extends AppCompatActivity {

    /**
     * Request code of the coupon screen; it is the only code onActivityResult checks itself.
     */
    private static final int COUPON = 1;
    /**
     * Fully qualified class name given to both payment handlers.
     */
    private static final String TARGET_CLASS = "com.fenbevex.gocoaching.dashborad.activity.MainActivity";

    /**
     * These start as "" and are overwritten in onCreate from the extras; planPrice may later be
     * replaced by a discounted value.
     */
    String planId = "", planType = "", planPrice = "", planDetails = "", planShowDays = "";
    String startDate = "", endDate = "";
    SubscriptionPaymentHandler subscriptionPaymentHandler;
    PaymentSmsHandler paymentSmsHandler;

    private boolean isMessagePack() {
        // Matching ignores case, so "SMS" or "Mms" also count as packs; every other planId is
        // treated as a plan.
        return planId.equalsIgnoreCase("sms") || planId.equalsIgnoreCase("mms");
    }

    private static String extra(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        // Turning a missing extra into "" lets later string calls such as split run without a null
        // check.
        return value == null ? "" : value;
    }

    /**
     * Starts the PayUmoney flow for the shown price. The result arrives in onActivityResult.
     */
    private void startPayment() {
        SharedPreferences session = getSharedPreferences("appSession", MODE_PRIVATE);
        // Built from the current time in milliseconds, so payments started in different
        // milliseconds get different ids.
        String txnId = "TXN" + System.currentTimeMillis();

        PayUmoneySdkInitializer.PaymentParam.Builder builder = new PayUmoneySdkInitializer.PaymentParam.Builder();
        // The buyer's phone, name and email come from the "appSession" preferences and default to
        // "" when not stored. The product name is the plan type.
        builder.setAmount(planPrice)
                .setTxnId(txnId)
                .setPhone(session.getString("phone_no", ""))
                .setProductName(planType)
                .setFirstName(session.getString("name", ""))
                .setEmail(session.getString("email", ""));
        try {
            PayUmoneySdkInitializer.PaymentParam paymentParam = builder.build();
            PayUmoneyFlowManager.startPayUMoneyFlow(paymentParam, this, R.style.AppTheme, false);
        } catch (Exception e) {
            e.printStackTrace();
            AddStudent.showToast(PaymentOption.this, "Payment could not be started", "e");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COUPON && resultCode == RESULT_OK) {
            // CouponsActivity returns "CODE,discount" for the full price: pay that price less the discount.
            String[] coupon = data.getStringExtra("result").split(",");
            // The discount is always taken from the full price in the intent, not from the current
            // planPrice, so a second coupon replaces the first instead of stacking. For example,
            // "500" less "100" gives 400; stripTrailingZeros alone would make that 4E+2, but
            // toPlainString writes it as "400". Likewise "499.00" less "0.50" gives "498.5".
            planPrice = new BigDecimal(extra(getIntent(), "planPrice")).subtract(new BigDecimal(coupon[1])).stripTrailingZeros().toPlainString();
            ((TextView) findViewById(R.id.tv_coupon)).setText("Coupon " + coupon[0] + " applied: -₹" + coupon[1]);
            ((TextView) findViewById(R.id.tv_plan_price)).setText("₹" + planPrice);
            ((Button) findViewById(R.id.btn_pay)).setText("Pay ₹" + planPrice);
        } else if (isMessagePack()) {
            // Every other result, including a coupon screen closed without RESULT_OK, goes to the
            // handler that matches the purchase kind.
            paymentSmsHandler.onActivityResult(requestCode, resultCode, data);
        } else {
            subscriptionPaymentHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just closes the screen; no result is set here.
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_payment_option);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Payment");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        planId = extra(intent, "planId");
        planType = extra(intent, "planType");
        planPrice = extra(intent, "planPrice");
        planDetails = extra(intent, "planDetails");
        planShowDays = extra(intent, "planShowDays");
        startDate = extra(intent, "cDate");
        endDate = extra(intent, "eDate");

        subscriptionPaymentHandler = new SubscriptionPaymentHandler(this, TARGET_CLASS);
        paymentSmsHandler = new PaymentSmsHandler(this, TARGET_CLASS);

        TextView typeText = findViewById(R.id.tv_plan_type);
        TextView priceText = findViewById(R.id.tv_plan_price);
        TextView daysText = findViewById(R.id.tv_plan_days);
        TextView periodText = findViewById(R.id.tv_plan_period);
        TextView detailsText = findViewById(R.id.tv_plan_details);
        Button payButton = findViewById(R.id.btn_pay);

        typeText.setText(planType);
        priceText.setText("₹" + planPrice);
        // For packs planShowDays holds the message count, for plans the days text.
        daysText.setText(isMessagePack() ? planShowDays + " Messages" : planShowDays);
        // Only the text before the first space of each date is shown, so a date followed by a time
        // shows the date alone. An empty extra leaves that part blank.
        periodText.setText("Valid from " + startDate.split(" ")[0] + " to " + endDate.split(" ")[0]);
        // planDetails is read as HTML, so its tags format the text instead of being shown.
        detailsText.setText(Html.fromHtml(planDetails));
        payButton.setText("Pay ₹" + planPrice);

        findViewById(R.id.tv_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon screen gets the undiscounted price from the intent, along with the
                // "plan" coupon type.
                startActivityForResult(new Intent(PaymentOption.this, CouponsActivity.class)
                        .putExtra("finalAmt", extra(getIntent(), "planPrice")).putExtra("ctype", "plan"), COUPON);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pays the current planPrice, which already includes any applied coupon.
                startPayment();
            }
        });
    }
}
