/*
 * Wraps android.util.Log with one fixed tag, logging an info line when created and writing each
 * error message at error level while enabled.
 */
package app.pass;

import android.util.Log;

/**
 * A helper class to simplify the logging process
 */
public class TagLogger {

    String tag;
    Boolean enabled;

    public TagLogger(String tag) {
        this.tag = tag;
        this.enabled = Boolean.TRUE;
        if (enabled)
            Log.i(tag, String.format("Logger with tag %s started", tag));

    }

    public void logError(String errorMessage) {
        if (enabled)
            Log.e(tag, errorMessage);
    }
}
