package unnamed;

import android.app.Activity;

import com.zenbefen.android.lib_base.base.BaseApplication;

/**
 * The host of the Flutter pages. For now it tells the activity on top, from the stack that
 * BaseApplication keeps.
 */
public class FlutterBoostHost {
    private static final FlutterBoostHost INSTANCE = new FlutterBoostHost();

    public static FlutterBoostHost instance() {
        return INSTANCE;
    }

    public static FlutterBoostHost getInstance() {
        return INSTANCE;
    }

    public Activity currentActivity() {
        return BaseApplication.getInstance().getCurrentActivity();
    }

    public Activity getCurrentActivity() {
        return currentActivity();
    }

    public Router getRouter() {
        return router;
    }

    private final Router router = new Router();

    /** Closes the Flutter pages: the one on top is its container activity. */
    public class Router {
        public void closeTopPage() {
            Activity top = currentActivity();
            if (top != null) {
                top.finish();
            }
        }
    }
}
