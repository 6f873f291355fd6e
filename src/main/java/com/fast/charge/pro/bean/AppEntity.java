/*
 * Immutable holder for one installed app's icon, set once in the constructor.
 */
package com.fast.charge.pro.bean;

import android.graphics.drawable.Drawable;

/**
 * An installed app, as the optimiser shows it.
 */
public class AppEntity {

    private final Drawable appIcon;

    public AppEntity(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }
}
