/*
 * Tracks every activity that is created until it is destroyed, using lifecycle callbacks
 * registered in onCreate. exit() finishes each activity still tracked and empties the list. All
 * callbacks other than created and destroyed do nothing.
 */
package com.alvivan.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open activities so that exit() can close them all.
 */
public class TMApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration no callback fires, the list stays empty, and exit() closes
        // nothing.
        registerActivityLifecycleCallbacks(this);
    }

    public void exit() {
        // Loops over a copy, so the list can change while activities are being finished without
        // this loop throwing ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Clears at once; when the destroy callbacks arrive later, removing an activity that is no
        // longer in the list does nothing.
        activities.clear();
    }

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
