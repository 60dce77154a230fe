// Stand-in for Google Analytics' Logger: keeps the log level it is given and logs nothing.
package com.google.android.gms.analytics;

public final class Logger {

    private int logLevel;

    Logger() {
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }
}
