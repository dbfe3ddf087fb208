/*
 * Loads theme or wallpaper records from the Parse local datastore and shows them in a
 * RecyclerView. The arguments from newInstance choose the query. wallpaperTab switches between the
 * "Wallpapers" and "themes" classes. isMyThemes limits results to installed theme packages or to
 * wallpaper ids saved in shared preferences. For store themes, themeTab names a boolean column
 * that must be true. deliverResults wraps each row in a ThemeItem and hands the list to an
 * ImageLoader with this fragment as listener. onThemesLoaded then picks a layout and adapter and
 * hides the progress bar.
 */
package com.ixtelix.ui.fragments;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.model.ThemeItem;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.location.ImageLoader;
import com.ixtelix.ui.adapters.ThemeStoreAdapter;
import com.ixtelix.ui.adapters.WallpaperStoreAdapter;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 * Shows main theme fragment, wallpaper fragment and my themes fragment
 *
 * Themes is automatically decoded from background thread, see ImageDecodeListener
 *
 */
public class ThemeFragment extends Fragment implements ImageLoader.ImageDecodeListener {

    /**
     * Name of the boolean column that store theme queries require to be true; it is unused for
     * wallpapers and for My themes.
     */
    private String themeTab;
    private boolean isMyThemes;
    private boolean wallpaperTab;
    private RecyclerView recyclerView;
    private View progressBar;
    private View noInternetContainer;

    public ThemeFragment() {
    }

    public static ThemeFragment newInstance(String themeTab, boolean wallpaperTab, boolean isMyThemes) {

        Bundle bundle = new Bundle();
        bundle.putString("themeTab", themeTab);
        bundle.putBoolean("wallpaperTab", wallpaperTab);
        bundle.putBoolean("myThemFragment", isMyThemes);

        ThemeFragment fragment = new ThemeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_theme, container, false);
        progressBar = root.findViewById(R.id.progress_bar);

        // The three arguments must be read before refresh, because both query methods branch on
        // them.
        themeTab = getArguments().getString("themeTab");
        wallpaperTab = getArguments().getBoolean("wallpaperTab");
        isMyThemes = getArguments().getBoolean("myThemFragment");

        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        noInternetContainer = root.findViewById(R.id.no_internet_container);

        // Runs after the views are found, because the queries change the visibility of
        // noInternetContainer and recyclerView.
        refresh();
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Rechecks connectivity on every call, so calling it again re-runs the query with the current
     * network state. Connectivity only changes which views are visible.
     */
    public void refresh() {
        boolean isConnected = LauncherUtils.isNetworkConnected(getContext());
        if (wallpaperTab) {
            queryWallpapers(isConnected);
        } else {
            queryThemes(isConnected);
        }
    }

    private void queryThemes(boolean isNetworkConnected) {

        ParseQuery<ParseObject> themes = ParseQuery.getQuery("themes")
                .addDescendingOrder("updatedAt");

        if (isMyThemes) {
            noInternetContainer.setVisibility(View.GONE);

            ArrayList<String> installedThemePackages = ThemeManager.getInstalledThemePackages();
            // The app's own package goes first, so it is matched along with the installed theme
            // packages.
            installedThemePackages.add(0, MyApplication.getAppPackageName());
            // ThemeManager's lists leave the applied theme out, so it is added here.
            installedThemePackages.add(ThemeManager.getCurrentTheme());

            // Keeps only rows whose package_name is one of the collected packages.
            whereContainedIn(themes, "package_name", installedThemePackages);
        } else {
            noInternetContainer.setVisibility(isNetworkConnected ? View.GONE : View.VISIBLE);
            recyclerView.setVisibility(isNetworkConnected ? View.VISIBLE : View.GONE);

            // Store tabs keep themes whose column named by themeTab equals true.
            themes.whereEqualTo(themeTab, true);
        }

        // Limits the fetched fields; which key set is used depends on isMyThemes.
        themes.selectKeys(ParseDataLoader.getThemeKeys(isMyThemes));

        // Parse throws IllegalStateException here when its local datastore is not enabled. The
        // exception is reported and the query still runs.
        try {
            themes.fromLocalDatastore();
        } catch (IllegalStateException e) {
            CrashReporter.reportAndLog(e);
        }
        themes.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // Results that arrive after the fragment is detached are dropped.
                    if(isAdded()) {
                        deliverResults(objects, ThemeFragment.this);
                    }
                } else {
                    // On failure the progress bar stops, so the tab shows an empty list.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void queryWallpapers(boolean isNetworkConnected) {
        ParseQuery<ParseObject> wallpapers =  new ParseQuery<ParseObject>("Wallpapers")
                .addDescendingOrder("updatedAt");

        if (isMyThemes) {
            // no need to check for internet connection.
            noInternetContainer.setVisibility(View.GONE);

            // When detached, no id constraint is added to the wallpaper query.
            if (getActivity() != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplication());
                // getStringSet returns null when nothing has been saved. An empty set is used
                // instead, so the query matches no ids rather than failing.
                Set<String> objectIds = prefs.getStringSet("UserDownloadedWallpaper", null);

                whereContainedIn(wallpapers, "objectId", objectIds != null ? objectIds : new HashSet<String>());
            }
        } else {
            noInternetContainer.setVisibility(isNetworkConnected ? View.GONE : View.VISIBLE);
            recyclerView.setVisibility(isNetworkConnected ? View.VISIBLE : View.GONE);

            // Only store wallpapers restrict the fetched fields to thumbnail keys; My wallpapers
            // fetch every field.
            wallpapers.selectKeys(ParseDataLoader.getThumbnailKeys());
        }

        try {
            wallpapers.fromLocalDatastore();
        } catch (IllegalStateException e) {
            CrashReporter.reportAndLog(e);
        }
        wallpapers.addAscendingOrder("updatedAt")
                .findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> list, ParseException e) {
                        if (e == null) {
                            if (isAdded()) {
                                deliverResults(list, ThemeFragment.this);
                            }
                        } else {
                            // On failure the progress bar stops, so the tab shows an empty list.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * A null collection is replaced by an empty list before the constraint is added, so it matches
     * nothing.
     */
    private void whereContainedIn(ParseQuery<ParseObject> themes, String keyName, Collection<?> list) {
        if(list == null)
            list = new ArrayList<>();

        themes.whereContainedIn(keyName, list);
    }

    /**
     * Traced choice of image key: if wallpaperTab is true, the thumbnail key is used whatever
     * isMyThemes is. Otherwise, isMyThemes true selects the "mine" preview key and false selects
     * the store preview key.
     */
    private void deliverResults(List<ParseObject> list, ImageLoader.ImageDecodeListener listener) {
        int size = list.size();
        Logger.debug("size:"+ size);

        ArrayList<ThemeItem> themeItemList = new ArrayList<>();
        for (ParseObject obj : list) {
            themeItemList.add(new ThemeItem(obj));
        }

        String imageKey;
        if (wallpaperTab) {
            imageKey = ParseDataLoader.getThumbnailKey();
        } else if (isMyThemes) {
            imageKey = ParseDataLoader.getPreviewPicMineKey();
        } else {
            imageKey = ParseDataLoader.getPreviewPicKey();
        }

        // new Handler() binds to the looper of the calling thread, here the thread that runs the
        // Parse find callback.
        ImageLoader imageLoader = new ImageLoader(new Handler(), listener, imageKey);
        imageLoader.start();
        imageLoader.init();
        imageLoader.load(themeItemList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter lets the RecyclerView release its item views when the fragment's
        // view is destroyed.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        } else {
            Logger.debug("theme recycler is null");
        }
    }

    /**
     * Left empty; this fragment does nothing with individual decoded bitmaps.
     */
    @Override
    public void onImageDecoded(Bitmap bitmap, ImageView holder) {

    }

    @Override
    public void onThemesLoaded(ArrayList<ThemeItem> themeItemList) {

        // The loader can report back after the fragment is detached or before a view exists; the
        // results are ignored then.
        if (!isAdded() || getActivity() == null || recyclerView == null) {
            return;
        }

        LinearLayoutManager layoutManager;
        RecyclerView.Adapter adapter;

        // Wallpapers and My themes use a two-column grid, and store themes use a single-column
        // list. GridLayoutManager extends LinearLayoutManager, so both fit the declared type.
        if (wallpaperTab) {
            layoutManager = new GridLayoutManager(getContext(), 2);
            adapter = new WallpaperStoreAdapter(themeItemList, isMyThemes);
        } else {
            layoutManager = isMyThemes ? new GridLayoutManager(getContext(), 2) : new LinearLayoutManager(getContext());
            // The last argument is true for store tabs and false for My themes.
            adapter = new ThemeStoreAdapter(getActivity(), themeItemList, ThemeManager.getInstalledThemePackages(), !isMyThemes);
        }

        // Hidden only once a list arrives; the error paths in the queries hide it themselves.
        progressBar.setVisibility(View.GONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
