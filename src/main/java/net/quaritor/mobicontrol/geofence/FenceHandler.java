package net.quaritor.mobicontrol.geofence;

import android.location.Location;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.ScriptFile;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;

/**
 * This class checks whether a given location triggers any attached rules for the given fence and executes the
 * corresponding scripts and device service alerts.
 */
public class FenceHandler {

    private final ScriptFileExecutor scriptFileExecutor;
    private final Environment environment;
    private final GeofenceEventNotifier dsEventNotifier;
    private final Logger logger;

    @Inject
    public FenceHandler(@ScriptFile final ScriptFileExecutor scriptFileExecutor, final Environment environment, final GeofenceEventNotifier dsEventNotifier,
            final Logger logger) {
        this.scriptFileExecutor = scriptFileExecutor;
        this.environment = environment;
        this.dsEventNotifier = dsEventNotifier;
        this.logger = logger;
    }

    /**
     * handles a device location change for the fence, running the attached rules on enter or exit.
     * 
     * @param newLocation
     *            new device location
     * @param fence
     *            the fence to check
     */
    public synchronized void handleLocationChangeForFence(final Location newLocation, final Fence fence) {
        if (fence.isCooldownActive()) {
            logger.debug("[FenceHandler][handleLocationChangeForFence] Ignoring fence %s, it has change detected %s seconds ago", fence.getId(),
                    fence.getLastUpdateTime());
        } else {
            logger.debug("[FenceHandler][handleLocationChangeForFence] No recent changes for fence %s", fence.getId());
            final int result = fence.checkDeviceLocationUpdate(newLocation);

            if (result == Fence.ENTER || result == Fence.EXIT) {
                logger.debug("[FenceHandler][handleLocationChangeForFence] Updating fence %s timeout", fence.getId());
                fence.updateLastChangeTimer();
                processAttachedRules(newLocation, fence, Fence.EXIT == result);
            }
        }
    }

    private void processAttachedRules(final Location location, final Fence fence, final boolean isExit) {
        for (final GeofenceRule rule : fence.getRules()) {
            if (rule.isEventOnExit() == isExit) {
                scriptFileExecutor.executeFromScriptFolder(environment.getRealPath(rule.getScriptFileName()));
                notifyDs(Geolocation.fromNative(location), rule);
            }
        }
    }

    private void notifyDs(final Geolocation location, final GeofenceRule rule) {
        final GeofenceAlert data = GeofenceAlert.fromLocationAndRule(location, rule);
        dsEventNotifier.notifyServer(data);
    }
}
