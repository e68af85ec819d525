/*
 * Keeps one process-wide handle to the Application, and a list of live activities that its
 * lifecycle callbacks fill and empty and that the getters and finishAllSecondActivity read.
 * onCreate works in a set order. Tracking is registered first, then Utils and ARouter start, then
 * the route tables go into the running ARouter, and last the consent-gated work runs.
 */
package com.zenbefen.android.lib_base.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.zenbefen.android.lib_router.RouteTables;

import unnamed.Analytics;
import unnamed.ConfigCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: it is the instance every part reads, it keeps the stack of started
 * activities, it starts blankj's Utils and ARouter, and it lets the initializers that wait for the
 * privacy consent run when the user gave it at an earlier launch. The instance is set in the constructor,
 * since androidx.startup's provider runs the initializers before onCreate.
 */
public class BaseApplication extends Application {
    /**
     * Set in the constructor, and returned unchanged by instance(), getInstance() and
     * getContext().
     */
    public static BaseApplication instance;

    /**
     * Kept in creation order, so the last element is the newest live activity.
     */
    private final List<Activity> activities = new ArrayList<>();

    public BaseApplication() {
        instance = this;
    }

    public static BaseApplication instance() {
        return instance;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before anything else, so no activity created afterwards is left out of the
        // list.
        registerActivityLifecycleCallbacks(new ActivityStack());
        Utils.init(this);
        ARouter.init(this);
        // Runs after ARouter.init, because it adds groups to the ARouter instance that init
        // prepared.
        RouteTables.INSTANCE.register();
        // The user agreed at an earlier launch of this version: what waits for consent may run.
        if (!ConfigCenter.INSTANCE.isConfigVersionChanged()) {
            Analytics.INSTANCE.track();
        }
    }

    /** How many activities are alive now. */
    public int getActivityCount() {
        return activities.size();
    }

    /** The activity last created and not yet destroyed, or null. */
    public Activity getCurrentActivity() {
        // For example, if A is created and then B, this returns B; once B is destroyed, it returns
        // A again.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every activity alive, the first one too: the app leaves. */
    public void finishAllSecondActivity() {
        // The loop walks a copy, so removals by onActivityDestroyed during the loop never change
        // the list it is iterating.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * Only creation and destruction change the list; the other callbacks do nothing.
     */
    private class ActivityStack implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
