/*
 * Manages the launcher's home grid, which is a list of pages where each page holds AppCell slots
 * of zero, one or several AppItems. The helper saves and loads that grid as per-page JSON in
 * preferences, reconciles it with the installed launcher activities, places new apps by category
 * or in free slots, applies drag results, and builds launch intents for the built-in entries. Most
 * methods change a shared pages list, often the one held by MyApplication, and then call saveData
 * or saveAndRefreshAt; these write on a background thread and afterwards refresh MainActivity on
 * its UI thread. Stale-item checks and empty-page removal skip page index 0, category placement
 * scans from index 1 and free-slot placement from index 2, and refresh points use page index minus
 * 1 as the section number. A few static fields carry state between calls: a smart sorting flag, a
 * pending uninstall package and the icon keyword claims.
 */
package com.ixtelix.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.util.SparseArray;
import android.view.View;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.events.SmartSortingEvent;
import com.ixtelix.exceptions.IxteLixDataIsNull;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.packages.AppVisibilityHelper;
import com.ixtelix.helpers.packages.KnownPackages;
import com.ixtelix.helpers.packages.category.CategoryResolver;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.location.CategoryFetcher;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.ui.activities.AllAppsActivity;
import com.ixtelix.ui.activities.InAppStoreActivity;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.ThemeStoreActivity;
import com.ixtelix.ui.activities.WeatherActivity;
import com.ixtelix.ui.activities.hideapps.HideAppsIntroActivity;
import com.ixtelix.ui.activities.hideapps.PassCodeActivity;
import com.ixtelix.ui.activities.settings.SettingsActivity;
import com.ixtelix.ui.adapters.AppsAdapter;
import com.ixtelix.ui.holders.BaseViewHolder;
import com.ixtelix.ui.onlinegames.OnlineGamesActivity;
import com.ixtelix.ui.sonar.SonarActivity;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

/**
 * All members are static. The grid each method works on is an ArrayList of pages, and each page is
 * an ArrayList of AppCell. A cell with no items is an empty slot, a cell with one item is a single
 * app, and a cell with several items is a folder with a category. Where a method receives a null
 * pages list, it either falls back to the application's own pages (placeInCategory, findAppItem,
 * isAppInGrid) or returns early.
 */
public class HomeLayoutHelper {

    /**
     * Set to true every time showSmartSorting runs, even when the smart sorting preference is off
     * and no event is posted. Nothing in this class ever resets it.
     */
    public static boolean smartSortingShown = false;
    /**
     * Package passed to the last uninstall request that started without throwing. Only
     * requestUninstall writes it, and only after startActivityForResult has returned.
     */
    public static String pendingUninstallPackage;
    /**
     * Maps an icon resource id to the first package key that claimed it through a keyword match in
     * getDefaultIconRes. It lives only in memory, so the claims start over in each process and
     * depend on the order in which packages are first checked.
     */
    private static SparseArray<String> iconKeyCache = new SparseArray<>();

    /**
     * Fire-and-forget save: the write runs on a background thread and this call returns at once.
     */
    public static void saveData(final ArrayList<ArrayList<AppCell>> pages) {
        saveDataWithCallback(pages, null);
    }

    /**
     * Serializes each page with Gson into its own preference key, named json0, json1 and so on,
     * then writes the page count under jsonSize, all on a new thread. Keys left over from an
     * earlier, longer save are never deleted, but loadData only reads indices below jsonSize. A
     * null pages list logs an error and returns at once, and in that case the listener is not
     * called.
     */
    public static void saveDataWithCallback(final ArrayList<ArrayList<AppCell>> pages, final OnDataSavedListener listener) {
        Logger.debug("Start data saving");
        if (pages == null) {
            Logger.error("Data is null");
            return;
        }
        // The listener runs on this background thread after the save, whether or not an exception
        // was caught. Any UI work it triggers must therefore be posted to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int i = 0;
                    for (ArrayList<AppCell> items : pages) {
                        // Copies this page's list of cells so Gson walks a snapshot; the cells
                        // themselves are shared. The outer loop still iterates the live pages
                        // list, so a change to it from another thread raises
                        // ConcurrentModificationException, which is logged and ends the save
                        // early.
                        ArrayList<AppCell> currentCell = new ArrayList<AppCell>(items);
                        String json = new GsonBuilder().create().toJson(currentCell);
                        PreferenceStore.setPreferenceByKey("json" + i, json);
                        i++;
                    }
                    Logger.debug("Size saved :" + i);
                    // Written only after every page key. A save that stops early therefore keeps
                    // the previous count, and loadData then reads a mix of newly written and older
                    // page keys.
                    PreferenceStore.setPreferenceByKey("jsonSize", i);
                } catch (ConcurrentModificationException | OutOfMemoryError e) {
                    Logger.error(e.getMessage());
                }
                Logger.debug("End data saving");
                if (listener != null) listener.onDataSaved();
            }
        }).start();
    }

    /**
     * Rebuilds the pages from the keys written by saveDataWithCallback. It returns null, not an
     * empty list, both when jsonSize is 0 and when reading or parsing fails, so callers must treat
     * null as no usable saved layout. Example: jsonSize 3 reads json0, json1 and json2 in that
     * order into pages 0 to 2.
     */
    public static ArrayList<ArrayList<AppCell>> loadData() {
        Logger.debug("Data requested");
        ArrayList<ArrayList<AppCell>> loadedPages = new ArrayList<>();
        try {

            Integer size = PreferenceStore.getIntPreferenceByKey("jsonSize", 0);
            Logger.debug("Size loaded:" + size);
            if (size == 0) {
                Logger.debug("There is no data saved in shared preferences");
                return null;
            } else {
                for (Integer i = 0; i < size; i++) {
                    // A missing key gives a null string, and Gson returns null for null input, so
                    // that page is added to the result as a null entry.
                    String json = PreferenceStore.getStringPreferenceByKey("json" + i.toString(), null);
                    // The TypeToken keeps the generic element type, so Gson builds AppCell objects
                    // rather than plain maps.
                    Type type = new TypeToken<ArrayList<AppCell>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ArrayList<AppCell> objects = gson.fromJson(json, type);
                    loadedPages.add(objects);
                }
            }

        } catch (ConcurrentModificationException | IllegalStateException | JsonSyntaxException e) {
            CrashReporter.reportAndLog(e);
            Logger.error(e.getMessage());

            return null;
        }
        Logger.debug("Data returned");
        return loadedPages;
    }

    /**
     * Builds a grid item for one launcher activity. The label comes from the package manager, the
     * icon URI from resolveIconUri, and customIcon records whether getDefaultIconRes knows a
     * bundled icon for the package. Calling getDefaultIconRes can also claim a keyword icon for
     * this package as a side effect.
     */
    public static AppItem createAppItem(ResolveInfo info, PackageManager packageManager) {
        ActivityInfo activityInfo = info.activityInfo;
        String label = info.loadLabel(packageManager).toString();
        String packageName = activityInfo.packageName;
        String iconUri;

        iconUri = resolveIconUri(activityInfo);

        boolean customIcon = HomeLayoutHelper.getDefaultIconRes(packageName) != -1;
        String className = activityInfo.name;
        boolean certainApp = false;
        if (activityInfo.applicationInfo != null) {
            // FLAG_SYSTEM is bit 0, so comparing the masked value with 1 tests that bit.
            // certainApp is set for system apps, for the launcher's own package, and whenever
            // applicationInfo is missing.
            if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 || packageName.equals(MyApplication.getAppPackageName()))
                certainApp = true;
        } else
            certainApp = true;
        AppItem item = new AppItem(packageName, className, label, certainApp, iconUri, customIcon);
        BadgeHelper.markBadged(item);

        return item;
    }

    private static String resolveIconUri(ActivityInfo activityInfo) {
        String iconUri;
        int iconRes = HomeLayoutHelper.getDefaultIconRes(activityInfo.packageName);
        if (iconRes != -1 && ThemeManager.isDefaultTheme()) {
            iconUri = "android.resource://" + MyApplication.getAppPackageName() + "/" + iconRes;
        } else {
            int res = activityInfo.icon;
            // an activity without its own icon falls back to the application icon
            if(res == 0 && activityInfo.applicationInfo != null){
                iconUri = "android.resource://" + activityInfo.packageName + "/" + activityInfo.applicationInfo.icon;
            }else {
                // When applicationInfo is null and the activity icon is 0, the URI ends in /0.
                iconUri = "android.resource://" + activityInfo.packageName + "/" + res;
            }
        }
        return iconUri;
    }

    /**
     * Moves a dragged item onto another cell, either turning that cell into a folder or growing an
     * existing folder. Section tag -1 means the dragged view belongs to an AppsAdapter that lists
     * a folder's contents, and the item at its position tag is taken. Any other section means a
     * grid cell, and that cell's first item is taken. The item is removed from its source before
     * the target is looked at. Nothing is saved or refreshed here.
     */
    public static void moveDraggedApp(View itemView, View downView) {

        AppItem item = null;
        // The tags are unboxed to int, so every dragged view must carry the section tag, and
        // adapter views must also carry the position tag.
        if ((int) itemView.getTag(R.string.tagSectionNum) == -1) {
            if (itemView.getTag(R.string.tagAdapter) instanceof AppsAdapter) {
                AppsAdapter adapter = (AppsAdapter) itemView.getTag(R.string.tagAdapter);
                int position = (int) itemView.getTag(R.string.tagPositionNum);
                item = adapter.cell.items.remove(position);
            }
        } else {
            AppCell appCell = ((BaseViewHolder) itemView.getTag(R.string.tagViewHolder)).itemGroup;
            if (appCell.items.size() > 0) item = appCell.items.remove(0);
        }
        if (item == null) {
            LauncherUtils.showCustomToast(itemView.getContext(), "Cannot complete this action, please try again");
        } else {
            AppVisibilityHelper.setAppVisibility(item.packageName, false);
            AppCell appCell = ((BaseViewHolder) downView.getTag(R.string.tagViewHolder)).itemGroup;
            if (appCell != null) {
                // a cell that becomes a folder keeps the shared category, otherwise it gets a placeholder name
                if (appCell.items.size() == 1) {
                    // Example: dropping an item of category Social onto a single Social app keeps
                    // Social. A null category on the dragged item, or a mismatch, gives the
                    // placeholder name. A target that already holds several items keeps its
                    // current category.
                    if (item.category != null && item.category.equals(appCell.items.get(0).category)) {
                        appCell.setCategory(item.category);
                    } else {
                        appCell.setCategory("Name me");
                    }
                }
                appCell.items.add(item);
            }
        }
    }

    /**
     * Swaps a dragged item into the target cell. The target's first item is taken out and the
     * dragged item added, and the displaced item goes to the first empty slot from page index 2
     * onward, or to a new page when no slot is free. The target cell must hold at least one item,
     * because its first item is removed unconditionally. Only the new-page path saves, refreshes
     * through addPageWithItem and sets MainActivity.pagesChanged; when a free slot is found the
     * method returns without doing any of these.
     */
    public static void dropAppOnPage(View itemView, View downView, Context context) {

        AppItem item = null;
        if ((int) itemView.getTag(R.string.tagSectionNum) == -1) {
            if (itemView.getTag(R.string.tagAdapter) instanceof AppsAdapter) {
                AppsAdapter adapter = (AppsAdapter) itemView.getTag(R.string.tagAdapter);
                int position = (int) itemView.getTag(R.string.tagPositionNum);
                item = adapter.cell.items.remove(position);
            }
        } else {
            AppCell appCell = ((BaseViewHolder) itemView.getTag(R.string.tagViewHolder)).itemGroup;
            if (appCell.items.size() > 0) item = appCell.items.remove(0);
        }
        if (item == null) {
            LauncherUtils.showCustomToast(itemView.getContext(), "Cannot complete this action, please try again");
        } else {
            AppCell downItem = ((BaseViewHolder) downView.getTag(R.string.tagViewHolder)).itemGroup;
            if (downItem != null) {
                // Only the first item is displaced. Any further items in a target folder stay in
                // it, with the dragged item appended after them.
                AppItem oldItem = downItem.items.remove(0);
                downItem.items.add(item);
                ArrayList<ArrayList<AppCell>> items = ((MyApplication) context.getApplicationContext()).getPages();
                // Pages 0 and 1 are never used as overflow space for the displaced item.
                for (int i = 2; i < items.size(); i++) {
                    ArrayList<AppCell> page = items.get(i);
                    int emptyIndex = findEmptySlot(page);
                    if (emptyIndex != -1) {
                        page.set(emptyIndex, new AppCell(oldItem));
                        return;
                    }
                }
                addPageWithItem(new AppCell(oldItem), AppGridLayout.getCellsPerPage(), items);
                MainActivity.pagesChanged = true;
            } else {
                LauncherUtils.showCustomToast(itemView.getContext(), "Cannot complete this action, please try again");
            }
        }
    }

    /**
     * Saves pages and then updates MainActivity on its UI thread. A non-null point refreshes one
     * position; a null point runs the full updateUiTask. The point's x is a section number, which
     * the placement code in this class computes as page index minus 1. When no main activity is
     * registered, the save still happens but nothing is refreshed.
     */
    public static void saveAndRefreshAt(final Point point, ArrayList<ArrayList<AppCell>> pages) {

        Logger.debug("saveAndRefresh");
        saveDataWithCallback(pages, new OnDataSavedListener() {
            @Override
            public void onDataSaved() {
                // Runs on the save thread, which is why both branches go through runOnUiThread.
                final MainActivity activity = MyApplication.getMainActivity();
                if (activity != null) {
                    if (point != null) {
                        Logger.debug("notifyAdapterAboutChangeAtPoint: positionInPage: section: " + point.x + "  position: " + point.y);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.notifyAdapterAboutChangeAtPoint(point);
                            }
                        });

                    } else {
                        Logger.debug("mainActivity.updateUI");
                        activity.runOnUiThread(activity.updateUiTask);
                    }
                }
            }
        });
    }

    /**
     * Starts the system uninstall screen for pack with request code 2 and asks for a result, so
     * the outcome arrives in the activity's onActivityResult. The pending package and
     * MainActivity.userAcceptedRemoving are set only after the start succeeds. When no activity
     * handles the intent, the exception is reported and both values stay as they were.
     */
    public static void requestUninstall(Activity activity, String pack) {

        try {
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            intent.setData(Uri.parse("package:" + pack));
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            activity.startActivityForResult(intent, 2);
            HomeLayoutHelper.pendingUninstallPackage = pack;
            MainActivity.userAcceptedRemoving = true;
        } catch (ActivityNotFoundException e) {
            CrashReporter.reportAndLog(e);
        }
    }

    /**
     * Removes the first item whose package equals packageName and then saves. The return value is
     * true only when that removal left the whole page empty by isPageEmpty and the page was
     * dropped; removing an item from a page that still has content returns false. When the package
     * is not found nothing is saved, and a null pages list returns false.
     */
    public static boolean removePackage(String packageName, ArrayList<ArrayList<AppCell>> pages) {
        boolean removed = false;
        Logger.debug("Try to removePackage");
        if (pages != null) {
            try {
                for (ArrayList<AppCell> arrayList : pages) {
                    if (arrayList != null)
                        for (AppCell appCell : arrayList)
                            for (AppItem item : appCell.items) {

                                String p = item.packageName;

                                if (!p.equals(packageName)) continue;
                                Logger.debug("Package was removed (" + p + ")");
                                // Removing inside the for-each works only because the method
                                // returns right after. Continuing any of the loops would raise
                                // ConcurrentModificationException.
                                appCell.items.remove(item);
                                if (appCell.items.size() == 0) {
                                    appCell.setCategory("");

                                    // A page left with only isHole items counts as empty here and
                                    // is dropped without calling relocateFixedItems.
                                    if (isPageEmpty(arrayList)) {
                                        removed = true;
                                        pages.remove(arrayList);
                                    }
                                }
                                saveData(pages);
                                return removed;
                            }
                }
                Logger.debug("Package not found (" + packageName + ")");
                removed = false;
            } catch (NullPointerException e) {
                CrashReporter.reportAndLog(e);
            }
        }
        return removed;
    }

    /**
     * Posts a sticky SmartSortingEvent describing the new item and the folder it is joining, so a
     * subscriber that registers later still receives it. placeInCategory calls this before adding
     * the item, so the icons array lists only the folder's existing members.
     */
    private static void showSmartSorting(AppCell appCell, AppItem newItem) {

        Logger.debug("showSmartSortingActivity");
        HomeLayoutHelper.smartSortingShown = true;
        if(PreferenceStore.getBooleanPreference(R.string.key_smart,true)){

            int count = appCell.items.size();
            String[] icons = new String[count];
            for(int i = 0; i < icons.length;i++){
                String icon = appCell.items.get(i).iconUri;
                icons[i] = icon;
            }

            for(String com : ThemeManager.getInstalledThemePackages()){
                if(com.equals(newItem.packageName)) {
                    return;
                }
            }
            EventBus.getDefault().postSticky(new SmartSortingEvent(newItem.label,newItem.iconUri,appCell.getCategory(),icons,newItem.packageName));
        }
    }

    /**
     * Drops empty pages on a background thread. updateUiTask runs on the UI thread only when a
     * page was actually removed, and nothing is saved here.
     */
    public static void validateAfterDrag(final MainActivity activity) {
        Logger.debug("endDragValidation");

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (HomeLayoutHelper.removeEmptyPages(((MyApplication) activity.getApplication()).getPages())) {
                    activity.runOnUiThread(activity.updateUiTask);
                }
            }
        }).start();
    }

    /**
     * Appends a page whose first cell is data, followed by cellsSize - 1 empty cells, then saves
     * and runs a full refresh. Example: with 20 cells per page, the new page holds data plus 19
     * empty cells.
     */
    private static void addPageWithItem(AppCell data, int cellsSize, ArrayList<ArrayList<AppCell>> pages) {
        ArrayList<AppCell> arrayList = new ArrayList<>();
        arrayList.add(data);
        for (int i = 1; i < cellsSize; ++i) arrayList.add(new AppCell());
        pages.add(arrayList);
        Logger.debug("Launch saveAndRefresh 003");
        saveAndRefreshAt(null, pages);
    }

    /**
     * Tries to put element's first item into a cell that already carries category, scanning pages
     * from index 1. On success the item joins that cell, the change is saved and refreshed, and
     * true is returned. If nothing matches, element's own category is set to category and false is
     * returned, since result is never set to true. On failure the element itself is not placed;
     * that is left to the caller.
     */
    private static boolean placeInCategory(ArrayList<ArrayList<AppCell>> pages, AppCell element, String category) {
        boolean result = false;
        if (pages == null)
            pages = ((MyApplication) AppContext.getInstance().getContext()).getPages();
        if (pages != null) {
        // Minimum item count a cell must exceed to match: 1 in the first pass, so only folders
        // qualify, and 0 in the second pass.
        int page = 1;

        // the first pass needs a folder (more than one item), the second accepts any cell of the category
        for (int x = 1; x < pages.size(); x++) {
            ArrayList<AppCell> section = pages.get(x);
            for (int y = 0; y < section.size(); y++) {
                AppCell item = section.get(y);
                if (item.items != null && item.items.size() > page && item.getCategory() != null) {
                    if (item.getCategory().equals(category)) {
                        Logger.debug("Launch saveAndRefresh 001");
                        // A timestamp stored under this prefix plus the package, if it is within
                        // the last 20 minutes (20 * 60000 = 1,200,000 ms), suppresses the smart
                        // sorting prompt. Otherwise the prompt is shown only for items flagged
                        // isNew. Example: a stamp set 5 minutes ago skips the prompt; one set 25
                        // minutes ago allows it.
                        Long time = PreferenceStore.getLongPreferenceByKey("2131165691" + element.items.get(0).packageName, -1L);
                        if (time != -1L && System.currentTimeMillis() - time < 20 * 60000) {
                            Logger.debug("not showing smart sorting activity for: " + element.items.get(0).packageName);
                        } else if (element.items.get(0).isNew) {
                            showSmartSorting(item, element.items.get(0));
                        }
                        item.items.add(element.items.get(0));
                        // Example: a match at pages[3], cell 5 refreshes Point(2, 5), because
                        // sections count from page index 1.
                        saveAndRefreshAt(new Point(x - 1, y), pages);
                        return true;
                    }
                }
            }
            // At the end of the last page in the first pass, x is reset to 0 so that the loop's
            // x++ restarts at page 1 with the looser test. page is then 0, so this reset happens
            // only once. Example: with pages 0 to 3, the scan visits pages 1, 2 and 3 looking for
            // folders, then 1, 2 and 3 again for any non-empty cell.
            if (x == pages.size() - 1 && page == 1) {
                x = 0;
                page = 0;
            }
        }
        element.setCategory(category);
        }

        return result;
    }

    /**
     * Lays out a fresh grid. The first page starts with the cells from createMainPageItems, then
     * launcher activities follow in resolve order, skipping the launcher's own package, and each
     * full page is appended to pages. Example with 20 cells per page, games enabled and 40 apps:
     * page one gets 3 preset cells and 17 apps, page two gets 20 apps, and page three gets 3 apps
     * and 17 empty cells. Pages are appended to the list without clearing it first.
     */
    public static void fillPagesFromResolves(Context context, List<ResolveInfo> resolves, ArrayList<ArrayList<AppCell>> pages, int mCellsPerPage) {
        PackageManager packageManager = context.getPackageManager();


        ArrayList<AppCell> cells = HomeLayoutHelper.createMainPageItems(context);
        int i = cells.size();
        for (ResolveInfo info : resolves) {
            if (info.activityInfo.packageName.equals(MyApplication.getAppPackageName()))
                continue;
            // A page is flushed only when the next app needs a slot. A page that is exactly full
            // at the end is therefore added by the final block, with no padding needed.
            if (i == mCellsPerPage) {
                pages.add(cells);
                cells = new ArrayList<>();
                i = 0;
            }

            AppCell appCell = new AppCell(createAppItem(info, packageManager));
            cells.add(appCell);
            ++i;
        }

        // i is at least 1 even with no apps, because it starts at the preset count, so the first
        // page is always added.
        if (i > 0) {
            while (i < mCellsPerPage) {
                cells.add(new AppCell());
                ++i;
            }
            pages.add(cells);
        }
    }

    /**
     * Appends a page of cellsSize empty cells. No save or refresh happens here.
     */
    public static void addEmptyPage(ArrayList<ArrayList<AppCell>> pages, int cellsSize) {
        ArrayList<AppCell> list = new ArrayList<>();
        for (int i = 0; i < cellsSize; ++i) {
            list.add(new AppCell());
        }
        try {
            pages.add(list);
        } catch (Exception e) {
            CrashReporter.reportAndLog(e);
        }
    }

    /**
     * Puts data in the first empty cell on page sectionIndex or on any later page, recursing one
     * page at a time. Past the last page it tries the Others category through placeInCategory, and
     * finally opens a new page, which saves and refreshes. Placing the cell into an existing empty
     * slot saves nothing. Example: with pages 0 to 2, page 1 full and pages[2][4] free, starting
     * from 1 fills pages[2][4].
     */
    private static void placeItemFromIndex(ArrayList<ArrayList<AppCell>> pages, AppCell data, int sectionIndex) {
        if (sectionIndex < pages.size()) {
            ArrayList<AppCell> arrayList = pages.get(sectionIndex);

            int index = findEmptySlot(arrayList);

            if (index != -1) {
                arrayList.set(index, data);
            } else {
                placeItemFromIndex(pages, data, sectionIndex + 1);
            }
        } else {
            boolean result = placeInCategory(pages, data, "Others");
            if (!result) {
                int cellsSize = AppGridLayout.getCellsPerPage();
                addPageWithItem(data, cellsSize, pages);
            }
        }
    }

    /**
     * Adds a cell to the grid unless its first item's package already appears anywhere in pages;
     * isAppInGrid may refresh that item's icon while checking. A category from CategoryResolver is
     * used immediately. Otherwise a CategoryFetcher runs on a new thread and placement happens in
     * its callback, so the cell may not be in pages yet when this method returns. Both checks look
     * only at the first item.
     */
    public static void addItemToHome(final ArrayList<ArrayList<AppCell>> pages, final AppCell cell) {
        if (isAppInGrid(pages, cell.items.get(0)))
            return;

        final String packageName = cell.items.get(0).packageName;
        Context context = AppContext.getInstance().getContext();
        String category = new CategoryResolver(context).resolve(packageName);

        if (category != null && !category.isEmpty()) {
            placeCategorized(pages, cell, category);
        } else {
            new Thread(new CategoryFetcher(packageName, new CategoryFetcher.OnCategoryListener() {
                @Override
                public void onCategoryFound(String pack, String category) {
                    placeCategorized(pages, cell, category);
                }
            })).start();
        }
    }

    /**
     * Places cell by category through placeInCategory. When that fails, or the category is null,
     * the cell goes in the first empty slot from page index 2 and only that position is refreshed;
     * if no slot is free, it goes on a new page. A failed placeInCategory has already set the
     * cell's category, so the cell keeps it wherever it lands. Example: a free cell at pages[2][7]
     * gives the refresh point (1, 7).
     */
    private static void placeCategorized(ArrayList<ArrayList<AppCell>> pages, AppCell cell, String category) {
        int cellsSize = AppGridLayout.getCellsPerPage();
        Logger.debug("addCellDataToArray,  Category: " + category);
        if (pages == null) {
            return;
        }
        if (category == null || !placeInCategory(pages, cell, category)) {
            Point point = new Point();
            for (int i = 2; i < pages.size(); i++) {
                ArrayList<AppCell> appCells = pages.get(i);
                int target = HomeLayoutHelper.findEmptySlot(appCells);
                if (target != -1) {
                    point.x = i - 1;
                    point.y = target;
                    appCells.set(target, cell);
                    Logger.debug("Launch saveAndRefresh 002");
                    HomeLayoutHelper.saveAndRefreshAt(point, pages);
                    return;
                }
            }
            addPageWithItem(cell, cellsSize, pages);
        }
    }

    /**
     * Reconciles pages with the launcher activities reported by the package manager, in three
     * steps that run in a fixed order: stale item and page cleanup, then missing apps, then the
     * built-in shortcut items. Running cleanup first means page sizes are corrected and empty
     * pages are gone before new items look for empty slots. The result is true when any step
     * changed something. A null pages list or a failed activity query leaves it false. A
     * ConcurrentModificationException escaping a step is reported, and the result stays false even
     * if earlier steps already changed pages.
     */
    public static boolean checkDataValidation(ArrayList<ArrayList<AppCell>> pages) {
        boolean isChanged = false;
        int itemsPerPage = AppGridLayout.getCellsPerPage();

        try {
            if (pages == null) {
                // Thrown only to reach the shared reporting catch below.
                throw new IxteLixDataIsNull("Data validation is impossible when data is null");
            }

            List<ResolveInfo> resolves = queryLauncherActivities();
            if (resolves != null) {
                boolean appsRemovedOrDuplicated = syncItemsWithPackages(pages, itemsPerPage, resolves);
                boolean appsAdded = addMissingApps(pages, resolves);
                boolean customShortcutsAdded = addShortcutItems(pages);
                isChanged = appsRemovedOrDuplicated | appsAdded | customShortcutsAdded;
                if (isChanged) {
                    Logger.debug("DATA CHANGED");
                } else {
                    Logger.debug("DATA NOT CHANGED");
                }
            }
        } catch (ConcurrentModificationException e) {

            CrashReporter.reportAndLog(e);
            Logger.error("checkDataValidation ConcurrentModificationException");
        } catch (IxteLixDataIsNull ixteLixDataIsNull) {

            CrashReporter.reportAndLog(ixteLixDataIsNull);
            Logger.error("data is null");
        }
        return isChanged;
    }

    /**
     * Walks every page except index 0. A null or empty page (only isHole items, or no items) is
     * removed after its isHole items are relocated. A page of the wrong size is padded or trimmed.
     * Any item that is not an app entry and whose package and class no longer match a resolved
     * launcher activity is removed. Items with isAppEntry set are never removed here. Exceptions
     * from nulls or concurrent changes are reported and end the walk, returning what had changed
     * up to that point.
     */
    private static boolean syncItemsWithPackages(ArrayList<ArrayList<AppCell>> pages, int itemsPerPage, List<ResolveInfo> resolves) {
        boolean isChanged = false;
        if (pages == null) {
            return false;
        }
        try {
            Iterator<ArrayList<AppCell>> iterator = pages.iterator();
            int currentPageIndex = -1;
            // the first section is skipped
            while (iterator.hasNext()) {
                ArrayList<AppCell> currentPage = iterator.next();
                if (++currentPageIndex < 1) continue;

                if (currentPage == null || isPageEmpty(currentPage)) {
                    if (currentPage != null)
                        relocateFixedItems(pages, pages.indexOf(currentPage));
                    isChanged = true;
                    iterator.remove();
                } else {
                    int currentPageSize = currentPage.size();
                    if (currentPageSize != itemsPerPage) {
                        isChanged = true;
                        fixPageSize(pages, itemsPerPage, currentPage, currentPageSize);
                    }

                    // remove items whose activities are no longer installed
                    for (AppCell cell : currentPage) {
                        for (Iterator<AppItem> appItemIterator = cell.items.iterator(); appItemIterator.hasNext(); ) {
                            AppItem item = appItemIterator.next();
                            // containsApp needs both package and class to match. An app whose
                            // launcher activity changed class is removed here, and then
                            // addMissingApps re-adds it under the new class, because findAppItem
                            // no longer finds its package.
                            boolean removeCondition = !item.isAppEntry && !containsApp(resolves, item);
                            if (removeCondition) {
                                isChanged = true;
                                appItemIterator.remove();
                            }
                        }
                    }
                }
            }
        } catch (NullPointerException | ConcurrentModificationException e) {
            CrashReporter.reportAndLog(e);
        }
        return isChanged;
    }

    /**
     * Example: with 20 cells per page, a 22-cell page loses its last two cells, and each of those
     * that held items goes back through addItemToHome; an 18-cell page gains two empty cells. Each
     * case also logs a custom Answers event.
     */
    private static void fixPageSize(ArrayList<ArrayList<AppCell>> pages, int itemsPerPage, ArrayList<AppCell> currentPage, int currentPageSize) {
        // pads or trims the page to the expected size; apps from trimmed cells are placed again
        Logger.error("wrong size: " + currentPageSize + "  when it should be: " + itemsPerPage + "  on page: " + pages.indexOf(currentPage));
        if (currentPageSize < itemsPerPage) {
            Answers.getInstance().logCustom(new CustomEvent("arraySize < itemsPerPage"));
            while (currentPage.size() < itemsPerPage) {
                currentPage.add(new AppCell());
            }
        } else {
            Answers.getInstance().logCustom(new CustomEvent("arraySize > itemsPerPage"));
            while (currentPage.size() > itemsPerPage) {
                AppCell cell = currentPage.remove(currentPage.size() - 1);
                if (cell.items.size() > 0) {
                    Logger.error("Something goes wrong and app is moved from page: " + pages.indexOf(currentPage));
                    addItemToHome(pages, cell);
                }
            }
        }

    }

    /**
     * Removes every empty page after index 0 and reports whether any was removed. currentPageIndex
     * is decremented after each removal, so it keeps matching the page's position in the shrinking
     * list. Example: with pages 0 to 3 and page 2 empty, page 2 is removed, the index drops to 1,
     * and the former page 3 is then visited as index 2.
     */
    private static boolean removeEmptyPages(ArrayList<ArrayList<AppCell>> pages) {
        boolean isChanged = false;
        if (pages != null) {
            try {
                Iterator<ArrayList<AppCell>> iterator = pages.iterator();
                int currentPageIndex = -1;
                while (iterator.hasNext()) {
                    ArrayList<AppCell> currentPage = iterator.next();
                    if (++currentPageIndex < 1) continue;
                    // relocateFixedItems falls back to pages[1], which for position 1 is the very
                    // page being removed.
                    if (isPageEmpty(currentPage)) {
                        // fixed items are relocated from every page except the second one
                        if (currentPageIndex != 1)
                            relocateFixedItems(pages, pages.indexOf(currentPage));
                        isChanged = true;
                        iterator.remove();
                        currentPageIndex--;
                        isChanged = true;
                    }
                }
            } catch (NullPointerException | ConcurrentModificationException e) {
                CrashReporter.reportAndLog(e);
            }
        }
        return isChanged;
    }

    /**
     * Adds a cell for every launcher activity, other than the launcher's own, whose package
     * findAppItem cannot find. As it searches, findAppItem also removes duplicate items of each
     * package it finds and refreshes their icons. The pages are saved at the end whether or not
     * anything was added. An IllegalArgumentException, which the log message ties to an over-long
     * Answers event name, ends the loop early and skips the save.
     */
    private static boolean addMissingApps(ArrayList<ArrayList<AppCell>> pages, List<ResolveInfo> resolves) {
        boolean appsWereNotFound = false;
        PackageManager packageManager = AppContext.getInstance().getContext().getPackageManager();
        try {
            for (ResolveInfo info : resolves) {
                if (info.activityInfo.packageName.equals(MyApplication.getAppPackageName())) continue;
                AppItem foundItem = HomeLayoutHelper.findAppItem(pages, info);

                if (foundItem == null) {
                    appsWereNotFound = true;
                    final AppItem item = createAppItem(info, packageManager);
                    String log = "checkAppInArray: " + item.label;
                    Answers.getInstance().logCustom(new CustomEvent(log));
                    AppCell cell = new AppCell(item);
                    // Placement may finish later on a fetch thread (see addItemToHome), after the
                    // save below has already started.
                    HomeLayoutHelper.addItemToHome(pages, cell);
                }
            }
            HomeLayoutHelper.saveData(pages);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Logger.error("log => String is too long, truncating to 100 characters");
        }
        return appsWereNotFound;
    }

    /**
     * Makes sure every built-in entry exists in the grid, placing missing ones starting from page
     * index 0, 1 or 2. The appItems list grows between the three calls instead of being rebuilt,
     * so later calls re-check earlier items; those already placed are found by isAppInGrid and
     * skipped. The three groups mirror createEdgePageItems, createDefaultFirstPage and
     * createMainPageItems, and validation only restores entries listed here. Returns true if any
     * call placed an item.
     */
    private static boolean addShortcutItems(ArrayList<ArrayList<AppCell>> pages) {
        boolean appsWereNotFound = false;
        if (pages != null) {
            ArrayList<AppItem> appItems = new ArrayList<AppItem>();

            Context context = AppContext.getInstance().getContext();
            // make sure, in every case at least one phone app added
            if(LauncherUtils.hasPhone(context))
                appItems.add(new AppItem(R.string.appPhone, R.drawable.ic_call, ThemeManager.getIconUri(R.drawable.ic_call, context)));
            else
                appItems.add(new AppItem(R.string.appMessages, R.drawable.ic_sms, ThemeManager.getIconUri(R.drawable.ic_sms, context)));

            appItems.add(new AppItem(R.string.appMail, R.drawable.ic_mail, ThemeManager.getIconUri(R.drawable.ic_mail, context)));
            appItems.add(new AppItem(R.string.allApps, R.drawable.ic_all_apps, ThemeManager.getIconUri(R.drawable.ic_all_apps, context)));
            appItems.add(new AppItem(R.string.appBrowser, R.drawable.ic_brow, ThemeManager.getIconUri(R.drawable.ic_brow, context)));
            appItems.add(new AppItem(R.string.appCamera, R.drawable.ic_cam, ThemeManager.getIconUri(R.drawable.ic_cam, context)));
            // Page 0 group. With a phone, Phone takes this slot and Messages joins the page 1
            // group below; without one, Messages takes this slot instead.
            appsWereNotFound = addShortcutsToPage(pages, appItems, 0);
            if(LauncherUtils.hasPhone(context))
                appItems.add(new AppItem(R.string.appMessages, R.drawable.ic_sms, ThemeManager.getIconUri(R.drawable.ic_sms, context)));
            appItems.add(new AppItem(R.string.appCalendar, 100, ThemeManager.getIconUri(R.drawable.ic_calendar, context)));
            appItems.add(new AppItem(R.string.appPhotos, R.drawable.ic_photos, ThemeManager.getIconUri(R.drawable.ic_photos, context)));

            if(LauncherUtils.hasCamera(context))
                appItems.add(new AppItem(R.string.appMusic, R.drawable.ic_music, ThemeManager.getIconUri(R.drawable.ic_music, context)));

            appItems.add(new AppItem(R.string.appWeather, 102, ThemeManager.getIconUri(R.drawable.ic_weather, context)));
            appItems.add(new AppItem(R.string.appClock, 101, ThemeManager.getIconUri(R.drawable.ic_clock_small, context)));
            appItems.add(new AppItem(R.string.appMaps, R.drawable.ic_maps, ThemeManager.getIconUri(R.drawable.ic_maps, context)));
            appItems.add(new AppItem(R.string.appMarket, R.drawable.ic_store, ThemeManager.getIconUri(R.drawable.ic_store, context)));
            appItems.add(new AppItem(R.string.appBooster, 103, ThemeManager.getIconUri(R.drawable.ic_boost, context)));
            appItems.add(new AppItem(R.string.appBeSettings, R.drawable.ic_settings, ThemeManager.getIconUri(R.drawable.ic_settings, context)));
            appItems.add(new AppItem(R.string.appThemes, R.drawable.ic_theme, ThemeManager.getIconUri(R.drawable.ic_theme, context)));
            appItems.add(new AppItem(R.string.appHideApps, R.drawable.ic_safe_app, ThemeManager.getIconUri(R.drawable.ic_safe_app, context)));
            appItems.add(new AppItem(true));

            // Once a call has placed something, later results are ignored, so the flag works as an
            // OR over the three calls.
            if (appsWereNotFound)
                addShortcutsToPage(pages, appItems, 1);
            else
                appsWereNotFound = addShortcutsToPage(pages, appItems, 1);
            AppItem shuffle = new AppItem(R.string.appShuffle, R.drawable.ic_shuffle, ThemeManager.getIconUri(R.drawable.ic_shuffle, context));
            shuffle.specialType= 104;
            appItems.add(shuffle);
            if(!MyApplication.gamesDisabled) {
                AppItem game1 = new AppItem(R.string.appOnlineGames, R.drawable.ic_online_games, ThemeManager.getIconUri(R.drawable.ic_online_games, context));
                AppItem game2 = new AppItem(R.string.appSonar, R.drawable.ic_sonar, ThemeManager.getIconUri(R.drawable.ic_sonar, context));
                appItems.add(game1);

                appItems.add(game2);
            }
            if (appsWereNotFound)
                addShortcutsToPage(pages, appItems, 2);
            else
                appsWereNotFound = addShortcutsToPage(pages, appItems, 2);
        }
        return appsWereNotFound;
    }

    /**
     * Places each item not yet in the grid, searching for an empty cell from page index page
     * onward. isAppInGrid compares packageName only. Returns true if at least one item was placed.
     */
    private static boolean addShortcutsToPage(ArrayList<ArrayList<AppCell>> pages, ArrayList<AppItem> appItems, int page) {
        boolean result = false;
        for (AppItem item : appItems) {
                if (!isAppInGrid(pages, item)) {
                    result = true;
                    placeItemFromIndex(pages, new AppCell(item), page);
                }
            }

        return result;
    }

    /**
     * True when every item has isHole set. An empty list also gives true, because 0 items equals 0
     * counted. Example: two items with one isHole gives false.
     */
    public static boolean allItemsFixed(ArrayList<AppItem> items) {
        int fixedCount = 0;
        boolean lastItemFixed = false;
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).isHole) fixedCount++;
        }
        if(items.size() == fixedCount) lastItemFixed = true;
        return lastItemFixed;
    }

    // a page counts as empty when it holds nothing but fixed items
    private static boolean isPageEmpty(ArrayList<AppCell> arrayList) {
        // Empty cells don't count against the page, and a page with no items at all is also empty.
        // Contrast isEmptyCell, where an isHole item makes the cell occupied.
        for (AppCell cell : arrayList) {
            if (cell.items.size() > 0)
                for (AppItem item : cell.items) {
                    if (!item.isHole) {
                        return false;
                    }
                }
        }
        return true;
    }

    /**
     * Moves each isHole item off page index so it survives the page's removal by the caller. The
     * item goes first to the point from AppGridArranger.findEmptyInRow, then to the Others slot,
     * by swapping cells with the item's current point. If neither exists, the item is appended to
     * the first cell of pages[1]. Points here use raw page indices, unlike the section numbers
     * passed to saveAndRefreshAt.
     */
    private static void relocateFixedItems(ArrayList<ArrayList<AppCell>> pages, int index) {
        ArrayList<AppCell> page = pages.get(index);
        for (AppCell cell : page) {
            if (cell.items.size() > 0) {

                for (AppItem item : cell.items)
                    if (item.isHole) {
                        Point availablePoint = AppGridArranger.findEmptyInRow(pages , 1);
                        Point oldPoint = new Point(index, page.indexOf(cell));
                        if (availablePoint != null)
                            AppGridArranger.swapCells(availablePoint, oldPoint, pages);
                        else {
                            //try to find 'others' section
                            availablePoint = AppGridArranger.findPackageSlot(pages, "Others");
                            if (availablePoint != null) {
                                AppGridArranger.swapCells(availablePoint, oldPoint, pages);
                            } else
                                pages.get(1).get(0).items.add(item);

                        }
                    }
            }
        }
    }

    /**
     * Index of the first cell with no items, or -1 when the page is full. Example: [A, empty, B]
     * gives 1. A cell holding an isHole item counts as full here.
     */
    private static int findEmptySlot(ArrayList<AppCell> list) {
        int result = 0;

        for (AppCell item : list) {
            if (isEmptyCell(item))
                return result;
            result++;
        }
        return -1;
    }

    private static boolean isEmptyCell(AppCell item) {
        if (item.items.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the item for info's package, or null if none exists. The search covers every page
     * and cleans up as it goes: the first matching item is kept, and later items with the same
     * package anywhere are removed. Only the package is compared, so a second launcher activity of
     * the same package counts as a duplicate. The kept item's icon URI is recomputed. Built-in
     * entries with specialType 0 get it from their icon resource through ThemeManager. Packages
     * with a bundled icon get that icon, using the launcher's own resource and setting themedIcon
     * under the default theme. All others go through resolveIconUri.
     */
    public static AppItem findAppItem(ArrayList<ArrayList<AppCell>> pages, ResolveInfo info) {

        boolean isFound = false;
        AppItem cell = null;

        if (pages == null) {
            pages = ((MyApplication) AppContext.getInstance().getContext()).getPages();
        }
        if (pages != null) {
            Iterator<ArrayList<AppCell>> sectionIterator = pages.iterator();

            while (sectionIterator.hasNext()) {
                for (AppCell appCell : sectionIterator.next())
                    if (appCell.items != null) {

                        Iterator<AppItem> itemIterator = appCell.items.iterator();
                        while (itemIterator.hasNext()) {

                            AppItem item = itemIterator.next();
                            String p = item.packageName;

                            if (p.equals(info.activityInfo.packageName)) {
                                // Duplicates are removed through itemIterator, which is the only
                                // way to remove during this walk without
                                // ConcurrentModificationException.
                                if (isFound) {
                                    Logger.debug("removed: " + p);
                                    itemIterator.remove();
                                } else {
                                    if (item.isAppEntry && item.specialType == 0) {
                                        cell = item;
                                        isFound = true;
                                        item.iconUri = ThemeManager.getIconUri(item.iconRes, AppContext.getInstance().getContext());
                                    } else {
                                        int defaultIconRes = getDefaultIconRes(item.packageName);
                                        boolean hasDefaultRes = defaultIconRes != -1;
                                        if (hasDefaultRes) {
                                            if(ThemeManager.isDefaultTheme()) {
                                                item.themedIcon = true;
                                                item.iconUri = "android.resource://" + MyApplication.getAppPackageName() + "/" + defaultIconRes;
                                                cell = item;
                                                isFound = true;
                                            } else {
                                                item.iconUri = ThemeManager.getIconUriForItem(defaultIconRes, AppContext.getInstance().getContext() , item);
                                                cell = item;
                                                isFound = true;
                                            }
                                        } else {
                                            String iconUri;
                                            iconUri = resolveIconUri(info.activityInfo);
                                            item.iconUri = iconUri;
                                            isFound = true;
                                            cell = item;
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
        }
        return cell;
    }

    /**
     * True when any item in pages has appItem's package. For a matching built-in entry (isAppEntry
     * with a non-null icon URI) whose URI differs from appItem's, the URI and iconRes are copied
     * over, so a freshly built entry carrying the current theme's icon updates the stored one.
     * Only the first match is considered. A null pages list falls back to the application's pages,
     * and false is returned if that is null too.
     */
    private static boolean isAppInGrid(ArrayList<ArrayList<AppCell>> pages, AppItem appItem) {
        if (pages == null) {
            pages = ((MyApplication) AppContext.getInstance().getContext()).getPages();
            if (pages == null) return false;
        }

        try {
            for (ArrayList<AppCell> arrayList : pages) {
                if (arrayList != null)
                    for (AppCell appCell : arrayList)
                        if (appCell.items != null)
                            for (AppItem item : appCell.items) {

                                if (item.packageName.equals(appItem.packageName)) {
                                    if (item.isAppEntry && item.iconUri != null) {
                                        if (!item.iconUri.equals(appItem.iconUri)) {
                                            item.iconUri = appItem.iconUri;
                                            item.iconRes = appItem.iconRes;
                                        }
                                    }

                                    return true;
                                }
                            }
            }
        } catch (NullPointerException e) {
            CrashReporter.reportAndLog(e);
        }

        return false;
    }

    /**
     * True only when some resolve has the same package and activity class as the item. A null
     * resolves list, or null fields inside it, give false after the stack trace is printed.
     */
    private static boolean containsApp(List<ResolveInfo> resolves, AppItem appItem) {

        try {
            for (ResolveInfo resolveInfo : resolves) {

                String p = resolveInfo.activityInfo.packageName;
                String c = resolveInfo.activityInfo.name;

                if (appItem.packageName.equals(p) && appItem.className.equals(c)) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasLaunchIntent(PackageManager packageManager, String packageName) {
        return packageManager.getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * Maps a package key to a bundled icon resource, or returns -1 when there is none. Keyword
     * rules are tried first on the lowercased key, in the order calcu, notes, voice, contacts,
     * memo. Each rule also claims its icon for the first package that matches it, so a second
     * package containing the same keyword fails that rule and falls through to the later rules and
     * the exact-name switch. Example: if com.a.calculator is checked first it gets the calculator
     * icon, and com.b.calculator later gets -1 unless another rule matches. The key must not be
     * null.
     */
    public static int getDefaultIconRes(String key) {
        // This starting value is overwritten on every path.
        int result = R.drawable.ic_calculator;
        if(matchesKeyword(key,"calcu", result))
            result = R.drawable.ic_calculator;
        else if(matchesKeyword(key,"notes", R.drawable.ic_notes))
            result = R.drawable.ic_notes;
        else if(matchesKeyword(key,"voice", R.drawable.ic_voicerec))
            result = R.drawable.ic_voicerec;
        else if(matchesKeyword(key,"contacts", R.drawable.ic_contacts))
            result = R.drawable.ic_contacts;
        else if(matchesKeyword(key,"memo", R.drawable.ic_remainder))
            result = R.drawable.ic_remainder;
        else
            switch (key){
                // Exact package names that have a bundled icon. Any other key ends with -1.
                case "com.facebook.katana":
                    result = R.drawable.ic_facebook;
                    break;
                case "com.whatsapp":
                    result = R.drawable.ic_whatsapp;
                    break;
                case "com.google.android.apps.inbox":
                    result = R.drawable.ic_inbox;
                    break;
                case "com.google.android.gm":
                    result = R.drawable.ic_gmail;
                    break;
                case "com.google.android.youtube":
                    result = R.drawable.ic_youtube;
                    break;
                case "com.google.android.talk":
                    result = R.drawable.ic_hangouts;
                    break;
                case "com.instagram.android":
                    result = R.drawable.ic_instagram;
                    break;
                case "com.twitter.android":
                    result = R.drawable.ic_twitter;
                    break;
                case "com.android.vending":
                    result = R.drawable.ic_playstore;
                    break;
                case "com.google.android.keep":
                    result = R.drawable.ic_keep;
                    break;
                case "jp.naver.line.android":
                    result = R.drawable.ic_line;
                    break;
                case "com.facebook.orca":
                    result = R.drawable.ic_messenger;
                    break;
                case "com.skype.raider":
                    result = R.drawable.ic_skype;
                    break;
                case "com.snapchat.android":
                    result = R.drawable.ic_snapchat;
                    break;
                case "com.viber.voip":
                    result = R.drawable.ic_viber;
                    break;
                case "com.tencent.mm":
                    result = R.drawable.ic_wechat;
                    break;
                case "com.yahoo.mobile.client.android.yahoo":
                    result = R.drawable.ic_yahoo;
                    break;
                case "com.waze":
                    result = R.drawable.ic_waze;
                    break;
                case "com.google.android.apps.photos":
                    result = R.drawable.ic_gphotos;
                    break;
                case "com.soundcloud.android":
                    result = R.drawable.ic_soundcloud;
                    break;
                case "com.shazam.android":
                    result = R.drawable.ic_shazam;
                    break;
                case "com.zhiliaoapp.musically":
                    result = R.drawable.ic_musically;
                    break;
                case "com.sgiggle.production":
                    result = R.drawable.ic_tango;
                    break;
                case "com.imo.android.imoim":
                    result = R.drawable.ic_imo;
                    break;
                case "com.google.android.apps.translate":
                    result = R.drawable.ic_gtranslate;
                    break;
                case "me.msqrd.android":
                    result = R.drawable.ic_msqrd;
                    break;
                case "org.telegram.messenger":
                    result = R.drawable.ic_telegram;
                    break;
                case "com.tinder":
                    result = R.drawable.ic_tinder;
                    break;
                case "com.amazon.mShop.android.shopping":
                    result = R.drawable.ic_amazon;
                    break;
                case "com.alibaba.aliexpresshd":
                    result = R.drawable.ic_aliexpress;
                    break;
                case "com.ebay.mobile":
                    result = R.drawable.ic_ebay;
                    break;
                case "com.google.android.apps.docs":
                    result = R.drawable.ic_gdrive;
                    break;
                case "com.google.android.street":
                    result = R.drawable.ic_streetview;
                    break;
                case "com.google.android.music":
                    result = R.drawable.ic_playmusic;
                    break;
                case "com.google.android.apps.unveil":
                    result = R.drawable.ic_goggles;
                    break;
                case "com.google.android.googlequicksearchbox":
                    result = R.drawable.ic_googlequicksearch;
                    break;
                case "com.spotify.music":
                    result = R.drawable.ic_spotify;
                    break;
                case "com.dropbox.android":
                    result = R.drawable.ic_dropbox;
                    break;
                case "com.ubercab":
                    result = R.drawable.ic_uber;
                    break;
                default:
                    result = -1;
                    break;
            }

        return result;
    }

    /**
     * The claim is registered only when the keyword matches, because && short-circuits, so a
     * package that merely passes through is never recorded.
     */
    private static boolean matchesKeyword(String key, String keyword, int iconRes) {
        return key.toLowerCase().contains(keyword) && registerIconKey(iconRes, key);
    }

    // the first package to claim an icon keeps it
    private static boolean registerIconKey(int iconRes, String key) {
        // A later call with the same key still returns true, so repeated checks of the claiming
        // package give a stable result.
        if (iconKeyCache.get(iconRes) == null) {
            iconKeyCache.append(iconRes,key);
            return true;
        }else{
            return key.equals(iconKeyCache.get(iconRes));
        }
    }

    /**
     * Collects into one new cell every item, across all pages, that has isHole set and isAppEntry
     * clear. The items are the same objects as in the grid, not copies, and they stay where they
     * are. Returns null for a null pages list.
     */
    public static AppCell createEdgePage(ArrayList<ArrayList<AppCell>> pages) {
        AppCell appCell = new AppCell();
        if (pages != null) {
            for (ArrayList<AppCell> arrayList : pages) {
                for (AppCell item : arrayList) {
                    if (item.items != null) {
                        for (AppItem appItem : item.items) {

                            if (appItem.isHole&&!appItem.isAppEntry) {
                                appCell.items.add(appItem);
                            }
                        }
                    }
                }
            }
        } else
            return null;
        return appCell;
    }

    /**
     * Returns the intent to start for a grid key. Built-in entry names map to launcher activities
     * or system intents, and any other key is treated as a package name. The result can be null:
     * Booster and Shuffle only log an analytics event, Messages can end with no intent when the
     * default SMS app has no launch intent, and a package without a launch intent gives null.
     * Callers must check for null before starting it.
     */
    public static Intent buildLaunchIntent(String key, PackageManager packageManager, Context context) {
        // Shared index for the Clock and Photos package searches; only one case runs per call.
        int i = 0;
        Intent result = null;

        switch (key) {
            case "Hide Apps":
                // The passcode screen opens directly once the tutorial is disabled; otherwise the
                // intro runs first.
                if (!RateHelper.isHideAppsTutorialEnabled(context)) {
                    result = new Intent(context, PassCodeActivity.class);
                } else {
                    result = new Intent(context, HideAppsIntroActivity.class);
                }
                break;
            case "Market":
                result = new Intent(context, InAppStoreActivity.class);
                break;
            case "Calendar":
                result = new Intent(Intent.ACTION_VIEW);

                result.setData(Uri.parse("content://com.android.calendar/time"));
                break;
            case "Browser":
                // The flag is cleared before the intent is built, so the first-launch page opens
                // only on the first tap, even if starting it later fails.
                if (PreferenceStore.getBooleanPreference(R.string.key_first_launch_browser, true)) {
                    PreferenceStore.setPreference(R.string.key_first_launch_browser, false);
                    String url = "http://www.home-screen.example/wp-content/uploads/2016/06/firstPage.html";
                    result = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    result = new Intent(Intent.ACTION_MAIN);
                    result.addCategory(Intent.CATEGORY_APP_BROWSER);
                }
                break;
            case "Mail":
                // Order of preference: the first mail package, then the second, then any app in
                // the email category. A found launch intent also gets CATEGORY_LAUNCHER added.
                result = packageManager.getLaunchIntentForPackage("com.google.android.apps.inbox");
                if (result == null) {
                    result = packageManager.getLaunchIntentForPackage("com.google.android.gm");
                }
                if (result != null) {
                    result.addCategory(Intent.CATEGORY_LAUNCHER);
                } else {
                    result = new Intent(Intent.ACTION_MAIN);
                    result.addCategory(Intent.CATEGORY_APP_EMAIL);
                }
                break;
            case "Phone":
                if (PreferenceStore.getBooleanPreference(R.string.key_badges, false)) {
                    BadgeHelper.saveMissedCallBadge(context);
                }
                result = new Intent(Intent.ACTION_DIAL);
                break;
            case "Messages":
                // From KitKat on, the default SMS app is launched by package when one is set, and
                // the result stays null if that package has no launch intent. Older versions, and
                // devices without a default SMS app, get any messaging app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String defaultSms = Telephony.Sms.getDefaultSmsPackage(context);
                    if (defaultSms != null) {
                        result = packageManager
                                .getLaunchIntentForPackage(defaultSms);
                        break;
                    } else {
                        result = new Intent(Intent.ACTION_MAIN);
                        result.addCategory(Intent.CATEGORY_APP_MESSAGING);
                    }
                } else {
                    result = new Intent(Intent.ACTION_MAIN);
                    result.addCategory(Intent.CATEGORY_APP_MESSAGING);
                }

                break;
            case "All Apps":
                result = new Intent(context, AllAppsActivity.class);
                break;
            case "Be Settings":
                result = new Intent(context, SettingsActivity.class);
                break;
            case "Themes":
                result = new Intent(context, ThemeStoreActivity.class);
                break;
            case "Camera":
                // Each camera package is looked up twice, once to test and once to use. NEW_TASK
                // is added on every branch.
                if (packageManager.getLaunchIntentForPackage("com.android.camera") != null) {
                    result = packageManager
                            .getLaunchIntentForPackage("com.android.camera");
                    result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (packageManager.getLaunchIntentForPackage("com.htc.camera") != null) {
                    result = packageManager.getLaunchIntentForPackage("com.htc.camera");
                    result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    result = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                    result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            case "Hot Sonar":
                result = new Intent(context, SonarActivity.class);
                break;
            case "Online Games":
                result = new Intent(context, OnlineGamesActivity.class);
                break;
            case "Booster":
                FlurryAgent.logEvent(context.getString(R.string.booster_event));
                result = null;
                break;
            case "Clock":
                Logger.debug( "Clock Widget Clicked");
                // The do-while tries clockPackages[0] before checking the bound, so the array must
                // not be empty. The loop stops at the first package that resolves. Example: if
                // only the third entry is installed, i ends at 3 and result is that package's
                // launch intent.
                do{
                    result = packageManager.getLaunchIntentForPackage(KnownPackages.clockPackages[i]);
                    i++;
                }while (i < KnownPackages.clockPackages.length && result == null);

                if (result == null) {
                    result = new Intent(AlarmClock.ACTION_SET_ALARM);
                }
                break;
            case "Weather":
                Logger.debug( "Weather Widget Clicked");
                result = new Intent(context, WeatherActivity.class);
                break;
            case "Shuffle":
                FlurryAgent.logEvent(context.getString(R.string.shuffle_events), true);
                result = null;
                break;
            case "Music":
                result = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
                break;
            case "Maps":
                // With the maps package installed, the intent targets it with no data. Otherwise
                // it carries geo:0,0 for any map handler.
                result = new Intent(Intent.ACTION_VIEW);
                if(hasLaunchIntent(packageManager,"com.google.android.apps.maps")) {
                    result.setPackage("com.google.android.apps.maps");
                } else
                    result.setData(Uri.parse("geo:0,0"));
                break;
            case "Photos":
                do{
                    result = packageManager.getLaunchIntentForPackage(KnownPackages.photosPackages[i]);
                    i++;
                }while (i < KnownPackages.photosPackages.length && result == null);
                if (result == null) {
                    // The fallback is wrapped in a chooser titled Open gallery. NEW_TASK is then
                    // added to whichever intent results.
                    result = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
                    result = Intent.createChooser(result, "Open gallery");
                }
                result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            default:
                result = packageManager.getLaunchIntentForPackage(key);
                break;
        }

        return result;
    }

    /**
     * True only for the two game keys that buildLaunchIntent maps to SonarActivity and
     * OnlineGamesActivity.
     */
    public static boolean isGameEntry(String key) {
        boolean result = false;
        switch (key){
            case "Hot Sonar":
            case "Online Games":
                result = true;
                break;
        }
        return result;
    }

    /**
     * Builds the five built-in cells that match the page 0 group in addShortcutItems. Phone or
     * Messages comes first and is pinned, Mail is pinned, then All Apps, Browser and Camera
     * follow. Unlike createDefaultFirstPage, no padding is added.
     */
    public static ArrayList<AppCell> createEdgePageItems(Context context) {
        ArrayList<AppCell> cells = new ArrayList<>();

        AppItem item;
        if(LauncherUtils.hasPhone(context))
            item =  new AppItem(R.string.appPhone, R.drawable.ic_call, ThemeManager.getIconUri(R.drawable.ic_call, context));
        else
            item = new AppItem(R.string.appMessages, R.drawable.ic_sms, ThemeManager.getIconUri(R.drawable.ic_sms, context));
        item.pinned = true;
        cells.add(new AppCell(item));

        AppItem mail = new AppItem(R.string.appMail, R.drawable.ic_mail, ThemeManager.getIconUri(R.drawable.ic_mail, context));
        mail.pinned = true;
        cells.add(new AppCell(mail));
        cells.add(new AppCell(new AppItem(R.string.allApps, R.drawable.ic_all_apps, ThemeManager.getIconUri(R.drawable.ic_all_apps, context))));
        cells.add(new AppCell(new AppItem(R.string.appBrowser, R.drawable.ic_brow, ThemeManager.getIconUri(R.drawable.ic_brow, context))));
        cells.add(new AppCell(new AppItem(R.string.appCamera, R.drawable.ic_cam, ThemeManager.getIconUri(R.drawable.ic_cam, context))));
        return cells;
    }

    /**
     * Shuffle keeps specialType 104, as in addShortcutItems. The game entries follow only when games
     * are enabled, so the list has 1 or 3 cells.
     */
    private static ArrayList<AppCell> createMainPageItems(Context context) {

        ArrayList<AppCell> cells = new ArrayList<>();
        AppCell shuffleCell = new AppCell(new AppItem(R.string.appShuffle, R.drawable.ic_shuffle, ThemeManager.getIconUri(R.drawable.ic_shuffle, context)));
        shuffleCell.items.get(0).specialType = 104;
        cells.add(0, shuffleCell);

        if(!MyApplication.gamesDisabled) {
            cells.add(1, new AppCell(new AppItem(R.string.appOnlineGames, R.drawable.ic_online_games, ThemeManager.getIconUri(R.drawable.ic_online_games, context))));
            cells.add(2, new AppCell(new AppItem(R.string.appSonar, R.drawable.ic_sonar, ThemeManager.getIconUri(R.drawable.ic_sonar, context))));

        }
        return cells;
    }

    /**
     * Builds the default cells that match the page 1 group in addShortcutItems, then pads them
     * with empty cells up to AppGridLayout.getCellsPerPage(). Messages is included and pinned only
     * on devices with a phone, because otherwise it sits in the page 0 group. Themes is flagged
     * isNew, which is the flag placeInCategory checks before offering smart sorting. Nothing is
     * trimmed, so if there are more built-ins than cells per page, the list is longer than a page.
     */
    public static ArrayList<AppCell> createDefaultFirstPage(Context context) {

        ArrayList<AppCell> cells = new ArrayList<>();

        if(LauncherUtils.hasPhone(context)) {
            AppItem messages = new AppItem(R.string.appMessages, R.drawable.ic_sms, ThemeManager.getIconUri(R.drawable.ic_sms, context));
            messages.pinned = true;
            cells.add(new AppCell(messages));

        }

        cells.add(new AppCell(new AppItem(R.string.appCalendar, 100, ThemeManager.getIconUri(R.drawable.ic_calendar, context))));
        cells.add(new AppCell(new AppItem(R.string.appPhotos, R.drawable.ic_photos, ThemeManager.getIconUri(R.drawable.ic_photos, context))));

        if(LauncherUtils.hasCamera(context))
            cells.add(new AppCell(new AppItem(R.string.appMusic, R.drawable.ic_music, ThemeManager.getIconUri(R.drawable.ic_music, context))));

        cells.add(new AppCell(new AppItem(R.string.appWeather, 102, ThemeManager.getIconUri(R.drawable.ic_weather, context))));
        cells.add(new AppCell(new AppItem(R.string.appClock, 101, ThemeManager.getIconUri(R.drawable.ic_clock_small, context))));
        cells.add(new AppCell(new AppItem(R.string.appMaps, R.drawable.ic_maps, ThemeManager.getIconUri(R.drawable.ic_maps, context))));
        cells.add(new AppCell(new AppItem(R.string.appMarket, R.drawable.ic_store, ThemeManager.getIconUri(R.drawable.ic_store, context))));
        cells.add(new AppCell(new AppItem(R.string.appBooster, 103, ThemeManager.getIconUri(R.drawable.ic_boost, context))));
        cells.add(new AppCell(new AppItem(R.string.appBeSettings, R.drawable.ic_settings, ThemeManager.getIconUri(R.drawable.ic_settings, context))));
        AppItem themesItem = new AppItem(R.string.appThemes, R.drawable.ic_theme, ThemeManager.getIconUri(R.drawable.ic_theme, context));
        themesItem.isNew = true;
        cells.add(new AppCell(themesItem));
        cells.add(new AppCell(new AppItem(R.string.appHideApps, R.drawable.ic_safe_app, ThemeManager.getIconUri(R.drawable.ic_safe_app, context))));
        cells.add(new AppCell(new AppItem(true)));


        while (cells.size() < AppGridLayout.getCellsPerPage()) {
            cells.add(new AppCell());
        }

        return cells;
    }

    /**
     * Lists every activity matching MAIN with CATEGORY_LAUNCHER. A RuntimeException from the
     * package manager is reported and null is returned, which makes checkDataValidation skip all
     * of its steps.
     */
    private static List<ResolveInfo> queryLauncherActivities() {

        List<ResolveInfo> resolves = null;
        PackageManager packageManager = AppContext.getInstance().getContext().getPackageManager();

        Intent mainQuery = new Intent(Intent.ACTION_MAIN);
        mainQuery.addCategory(Intent.CATEGORY_LAUNCHER);
        try{
            resolves = packageManager.queryIntentActivities(mainQuery, 0);
        }catch(RuntimeException rte){
            CrashReporter.reportAndLog(rte);
        }
        return resolves;
    }

    /**
     * First item across all pages whose package equals packageName, or null if none. Unlike the
     * other lookups it has no null fallback, so pages and every cell's items list must be
     * non-null.
     */
    public static AppItem findItemByPackage(ArrayList<ArrayList<AppCell>> pages, String packageName) {
        for (ArrayList<AppCell> page : pages) {
            for (AppCell cell : page) {
                for (AppItem appItem : cell.items) {
                    if (appItem.packageName.equals(packageName)) {
                        return appItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Called on the save thread once for each saveDataWithCallback run that got past the null
     * check, after the save whether or not it failed.
     */
    public interface OnDataSavedListener {
        void onDataSaved();
    }
}
