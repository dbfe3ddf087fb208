package com.ixtelix.helpers.packages;

import com.ixtelix.helpers.utils.PreferenceStore;

/**
 * Records whether a package shows as a cell of its own on the home pages (false once it was
 * dragged into a folder).
 */
public class AppVisibilityHelper {

    public static void setAppVisibility(String packageName, boolean visible) {
        PreferenceStore.setPreferenceByKey("visible_" + packageName, visible);
    }
}
