/*
 * Writes any reported throwable to the Android error log under the tag ErrorReporter.
 */
package unnamed;

import android.util.Log;

public class ErrorReporter {
    public static void report(Throwable e) {
        Log.e("ErrorReporter", "reported", e);
    }
}
