/*
 * Previews one grid size from the list returned by AppGridLayout.getGridPoints. The
 * "section_number" argument set by newInstance picks a Point whose x is the column count and y the
 * row count. The RecyclerView then shows rows × columns cells through GridAdapter. When the
 * hosting SetGridActivity marks this page as selected, the fragment passes its section number back
 * through previewGrid.
 */
package com.ixtelix.ui.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.ui.activities.settings.SetGridActivity;
import com.ixtelix.ui.adapters.GridAdapter;
import com.ixtelix.ui.customviews.recyclerview.ItemMoveAnimator;

import java.util.ArrayList;

/**
 * Shows a preview of one grid size. Instance state is intentionally not saved.
 */
public class GridPageFragment extends Fragment implements SetGridActivity.PageSelectable {

    /**
     * The section number passed in the fragment arguments.
     */
    private int sectionNumber;
    private int rows;
    private int columns;
    private int totalItems;

    public GridPageFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static GridPageFragment newInstance(int sectionNumber) {
        GridPageFragment fragment = new GridPageFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_set_scrolling, container, false);

        // Arguments exist only when the fragment is built through newInstance; with the bare
        // constructor getArguments() returns null and this line throws.
        sectionNumber = getArguments().getInt("section_number");

        ArrayList<Point> gridPoints = AppGridLayout.getGridPoints();
        // The section number indexes the point list directly, so it must lie in 0..size-1. For
        // example, Point(4, 5) gives 5 rows, 4 columns and 20 items.
        rows = gridPoints.get(sectionNumber).y;
        columns = gridPoints.get(sectionNumber).x;
        totalItems = rows * columns;

        Logger.debug("rows: "+ rows +"  columns: "+ columns +"  totalItems: "+totalItems);

        setupRecyclerView(rootView);

        return rootView;
    }

    /**
     * Left empty so nothing is stored; onCreateView rereads the grid size from the arguments each
     * time.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private void setupRecyclerView(View view) {

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // If the fragment is detached here, the view is returned with no layout manager or adapter
        // and shows nothing.
        if (getActivity() != null) {
            // The span count equals columns, so each preview row holds exactly one grid row of
            // cells.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), columns));

            recyclerView.setItemAnimator(new ItemMoveAnimator());

            GridAdapter adapter = new GridAdapter(totalItems, rows);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onPageUnSelected() {
        Logger.debug("onPageUnSelected");
    }

    @Override
    public void onPageSelected() {
        Logger.debug("onPageSelected, currentGridNum: " + sectionNumber);

        // The page can be selected while the fragment is detached, so the call is skipped then.
        // The cast assumes the host is a SetGridActivity.
        if (getActivity() != null) {
            SetGridActivity activity = ((SetGridActivity) getActivity());
            activity.previewGrid(sectionNumber);
        }
    }
}
