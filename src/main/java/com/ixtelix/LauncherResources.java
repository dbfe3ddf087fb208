package com.ixtelix;

/**
 * Holder of styleable attribute arrays; StyleableAttrs stands for R.styleable.
 */
public final class LauncherResources {
    public static final class StyleableAttrs {
        public static final int[] CustomWeatherView = R.styleable.CustomWeatherView;
    }
}
