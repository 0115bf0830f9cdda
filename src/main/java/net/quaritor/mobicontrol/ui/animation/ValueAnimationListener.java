package net.quaritor.mobicontrol.ui.animation;

/**
 * Told each step of a {@link ValueAnimator} and its final value.
 */
public interface ValueAnimationListener {

    void onProgress(int value);

    void onAnimationEnd(int finalValue);
}
