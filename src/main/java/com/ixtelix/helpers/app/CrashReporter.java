/*
 * Static helpers that send exceptions and errors to Crashlytics; reportAndLog also passes the
 * message to Logger, and reportWithMessage first adds a log line to the Crashlytics session.
 */
package com.ixtelix.helpers.app;

import com.ixtelix.helpers.app.logging.Logger;
import com.crashlytics.android.Crashlytics;

public class CrashReporter {


    public static void reportAndLog(Exception e){
        Logger.error(e.getMessage());
        report(e);
    }

    public static void reportError(Error e){
        Crashlytics.logException(e);
        e.printStackTrace();
    }

    public static void report(Exception e){
        Crashlytics.logException(e);
    }

    public static void reportWithMessage(Exception e, String message){
        Crashlytics.getInstance().core.log(message);
        report(e);
    }

}
