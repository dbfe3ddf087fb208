package com.ixtelix.helpers;

import android.graphics.Point;

import com.ixtelix.model.AppCell;

import java.util.ArrayList;

/**
 * Static helpers that find and swap cells in the home pages (page 0 is the dock).
 * Points are (page, cell).
 */
public class AppGridArranger {

    /**
     * First empty cell from startPage on, or null when every page is full.
     */
    public static Point findEmptyInRow(ArrayList<ArrayList<AppCell>> pages, int startPage) {
        for (int i = startPage; i < pages.size(); i++) {
            ArrayList<AppCell> page = pages.get(i);
            for (int j = 0; j < page.size(); j++) {
                if (page.get(j).items.size() == 0) {
                    return new Point(i, j);
                }
            }
        }
        return null;
    }

    public static void swapCells(Point a, Point b, ArrayList<ArrayList<AppCell>> pages) {
        AppCell cellA = pages.get(a.x).get(a.y);
        pages.get(a.x).set(a.y, pages.get(b.x).get(b.y));
        pages.get(b.x).set(b.y, cellA);
    }

    /**
     * The cell named after the given category (e.g. the "Others" folder), or null.
     */
    public static Point findPackageSlot(ArrayList<ArrayList<AppCell>> pages, String category) {
        for (int i = 1; i < pages.size(); i++) {
            ArrayList<AppCell> page = pages.get(i);
            for (int j = 0; j < page.size(); j++) {
                if (category.equals(page.get(j).getCategory())) {
                    return new Point(i, j);
                }
            }
        }
        return null;
    }
}
