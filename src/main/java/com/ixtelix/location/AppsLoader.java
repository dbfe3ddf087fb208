package com.ixtelix.location;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Process;

import com.ixtelix.MyApplication;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.model.AppCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Runnable for a background thread: builds the first-run home layout (dock page, default first
 * page, then the launcher activities page by page), hands it to the application, saves it and
 * reports once the save has ended. The listener is called on the background thread.
 */
public class AppsLoader implements Runnable {

    private List<ResolveInfo> resolves;
    private OnAppsLoadedListener listener;

    public AppsLoader(List<ResolveInfo> resolves, OnAppsLoadedListener listener) {
        this.resolves = resolves;
        this.listener = listener;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Logger.debug("AppsLoader start, resolves: " + resolves.size());
        Context context = AppContext.getInstance().getContext();

        ArrayList<ArrayList<AppCell>> pages = new ArrayList<>();
        pages.add(HomeLayoutHelper.createEdgePageItems(context));
        pages.add(HomeLayoutHelper.createDefaultFirstPage(context));
        HomeLayoutHelper.fillPagesFromResolves(context, resolves, pages, AppGridLayout.getCellsPerPage());
        ((MyApplication) context.getApplicationContext()).setPages(pages);

        HomeLayoutHelper.saveDataWithCallback(pages, new HomeLayoutHelper.OnDataSavedListener() {
            @Override
            public void onDataSaved() {
                Logger.debug("AppsLoader done, pages: " + pages.size());
                listener.onAppsLoaded();
            }
        });
    }

    public interface OnAppsLoadedListener {
        void onAppsLoaded();
    }
}
