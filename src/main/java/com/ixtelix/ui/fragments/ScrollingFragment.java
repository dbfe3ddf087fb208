/*
 * Lists the scroll animation names from R.array.arr_entries_scroll_animation in a three-column
 * grid. The position a user picks goes to the hosting SetScrollingActivity through
 * changeAnimation. The adapter field is set in setupRecyclerView, refreshed by onPageSelected when
 * the page becomes visible, and cleared in onDestroyView. A selection between destroy and the next
 * onCreateView therefore refreshes nothing.
 */
package com.ixtelix.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.ui.activities.settings.SetScrollingActivity;
import com.ixtelix.ui.adapters.ScrollEffectAdapter;
import com.ixtelix.ui.customviews.recyclerview.ItemMoveAnimator;

/**
 * Lists the scroll animations to choose from. Instance state is intentionally not saved.
 */
public class ScrollingFragment extends Fragment implements SetScrollingActivity.PageSelectable {

    private String[] entries;
    private ScrollEffectAdapter adapter;

    public ScrollingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug("onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_set_scrolling, container, false);

        // The array must be loaded before setupRecyclerView, because the adapter takes it when it
        // is constructed.
        entries = getResources().getStringArray(R.array.arr_entries_scroll_animation);

        setupRecyclerView(rootView);

        return rootView;
    }

    /**
     * A field initializer, so the listener already exists when setupRecyclerView hands it to the
     * adapter.
     */
    private ScrollEffectAdapter.OnEffectSelectedListener scrollListener = new ScrollEffectAdapter.OnEffectSelectedListener() {
        @Override
        public void onItemSelected(int position) {
            notifyActivity(position);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private void setupRecyclerView(View view) {

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // When detached, adapter stays null, and onPageSelected later skips its refresh.
        if (getActivity() != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 3));

            recyclerView.setItemAnimator(new ItemMoveAnimator());

            adapter = new ScrollEffectAdapter(entries, scrollListener);
            recyclerView.setAdapter(adapter);
        }
    }

    private void notifyActivity(int position) {
        if (getActivity() != null) {
            // The cast assumes the host activity is a SetScrollingActivity; if the fragment is
            // detached, the pick is dropped.
            SetScrollingActivity activity = ((SetScrollingActivity) getActivity());
            activity.changeAnimation(position);
        }
    }

    @Override
    public void onPageUnSelected() {
        Logger.debug("onPageUnSelected");
    }

    @Override
    public void onPageSelected() {
        Logger.debug("onPageSelected");

        if (adapter != null) {
            adapter.refresh();// need to notify.
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(adapter != null) {
            adapter = null;
        }
    }


}
