/*
 * Shows one section of the launcher's app grid as a RecyclerView backed by one of the pages held
 * by MyApplication. newInstance stores the section number in the arguments, and onCreateView reads
 * it back and builds the grid. It then creates an AdapterSection for the matching page and
 * registers that adapter with MainActivity. The host context must implement
 * BaseViewHolder.ItemActionListener; onAttach captures it and it is handed to the adapter, so
 * attachment must come before view creation. onDestroyView undoes the registration and drops the
 * view and adapter references.
 */
package com.ixtelix.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.adapters.AdapterSection;
import com.ixtelix.ui.customviews.recyclerview.CustomGridLayoutManager;
import com.ixtelix.ui.customviews.recyclerview.ItemMoveAnimator;
import com.ixtelix.ui.holders.BaseViewHolder;

public class AppListFragment extends Fragment {

    public RecyclerView recyclerView;
    private AdapterSection adapter;
    /**
     * Index of the section this fragment shows; setupRecyclerView may reset it to 0, so it can
     * differ from the argument it was read from.
     */
    public int sectionNumber;

    private BaseViewHolder.ItemActionListener callback;

    public static AppListFragment newInstance(int sectionNumber) {
        AppListFragment fragment = new AppListFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_list, container, false);
        this.sectionNumber = getArguments().getInt("section_number");
        setupRecyclerView(rootView);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseViewHolder.ItemActionListener) {
            callback = (BaseViewHolder.ItemActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement AppAdapter.CallBack");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Writes nothing to outState; the section is read back from the arguments whenever the view is
     * rebuilt.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Builds the grid only when the activity is present and the application holds more than one
     * page; otherwise recyclerView and adapter stay null and getAdapter returns null.
     */
    private void setupRecyclerView(View rootView) {
        if (getActivity() != null) {
            MainActivity activity = (MainActivity) getActivity();
            MyApplication app = (MyApplication) activity.getApplication();
            if (app.getPages() != null) {
                if (app.getPages().size() > 1) {
                    this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                    recyclerView.setHasFixedSize(true);
                    CustomGridLayoutManager gridLayout = new CustomGridLayoutManager(activity, AppGridLayout.getColumns());
                    recyclerView.setLayoutManager(gridLayout);
                    recyclerView.setItemAnimator(new ItemMoveAnimator());

                    // Section n shows page n + 1; an out-of-range section falls back to 0.
                    if (this.sectionNumber + 1 >= app.getPages().size()) this.sectionNumber = 0;

                    // With 3 pages, section 1 shows page 2, while section 2 gives 3 >= 3, is reset
                    // to 0 and shows page 1; the adapter receives the possibly reset number.
                    adapter = new AdapterSection(app.getPages().get(this.sectionNumber + 1), callback, sectionNumber);
                    recyclerView.setAdapter(adapter);
                    activity.addAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        Logger.debug("onDestroyView, sectionNum: " + this.sectionNumber);
        if (adapter != null) adapter.clearAttached();
        if (getActivity() != null) {
            // A failure to remove the adapter is reported and logged, and the rest of the teardown
            // still runs.
            try {
                ((MainActivity) getActivity()).removeAdapter(adapter);
            } catch (IllegalStateException e) {
                CrashReporter.reportAndLog(e);
            }
        }
        if (recyclerView != null) recyclerView = null;
        if (adapter != null) {
            adapter = null;
        }
        super.onDestroyView();
    }

    public AdapterSection getAdapter() {
        return adapter;
    }
}
