/*
 * Lazily creates one shared AppContext that holds an Android Context; getContext returns null
 * until setContext has been called on that instance.
 */
package com.ixtelix.helpers.app;

import android.content.Context;
import android.util.Log;

public class AppContext {

    private static AppContext instance;
    private Context context;


    public static AppContext getInstance() {
        if (instance == null) {
            Log.d("ZAQ", "creating MyApllication context");

            instance = new AppContext();
        }

        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

}
