/*
 * Static lookup from a stored scroll effect index to a new page transformer, built fresh on every
 * call so no state is shared between pagers.
 */
package com.ixtelix.ui.transform;

import android.support.v4.view.ViewPager;

import com.ixtelix.ui.transform.unused.CubeInTransformer;
import com.ixtelix.ui.transform.unused.DepthPageTransformer;
import com.ixtelix.ui.transform.unused.FlipVerticalTransformer;
import com.ixtelix.ui.transform.unused.StackTransformer;
import com.ixtelix.ui.transform.unused.TabletTransformer;
import com.ixtelix.ui.transform.unused.ZoomOutTranformer;

/**
 * Maps a scroll effect index (the order of R.array.arr_entries_scroll_animation, saved as
 * key_scroll_animation) to its page transformer. Null means the plain scroll.
 */
public class Transformers {

    public static ViewPager.PageTransformer getTransformerById(int id) {
        // Several indices share one transformer: 2, 7 and 8 give the zoom-out effect, and 5 and 6
        // give the vertical flip. Any index not listed, including 0 and negatives, falls to the
        // default.
        switch (id) {
            case 1:
                return new DepthPageTransformer();
            case 2:
            case 7:
            case 8:
                return new ZoomOutTranformer();
            case 3:
                return new CubeInTransformer();
            case 4:
                return new TabletTransformer();
            case 5:
            case 6:
                return new FlipVerticalTransformer();
            case 9:
                return new StackTransformer();
            default:
                return null;
        }
    }
}
