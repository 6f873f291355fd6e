/*
 * Shows the terms layout with the shared background and back row. initBackRow has to follow
 * setContentView because it looks up views in that layout.
 */
package com.fast.charge.pro.activity;

import android.os.Bundle;

import com.fast.charge.pro.base.ColorBarActivity;
import com.fast.charger.lite.R;

/**
 * The terms of use, scrollable.
 */
public class TermsActivity extends ColorBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);
        initBackRow();
    }
}
