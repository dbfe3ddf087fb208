/*
 * Plain data record for a grid, dock, folder or list entry, whose public fields the rest of the
 * launcher reads and writes directly. Every constructor chains to the six-argument one and then
 * sets the flags of its own kind: recent apps with resource icons, built-in entries, the ad cell,
 * all-apps fillers, list ads and copies. The two comparators give the all-apps order and the
 * folder order.
 */
package com.ixtelix.model;

import com.ixtelix.R;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.utils.LauncherUtils;

import java.util.Comparator;

/**
 * One entry of the home grid, the dock, a folder or the all-apps list. Saved with Gson as part of
 * the home pages, so the field names are the stored JSON.
 */
public class AppItem {

    /** All-apps order: by label, ignoring case. */
    public static final Comparator<AppItem> ALPHABETICAL = new Comparator<AppItem>() {
        @Override
        public int compare(AppItem a, AppItem b) {
            // compareToIgnoreCase throws on a null label, so fillers built with the int
            // constructor must get a label before this sort runs.
            return a.label.compareToIgnoreCase(b.label);
        }
    };

    /** Folder order: hidden items (holes) after the visible ones, otherwise kept as they are. */
    public static final Comparator<AppItem> positionComparator = new Comparator<AppItem>() {
        @Override
        public int compare(AppItem a, AppItem b) {
            // Returns 1, 0 or -1. A hole against a visible item gives 1 - 0 = 1, so the hole sorts
            // later. Equal flags give 0, and a stable sort such as Collections.sort then keeps
            // their current order.
            return (a.isHole ? 1 : 0) - (b.isHole ? 1 : 0);
        }
    };

    /** App package; for built-in entries the English label, the key of HomeLayoutHelper.buildLaunchIntent. */
    public String packageName;
    public String className;
    public String label;
    public String iconUri;
    /** Drawable of a built-in entry or an all-apps header. */
    public int iconRes;
    /** Special cell: 100 calendar, 101 clock, 102 weather, 103 booster, 104 shuffle, 105 ad; 0 for others. */
    public int specialType;
    public String category;
    /** Built-in entry of this launcher, not an installed app. */
    public boolean isAppEntry;
    /** The icon comes from the theme or the bundled icons, not from the app. */
    public boolean themedIcon;
    /** Cannot be uninstalled from the grid (system app, this launcher, built-in entry): no remove button. */
    public boolean isWide;
    /** Hidden app: counts as an empty cell and shows in the hidden-apps view. */
    public boolean isHole;
    public boolean isNew;
    public boolean pinned;
    public boolean isMarket;
    public boolean isAd;
    public boolean isCategory;
    public boolean isPlaceholder;
    public boolean plainIcon;
    public boolean hasBadge;
    public boolean selected;
    public boolean badgeActive;
    public boolean excludedFromAll;
    public boolean checked;
    public boolean loaded;
    public int launchCount;

    /**
     * Base constructor that every other one chains to. certainApp is stored as isWide, and all
     * other flags start false or zero.
     */
    public AppItem(String packageName, String className, String label, boolean certainApp, String iconUri, boolean themedIcon) {
        this.packageName = packageName;
        this.className = className;
        this.label = label;
        this.isWide = certainApp;
        this.iconUri = iconUri;
        this.themedIcon = themedIcon;
    }

    /** A recent app whose icon is a resource of its own package. */
    public AppItem(String packageName, String className, String label, boolean certainApp, int iconRes) {
        this(packageName, className, label, certainApp, "android.resource://" + packageName + "/" + iconRes, false);
        this.iconRes = iconRes;
    }

    /** Built-in entry; iconRes is a drawable, or one of the special cell types (100-105). */
    public AppItem(int labelRes, int iconRes, String iconUri) {
        // packageName gets the English label, so the launch key is the same in every locale, while
        // label holds the localized text shown. Built-ins are always marked isWide.
        this(LauncherUtils.getStringInEnglish(labelRes), "", AppContext.getInstance().getContext().getString(labelRes), true, iconUri, false);
        isAppEntry = true;
        isMarket = labelRes == R.string.appMarket;
        // missed calls and unread messages can be shown on these two (SetBadgesActivity)
        hasBadge = labelRes == R.string.appPhone || labelRes == R.string.appMessages;
        // Values 100 to 105 select a special cell and leave iconRes at 0. Any other value is taken
        // as a drawable id.
        if (iconRes >= 100 && iconRes <= 105) {
            specialType = iconRes;
        } else {
            this.iconRes = iconRes;
        }
    }

    /** The ad cell of the home grid. */
    public AppItem(boolean isAd) {
        // No label, icon or package. specialType 105 marks it as the ad cell even when isAd is
        // false.
        this("", "", "", true, null, false);
        this.isAd = isAd;
        isAppEntry = true;
        specialType = 105;
    }

    /** All-apps filler: 0 an empty place, 1 a section header; no label until a header gets its letter. */
    public AppItem(int type) {
        // A type other than 0 or 1 leaves both flags false.
        this("", "", null, true, null, false);
        isPlaceholder = type == 0;
        isCategory = type == 1;
    }

    /** An ad shown among the apps; the link stands in the package name. */
    public AppItem(String title, String iconUrl, String adLink) {
        // isAppEntry stays false here, unlike the ad cell.
        this(adLink, "", title, true, iconUrl, false);
        isAd = true;
    }

    public AppItem(AppItem o) {
        // A new field must be added below to be carried over. isCategory, isPlaceholder,
        // badgeActive, excludedFromAll, checked and loaded are not copied and start false in the
        // copy.
        this(o.packageName, o.className, o.label, o.isWide, o.iconUri, o.themedIcon);
        iconRes = o.iconRes;
        specialType = o.specialType;
        category = o.category;
        isAppEntry = o.isAppEntry;
        isHole = o.isHole;
        isNew = o.isNew;
        pinned = o.pinned;
        isMarket = o.isMarket;
        isAd = o.isAd;
        plainIcon = o.plainIcon;
        hasBadge = o.hasBadge;
        selected = o.selected;
        launchCount = o.launchCount;
    }
}
