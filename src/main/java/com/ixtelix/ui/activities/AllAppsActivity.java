/*
 * Shows every launchable app from the application's page model in an alphabetical grid with a
 * clickable letter bar and live search. onCreate picks the column count from the screen width,
 * builds allApps as one flat list and hands it to the adapter. The list holds an optional shortcut
 * row, an optional recent-apps row, then the sorted apps split by letter header rows padded with
 * filler cells so each group starts a grid row. Search swaps the adapter's list for filtered
 * copies. Uninstall runs in three steps: appListener stores the index, onActivityResult records
 * acceptance, and onResume removes the package and rebuilds the list.
 */
package com.ixtelix.ui.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.BitmapUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.adapters.AllAppsAdapter;
import com.ixtelix.ui.transform.picasso.RoundedPaletteTransformation;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllAppsActivity
        extends AppCompatActivity {

    /**
     * Index, in the list shown at the time, of the app whose uninstall was requested. Being
     * static, it is shared by every instance of this activity; onResume reads it once the
     * uninstall result has arrived.
     */
    private static int tempRemovedIndex;
    /**
     * Set only by onUninstallResult on RESULT_OK and cleared by onResume before it removes the
     * app.
     */
    private static boolean userAcceptedRemoval;
    /**
     * Scratch state for addLetterHeaders plus the grid column count, which onCreate sets to 3, 4
     * or 5 before any row is built. After buildList, insertPosition is the index of the first
     * alphabetical entry. Every builder pads rows to spanCount cells, so it must match the
     * GridLayoutManager.
     */
    private static int itemsSinceHeader = 0, insertPosition, spanCount = 4;
    /**
     * lastLetter starts at '/' so the first app whose label begins with a letter or digit opens a
     * new group.
     */
    private static Character lastLetter, currentLetter;
    /**
     * Most recent header cell, kept so a following short letter group can be merged into its
     * label.
     */
    private static AppItem headerItem;

    /**
     * Filled in place by buildList; onResume clears and refills this same list, then notifies the
     * adapter.
     */
    private ArrayList<AppItem> allApps = new ArrayList<>();
    /**
     * Ads for this screen; onPositionClicked looks entries up by index, and only the first
     * spanCount are shown as cells.
     */
    private ArrayList<AdItem> shortcuts;
    /**
     * The list last given to the adapter by showResults, either allApps itself or filtered copies;
     * onResume resolves tempRemovedIndex against it while a query is active.
     */
    private ArrayList<AppItem> searchResults;
    /**
     * Rows of cells from the application's page model; re-read from MyApplication before a removal
     * and before counting launches.
     */
    private ArrayList<ArrayList<AppCell>> appGroups;
    private AllAppsAdapter adapter;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private LinearLayout alphabetLayout, notFoundLayout;
    private float textSizeRegular, textSizeHover;
    /**
     * First-letter key to the allApps index where that letter's section begins, used by
     * scrollToLetter.
     */
    private Map<String, Integer> letterPositions = new HashMap<>();
    /**
     * Letter bar views keyed by their letter, used to enlarge the letters of visible sections.
     */
    private Map<String, TextView> letterViews = new HashMap<>();
    /**
     * Views enlarged by the last highlight pass, so the next pass can restore exactly those.
     */
    private ArrayList<TextView> highlightedViews = new ArrayList<>();

    private AllAppsAdapter.AppActionListener appListener = new AllAppsAdapter.AppActionListener() {
        @Override
        public void onPackageClicked(String packageName) {
            // Packages without a launch intent are ignored, and their launch count is not
            // incremented.
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                incrementLaunchCounter(packageName);
            }
        }

        @Override
        public void onPositionClicked(int position) {
            AdItem.handleClick(AllAppsActivity.this, shortcuts.get(position), AdManager.AdPlacement.ALL_APP_ACTIVITY);
        }

        @Override
        public void onPackageRemoved(String packageName, int removeIndex) {
            // The index is only stored here; the removal happens in onResume after RESULT_OK
            // arrives through onActivityResult.
            if (!isFinishing()) {
                tempRemovedIndex = removeIndex;
                HomeLayoutHelper.requestUninstall(AllAppsActivity.this, packageName);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.basket:
                    Intent intent = new Intent(AllAppsActivity.this, InAppStoreActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;

                case R.id.searchBtn:
                    Logger.debug("searchBtn clicked");
                    searchView.setIconified(false);
                    break;

                // Every other view using this listener is a letter bar TextView from
                // addLetterView, so the cast holds; empty text is ignored.
                default: // Handle clicks on the alphabet letters
                    String letter = ((TextView) v).getText().toString();
                    if (letter.length() > 0) {
                        scrollToLetter(letter);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "AllAppsActivity");
        setContentView(R.layout.activity_all_apps);

        // Base and enlarged letter bar text sizes; highlightLetter and clearLetterHighlight switch
        // between them.
        textSizeRegular = getResources().getDimension(R.dimen.text_size_regular);
        textSizeHover = getResources().getDimension(R.dimen.text_size_hover);
        // Screens narrower than 340dp get three columns and larger letter text. Screens wider than
        // 410dp get five columns, and the others four.
        if (AppGridLayout.getScreenWidthDp() < 340) {
            textSizeRegular += 4f;
            textSizeHover += 7f;
            spanCount = 3;
        } else if (AppGridLayout.getScreenWidthDp() > 410) {
            spanCount = 5;
        } else {
            spanCount = 4;
        }

        // Views must be found before initSearch uses searchView and before buildList adds letters
        // to alphabetLayout. setupRecycler comes after buildList so the adapter starts with the
        // full list.
        initViews();
        BitmapUtils.applyBlurredBackground(getApplicationContext(), findViewById(R.id.mainLayout));
        initSearch();

        // Source of every app shown; collectApps reads it during buildList.
        appGroups = ((MyApplication) getApplicationContext()).getPages();

        buildList();
        setupRecycler();
        // Warms the image cache for every icon once the list is built.
        loadIcons();
    }

    /**
     * Prefetches icons with Picasso's fetch(), which loads them into its cache without a target
     * view, at low priority.
     */
    private void loadIcons() {
        int corners = (int) AppContext.getInstance().getContext().getResources().getDimension(R.dimen.default_item_padding);
        for (AppItem appItem : allApps) {
            if (!appItem.isPlaceholder) {
                if (appItem.iconUri != null && !appItem.iconUri.isEmpty()) {
                    // Ad icons are fetched unchanged; other icons get RoundedPaletteTransformation
                    // with the item padding as the corner size.
                    if (appItem.isAd) {
                        Picasso.with(AllAppsActivity.this)
                                .load(Uri.parse(appItem.iconUri))
                                .priority(Picasso.Priority.LOW)
                                .fetch();
                    } else {
                        Picasso.with(AllAppsActivity.this)
                                .load(Uri.parse(appItem.iconUri))
                                .priority(Picasso.Priority.LOW)
                                .transform(new RoundedPaletteTransformation(25, corners))
                                .fetch();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onActivityResult runs before onResume when the uninstall screen returns, so the flag set
        // in onUninstallResult is already visible here.
        if (userAcceptedRemoval) {
            // The apps lists might have changed since the activity was paused and resumed
            // so get the fresh list of apps and remove the appropriate item
            appGroups = ((MyApplication) getApplicationContext()).getPages();

            Logger.debug("User Accepted Removing");
            Logger.debug("sTempRemovedIndex: " + tempRemovedIndex);

            userAcceptedRemoval = false;

            AppItem appItem;
            // A non-empty query means the stored index came from the filtered list, so the item is
            // taken from searchResults and dropped from it; otherwise the index points into
            // allApps.
            if (searchView.getQuery().toString().trim().length() > 0) {
                appItem = searchResults.get(tempRemovedIndex);
                searchResults.remove(tempRemovedIndex);
                adapter.notifyDataSetChanged();
            } else {
                appItem = allApps.get(tempRemovedIndex);
            }

            // The package is removed from the page model, and the grid is then rebuilt from that
            // model.
            HomeLayoutHelper.removePackage(appItem.packageName, appGroups);

            // buildList adds the letter views again, so the old ones are removed first to avoid a
            // doubled letter bar.
            alphabetLayout.removeAllViews();
            allApps.clear();
            buildList();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isFinishing()) {
            Logger.debug("requestCode: " + requestCode);
            // Only request code 2 is handled, by passing its result to onUninstallResult; other
            // codes are ignored.
            switch (requestCode) {
                case 2:
                    onUninstallResult(resultCode);
                    break;
            }
        }
    }

    private void initViews() {
        findViewById(R.id.basket).setOnClickListener(clickListener);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        alphabetLayout = (LinearLayout) findViewById(R.id.abc);
        notFoundLayout = (LinearLayout) findViewById(R.id.not_found);

        findViewById(R.id.searchBtn).setOnClickListener(clickListener);
        searchView = (SearchView) findViewById(R.id.searchview);
        SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) findViewById(R.id.search_src_text);
        searchTextView.setTextColor(Color.WHITE);
        ImageView closeButton = (ImageView) findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_small_x);
        ImageView searchMagIcon = (ImageView) findViewById(R.id.search_mag_icon);
        searchMagIcon.setImageResource(R.drawable.ic_icon_search_glass);
        searchMagIcon.setAlpha(0.7f);
        // Zero-by-zero layout params hide the magnifier icon while leaving the view in the search
        // bar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        searchMagIcon.setLayoutParams(lp);

        searchView.setQueryHint(getString(R.string.bar_hint));
        searchTextView.setHintTextColor(getResources().getColor(R.color.colorGrayText));
    }

    private void setNotFoundVisible(boolean visible) {
        if (!isFinishing()) {
            notFoundLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void initSearch() {
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.debug("Text changed: " + newText);
                // Each keystroke refilters with the trimmed text; returning false leaves default
                // handling to SearchView.
                filterApps(newText.trim());
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Logger.debug("Text submit: " + query);
                // Returning true marks submit as handled, so SearchView does nothing further.
                return true;
            }
        });
    }

    /**
     * An empty filter restores allApps. Otherwise it runs a case-insensitive substring match over
     * real apps only, skipping hole, category and placeholder items; for example "cam" matches
     * "Camera". The not-found view shows only when nothing matched.
     */
    private void filterApps(String filter) {
        if (!isFinishing()) {
            if (filter.isEmpty()) {
                showResults(allApps);
                setNotFoundVisible(false);
            } else {
                ArrayList<AppItem> newList = new ArrayList<>();
                for (AppItem appItem : allApps) {
                    if (!appItem.isHole && !appItem.isCategory && !appItem.isPlaceholder && appItem.label.toLowerCase().contains(filter.toLowerCase())) {
                        newList.add(new AppItem(appItem));
                    }
                }

                if (newList.isEmpty()) {
                    Logger.debug("newList.isEmpty()");
                    setNotFoundVisible(true);
                } else {
                    Logger.debug("newList.isNotEmpty()");
                    setNotFoundVisible(false);
                }

                showResults(newList);
            }
        }
    }

    private void showResults(ArrayList<AppItem> newList) {
        if (!isFinishing()) {
            // Kept so onResume can map a removal index back to the list the user saw.
            searchResults = newList;
            adapter.setItems(newList);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Order matters: shortcuts and recents go in at insertPosition ahead of the sorted apps, and
     * addLetterHeaders starts from the insertPosition they leave.
     */
    private void buildList() {
        if (!isFinishing()) {
            // Reset so the first inserted row lands at index 0 on every rebuild.
            insertPosition = 0;
            collectApps();
            addShortcuts();
            addRecentApps();
            addLetterHeaders();
        }
    }

    private void collectApps() {
        Logger.debug("getAndSortApps");
        // When this preference is off (default on), hole items are left out. Every item also needs
        // a non-empty label, must not be excludedFromAll, and its package needs a launch intent.
        boolean showHiddenapps = PreferenceStore.getBooleanPreference(R.string.key_visible_in_search, true);
        for (ArrayList<AppCell> appRow : appGroups) {
            for (AppCell appCell : appRow) {
                for (AppItem appItem : appCell.items) {
                    if (!appItem.excludedFromAll && appItem.label.length() > 0 && (showHiddenapps || !appItem.isHole) && HomeLayoutHelper.hasLaunchIntent(getPackageManager(), appItem.packageName)) {
                        allApps.add(appItem);
                    }
                }
            }
        }
        // Sorting happens before any header or filler cells are inserted.
        Collections.sort(allApps, AppItem.ALPHABETICAL);
    }

    /**
     * Adds a header row (star icon plus spanCount-1 fillers), then exactly spanCount cells: ads
     * first, then fillers. With four columns the header is at 0, fillers at 1-3 and ads at 4-7,
     * and insertPosition ends at 8. With only two ads, cells 6 and 7 are fillers.
     */
    private void addShortcuts() {
        shortcuts = AdManager.getAdsFor(this, AdManager.AdPlacement.ALL_APP_ACTIVITY, AdManager.AdCategory.GENERAL);
        Logger.debug("Size: " + shortcuts.size());
        if (!shortcuts.isEmpty() && !isFinishing()) {
            AppItem item = new AppItem(1);
            item.iconRes = R.drawable.ic_star;
            allApps.add(insertPosition++, item);
            for (int i = 1; i < spanCount; i++) {
                allApps.add(insertPosition++, new AppItem(0));
            }
            for (int i = 0; i < spanCount; i++) {
                if (shortcuts.size() > i) {
                    String title = shortcuts.get(i).getTitle();
                    String iconUrl = shortcuts.get(i).getImageUrl();
                    String adLink = shortcuts.get(i).getUrl();
                    AppItem appItem = new AppItem(title, iconUrl, adLink);
                    // Items go at insertPosition + i without moving insertPosition; it is advanced
                    // by spanCount after the loop.
                    allApps.add(insertPosition + i, appItem);
                } else {
                    allApps.add(insertPosition + i, new AppItem(0));
                }
            }
            insertPosition += spanCount;
        }
    }


    /**
     * Same row layout as addShortcuts, placed after it. getRecentApps returns an empty list on
     * Lollipop and later, so this row then never appears.
     */
    private void addRecentApps() {
        ArrayList<AppItem> recentApps = getRecentApps();
        if (!recentApps.isEmpty()) {
            AppItem item = new AppItem(1);
            item.iconRes = R.drawable.ic_recent;
            allApps.add(insertPosition++, item);
            for (int i = 1; i < spanCount; i++) {
                allApps.add(insertPosition++, new AppItem(0));
            }
            for (int i = 0; i < spanCount; i++) {
                if (recentApps.size() > i) {
                    AppItem appItem = recentApps.get(i);
                    allApps.add(insertPosition + i, appItem);
                } else {
                    allApps.add(insertPosition + i, new AppItem(0));
                }
            }
            insertPosition += spanCount;
        }
    }

    /**
     * Walks the sorted apps from insertPosition and starts each first-letter group on a fresh row:
     * it pads the current row with fillers, then adds a header cell and spanCount-1 fillers. A
     * short group may instead join the previous header as "A - B" when it fits in that row's
     * remaining cells.
     */
    private void addLetterHeaders() {
        boolean addedHeaderPlaceholders;
        itemsSinceHeader = 0;
        headerItem = null;
        // Reset on each build because these fields are static.
        lastLetter = '/';
        currentLetter = null;

        for (int i = insertPosition; i < allApps.size(); i++) {
            addedHeaderPlaceholders = false;

            AppItem appItem = allApps.get(i);

            // Digits collapse into one '#' group. If the trimmed label starts with U+200F, its
            // second character is used instead.
            currentLetter = Character.toUpperCase(appItem.label.trim().charAt(0));
            if (currentLetter == '\u200F') {
                currentLetter = Character.toUpperCase(appItem.label.trim().charAt(1));
            }
            if (Character.isDigit(currentLetter)) {
                currentLetter = '#';
            }

            // first item of a letter group
            if (!lastLetter.equals(currentLetter)) {
                // remember position of the letter groups (needed for letter bar scroll)
                letterPositions.put(currentLetter.toString(), i);
                // Every group gets a letter bar entry, including one that is later merged into the
                // previous header.
                addLetterView(currentLetter.toString());

                // Cells already used in the current row of this group; for example, 6 items in 4
                // columns leaves 2 in the last row.
                int remainingItemsBeforeEndOfRow = itemsSinceHeader % spanCount;

                if (remainingItemsBeforeEndOfRow > 0) { // add temporary alignment items
                    // Converted into the empty cells left in that row: 2 used of 4 leaves 2.
                    remainingItemsBeforeEndOfRow = spanCount - remainingItemsBeforeEndOfRow;
                    boolean sameUnicodeBlock = Character.UnicodeBlock.of(currentLetter).equals(Character.UnicodeBlock.of(lastLetter));
                    boolean sameLetterOrDigit = (Character.isDigit(currentLetter) && Character.isDigit(lastLetter)) || (Character.isLetter(currentLetter) && Character.isLetter(lastLetter));
                    // Merging is only tried when the previous group has at most spanCount items
                    // and a header exists. Both characters must also come from the same Unicode
                    // block and both be letters or both be digits.
                    if (itemsSinceHeader < spanCount + 1 && headerItem != null && sameUnicodeBlock && sameLetterOrDigit) {
                        int counter = 1;
                        // Counts this item plus those among the next spanCount-1 whose uppercased
                        // first character is the new letter.
                        for (int j = i + 1; j < spanCount + i; j++) {
                            if (j < allApps.size() && currentLetter == Character.toUpperCase(allApps.get(j).label.charAt(0))) {
                                counter++;
                            }
                        }
                        // Example with 4 columns: A has 2 items, so 2 cells are left. If B has 1
                        // or 2 items (counter ≤ 2), the header becomes "A - B" and B fills the row
                        // with no new header or fillers.
                        if (remainingItemsBeforeEndOfRow >= counter) {
                            headerItem.label = headerItem.label.charAt(0) + " - " + currentLetter;
                            lastLetter = currentLetter;
                        } else {
                            addedHeaderPlaceholders = true;
                        }
                    } else {
                        addedHeaderPlaceholders = true;
                    }
                } else {
                    addedHeaderPlaceholders = true;
                }
                // Also reached at the first group or when the row is exactly full (remaining 0);
                // then only the header row is added.
                if (addedHeaderPlaceholders) {
                    i = insertHeaderPlaceholders(remainingItemsBeforeEndOfRow, i);
                }
            }
            itemsSinceHeader++;
        }
    }

    /**
     * Each letter gets equal weight 2 in the bar; highlightLetter raises it to 3.
     */
    private void addLetterView(String letter) {
        TextView tv = new TextView(this);
        letterViews.put(letter, tv);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp.weight = 2;
        tv.setLayoutParams(lp);
        tv.setTextSize(textSizeRegular);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setText(letter);
        tv.setClickable(true);
        tv.setOnClickListener(clickListener);
        tv.setShadowLayer(1, -1, 2, getResources().getColor(R.color.color_icons_shadow));
        alphabetLayout.addView(tv);
    }

    /**
     * Inserts fillers, the header and its row fillers in front of index i, then returns the
     * shifted index of the same app, so the loop's i++ moves past it. For example, i=10 with 2
     * fillers and 4 columns gives fillers 10-11, header 12 and fillers 13-15, with the app now at
     * 16.
     */
    private int insertHeaderPlaceholders(int remainingItemsBeforeEndOfRow, int i) {
        for (int j = 0; j < remainingItemsBeforeEndOfRow; j++) {
            allApps.add(i++, new AppItem(0));
        }

        headerItem = new AppItem(1);
        headerItem.label = currentLetter.toString();
        allApps.add(i++, headerItem);
        for (int j = 1; j < spanCount; j++) {
            allApps.add(i++, new AppItem(0));
        }
        // The app at the returned index is then counted by the caller's itemsSinceHeader++.
        itemsSinceHeader = 0;
        lastLetter = currentLetter;
        return i;
    }

    /**
     * Column count equals spanCount, which the builders used for row padding.
     */
    private void setupRecycler() {
        GridLayoutManager glm = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(glm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateLetterHighlight();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLetterHighlight();
            }

            private void updateLetterHighlight() {
                // Only fully visible cells count.
                int firstVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

                // Skips the shortcut and recent rows, which belong to no letter group.
                if (firstVisibleItemPosition < insertPosition) {
                    firstVisibleItemPosition = insertPosition;
                }

                clearLetterHighlight();

                // Every visible cell with a label highlights the bar entry for its first
                // character; a merged header "A - B" highlights A.
                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    if (!allApps.isEmpty() && allApps.get(i).label != null) {
                        String letter = Character.valueOf(allApps.get(i).label.charAt(0)).toString();
                        highlightLetter(letter);
                    }
                }
            }


            private void highlightLetter(String letter) {
                TextView textView = letterViews.get(letter);
                if (textView != null) {
                    highlightedViews.add(textView);
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    linearLayoutParams.weight = 3;
                    textView.setLayoutParams(linearLayoutParams);
                    textView.setTextSize(textSizeHover);
                }
            }

            // Restores weight 2 and regular size on every view enlarged by the previous pass.
            private void clearLetterHighlight() {
                for (TextView tv : highlightedViews) {
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
                    linearLayoutParams.weight = 2;
                    tv.setLayoutParams(linearLayoutParams);
                    tv.setTextSize(textSizeRegular);
                }
                highlightedViews.clear();
            }
        });
        adapter = new AllAppsAdapter(allApps, appListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Re-reads the page model and increments launchCount on every item with that package name, so
     * duplicate entries are all counted.
     */
    private void incrementLaunchCounter(String packageName) {
        appGroups = ((MyApplication) getApplicationContext()).getPages();
        for (ArrayList<AppCell> appRow : appGroups) {
            for (AppCell appCell : appRow) {
                for (AppItem appItem : appCell.items) {
                    if (appItem.packageName.equals(packageName)){
                        appItem.launchCount++;
                        Logger.debug("Counter: " + appItem.launchCount);
                    }
                }
            }
        }
    }

    /**
     * Scrolling down only brings a position into view at the bottom edge. So when the target lies
     * below the first visible item, 15 extra items are added, clamped to the last index: position
     * 100 in 110 items scrolls to 109 instead of 115.
     */
    private void scrollToLetter(String letter) {
        Logger.debug("Letter: " + letter);
        int position = letterPositions.get(letter);
        Logger.debug("Position: " + position);
        if (position > -1) {
            int offset = 0;
            if (position > ((GridLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition()) {
                offset = 15;
                if (position + offset >= allApps.size()) {
                    offset = allApps.size() - (position + 1);
                }
            }
            this.recyclerView.smoothScrollToPosition(position + offset);
        }
    }

    /**
     * Appends the current query, URL-encoded, to a web search URL and opens it with ACTION_VIEW.
     */
    public void onSearchTheWebClick(View v) {
        String q = searchView.getQuery().toString();
        String url = "http://www.searchmobileonline.com/?pubid=YOUR_PUB_ID&q=";
        url = url.concat(Uri.encode(q));

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Before Lollipop, reads up to four recent tasks and builds items from each base package's
     * label and icon resource; on later versions the list stays empty.
     */
    private ArrayList<AppItem> getRecentApps() {
        ArrayList<AppItem> recentAppitems = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(4, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
            String packageName;
            String label;
            int iconRes;
            for (int i = 0; i < 4; i++) {
                if (i < recentTasks.size()) {
                    packageName = recentTasks.get(i).baseIntent.getComponent().getPackageName();
                    label = getAppLabel(packageName);
                    iconRes = getAppIcon(packageName);
                    recentAppitems.add(new AppItem(packageName, "", label, false, iconRes));
                }
            }
        }
        return recentAppitems;

    }

    /**
     * Returns an empty string if the package is not installed.
     */
    private String getAppLabel(String packageName) {
        String label = "";
        try {
            label = (String) getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA));
        } catch (final PackageManager.NameNotFoundException e) {
            /* squash */
        }
        return label;
    }

    /**
     * Returns 0 if the package is not installed or declares no icon.
     */
    private int getAppIcon(String packageName) {
        int iconRes = 0;
        try {
            iconRes = getPackageManager().getApplicationInfo(packageName, 0).icon;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore silently.
        }
        return iconRes;
    }

    /**
     * Only RESULT_OK leads to a removal in onResume; cancel and failure are only logged.
     */
    private void onUninstallResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            // User accepted removing the package
            userAcceptedRemoval = true;
            Logger.debug("onActivityResult: user accepted the (un)install");
        } else if (resultCode == RESULT_CANCELED) {
            Logger.debug("onActivityResult: user canceled the (un)install");
        } else if (resultCode == RESULT_FIRST_USER) {
            Logger.debug("onActivityResult: failed to (un)install");
        }
    }

}
