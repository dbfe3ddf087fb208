package com.ixtelix.location;

import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.packages.category.CategoryResolver;
import com.ixtelix.helpers.utils.PreferenceStore;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Looks up an app's store category online (run on its own thread) and maps it to one of the
 * folder names in {@link #categories}; the answer is stored for CategoryResolver and handed to
 * the listener (null when it could not be found).
 */
public class CategoryFetcher implements Runnable {
    public static String storeUrl = "https://play.google.com/store/apps/details?hl=en&id=";

    /**
     * Folder names; index 0 is the fallback, 1..12 follow AppHelpers.getCategory.
     */
    public static String[] categories = {"Others", "News & Books", "Media", "Business", "Travel", "Lifestyle",
            "Social", "Entertainment", "Personalization", "Tools", "Photography", "Shopping", "Games", "Google"};

    // store genre words -> index in categories
    private static final String[][] GENRES = {{"News", "1"}, {"Books", "1"}, {"Comics", "1"}, {"Music", "2"},
            {"Video", "2"}, {"Media", "2"}, {"Business", "3"}, {"Finance", "3"}, {"Productivity", "9"},
            {"Travel", "4"}, {"Maps", "4"}, {"Weather", "4"}, {"Lifestyle", "5"}, {"Health", "5"},
            {"Food", "5"}, {"Social", "6"}, {"Communication", "6"}, {"Dating", "6"}, {"Entertainment", "7"},
            {"Personalization", "8"}, {"Tools", "9"}, {"Photography", "10"}, {"Shopping", "11"}};

    public interface OnCategoryListener {
        void onCategoryFound(String pack, String category);
    }

    private final String packageName;
    private final OnCategoryListener listener;

    public CategoryFetcher(String packageName, OnCategoryListener listener) {
        this.packageName = packageName;
        this.listener = listener;
    }

    @Override
    public void run() {
        String category = null;
        try {
            Element genre = Jsoup.connect(storeUrl + packageName).timeout(10000).get()
                    .select("[itemprop=genre]").first();
            if (genre != null) {
                category = toFolderName(genre.text(), genre.attr("href"));
                PreferenceStore.setPreferenceByKey(CategoryResolver.KEY_PREFIX + packageName, category);
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        Logger.debug("category of " + packageName + ": " + category);
        listener.onCategoryFound(packageName, category);
    }

    static String toFolderName(String genre, String link) {
        if (link != null && link.contains("GAME")) {
            return categories[12];
        }
        for (String[] entry : GENRES) {
            if (genre.contains(entry[0])) {
                return categories[Integer.parseInt(entry[1])];
            }
        }
        return categories[0];
    }
}
