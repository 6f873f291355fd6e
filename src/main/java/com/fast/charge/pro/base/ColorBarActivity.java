/*
 * Base for the app's simple screens. On create it lets content lay out under a transparent status
 * bar. initBackRow, called after setContentView, then sets the root background from
 * DrawableProvider and pushes the back row down by the status bar height so the bar does not cover
 * it.
 */
package com.fast.charge.pro.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.fast.charger.lite.R;

import app.appnext.ads.DrawableProvider;
import app.appnext.ads.ScreenUtil;

/**
 * A see-through status bar over the screen's own background; each screen pushes its top row down
 * by the status bar height.
 */
public class ColorBarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // LAYOUT_FULLSCREEN draws content behind the status bar, and LAYOUT_STABLE keeps the
        // insets fixed when system bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * The screen's root view.
     */
    public View getRootLayout() {
        return findViewById(android.R.id.content);
    }

    /**
     * The simple screens' root background and their back row, pushed below the status bar.
     */
    protected void initBackRow() {
        // R.id.d6 and R.id.dq must exist in the layout just set; otherwise findViewById returns
        // null here.
        findViewById(R.id.d6).setBackgroundDrawable(DrawableProvider.getBackground());
        View backLayout = findViewById(R.id.dq);
        ((RelativeLayout.LayoutParams) backLayout.getLayoutParams()).topMargin = ScreenUtil.getStatusBarHeight();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the back row closes the screen.
                finish();
            }
        });
    }
}
