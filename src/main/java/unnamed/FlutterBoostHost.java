/*
 * Holds a single shared host that creates the Flutter engine, registers the interceptor that
 * routes Flutter pages, and reaches the current activity through BaseApplication. Until setup()
 * runs, getEngine() returns null. Its Router only finishes whatever activity is on top.
 */
package unnamed;

import android.app.Activity;

import android.app.Application;

import com.zenbefen.android.lib_base.base.BaseApplication;

import io.flutter.embedding.engine.FlutterEngine;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The host of the Flutter pages: the engine they run on, and the activity on top, from the stack
 * that BaseApplication keeps.
 */
public class FlutterBoostHost {
    private static final FlutterBoostHost INSTANCE = new FlutterBoostHost();

    public static FlutterBoostHost instance() {
        return INSTANCE;
    }

    public static FlutterBoostHost getInstance() {
        return INSTANCE;
    }

    private FlutterEngine engine;

    /**
     * Starts the engine the Flutter pages run on, opens their routes in their containers, and hands
     * the engine on once it runs.
     */
    public void setup(Application application, FlutterRouteConfig routeConfig, Function1<FlutterEngine, Unit> onEngineReady) {
        engine = new FlutterEngine();
        // Every call of setup adds one more interceptor and makes a new engine.
        unnamed.Router.INSTANCE.addInterceptor(new FlutterPageRouterInterceptor(routeConfig));
        // The callback runs synchronously inside setup, before it returns.
        onEngineReady.invoke(engine);
    }

    public FlutterEngine getEngine() {
        return engine;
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

    /**
     * Declared after getRouter, but set when the instance is built, so getRouter never returns
     * null.
     */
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
