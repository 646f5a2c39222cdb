/*
 * Tests for the Refer & Earn screen opened from the staff drawer. referEarn() opens it, waits
 * until the points have loaded and clears the record of started activities, so later intent checks
 * see only what a test's taps start. The tests read the points, codes and log from seeded data,
 * follow the share chooser and the how-to-earn sheet, and walk the admin-review claim through two
 * taps. The second tap stores a row in "reward_claims".
 */
package com.fenbevex.gocoaching.coupons.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.student.exam.activity.ExamSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Refer & Earn: points and codes, sharing the code, the points log, how to earn, claiming review points. */
@RunWith(RobolectricTestRunner.class)
public class ReferEarnTest {

    /**
     * The points line contains "Points" only once the backend's answer has been shown, which marks
     * the end of loading.
     */
    static ReferEarn referEarn() throws Exception {
        ReferEarn refer = ExamSteps.open(ExamSteps.drawer(Ui.staff(), R.id.navigation_view, R.id.nav_refer));
        Waits.until("the points", () -> ExamSteps.text(refer, R.id.tv_pts_rs).contains("Points"));
        ExamSteps.clearStarted(refer);
        return refer;
    }

    @Test
    public void showsThePointsAndCodes() throws Exception {
        ReferEarn refer = referEarn();
        // Seeded log: 100 for registering, 100 for a reference; a point is worth Rs 1.
        assertEquals("200 Points (200.0 Rs)", ExamSteps.text(refer, R.id.tv_pts_rs));
        assertEquals("ASHA100", ExamSteps.text(refer, R.id.tv_selfcode));
        // The applied-coupon panel stays hidden for this account.
        assertEquals(View.GONE, refer.findViewById(R.id.ll_appliedcp).getVisibility());
        assertEquals("You can redeem 20% of the actual amount while subscribing to our plans and get discounts.",
                ExamSteps.text(refer, R.id.tv_ptsuse));
    }

    @Test
    public void sharesTheReferralCode() throws Exception {
        ReferEarn refer = referEarn();
        refer.findViewById(R.id.tv_share).performClick();
        // Sharing starts a chooser, and the actual ACTION_SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(refer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("register with my Referral Code *ASHA100*."));
    }

    @Test
    public void showsThePointsLog() throws Exception {
        ReferEarn refer = referEarn();
        refer.findViewById(R.id.action_points).performClick();
        ListView log = Ui.dialog().findViewById(R.id.pts_list);
        // The log rows come in the seeded order: registration first, then the reference.
        assertEquals("100 Points for Self Registration", log.getAdapter().getItem(0));
        assertEquals("100 Points for Reference", log.getAdapter().getItem(1));
    }

    @Test
    public void showsHowToEarnAndTheClaimStatus() throws Exception {
        ReferEarn refer = referEarn();
        refer.findViewById(R.id.tv_howtoearn).performClick();
        Dialog sheet = Ui.dialog();
        // Each way of earning shows its claim state. Register and five are done, admin review can
        // still be claimed, and the subscription entry shows no text.
        assertEquals("Success", Ui.text(sheet.getWindow().getDecorView(), R.id.tv_rv_register));
        assertEquals("Success", Ui.text(sheet.getWindow().getDecorView(), R.id.tv_rv_five));
        assertEquals("Claim", Ui.text(sheet.getWindow().getDecorView(), R.id.tv_rv_admin));
        assertEquals("", Ui.text(sheet.getWindow().getDecorView(), R.id.tv_rv_subs));
    }

    @Test
    public void claimsAdminReviewPoints() throws Exception {
        // A package with this name is installed in the shadow package manager before the screen
        // opens, because the first claim step is asserted to start a chat addressed to it.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        ReferEarn refer = referEarn();

        // Claim: "Have You Reviewed??" → Send opens WhatsApp to the support number; the claim is pending.
        refer.findViewById(R.id.tv_howtoearn).performClick();
        Ui.dialog().findViewById(R.id.tv_rv_admin).performClick();
        Dialog ask = Ui.dialog();
        assertEquals("Have You Reviewed??", Ui.text(ask.getWindow().getDecorView(), R.id.header));
        ask.findViewById(R.id.btn_ok).performClick();
        // The first tap on Claim only opens the chat with the support number; no claim row is
        // stored yet.
        Intent whatsAppChat = shadowOf(refer).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsAppChat.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=910000000000", whatsAppChat.getData().toString());

        // Pending: "Screenshot Sent??" → Yes sends the claim.
        refer.findViewById(R.id.tv_howtoearn).performClick();
        // The same entry, tapped again while the claim is pending, asks a different question.
        Ui.dialog().findViewById(R.id.tv_rv_admin).performClick();
        assertEquals("Screenshot Sent??", Ui.text(Ui.dialog().getWindow().getDecorView(), R.id.header));
        Ui.dialog().findViewById(R.id.btn_ok).performClick();
        // The claim is sent to the backend, so the test waits until a dialog with a tv_msg view
        // appears.
        Waits.until("the claim's answer", () -> Ui.dialog() != null && Ui.dialog().findViewById(R.id.tv_msg) != null);
        assertEquals("Thank you! 50 points will be added after verification.",
                Ui.text(Ui.dialog().getWindow().getDecorView(), R.id.tv_msg));
        // The stored claim is for user "1" with type adm_rvw and 50 points, matching the message.
        JSONObject claim = Ui.backend().state().find("reward_claims", "user_id", "1").get(0);
        assertEquals("adm_rvw", claim.getString("type"));
        assertEquals("50", claim.getString("points"));
    }
}
