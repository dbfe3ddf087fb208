// Stand-in for the Facebook Audience Network SDK: NativeAdViewAttributes under its obfuscated name.
// The stand-in template uses only the background and title colours.
package com.facebook.ads;

public class l {

    int backgroundColor;
    int titleColor;

    /** setBackgroundColor(int) */
    public l a(int color) {
        backgroundColor = color;
        return this;
    }

    /** setTitleTextColor(int) */
    public l b(int color) {
        titleColor = color;
        return this;
    }

    /** setDescriptionTextColor(int) */
    public l c(int color) {
        return this;
    }

    /** a button colour setter */
    public l d(int color) {
        return this;
    }

    /** a button colour setter */
    public l e(int color) {
        return this;
    }

    /** a button colour setter */
    public l f(int color) {
        return this;
    }
}
