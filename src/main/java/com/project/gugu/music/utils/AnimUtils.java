/*
 * A static helper that fades a view's alpha in or out, with an optional start delay and an end
 * callback.
 */
package com.project.gugu.music.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Fades a view in (enter) or out; it is VISIBLE after an enter and GONE after an exit.
 */
public class AnimUtils {

    public static void animateView(View view, boolean enterOrExit, long duration) {
        animateView(view, enterOrExit, duration, 0, null);
    }

    public static void animateView(View view, boolean enterOrExit, long duration, long delay, Runnable execOnEnd) {
        if (view == null) return;
        // Cancels any running fade and detaches its listener first, so an earlier exit can neither
        // hide the view nor run its callback after this call.
        view.animate().setListener(null).cancel();
        // A zero duration applies the end state and runs the callback at once, without animating.
        if (duration == 0) {
            view.setAlpha(enterOrExit ? 1f : 0f);
            view.setVisibility(enterOrExit ? View.VISIBLE : View.GONE);
            if (execOnEnd != null) execOnEnd.run();
            return;
        }
        if (enterOrExit) {
            view.setVisibility(View.VISIBLE);
            // A fully opaque view is reset to 0 so the fade-in is visible; a partly faded view
            // continues from its current alpha.
            if (view.getAlpha() == 1f) view.setAlpha(0f);
        }
        view.animate().alpha(enterOrExit ? 1f : 0f).setDuration(duration).setStartDelay(delay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!enterOrExit) view.setVisibility(View.GONE);
                        if (execOnEnd != null) execOnEnd.run();
                    }
                }).start();
    }
}
