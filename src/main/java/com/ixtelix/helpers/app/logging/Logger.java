/*
 * Static logging entry points; log joins its messages into one line, each followed by a tab and a
 * bar.
 */
package com.ixtelix.helpers.app.logging;

public class Logger {

    public static void log(String... messages) {
        StringBuilder builder = new StringBuilder();
        for(String mes:messages){
            builder.append(mes).append("\t| ");
        }
    }

    public static void debug(String message) {
    }

    public static void error(String messages) {
    }


}
