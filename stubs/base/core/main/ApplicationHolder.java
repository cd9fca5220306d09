package base.core.main;

import android.app.Application;

/**
 * Stand-in for a framework's global holder that no registry serves: the scan camera screen hands
 * it the application.
 */
public class ApplicationHolder {

    public Application application;

    public static class Holder {
        public static final ApplicationHolder INSTANCE = new ApplicationHolder();
    }
}
