package net.quaritor.pocketcontroller.remotecontrol.stubs;

import android.view.KeyEvent;
import android.view.MotionEvent;

import net.quaritor.mobicontrol.remotecontrol.InputInjection;

/**
 * Stub implementation of an Input Injection that simply does nothing.
 */
public class NoInputInjection implements InputInjection {
	/**
	 * Both methods drop the event and return false, so every injection attempt reports failure.
	 */
	@Override
	public boolean injectKeyEvent(final KeyEvent event, final boolean block) {
		return false;
	}

	@Override
	public boolean injectPointerEvent(final MotionEvent event, final boolean block) {
		return false;
	}
}
