package net.quaritor.mobicontrol.remotecontrol;

import android.content.Context;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.inject.Inject;

import java.lang.reflect.Method;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Injection through the platform input manager (Android 4.1 and later), open to apps signed with
 * the platform key.
 */
public class PlusMdm41InputInjection implements InputInjection {

    private static final int INJECT_INPUT_EVENT_MODE_ASYNC = 0;
    private static final int INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH = 2;

    private final Context context;
    private final Logger logger;

    @Inject
    public PlusMdm41InputInjection(final Context context, final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.context = context;
        this.logger = logger;
    }

    @Override
    public boolean injectKeyEvent(final KeyEvent event, final boolean block) {
        return inject(event, block);
    }

    @Override
    public boolean injectPointerEvent(final MotionEvent event, final boolean block) {
        return inject(event, block);
    }

    private boolean inject(final InputEvent event, final boolean block) {
        try {
            final Object inputManager = context.getSystemService(Context.INPUT_SERVICE);
            final Method injectMethod = inputManager.getClass().getMethod("injectInputEvent", InputEvent.class, int.class);
            return (Boolean) injectMethod.invoke(inputManager, event,
                    block ? INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH : INJECT_INPUT_EVENT_MODE_ASYNC);
        } catch (final Exception e) {
            logger.error("[PlusMdm41InputInjection][inject] - failed to inject event", e);
            return false;
        }
    }
}
