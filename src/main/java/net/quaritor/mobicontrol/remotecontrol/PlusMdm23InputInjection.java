package net.quaritor.mobicontrol.remotecontrol;

import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Injection through the window manager service (Android 2.3 to 4.0), open to apps signed with the
 * platform key.
 */
public class PlusMdm23InputInjection implements InputInjection {

    private final Logger logger;

    @Inject
    public PlusMdm23InputInjection(final Logger logger) {
        Assert.notNull(logger, "logger parameter can't be null.");
        this.logger = logger;
    }

    @Override
    public boolean injectKeyEvent(final KeyEvent event, final boolean block) {
        return inject("injectKeyEvent", KeyEvent.class, event, block);
    }

    @Override
    public boolean injectPointerEvent(final MotionEvent event, final boolean block) {
        return inject("injectPointerEvent", MotionEvent.class, event, block);
    }

    private boolean inject(final String method, final Class<?> eventClass, final Object event, final boolean block) {
        try {
            final IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "window");
            final Object windowManager = Class.forName("android.view.IWindowManager$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
            return (Boolean) windowManager.getClass().getMethod(method, eventClass, boolean.class)
                    .invoke(windowManager, event, block);
        } catch (final Exception e) {
            logger.error("[PlusMdm23InputInjection][inject] - failed to inject event", e);
            return false;
        }
    }
}
