/*
 * Holds one theme-store entry, built either from the optional keys of a Parse row or around an ad.
 * The file and bitmap fields start empty and are not set here.
 */
package com.ixtelix.model;

import android.graphics.Bitmap;

import com.parse.ParseObject;
import com.startapp.android.publish.nativead.NativeAdDetails;

import java.io.File;

/**
 * One row of the theme store: a Parse "themes" or "Wallpapers" row, or a StartApp banner ad
 * (then parseObject is null). Cached image files are found by ImageLoader under objectId + key.
 */
public class ThemeItem {

    public ParseObject parseObject;
    public NativeAdDetails ad;
    public String objectId;
    public String packageName;
    public String storeUrl;
    public int downloads;
    public File previewFile;
    public File logoFile;
    public Bitmap cachedPreview;
    public Bitmap cachedLogo;

    /**
     * objectId is always read. Missing keys leave packageName and storeUrl null and downloads at
     * 0.
     */
    public ThemeItem(ParseObject parseObject) {
        this.parseObject = parseObject;
        objectId = parseObject.getObjectId();
        // Queries select only some keys, so each one is read only when present.
        if (parseObject.has("package_name")) {
            packageName = parseObject.getString("package_name");
        }
        if (parseObject.has("link")) {
            storeUrl = parseObject.getString("link");
        }
        if (parseObject.has("down_counter")) {
            downloads = parseObject.getInt("down_counter");
        }
    }

    /**
     * Ad rows have only ad set. objectId and packageName stay null, so callers must check which
     * kind they hold.
     */
    public ThemeItem(NativeAdDetails ad) {
        this.ad = ad;
    }
}
