package com.ixtelix;

/**
 * Holder of styleable attribute arrays; StyleableAttrs stands for R.styleable.
 */
public final class Attrs {
    public static final class StyleableAttrs {
        public static final int[] CustomSonarGrid = R.styleable.CustomSonarGrid;
    }
}
