/*
 * Offers a static hook that receives the running Application instance.
 */
package com.ixtelix.helpers.app.logging;

import android.app.Application;

public class AppInitializer {

    public static void initialize(Application application){
    }

}
