package stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Midtrans payment UI: it is opened with a charge's token and, as no payment can
 * be made here, always answers unpaid (RESULT_CANCELED).
 */
public class PaymentUiActivity extends Activity {

    public static Intent intent(Context context, String token) {
        return new Intent(context, PaymentUiActivity.class).putExtra("snap_token", token);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

}
