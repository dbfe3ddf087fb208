/*
 * Measures elapsed time with static state: reset records the start and clears the previous lap, so
 * it must run before logLap, which formats the time since reset and the time since the previous
 * lap.
 */
package com.ixtelix.helpers.app.logging;

public class LogTimer {

    private static long lastLap;
    private static long startTime;

    public static void reset() {
        lastLap = 0;
        startTime = System.currentTimeMillis();
    }

    public static void logLap(String text) {
        StringBuilder builder = new StringBuilder(text);
        while (builder.length() < 35) {
            builder.append(" ");
        }
        long currentLap = System.currentTimeMillis() - startTime;
        long ms = currentLap % 1000;
        long s = currentLap / 1000 % 60;
        long m = currentLap / 1000 / 60;
        // Fields are not zero-padded, so 65250 ms gives 1:5:250.
        builder.append(": ").append(m).append(":").append(s).append(":").append(ms);
        long delta = currentLap - lastLap;
        ms = delta % 1000;
        s = delta / 1000 % 60;
        m = delta / 1000 / 60;
        builder.append(": ").append(m).append(":").append(s).append(":").append(ms);
        lastLap = currentLap;
    }

}
