package com.ixtelix.helpers.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.app.logging.Logger;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * All state is static, so each new instance recomputes the layout for the whole app from the
 * latest activity. The getters return 0 or their fallbacks until one has been built.
 */
public class AppGridLayout {
    private static int rowHeightPx;
    private static float density;
    private static int paddingLeftRightDp;
    private static int paddingLeftRight;
    private static int navigationBarHeight;
    private static int statusBarHeight;
    private static int densityDpi;
    private static int screenWidth;
    private static int screenHeight;
    private static int screenWidthDp;
    private static int screenHeightDp;
    private static int gridHeightDp; // The distance from the bottom of the statusbar to the top of the bottomRecyclerView
    private static int gridHeight; // The distance from the bottom of the statusbar to the top of the bottomRecyclerView, in px
    private static int statusBarHeightDp;
    private static int bottomMarginDp;
    private static int minItemWidthDp;
    private static int minItemHeightDp;
    private static int minRows;
    private static int minColumns;
    private static int itemWidth; // in px
    private static int itemWidthDp; // in dp
    private static int defaultItemWidth; // default item width in px
    private static int itemHeight; // in px
    private static int itemHeightDp; // in dp
    private static int itemHeightWithMargin; // Height in DP
    private static int columns; // Columns on screen
    private static int rows; // Rows on screen
    private static int contentWidth; // ScreenWidth without left and right padding
    private static int widthForFiveColumns; // Item width when watching 5 columns
    private static int widthForFourColumns; // Item width when watching 4 columns
    private static int cellsPerPage; // Number of cells visible on a page (columns * rows)
    private static int previousCellsPerPage;
    private static boolean hasNavigationBar;
    private static ArrayList<Point> gridPoints;

    private static int gridIndex;

    /**
     * Whether infinite scrolling is enabled
     */
    public static boolean infiniteScroll;

    static {
        gridPoints = new ArrayList<>();
    }

    public AppGridLayout(Activity activity) {
        // Order matters. Density must be set before any pxToDp or dpToPx call, and the grid height
        // needs the item height with margin, so metrics, item sizes and grid height come first.
        readScreenMetrics(activity); //Set density, statusBarHeight etc
        loadDefaultItemSizes(activity.getApplicationContext()); //Load the item sizes into memory
        computeGridHeight(); //Calculate the maximum height of the appgrid
        columns = screenWidthDp / itemWidthDp;                     // calculate the number of columns (from the available default itemWidth)
        rows = gridHeight / itemHeight;            // calculate the number of rows (from available default itemHeight)
        // Starting from the default count means setGridIndex repaginates only when the saved grid
        // holds a different number of cells.
        previousCellsPerPage = columns * rows;
        int defaultGridIndex = buildGridPoints(); //Calculate all valid column/row combinations and the index of the current one
        // -1 means no grid was saved. A stored index is a position in gridPoints, not a columns
        // and rows pair.
        gridIndex = readSavedGridIndex();
        if (gridIndex < 0) {
            gridIndex = defaultGridIndex;
        }
        setGridIndex(gridIndex, activity.getApplicationContext());
        updateBottomRecyclerHeight(activity);

        infiniteScroll = PreferenceStore.getBooleanPreference(R.string.key_infinite_scroll, activity.getResources().getBoolean(R.bool
                .default_infinity_scroll));
        // The resolved value is written under a second key, so that key is set even when only the
        // resource default was used.
        PreferenceStore.setPreference(R.string.key_g4, infiniteScroll);
    }

    private void readScreenMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        density = displaymetrics.density;
        densityDpi = displaymetrics.densityDpi;
        Crashlytics.setFloat("density", density);

        // getDimensionPixelSize returns pixels, hence the conversion to dp below.
        paddingLeftRight = activity.getResources().getDimensionPixelSize(R.dimen.padding_left_right_dp);
        paddingLeftRightDp = pxToDp(paddingLeftRight);

        screenWidth = displaymetrics.widthPixels;
        contentWidth = displaymetrics.widthPixels - paddingLeftRight;
        screenHeight = displaymetrics.heightPixels;

        screenWidthDp = pxToDp(displaymetrics.widthPixels);
        screenHeightDp = pxToDp(displaymetrics.heightPixels);
        bottomMarginDp = pxToDp(activity.getResources().getDimensionPixelSize(R.dimen.bottom_margin));
        Resources resources = activity.getResources();
        // When the platform resource is missing, the status bar height keeps its earlier value,
        // which is 0 on the first run.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
            statusBarHeightDp = pxToDp(statusBarHeight);
        }

        resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        hasNavigationBar = resourceId > 0 && resources.getBoolean(resourceId); // Sometimes the flag is not accurate, so we check the screen resolution...
        // getRealMetrics needs API 17, so this fallback only runs on 19 and above.
        if (!hasNavigationBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hasNavigationBar = hasOnScreenNavigationBar(activity.getWindowManager());
        }
    }

    /**
     * True when the real display is larger than the usable area in either direction, e.g. a real
     * height of 1920 against a usable 1794.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean hasOnScreenNavigationBar(WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    private static void loadDefaultItemSizes(Context p_context) {
        // getDimension gives pixels as a float, and the cast truncates them.
        itemWidth = (int) p_context.getResources().getDimension(R.dimen.default_item_width);
        itemHeight = (int) p_context.getResources().getDimension(R.dimen.default_item_height);

        itemWidthDp = pxToDp(itemWidth);
        itemHeightDp = pxToDp(itemHeight);

        minItemWidthDp = pxToDp((int) p_context.getResources().getDimension(R.dimen.minimum_item_width));
        minItemHeightDp = pxToDp((int) p_context.getResources().getDimension(R.dimen.minimum_item_height));

        minColumns = p_context.getResources().getInteger(R.integer.minimum_columns);
        minRows = p_context.getResources().getInteger(R.integer.minimum_rows);

        defaultItemWidth = itemWidth;
        // With itemHeightDp 80 and density 2, itemHeightWithMargin is 90 and rowHeightPx is 180.
        itemHeightWithMargin = itemHeightDp + 10; //10 dp extra for the margins of a cell
        rowHeightPx = dpToPx(itemHeightWithMargin);
    }

    private void computeGridHeight() {
        // Leaves room for the status bar and for the bottom recycler sized in
        // updateBottomRecyclerHeight. With screen 640, row 90, status 24 and bottom 16 this gives
        // 640-90-24-10-16-10 = 490 dp.
        gridHeightDp = screenHeightDp - itemHeightWithMargin - statusBarHeightDp - 10 - bottomMarginDp - 10;
        gridHeight = dpToPx(gridHeightDp);
    }

    private int readSavedGridIndex() {
        return PreferenceStore.getIntPreference(R.string.key_apps_grid, -1);
    }

    private static void computeColumnWidths() {
        // Shrinks both dp sizes one step at a time until the columns fit the width and the rows,
        // with 4 dp each, fit the grid height. Only loadDefaultItemSizes sets them back to the
        // defaults.
        while (((columns * itemWidthDp) + paddingLeftRightDp) > screenWidthDp || (rows * itemHeightDp) + (rows * 4) > gridHeightDp) {
            --itemWidthDp;
            --itemHeightDp;
        }

        //Start with the preferred (default) item width
        itemWidth = dpToPx(itemWidthDp);
        widthForFiveColumns = itemWidth;
        widthForFourColumns = itemWidth;

        //Start with the preferred (default) item height
        itemHeight = dpToPx(itemHeightDp);
        //Try to maximize the height of the appcells
        itemHeight = itemHeight + ((gridHeight - (rows * itemHeight)) / rows);

        //Check if there is enough width left for 5 and 4 columns
        int widthLeftForFiveColumns = contentWidth - (itemWidth * 5);
        int widthLeftForFourColumns = contentWidth - (itemWidth * 4);
        int widthWithoutItemWidth = (contentWidth - (itemWidth * 5)) - paddingLeftRight;
        //Try to maximize the width of the items in the appgrid
        itemWidth = itemWidth + ((contentWidth - (columns * itemWidth)) / columns);
        widthForFiveColumns = widthForFiveColumns + (widthLeftForFiveColumns / 5);
        widthForFourColumns = widthForFourColumns + (widthLeftForFourColumns / 4);
    }

    /**
     * Any count other than 5 gets the four-column width.
     */
    public static int getWidthForColumns(final int pColumnCount) {
        if (pColumnCount == 5) {
            return widthForFiveColumns;
        }
        else { //Width for 4 is always more than width for 5
            return widthForFourColumns;
        }
    }

    private static void updateBottomRecyclerHeight(Activity pActivity) {
        if (pActivity == null) {
            Logger.error("Can't set bottom recyclerview height, pActivity is null");
            return;
        }
        RecyclerView bottomRecyclerView = (RecyclerView) pActivity.findViewById(R.id.bottomRecyclerView);
        if (bottomRecyclerView != null) {
            // The cast needs the view's parent to be a RelativeLayout; otherwise it throws
            // ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomRecyclerView.getLayoutParams();
            // Uses the same amounts that computeGridHeight subtracts, each rounded on its own.
            // With density 2, row 90 and bottom margin 16 this is 200 + 32 = 232 px.
            params.height = dpToPx(itemHeightWithMargin + 10) + dpToPx(bottomMarginDp);
            Logger.error("params.height: " + params.height);
        }
    }

    /**
     * Lists every columns*rows pair allowed by the minimum item sizes, with columns as the outer
     * loop and rows as the inner loop. Pairs whose counts differ by more than 2 are skipped, e.g.
     * (3,6), so with 3 to 5 columns the list starts (3,3), (3,4), (3,5). Saved grid indexes point
     * into this order. Returns 0 when the current pair is not listed.
     */
    private int buildGridPoints() {
        int valuesIndex = 0;
        int defaultIndex = 0;
        int maxWidth = screenWidthDp / minItemWidthDp;
        int maxHeight = gridHeightDp / minItemHeightDp;
        gridPoints.clear();
        for (int x = minColumns; x <= maxWidth; ++x) {
            for (int y = minRows; y <= maxHeight; ++y) {
                if (((x - y) > 2) || ((y - x) > 2)) {
                    continue;
                }
                gridPoints.add(new Point(x, y));
                if (columns == x && rows == y) {
                    defaultIndex = valuesIndex;
                }
                ++valuesIndex;
            }
        }
        return defaultIndex;
    }

    /**
     * p_context must be the MyApplication instance, since it is cast to reach the pages. An index
     * past the end is still stored, but columns, rows and sizes keep their previous values.
     */
    public static void setGridIndex(final int p_gridIndex, final Context p_context) {
        gridIndex = p_gridIndex;

        if (gridIndex >= gridPoints.size()) {
            Logger.error("============== ERROR 002 =============");
            return;
        }
        else {
            columns = gridPoints.get(p_gridIndex).x;
            rows = gridPoints.get(p_gridIndex).y;
            cellsPerPage = columns * rows;
            AppGridLayout.computeColumnWidths();
            // previousCellsPerPage advances only when pages exist, so a change made before pages
            // are loaded is applied at a later call.
            if (cellsPerPage != previousCellsPerPage) {//We have added/removed rows or columns!
                Logger.debug("");
                ArrayList<ArrayList<AppCell>> pages = ((MyApplication) p_context).getPages();
                if (pages != null) {
                    if (cellsPerPage > previousCellsPerPage) { //New gridsize has more cells, so just add empty space in between all pages
                        AppGridLayout.padPages(pages);
                    }
                    else { //New grid size has less cells, so remove empty cells and add items to later pages where needed
                        AppGridLayout.trimPages(pages);
                    }
                    previousCellsPerPage = cellsPerPage;
                    HomeLayoutHelper.saveData(pages);
                }
            }
        }
    }

    private static void padPages(ArrayList<ArrayList<AppCell>> pages) {
        // Page 0 is left as is. Only later pages shorter than cellsPerPage are filled with empty
        // cells.
        for (int i = 1; i < pages.size(); ++i) {
            while (pages.get(i).size() < cellsPerPage) {
                pages.get(i).add(new AppCell());
            }
        }
    }

    //Trim all tiles after cellsPerPage. If those were useful tiles, then shift those to the first empty tile on a later page
    private static void trimPages(ArrayList<ArrayList<AppCell>> pages) {
        // Page 0 is not trimmed. Cells are removed from the end, and a cell with items first hands
        // them to an empty cell on a later page.
        for (int i = 1; i < pages.size(); ++i) {
            ArrayList<AppCell> page = pages.get(i);
            while (page.size() > cellsPerPage) {//Trim cells
                if (page.get(page.size() - 1).items.size() > 0) { //This cell has items
                    //Find next empty slot
                    Point next = findEmptySlot(pages, i + 1);
                    moveItem(new Point(i, page.size() - 1), next, pages);
                }
                page.remove(page.size() - 1);
            }
        }
    }

    /**
     * Only the first cellsPerPage cells of each page are searched, so an item never lands in a
     * cell that is about to be trimmed. When no page has room, a page of cellsPerPage empty cells
     * is appended, so this never returns null.
     */
    private static Point findEmptySlot(ArrayList<ArrayList<AppCell>> pages, int startPage) {
        for (int i = startPage; i < pages.size(); ++i) {
            ArrayList<AppCell> page = pages.get(i);
            for (int j = 0; j < cellsPerPage; ++j) {
                if (page.get(j).items.size() == 0) { //Found an empty cell
                    return new Point(i, j);
                }
            }
        }
        //No empty tiles were found, so create a new page
        Logger.debug("New page added");
        ArrayList<AppCell> page = new ArrayList<>();
        pages.add(page); //Add new page
        while (page.size() < cellsPerPage) {
            page.add(new AppCell());
        }
        return new Point(pages.size() - 1, 0);
    }

    //Move an item in the pages array
    private static void moveItem(Point from, Point to, ArrayList<ArrayList<AppCell>> pages) {
        if (from == null || to == null) {
            return;
        }
        AppCell target = pages.get(to.x).get(to.y); //Point to empty cell
        AppCell single = pages.get(from.x).get(from.y);  //Point to cell that needs to be moved
        // The items list is shared, not copied. trimPages removes the source cell right after this
        // call.
        target.items = single.items;
        target.setCategory(single.getCategory());
    }

    private static int pxToDp(int px) {
        // px is divided as a float and then rounded, e.g. 63 px at density 2.625 gives 24 dp.
        return Math.round(px / density);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * density);
    }

    //Start interface methods
    public static int getCellsPerPage() {
        return cellsPerPage;
    }

    public static int getContentWidth() {
        // Falls back to 480 while the width is still 0 because metrics have not been read.
        return (contentWidth > 0) ? contentWidth : 480;
    }

    public static int getItemWidth() {
        return itemWidth;
    }

    public static int getItemHeight() {
        return itemHeight;
    }

    public static int getColumns() {
        return columns;
    }

    public static int getRowHeight() {
        return rowHeightPx;
    }

    /**
     * Returns the live list. buildGridPoints clears and refills it, and callers that change it
     * change the layout's choices.
     */
    public static ArrayList<Point> getGridPoints() {
        return gridPoints;
    }

    public static ArrayList<String> getGridLabels() {
        ArrayList<String> resultArray = new ArrayList<>();
        Iterator<Point> itr = getGridPoints().iterator();
        while (itr.hasNext()) {
            Point next = itr.next();
            // Labels read as columns * rows, e.g. "4 * 5", in the same order as the grid indexes.
            resultArray.add(String.valueOf(next.x) + " * " + next.y);
        }
        return resultArray;
    }

    public static int getGridPointCount() {
        return gridPoints.size();
    }

    public static int getGridIndex() {
        return gridIndex;
    }

    public static int getScreenHeightDp() {
        return screenHeightDp;
    }

    public static int getScreenHeight() {
        return (screenHeight > 0) ? screenHeight : 800;
    }

    public static int getGridHeight() {
        return gridHeight;
    }

    public static int getStatusBarHeightDp() {
        return statusBarHeightDp;
    }

    public static int getScreenWidthDp() {
        return screenWidthDp;
    }

    public static int getDensityDpi() {
        return densityDpi;
    }

    public static int getScreenWidth() {
        return (screenWidth > 0) ? screenWidth : 480;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public static boolean hasNavigationBarFlag() {
        return hasNavigationBar;
    }
}
