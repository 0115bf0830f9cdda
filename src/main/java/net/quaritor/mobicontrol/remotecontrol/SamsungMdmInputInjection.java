package net.quaritor.mobicontrol.remotecontrol;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Injection through the remote injection policy of the Samsung device manager.
 */
public class SamsungMdmInputInjection implements InputInjection {

    private final Context context;
    private final Logger logger;

    @Inject
    public SamsungMdmInputInjection(final Context context, final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.context = context;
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
            final Object deviceManager = context.getSystemService("enterprise_policy");
            final Object remoteInjection = deviceManager.getClass().getMethod("getRemoteInjection").invoke(deviceManager);
            return (Boolean) remoteInjection.getClass().getMethod(method, eventClass, boolean.class)
                    .invoke(remoteInjection, event, block);
        } catch (final Exception e) {
            logger.error("[SamsungMdmInputInjection][inject] - failed to inject event", e);
            return false;
        }
    }
}
