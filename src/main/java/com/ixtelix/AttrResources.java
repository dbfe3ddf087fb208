package com.ixtelix;

/**
 * Holder of styleable attribute arrays; StyleableAttrs stands for R.styleable.
 */
public final class AttrResources {
    public static final class StyleableAttrs {
        public static final int[] SquareGridLayout = R.styleable.SquareGridLayout;
        public static final int[] SquareImageViewS = R.styleable.SquareImageViewS;
    }
}
