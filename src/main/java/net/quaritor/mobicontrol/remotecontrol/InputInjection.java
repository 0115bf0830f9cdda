package net.quaritor.mobicontrol.remotecontrol;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Puts key and touch events from the remote desktop into the device's input queue.
 */
public interface InputInjection {

    /**
     * @param block wait until the event is handled.
     * @return true if the event was injected.
     */
    boolean injectKeyEvent(KeyEvent event, boolean block);

    boolean injectPointerEvent(MotionEvent event, boolean block);
}
