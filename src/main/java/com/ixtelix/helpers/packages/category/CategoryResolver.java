package com.ixtelix.helpers.packages.category;

import android.content.Context;

import com.ixtelix.helpers.utils.PreferenceStore;

/**
 * Finds a package's folder category without going online: Google's own apps go to "Google",
 * otherwise the category CategoryFetcher stored earlier, or null when unknown.
 */
public class CategoryResolver {
    public static final String KEY_PREFIX = "category_";

    public CategoryResolver(Context context) {
    }

    public String resolve(String packageName) {
        if (packageName == null) {
            return null;
        }
        if (packageName.startsWith("com.google.android")) {
            return "Google";
        }
        return PreferenceStore.getStringPreferenceByKey(KEY_PREFIX + packageName, null);
    }
}
