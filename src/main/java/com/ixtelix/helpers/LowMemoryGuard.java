package com.ixtelix.helpers;

import com.ixtelix.MyApplication;
import com.ixtelix.exceptions.IxteLixLowMemory;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.crashlytics.android.Crashlytics;

public class LowMemoryGuard {

    /**
     * Check if memory is low and, if so, report a IxteLixLowMemory exception.
     * Return true if memory is low else return false
     */
    public static boolean handleLowMemory(String tag) {
        boolean isLowMemory = false;
        if (isMemoryLow()) {
            Logger.debug("MEMORY LOW");
            System.gc();
            try {
                // The exception is thrown and caught here only so it can be reported. The caller
                // never sees it and gets true.
                throw new IxteLixLowMemory(tag);
            } catch (IxteLixLowMemory e) {
                CrashReporter.reportAndLog(e);
            }
            isLowMemory = true;
        }

        return isLowMemory;
    }

    //check if the memory still available to the app is below 40% (or 25%) of the maximum heap
    private static boolean isMemoryLow() {
        // Sizes are whole MB. Free memory counts the heap not yet allocated plus the free part of
        // the allocated heap. For example, max 256, total 200 and free 20 give 76 MB. That is
        // below 40% (102) but not below 25% (64).
        final long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        final long totalMemory = Runtime.getRuntime().totalMemory() / 1024 / 1024;
        final long freeMemory = Runtime.getRuntime().freeMemory() / 1024 / 1024;
        final long reservePercent = 25;
        final long largerReservePercent = 40;
        final long actualFreeMemory = (maxMemory - totalMemory) + freeMemory;
        // The free figure is recorded on every check, not only when memory is low.
        Crashlytics.setString("FreeMemory", String.valueOf(actualFreeMemory));
        Logger.debug("MEMORY USED: " + (totalMemory - freeMemory) + " / " + maxMemory + " MB   FREE MEMORY: " + actualFreeMemory);
        // reserveMoreMemory raises the threshold from 25% to 40% of the maximum heap.
        if (MyApplication.reserveMoreMemory) {
            return actualFreeMemory < (maxMemory * largerReservePercent) / 100;
        } else {
            return actualFreeMemory < (maxMemory * reservePercent) / 100;
        }
    }
}
