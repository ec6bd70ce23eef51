/*
 * Sells a premium subscription. The user picks a 30, 90, 180 or 360 day plan, the server returns a
 * charge token, and the token and day count go into preferences before the payment UI opens. When
 * the payment UI returns RESULT_OK, the stored token, the user's email and the day count are sent
 * to the validate call. A stored token puts the screen into resume mode: the plan cards are
 * disabled and the buy button reopens payment with that same token. A separate link opens the
 * terms page in a Custom Tab.
 */
package com.welrolia.id.ui.premium;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.os.LocaleListCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.welrolia.id.R;
import com.welrolia.id.api.PaymentEndpoint;
import com.welrolia.id.base.BaseApplication;
import com.welrolia.id.base.BaseViewModel;
import com.welrolia.id.dto.PaymentDto;
import com.welrolia.id.dto.PaymentValidateDto;
import com.welrolia.id.dto.SnapDto;
import com.welrolia.id.model.UserModel;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.PaymentUiActivity;

public class PremiumV2Activity extends AppCompatActivity {

    public BaseApplication baseApplication;
    public BaseViewModel viewModel;
    public PaymentEndpoint paymentEndpoint;
    public UserModel currentUser;
    /**
     * A value of -1 means no plan is chosen. It is replaced by the stored day count or by a card
     * click, and only 90, 180 and 360 get their own price in the switch.
     */
    public int selectedDays = -1;

    public TextView webVisitText;
    public MaterialButton buyButton;
    public FrameLayout loadingLayout;
    public MaterialToolbar toolbar;
    public MaterialCardView planCard1;
    public MaterialCardView planCard3;
    public MaterialCardView planCard6;
    public MaterialCardView planCard12;
    /**
     * Registered in the constructor so the launcher exists before the activity starts, as the
     * result API requires.
     */
    private final ActivityResultLauncher<Intent> paymentLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        planCard1 = findViewById(R.id.premium_1);
        planCard3 = findViewById(R.id.premium_3);
        planCard6 = findViewById(R.id.premium_6);
        planCard12 = findViewById(R.id.premium_12);
        loadingLayout = findViewById(R.id.premium_loading);
        webVisitText = findViewById(R.id.premium_tv_web_visit);
        buyButton = findViewById(R.id.premium_btn_buy);
        toolbar = findViewById(R.id.premium_toolbar);

        // switch the application locale to "id"
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("id"));

        baseApplication = (BaseApplication) getApplication();
        viewModel = new ViewModelProvider(this, baseApplication.getViewModelFactory())
                .get(BaseViewModel.class);
        paymentEndpoint = baseApplication.getRetrofit().create(PaymentEndpoint.class);


        // If the user is missing, the activity finishes before any listener is attached. The
        // launcher callback repeats this check.
        currentUser = viewModel.getUserModelMutableLiveData().getValue();

        if (currentUser == null) {
            Toast.makeText(baseApplication, "Data user tidak ditemukan", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Both keys are written together in the snap callback. For example, a stored token with 90
        // days restores selectedDays to 90 and enters resume mode.
        String midtransToken = baseApplication.preferences.getString("midtrans_token_id", null);
        selectedDays = baseApplication.preferences.getInt("midtrans_days", -1);

        if (midtransToken != null) {
            buyButton.setText("Lanjutkan pembayaran");
            buyButton.setTextColor(getColor(R.color.second2));
            buyButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.color5)));

            // With the cards disabled, selectedDays cannot drift away from the day count stored
            // alongside the token.
            disablePlanCards();
        } else {
            enablePlanCards();
        }

        buyButton.setOnClickListener(view -> {

            Log.d("PremiumV2Activity", "onClick: selectedDay: " + selectedDays);

            if (selectedDays == -1) {
                Toast.makeText(baseApplication, "Silakan pilih langganan", Toast.LENGTH_SHORT).show();
                return;
            }

            // Preferences are read again at click time because the snap callback may have stored a
            // token after onCreate. With a token present, no new order is created.
            String midtransTokenStatic = baseApplication.preferences.getString("midtrans_token_id", null);

            if (midtransTokenStatic != null) {
                paymentLauncher.launch(PaymentUiActivity.intent(PremiumV2Activity.this, midtransTokenStatic));
                return;
            }

            loadingLayout.setVisibility(View.VISIBLE);

            // A UUID string has 36 characters; substring(6) keeps the last 30, so the order id is
            // "reader-" plus 30 characters.
            String orderId = "reader-" + UUID.randomUUID().toString().substring(6);

            long price;
            // Only 90, 180 and 360 have their own price. Any other value, including 30, falls to
            // the default of 15000.
            switch (selectedDays) {

                case 90:
                    price = 42000;
                    break;
                case 180:
                    price = 80000;
                    break;
                case 360:
                    price = 150000;
                    break;
                default:
                    price = 15000;
                    break;
            }


            paymentEndpoint.snap(new PaymentDto(new PaymentDto.TransactionDetails(orderId, price)))
                    .enqueue(new Callback<SnapDto>() {
                        @Override
                        public void onResponse(Call<SnapDto> call, Response<SnapDto> response) {

                            // The loading overlay is hidden on both success and failure, before
                            // any early return.
                            loadingLayout.setVisibility(View.GONE);

                            int code = response.code();

                            Log.d("PremiumV2Activity", "onResponse: snap code: " + code);
                            // A non-200 response or a null body stores nothing, so the next click
                            // starts a new order with a new id.
                            if (code != 200) return;
                            SnapDto body = response.body();
                            if (body == null) {
                                Log.d("PremiumV2Activity", "onResponse: snap body null");
                                return;
                            }


                            Log.d("PremiumV2Activity", "onResponse: snap token received");
                            // The token and the day count must be stored before launch, because
                            // the result callback reads the token from preferences and a later
                            // visit uses both to resume.
                            baseApplication.preferences.edit().putString("midtrans_token_id", body.getToken()).apply();
                            baseApplication.preferences.edit().putInt("midtrans_days", selectedDays).apply();
                            paymentLauncher.launch(PaymentUiActivity.intent(PremiumV2Activity.this, body.getToken()));
                        }

                        @Override
                        public void onFailure(Call<SnapDto> call, Throwable throwable) {

                            loadingLayout.setVisibility(View.GONE);

                            Log.d("PremiumV2Activity", "onFailure: snap err: " + throwable.getMessage());

                        }
                    });
        });

        webVisitText.setOnClickListener(view -> {
            // Each click gets its own single-thread executor. Calling shutdown right after execute
            // still lets the queued Custom Tab launch run, and the thread ends once it has
            // finished.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> {
                CustomTabColorSchemeParams param = new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(getColor(R.color.second2))
                        .build();
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK)
                        .setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, param)
                        .build();
                customTabsIntent.launchUrl(
                        PremiumV2Activity.this,
                        Uri.parse("https://reader.example/terms-conditions/")
                );
            });
            executorService.shutdown();
        });

        toolbar.setNavigationOnClickListener(view -> finish());

        // Each card listener sets its day count, tints itself with primary2 and resets the other
        // three to second2, so only one card looks selected at a time.
        ColorStateList selectedColor = ColorStateList
                .valueOf(ResourcesCompat.getColor(getResources(), R.color.primary2, null));
        ColorStateList unselectedColor = ColorStateList
                .valueOf(ResourcesCompat.getColor(getResources(), R.color.second2, null));

        planCard1.setOnClickListener(view -> {
            selectedDays = 30;

            planCard1.setBackgroundTintList(selectedColor);
            planCard3.setBackgroundTintList(unselectedColor);
            planCard6.setBackgroundTintList(unselectedColor);
            planCard12.setBackgroundTintList(unselectedColor);
        });

        planCard3.setOnClickListener(view -> {
            selectedDays = 90;

            planCard3.setBackgroundTintList(selectedColor);
            planCard1.setBackgroundTintList(unselectedColor);
            planCard6.setBackgroundTintList(unselectedColor);
            planCard12.setBackgroundTintList(unselectedColor);
        });

        planCard6.setOnClickListener(view -> {
            selectedDays = 180;

            planCard6.setBackgroundTintList(selectedColor);
            planCard1.setBackgroundTintList(unselectedColor);
            planCard3.setBackgroundTintList(unselectedColor);
            planCard12.setBackgroundTintList(unselectedColor);
        });

        planCard12.setOnClickListener(view -> {
            selectedDays = 360;

            planCard12.setBackgroundTintList(selectedColor);
            planCard1.setBackgroundTintList(unselectedColor);
            planCard3.setBackgroundTintList(unselectedColor);
            planCard6.setBackgroundTintList(unselectedColor);
        });

    }

    /**
     * Makes all four plan cards clickable again, the state used when no payment token is stored.
     */
    public final void enablePlanCards() {
        planCard1.setEnabled(true);
        planCard3.setEnabled(true);
        planCard6.setEnabled(true);
        planCard12.setEnabled(true);
    }

    /**
     * Blocks plan changes while a stored token is pending.
     */
    public final void disablePlanCards() {
        planCard1.setEnabled(false);
        planCard3.setEnabled(false);
        planCard6.setEnabled(false);
        planCard12.setEnabled(false);
    }

    /**
     * Restores the default buy label and colors, undoing the resume styling that onCreate applies
     * when a token is stored.
     */
    public static void resetBuyButton(PremiumV2Activity activity) {
        activity.buyButton.setText("Beli Sekarang");
        activity.buyButton.setTextColor(activity.getColor(R.color.color1));
        activity.buyButton.setBackgroundTintList(ColorStateList.valueOf(activity.getColor(R.color.primary1)));
    }

    /**
     * The callback runs when the payment UI returns. Only RESULT_OK leads to validation, with the
     * email, the stored token and selectedDays. Any other result leaves the token stored, so the
     * screen stays in resume mode on its next start. ValidateCallback receives this activity to
     * handle the validate response.
     */
    public PremiumV2Activity() {
        paymentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Log.d("PremiumV2Activity", "onActivityResult: code: " + result.getResultCode());
                if (currentUser == null) {
                    Toast.makeText(baseApplication, "Data user tidak ditemukan...", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                if (result.getResultCode() == Activity.RESULT_OK) {
                    String midtransTokenStatic = baseApplication.preferences.getString("midtrans_token_id", null);
                    // Without a stored token there is nothing to validate, so the result is only
                    // logged.
                    if (midtransTokenStatic == null) {
                        Log.d("PremiumV2Activity", "onActivityResult: waduh result banh");
                        return;
                    }

                    paymentEndpoint.validate(
                                    new PaymentValidateDto(
                                            currentUser.getEmail(),
                                            midtransTokenStatic,
                                            selectedDays
                                    ),
                                    "YOUR_AUTH_KEY"
                            )
                            .enqueue(new ValidateCallback(PremiumV2Activity.this));

                }

            }
        });
    }
}
