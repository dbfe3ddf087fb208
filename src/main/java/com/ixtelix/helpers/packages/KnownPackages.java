package com.ixtelix.helpers.packages;

/**
 * Candidate packages, tried in order, for the built-in Clock and Photos shortcuts.
 */
public class KnownPackages {

    public static final String[] clockPackages = {
            "com.google.android.deskclock",
            "com.android.deskclock",
            "com.sec.android.app.clockpackage",
            "com.htc.android.worldclock",
            "com.motorola.blur.alarmclock",
            "com.sonyericsson.organizer"
    };

    public static final String[] photosPackages = {
            "com.google.android.apps.photos",
            "com.android.gallery3d",
            "com.sec.android.gallery3d",
            "com.miui.gallery",
            "com.htc.album"
    };
}
