/*
 * Stand-in for the credit-authorization SDK's authorization screen (its service can't be had): the
 * user authorizes (button1), which returns the request with a new authorization code, or cancels.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class CreditAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Authorize app " + getIntent().getStringExtra("appId") + "?");
        layout.addView(text);
        Button authorize = new Button(this);
        authorize.setId(android.R.id.button1);
        authorize.setText("Authorize");
        authorize.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent()
                    .putExtra("params", getIntent().getStringExtra("params"))
                    .putExtra("sign", getIntent().getStringExtra("sign"))
                    .putExtra("authCode", UUID.randomUUID().toString()));
            finish();
        });
        layout.addView(authorize);
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        layout.addView(cancel);
        setContentView(layout);
    }
}
