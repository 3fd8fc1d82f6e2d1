/*
 * Stand-in for the payment kit's checkout screen (a payment service, not rebuilt here). It takes
 * no payment: it finishes at once as if the user had cancelled, so every payment stays unpaid.
 */
package com.easebuzz.payment.kit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PWECouponsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("result", "user_cancelled");
        result.putExtra("payment_response", "{\"status\":\"userCancelled\",\"txnid\":\"" + getIntent().getStringExtra("txnid") + "\"}");
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
