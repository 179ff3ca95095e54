/*
 * Counts started activities and fires foreground or background events only when that count moves
 * between zero and one. A single static instance is bound to one Application; get(Application)
 * must be called first, and get() throws until it has been. The activity list is filled on create
 * and emptied on destroy, and finishActivityStack walks a copy of it. The main-screen flag is
 * rewritten on every resume by comparing the resumed activity's simple class name.
 */
package com.project.gugu.music.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any activity of the app is started, and tells listeners when the app comes to the
 * foreground or goes to the background. It also keeps the live activities, so they can all be
 * finished, and whether the main screen is the one shown.
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static ForegroundCallbacks instance;

    /**
     * Copy-on-write, so listeners can be added while an event loop is iterating.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    private int startedCount = 0;
    private boolean mainActivity = false;

    private Application application;

    public static ForegroundCallbacks get(Application application) {
        // A different Application creates and registers a fresh instance, so the holder's
        // listeners and activity list start empty again.
        if (instance == null || instance.application != application) {
            instance = new ForegroundCallbacks();
            instance.application = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundCallbacks get() {
        if (instance == null) {
            throw new IllegalStateException("ForegroundCallbacks is not initialised; call get(Application) first");
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public boolean isMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(boolean mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Finishes every activity that is still alive.
     */
    public void finishActivityStack() {
        // Iterates a copy because a finish can lead to onActivityDestroyed removing entries from
        // the live list.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Example: starting A gives 1 and fires foreground; starting B while A is up gives 2 and
        // fires nothing.
        if (startedCount == 1) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Matches by simple name only, so any class named MainActivity sets the flag, and resuming
        // any other activity clears it.
        mainActivity = "MainActivity".equals(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives without a matching
        // start, such as for an activity started before registration.
        if (startedCount > 0) {
            startedCount--;
            if (startedCount == 0) {
                for (Listener listener : listeners) {
                    listener.onBecameBackground();
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
