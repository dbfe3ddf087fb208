/*
 * Data holder for one grid place; whether it shows as empty, an app or a folder depends only on
 * how many entries items holds.
 */
package com.ixtelix.model;

import java.util.ArrayList;

/**
 * One place of a home page or the dock: empty, one item, or a folder (more than one item).
 * Saved with Gson, so the field names are the stored JSON.
 */
public class AppCell {

    public ArrayList<AppItem> items = new ArrayList<>();
    /** Folder name, the category of its apps. */
    private String category;

    public AppCell() {
    }

    /**
     * Single-item cell, the usual shape for one app or built-in entry.
     */
    public AppCell(AppItem item) {
        items.add(item);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
