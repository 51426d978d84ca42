/*
 * Logs a caught exception at error level under the ExceptionLogger tag and returns.
 */
package unnamed;

import android.util.Log;

public class ExceptionLogger {
    public static void log(Throwable e) {
        Log.e("ExceptionLogger", "caught", e);
    }
}
