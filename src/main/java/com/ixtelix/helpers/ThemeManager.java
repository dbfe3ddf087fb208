/*
 * Manages icon themes that live in separately installed packages, with the app's own package
 * standing for the default theme. The active package name sits in the static currentTheme,
 * resolved lazily from preferences and persisted by saveTheme. Lookups fetch that package's
 * Resources, find drawables and colors by resource name and turn hits into android.resource URIs.
 * Known theme packages and their labels are kept in two parallel lists. applyTheme ties this
 * together: it reloads colors, evicts cached icons, rewrites each home screen item's icon URI,
 * saves the pages, sets the wallpaper and stores the theme.
 */
package com.ixtelix.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThemeManager {

    /**
     * Colors read from the active theme by loadThemeColors; these initial values match the
     * fallbacks used there when the theme package or color is missing.
     */
    public static int iconLabelColor = 0xFFFFFFFF;
    public static int monochromeColor = 0x00000000;
    private static int folderBackgroundColor;
    /**
     * Parallel lists: the label at an index belongs to the package at the same index, which
     * getThemeLabel relies on.
     */
    private static ArrayList<String> packageNames = new ArrayList<>();
    private static ArrayList<String> labelNames = new ArrayList<>();
    /**
     * Null until getCurrentTheme, saveTheme or applyTheme sets it; the app's own package name
     * means the default theme.
     */
    public static String currentTheme = null;

    /**
     * Parse query callback that replaces both lists with the fetched package_name and label pairs,
     * adding each pair together so the indexes stay aligned.
     */
    public static FindCallback<ParseObject> themeQueryCallback = new FindCallback<ParseObject>() {
        @Override
        public void done(List<ParseObject> themes, ParseException e) {
            // On an error or an empty result the previous lists are kept, for example those seeded
            // from resources.
            if (e != null || themes == null || themes.size() == 0) {
                return;
            }
            labelNames.clear();
            packageNames.clear();
            String packageName, labelName;
            for (ParseObject theme : themes) {
                packageName = theme.getString("package_name");
                labelName = theme.getString("label");
                packageNames.add(packageName);
                labelNames.add(labelName);
            }
        }
    };

    /**
     * Resolves in order from the cached field, then the saved preference, then the app's own
     * package, so callers get the default theme when nothing was saved.
     */
    public static String getCurrentTheme() {
        if (currentTheme == null) {
            currentTheme = PreferenceStore.getStringPreference(R.string.key_icon_theme, null);
        }

        if (currentTheme == null) {
            currentTheme = MyApplication.getAppPackageName();
        }
        return currentTheme;
    }

    /**
     * Returns null when no package by that name is installed; callers check for null before
     * looking up identifiers.
     */
    public static Resources getThemeResources(Context context, String themePackageName) {
        Resources resources = null;
        PackageManager manager = context.getPackageManager();
        try {
            resources = manager.getResourcesForApplication(themePackageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resources;
    }

    /**
     * Uses currentTheme as it stands without calling getCurrentTheme, and returns null if the
     * package or a drawable of that name is missing.
     */
    public static Drawable getThemeDrawable(String drawableName) {
        Context context = AppContext.getInstance().getContext();
        Resources resources = ThemeManager.getThemeResources(context, currentTheme);

        if (resources != null) {
            int resId = resources.getIdentifier(drawableName, "drawable", currentTheme);
            if (resId != 0) {
                return resources.getDrawable(resId);
            }
        }

        return null;
    }

    /**
     * Maps one of the app's drawable ids to a URI in the current theme by matching the resource
     * entry name. For example, the app's "ic_phone" is looked up as drawable "ic_phone" in the
     * theme package. If it is found, the URI uses the theme's id; otherwise it falls back to the
     * app's own id.
     */
    public static String getIconUri(int resId, Context context) {
        String uri = null;
        // Called for its side effect of filling currentTheme before isDefaultTheme reads it.
        getCurrentTheme();
        if (isDefaultTheme()) {
            uri = "android.resource://" + currentTheme + "/" + resId;
        } else {
            int themeId = 0;
            try {
                // Throws Resources.NotFoundException when resId is not an app resource, which
                // leaves themeId at 0 and leads to the fallback URI.
                String resourceName = context.getResources().getResourceEntryName(resId);
                Resources themeResources = ThemeManager.getThemeResources(context, currentTheme);
                if (themeResources != null) {
                    themeId = themeResources.getIdentifier(resourceName, "drawable", currentTheme);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            if (themeId != 0) {
                uri = "android.resource://" + currentTheme + "/" + themeId;
            } else {
                uri = "android.resource://" + MyApplication.getAppPackageName() + "/" + resId;
            }
        }
        return uri;
    }

    /**
     * Same lookup as getIconUri, but it also records on the item whether the theme supplied the
     * icon; in the default-theme branch themedIcon is left unchanged.
     */
    public static String getIconUriForItem(int resId, Context context, AppItem item) {
        getCurrentTheme();

        if (isDefaultTheme()) {
            return "android.resource://" + currentTheme + "/" + resId;
        } else {
            int themeId = 0;
            try {
                String resourceName = context.getResources().getResourceEntryName(resId);
                Resources themeResources = ThemeManager.getThemeResources(context, currentTheme);
                if (themeResources != null) {
                    themeId = themeResources.getIdentifier(resourceName, "drawable", currentTheme);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            if (themeId != 0) {
                item.themedIcon = true;
                return "android.resource://" + currentTheme + "/" + themeId;
            } else {
                item.themedIcon = false;
                return "android.resource://" + MyApplication.getAppPackageName() + "/" + resId;
            }
        }
    }

    public static boolean isDefaultTheme() {
        return currentTheme == null || currentTheme.equals(MyApplication.getAppPackageName());
    }

    /**
     * Looks up the drawable in the named package rather than the current one; if the package or
     * the name is missing, resId stays 0 and the URI still ends in "/0".
     */
    public static String getDrawableUri(String drawableName, String themeName, Context context) {
        int resId = 0;
        Resources themeResources = ThemeManager.getThemeResources(context, themeName);
        if (themeResources != null) {
            resId = themeResources.getIdentifier(drawableName, "drawable", themeName);
        }
        return "android.resource://" + themeName + "/" + resId;
    }

    /**
     * Unlike getDrawableUri, this returns null instead of a URI when the current theme has no such
     * drawable.
     */
    public static String getCurrentDrawableUri(String drawableName) {
        Context context = AppContext.getInstance().getContext();
        String uri = null;
        Resources themeResources = ThemeManager.getThemeResources(context, currentTheme);
        if (themeResources != null) {
            int resId = themeResources.getIdentifier(drawableName, "drawable", currentTheme);
            if (resId != 0) {
                uri = "android.resource://" + currentTheme + "/" + resId;
            }
        }
        return uri;
    }

    public static int getThemeColor(String colorName, int colorIfPackageNotFound, Context context) {
        Resources resources = ThemeManager.getThemeResources(context, currentTheme);
        int color = colorIfPackageNotFound;
        if (resources != null) {
            int colorId = resources.getIdentifier(colorName, "color", currentTheme);
            if (colorId != 0) {
                color = resources.getColor(colorId);
            }
        }
        return color;
    }

    /**
     * Calling this may seed the package list and start a theme fetch through
     * loadThemePackageNames.
     */
    public static boolean hasPreInstalledThemes() {
        if (getInstalledThemePackages().size() > 0) {
            Logger.debug("isPreInstalledThemesExist ===> TRUE");
            return true;
        }
        Logger.debug("isPreInstalledThemesExist ===> FALSE");
        return false;
    }

    /**
     * Filters the known theme package names down to those the package manager reports as
     * installed, keeping the list order.
     */
    public static ArrayList<String> getInstalledThemePackages() {
        Logger.debug("getInstalledPackageNames");
        loadThemePackageNames();
        ArrayList<String> installedPackageNames = new ArrayList<>();
        for (String packageName : packageNames) {
            if (isPackageInstalled(packageName)) {
                installedPackageNames.add(packageName);
            }
        }

        return installedPackageNames;
    }

    /**
     * Seeds packageNames from the theme_packages_names array only while the list is empty, then
     * calls ParseDataLoader.fetchThemesAsync; once the list has entries, later calls do nothing.
     */
    private static void loadThemePackageNames() {
        if (packageNames == null || packageNames.size() == 0) {
            Context context = AppContext.getInstance().getContext();
            String[] themesPkgNameToBeChecked = context.getResources().getStringArray(R.array.theme_packages_names);
            packageNames = new ArrayList<>(Arrays.asList(themesPkgNameToBeChecked));
            ParseDataLoader.fetchThemesAsync();
        }
    }

    /**
     * Checks the resolved theme, which is the app's own package when no theme was saved, so the
     * default counts as installed.
     */
    public static boolean isCurrentThemeInstalled() {
        getCurrentTheme();
        loadThemePackageNames();
        return isPackageInstalled(currentTheme);
    }

    /**
     * Callers need at least one installed theme, since get(0) on an empty list throws
     * IndexOutOfBoundsException; hasPreInstalledThemes tests exactly that condition.
     */
    public static String getFirstInstalledTheme() {
        loadThemePackageNames();
        return getInstalledThemePackages().get(0);
    }

    /**
     * Switches back to the app's own package as the theme and stores it as the saved preference.
     */
    public static void loadDefaultTheme(Context context) {
        Logger.debug("loadDefaultTheme");
        applyTheme(context, MyApplication.getAppPackageName());
        saveTheme(MyApplication.getAppPackageName());
    }

    /**
     * Updates the in-memory value and the preference together, so getCurrentTheme returns it after
     * a restart.
     */
    public static void saveTheme(String themePackageName) {
        Logger.debug("saveThemeInSettings");
        currentTheme = themePackageName;
        PreferenceStore.setPreference(R.string.key_icon_theme, currentTheme);
    }

    private static void loadThemeLabelNames() {
        if (labelNames == null || labelNames.size() == 0) {
            Context context = AppContext.getInstance().getContext();
            String[] labelNamesToBeChecked = context.getResources().getStringArray(R.array.theme_label_names);
            labelNames = new ArrayList<>(Arrays.asList(labelNamesToBeChecked));
            ParseDataLoader.fetchThemesAsync();
        }
    }

    /**
     * Returns the label at the same index as the package in the parallel lists. It returns an
     * empty string for null, for an unknown package, or when the label list is shorter than the
     * package list; for example, a package at index 2 with only 2 labels yields "".
     */
    public static String getThemeLabel(String packageName) {
        if (packageName != null) {
            loadThemePackageNames();
            loadThemeLabelNames();
            for (String item : packageNames) {
                if (item != null && item.equals(packageName)) {
                    int index = packageNames.indexOf(item);
                    return (index < labelNames.size()) ? labelNames.get(index) : "";
                }
            }
            return "";
        } else {
            return "";
        }
    }

    /**
     * Any lookup failure other than NameNotFoundException is reported and also counted as not
     * installed.
     */
    private static boolean isPackageInstalled(String packagename) {
        PackageManager pm = AppContext.getInstance().getContext().getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (RuntimeException e) {
            CrashReporter.reportAndLog(e);
            return false;
        }
        return true;
    }

    /**
     * Order matters here. Colors are loaded and cached icons are evicted while the items still
     * carry their old URIs; then each item gets a new URI, the pages are saved, the wallpaper is
     * set and the theme is persisted last. A null package name does nothing.
     */
    public static void applyTheme(Context context, String themePackageName) {
        if (themePackageName != null) {
            Logger.debug("loadAndSaveTheme");
            currentTheme = themePackageName;
            ThemeManager.loadThemeColors();
            invalidateIconCache(context);

            // The context must be the MyApplication instance, or this cast throws
            // ClassCastException.
            MyApplication application = (MyApplication) context;
            ArrayList<ArrayList<AppCell>> appCellsListGroup = application.getPages();
            if (appCellsListGroup != null) {
                for (ArrayList<AppCell> appCellsList : appCellsListGroup) {
                    for (AppCell appCell : appCellsList) {
                        if (appCell.items.size() > 0) {
                            for (AppItem appItem : appCell.items) {
                                applyThemeToItem(context, appItem);
                            }
                        }
                    }
                }
                // Persists the rewritten icon URIs so the saved layout keeps the theme's icons.
                HomeLayoutHelper.saveData(appCellsListGroup);
            }

            try {
                // A NullPointerException from setting the wallpaper is reported instead of
                // aborting the apply, so the theme is still saved.
                LauncherUtils.setWallpaper(context, ThemeManager.getThemeResources(context, currentTheme));
            } catch (NullPointerException e) {
                CrashReporter.reportAndLog(e);
            }
            saveTheme(currentTheme);
        }
    }

    /**
     * Items with a built-in default icon (an id other than -1) get a theme URI, or the app's own
     * URI in the default theme, where themedIcon is also set to true.
     */
    private static void applyThemeToItem(Context context, AppItem appItem) {
        int iconId = HomeLayoutHelper.getDefaultIconRes(appItem.packageName);
        boolean iconExists = iconId != -1;
        if (iconExists) {
            if (isDefaultTheme()) {
                appItem.themedIcon = true;
                appItem.iconUri = "android.resource://" + MyApplication.getAppPackageName() + "/" + iconId;
            } else {
                appItem.iconUri = ThemeManager.getIconUriForItem(iconId, context, appItem);
            }
        }
        // This runs after the block above, so for built-in entries with specialType 0 it overrides
        // any iconUri set there.
        if (appItem.isAppEntry && appItem.specialType == 0) {
            appItem.iconUri = ThemeManager.getIconUri(appItem.iconRes, context);
        }
    }

    /**
     * Reads colors from whatever currentTheme holds at call time, which is why applyTheme sets the
     * field before calling this.
     */
    public static void loadThemeColors() {
        Context context = AppContext.getInstance().getContext();
        iconLabelColor = ThemeManager.getThemeColor("sIconLabelColor", 0xFFFFFFFF, context);
        monochromeColor = ThemeManager.getThemeColor("sMonochromeColor", 0x00000000, context);
        folderBackgroundColor = ThemeManager.getThemeColor("folderBackground", context.getResources().getColor(R.color.folderBackground), context);
    }

    // evicts every cached home screen icon so the new theme's icons get loaded
    private static void invalidateIconCache(Context context) {
        // Runs before applyThemeToItem rewrites iconUri, so the URIs removed from Picasso's cache
        // belong to the old theme.
        if (context != null) {
            MyApplication application = (MyApplication) context;
            ArrayList<ArrayList<AppCell>> appCellListGroup = application.getPages();
            if (appCellListGroup != null) {
                for (ArrayList<AppCell> appCellsList : appCellListGroup) {
                    for (AppCell appCell : appCellsList) {
                        for (AppItem appItem : appCell.items) {
                            if (appItem.iconUri != null) {
                                Picasso.with(context).invalidate(appItem.iconUri);
                            }
                        }
                    }
                }
            }
        }
    }
}
