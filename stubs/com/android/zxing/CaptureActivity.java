package com.android.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the QR scanner screen: there is no camera device, so the "scanned" text is the
 * data Uri the screen was started with. It shows a line saying so and finishes at once with
 * RESULT_OK and that text in the String extra "data", or RESULT_CANCELED if it was given none.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("QR scanner stand-in");
        setContentView(textView);

        String scanned = getIntent().getDataString();
        if (scanned != null) {
            setResult(RESULT_OK, new Intent().putExtra("data", scanned));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
