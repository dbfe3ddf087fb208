/*
 * Reads an ad category from its arguments, builds a vertical list of in-app-store ads for it, and
 * detaches the adapter when its view is destroyed. newInstance is the intended way to create it,
 * because onCreateView calls get on getArguments() and would throw without a bundle. The category
 * decides both the tab titles passed to AppStoreAdapter and the padding of the root view.
 */
package com.ixtelix.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtelix.R;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.ui.adapters.AppStoreAdapter;

import java.util.ArrayList;

/**
 * Lists the IN_APP_STORE ads for one category. Only the GENERAL category gets tab titles.
 */
public class AppStoreListFragment extends Fragment {

    private AdManager.AdCategory category;
    private String[] tabTitles;
    private RecyclerView recyclerView;

    public AppStoreListFragment() {
    }

    public static AppStoreListFragment newInstance(AdManager.AdCategory category) {

        Bundle bundle = new Bundle();
        // Stored under "appCategory", the key onCreateView reads back.
        bundle.putSerializable("appCategory", category);

        AppStoreListFragment fragment = new AppStoreListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_list, container, false);

        // category is null if the arguments lack it, and then the padded, title-less branch runs.
        category = (AdManager.AdCategory) getArguments().get("appCategory");

        // Any category other than GENERAL leaves tabTitles null, and null is passed to the
        // adapter.
        if (category != null && category.equals(AdManager.AdCategory.GENERAL)) {
            // Three titles, in this order: trending, hot, recommended.
            tabTitles = new String[]{getString(R.string.tab_title_trending),
                                     getString(R.string.tab_title_hot),
                                     getString(R.string.tab_title_recommended),
            };
        } else {
            // The top padding is converted from dp, but the side and bottom padding of 5 are raw
            // pixels.
            int top = LauncherUtils.dpToPx(16);
            int padding = 5;
            rootView.setPadding(padding, top, padding, padding);
        }

        setupRecyclerView(rootView);

        return rootView;
    }

    /**
     * Saves nothing and does not call super. The category still survives recreation through the
     * arguments bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    private void setupRecyclerView(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // With no activity attached, the list gets a layout manager but no adapter, so it stays
        // empty.
        if (getActivity() != null) {
            ArrayList<AdItem> adItems = AdManager.getAdsFor(getActivity(), AdManager.AdPlacement.IN_APP_STORE, category);
            // The last argument is 55dp converted to pixels.
            AppStoreAdapter adapter = new AppStoreAdapter(tabTitles, adItems, LauncherUtils.dpToPx(55));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter lets it drop its views when the view tree is destroyed but the
        // fragment instance is kept.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }
}
