/*
 * Retrofit callback for the payment validation call. Any status other than 200 shows a toast and
 * leaves the stored token and day count in place, so the payment stays pending. A 200 reply
 * removes both, resets the buy button and the plan cards on the premium activity, and signs in
 * again so the user is reloaded.
 */
package com.welrolia.id.ui.premium;

import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The server's answer to a payment validation. On success the pending payment is cleared, the
 * screen is reset and the user is loaded again (now premium); otherwise the payment stays pending.
 */
public class ValidateCallback implements Callback<Void> {

    private final PremiumV2Activity activity;

    public ValidateCallback(PremiumV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Only an exact 200 counts as paid; other success codes such as 204 also take this branch.
        if (response.code() != 200) {
            Toast.makeText(activity.baseApplication, "Pembayaran belum selesai", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both keys are removed in one apply, so a premium screen opened later finds no pending
        // payment.
        activity.baseApplication.preferences.edit().remove("midtrans_token_id").remove("midtrans_days").apply();
        PremiumV2Activity.resetBuyButton(activity);
        activity.enablePlanCards();
        activity.baseApplication.signIn();
        Toast.makeText(activity.baseApplication, "Pembayaran berhasil", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // On a transport failure nothing is cleared, so the pending payment can still be checked
        // later.
        Toast.makeText(activity.baseApplication, "Gagal memeriksa pembayaran", Toast.LENGTH_SHORT).show();
    }

}
