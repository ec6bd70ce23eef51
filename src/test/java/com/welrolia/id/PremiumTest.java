/*
 * Tests the premium purchase screen with the stub server and a stub payment UI. The screen closes
 * when no user is loaded and asks for a plan before buying. An unpaid order stays pending across
 * screens and can be resumed. A paid order makes the user premium and resets the screen. The terms
 * link opens a page.
 */
package com.welrolia.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.welrolia.id.ui.premium.PremiumV2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.PaymentUiActivity;

public class PremiumTest extends AppTest {

    private PremiumV2Activity premium() {
        return Robolectric.buildActivity(PremiumV2Activity.class).setup().visible().get();
    }

    /** Buy pressed, and the payment UI it opens with the charge's token. */
    private ShadowActivity.IntentForResult buy(PremiumV2Activity activity) {
        // Pressing buy stores the charge's token in preferences and starts the payment UI for a
        // result; the token in the intent must equal the stored one.
        activity.buyButton.performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(app.preferences.getString("midtrans_token_id", null), payment.intent.getStringExtra("snap_token"));
        return payment;
    }

    @Test
    public void noUserFinishes() {
        // With no user loaded, the screen finishes at once with a toast.
        viewModel.getUserModelMutableLiveData().setValue(null);
        assertTrue(premium().isFinishing());
        assertEquals("Data user tidak ditemukan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidPaymentStaysPendingAndResumes() {
        PremiumV2Activity activity = premium();
        // Buy with no plan picked only asks for one and starts nothing.
        activity.buyButton.performClick();
        assertEquals("Silakan pilih langganan", ShadowToast.getTextOfLatestToast());
        activity.planCard3.performClick();
        ShadowActivity.IntentForResult payment = buy(activity);

        // The stub payment UI's own result code is sent back, leaving the order unpaid; the 90-day
        // plan from planCard3 stays stored with its token.
        Activity paymentUi = Robolectric.buildActivity(PaymentUiActivity.class, payment.intent).setup().get();
        shadowOf(activity).receiveResult(payment.intent, shadowOf(paymentUi).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        assertEquals(90, app.preferences.getInt("midtrans_days", -1));

        // A new screen finds the pending token, so its button offers to continue the payment and
        // the plan cards are disabled.
        PremiumV2Activity again = premium();
        assertEquals("Lanjutkan pembayaran", again.buyButton.getText().toString());
        assertFalse(again.planCard1.isEnabled());
        payment = buy(again);
        // RESULT_OK alone does not make the user premium: the server still reports the order
        // unpaid, so the toast appears and the user stays as before.
        shadowOf(again).receiveResult(payment.intent, Activity.RESULT_OK, null);
        waitUntil(() -> "Pembayaran belum selesai".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(viewModel.getUserModelMutableLiveData().getValue().isPremium());
    }

    @Test
    public void paidPaymentMakesTheUserPremium() {
        PremiumV2Activity activity = premium();
        activity.planCard1.performClick();
        ShadowActivity.IntentForResult payment = buy(activity);
        // Marking the token paid before the result arrives makes validation succeed, which clears
        // the token, restores the button text and enables the cards again.
        server.markPaid(payment.intent.getStringExtra("snap_token"));
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK, null);
        waitUntil(() -> viewModel.getUserModelMutableLiveData().getValue().isPremium());
        assertNull(app.preferences.getString("midtrans_token_id", null));
        assertEquals("Beli Sekarang", activity.buyButton.getText().toString());
        assertTrue(activity.planCard3.isEnabled());
    }

    @Test
    public void termsOpenInACustomTab() {
        PremiumV2Activity activity = premium();
        // The terms text opens the terms page as a view intent with that URL.
        activity.webVisitText.performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://reader.example/terms-conditions/", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

}
