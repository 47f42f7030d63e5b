/*
 * Stand-in for Google Analytics' Logger (not the real library): holds the log level. Hits are
 * logged at levels VERBOSE (0) and INFO (1); the default, WARNING (2), keeps them out of the log.
 */
package com.google.android.gms.analytics;

public class Logger {

    static final int INFO = 1;

    private int logLevel = 2;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    boolean logsHits() {
        return logLevel <= INFO;
    }
}
