/*
 * Reports display rotation changes as local broadcasts. A configuration-changed message on the
 * message bus with an "orientation" extra triggers an immediate rotation check. The same message
 * switches a sensor-driven orientation listener on in landscape and off otherwise, and while it is
 * on, each sensor callback repeats the same check. The check reads the display rotation and, only
 * when it differs from the last value seen, logs it and sends a CONFIGURATION_CHANGES intent with
 * the rotation in "params"; both paths share that last value.
 */
package net.quaritor.mobicontrol.orientation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.OrientationEventListener;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.remotecontrol.SotiDisplay;

@Subscribe(@To("net.quaritor.mobicontrol.lifecycle.configuration_changed"))
public class OrientationManager implements MessageListener
{

    private final OrientationEventListener orientationListener;

    private final Logger logger;

    private final LocalBroadcastManager localBroadcastManager;

    private final SotiDisplay display;

    /**
     * Starts at -1 so the first rotation read, unless it is itself -1, counts as a change and is
     * broadcast.
     */
    private int previousOrientation = -1;

    @Inject
    public OrientationManager(final Context context,
            final Logger logger, final SotiDisplay display,
            final LocalBroadcastManager localBroadcastManager)
    {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(display, "display parameter can't be null.");
        this.logger = logger;
        this.display = display;
        this.localBroadcastManager = localBroadcastManager;
        // SENSOR_DELAY_UI sets the sensor rate. The callback ignores the angle it is given and
        // rereads the display rotation instead, so a stream of small angle changes only broadcasts
        // when the rotation itself changes.
        this.orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                onOrientationHasBeenChanged();
            }
        };
    }

    private void setOrientationListener(final boolean enable)
    {
        if (enable)
        {
            // On a device without a usable orientation sensor the listener stays off, and only
            // configuration messages drive the check.
            if (this.orientationListener.canDetectOrientation())
            {
                this.orientationListener.enable();
            }
            else
            {
                logger.error("setOrientationListener: canDetectOrientation failed");
            }
        }
        else
        {
            this.orientationListener.disable();
        }
    }

    @Override
    public void receive(final Message message) throws MessageListenerException
    {
        final Bundle bundle = message.getExtraData();
        // Messages without extras, or without the "orientation" key, are ignored entirely.
        if (bundle != null && bundle.containsKey("orientation"))
        {
            handleOrientationChange(bundle);
        }
    }

    private void handleOrientationChange(final Bundle bundle)
    {
        // The check runs before the listener is toggled, so leaving landscape still reports the
        // new rotation once before the sensor listener stops.
        onOrientationHasBeenChanged();
        // The sensor listener is only kept enabled while in landscape
        setOrientationListener(bundle.getInt("orientation") == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void onOrientationHasBeenChanged()
    {
        final int orient = this.display.getRotation();
        if (previousOrientation != orient)
        {
            previousOrientation = orient;
            logger.info("orientation [%d]", orient);
            final Intent intent = new Intent("net.quaritor.mobicontrol.CONFIGURATION_CHANGES");
            intent.putExtra("params", orient);
            localBroadcastManager.sendBroadcast(intent);
        }
    }
}
