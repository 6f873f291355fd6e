/*
 * Clears the window background so that, with the manifest's translucent theme, whatever lies
 * underneath shows around the popup's own views.
 */
package com.fast.charge.pro.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * A translucent window (its theme is set in the manifest) for the power-disconnected popup.
 */
public class TransparentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
