// Stand-in for the host app's global: the host sets its Application here.
package com.bailongma.global;

import android.app.Application;

public class AMapAppGlobal {
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }
}
