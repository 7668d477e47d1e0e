/*
 * Immediately opens AgreementActivity and finishes itself, so it sets no layout and does not stay
 * on the back stack.
 */
package com.torbelor.donghang.oaz6.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, AgreementActivity.class));
        finish();
    }
}
