/*
 * Handles location requests from the server and reports device positions back. handle reads the
 * request type: 4 runs a one-shot locate whose result is journaled and sent, 5 starts timed
 * tracking at a given frequency, 6 stops it, and any other type is ignored. Tracking fixes go out
 * at once while connected; otherwise they are queued in trackingLocationCache, which receive
 * flushes when the subscribed ready message arrives, as long as tracking is still on. The cache
 * and isTrackingStarted are shared between the location callbacks and the message-driven calls,
 * and stop, tracking timeout and disconnect each empty the cache.
 */
package net.quaritor.mobicontrol.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommLBSMsg;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.handlers.MessageHandlerBase;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

@Subscribe(@To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
public class LbsMessageHandler extends MessageHandlerBase<CommLBSMsg> implements MessageListener {

    private final OneShotLbsProviderClient oneShotClient;
    private final TrackLocationClient trackLocationClient;
    /**
     * Fixes gathered during tracking while disconnected, kept in arrival order; a point whose
     * latitude and longitude equal the newest queued point is not stored again.
     */
    private final List<LocationEvent> trackingLocationCache = new ArrayList<LocationEvent>();

    private final Context context;
    private final EventJournal journal;

    /**
     * True from a start-tracking command until a stop command or a tracking timeout; receive
     * flushes the cache only while it is set.
     */
    private boolean isTrackingStarted;

    @Inject
    public LbsMessageHandler(final Context context,
                             final Logger logger,
                             final Provider<LbsProvider> lbsProviderProvider,
                             final EventJournal journal,
                             final OutgoingConnection outgoingConnectionIn) {
        super(outgoingConnectionIn, logger);
        this.context = context;
        this.journal = journal;

        // One-shot callback: records the outcome in the event journal and log first, then sends
        // the position if the event carries one.
        final LbsProviderClient locationClient = new LbsProviderClient() {
            @Override
            public void onLocationChanged(LocationEvent location) {
                postMessage(location);
                sendLbsMessage(location);
            }
        };

        // Each of the two clients is built from its own get() call on the injected provider.
        this.oneShotClient = new OneShotLbsProviderClient(lbsProviderProvider.get(), locationClient, logger);
        final TimeBasedLbsProviderClient locationTrackClient = new TimeBasedLbsProviderClient() {
            @Override
            public void onLocationChanged(LocationEvent event) {
                // While connected, a fix is sent at once and never cached, so the cache only holds
                // points from disconnected periods.
                if (isConnected()) {
                    sendLbsMessage(event);
                    return;
                }
                if (isSameAsLastLocation(event.getLocation())) return;
                trackingLocationCache.add(event);
            }

            @Override
            void onTimeout() {
                // A tracking timeout ends the session, and queued points are discarded rather than
                // sent.
                isTrackingStarted = false;
                trackingLocationCache.clear();
            }
        };
        this.trackLocationClient = new TrackLocationClient(lbsProviderProvider.get(), locationTrackClient);
    }

    /**
     * Compares only latitude and longitude, exactly, against the newest cached point; an empty
     * cache gives false. Example: a cached point at (43.1, -79.2) and a new fix at (43.1, -79.2)
     * with a different altitude count as the same, so the new fix is not cached.
     */
    private boolean isSameAsLastLocation(Location location) {
        Location lastLocation = null;
        if (!trackingLocationCache.isEmpty()) {
            lastLocation = trackingLocationCache.get(trackingLocationCache.size() - 1).getLocation();
        }
        return (lastLocation != null && lastLocation.getLatitude() == location.getLatitude()
                && lastLocation.getLongitude() == location.getLongitude());
    }

    @Override
    public void handle(CommLBSMsg msg) throws CommException {
        // Timeout and frequency are read for every type but only used by types 4 and 5.
        int command = msg.getLBSType();
        int timeout = msg.getTimeout();
        int freq = msg.getFrequency();

        switch (command) {
            case 4:
                postInfoEvent(R.string.str_eventlog_action_locate);
                startLocation(timeout);
                break;
            case 5:
                startTrackLocation(timeout, freq);
                break;
            case 6:
                stopTrackLocation();
                break;
        }

    }

    private void stopTrackLocation() {
        isTrackingStarted = false;
        trackLocationClient.cancel();
        trackingLocationCache.clear();
    }

    private void startTrackLocation(int timeout, int freq) {
        // Clearing before the start keeps points from an earlier tracking session from being
        // flushed into this one.
        isTrackingStarted = true;
        trackingLocationCache.clear();
        trackLocationClient.start(timeout, freq);
    }

    private void startLocation(int timeout) {
        oneShotClient.locate(timeout);
    }

    /**
     * The provider-off warning does not depend on the result, so one event can log both a warning
     * and a located message; any provider other than GPS is reported with the network message.
     */
    private void postMessage(LocationEvent locationEvent) {
        if (!locationEvent.isProviderEnabled()) {
            postWarningEvent(R.string.str_eventlog_action_gps_off);
        }

        final Location location = locationEvent.getLocation();

        if (location == null) {
            postWarningEvent(R.string.str_eventlog_action_location_timeout);
        } else if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            postInfoEvent(R.string.str_eventlog_action_located_gps);
        } else {
            postInfoEvent(R.string.str_eventlog_action_located_network);
        }
    }

    /**
     * Resolves the string resource and writes the same text to both the event journal and the log.
     */
    void postInfoEvent(int messageId) {
        String message = context.getResources().getString(messageId);
        journal.infoEvent(message);
        getLogger().info(message);
    }

    void postWarningEvent(int messageId) {
        String message = context.getResources().getString(messageId);
        journal.warningEvent(message);
        getLogger().warn(message);
    }

    private void sendLbsMessage(LocationEvent locationEvent) {
        // Events without a location are not sent; on the one-shot path postMessage has already
        // journaled them.
        if (locationEvent.hasLocation()) {
            final Location location = locationEvent.getLocation();
            if (location == null) {
                this.getLogger().error("[LbsMessageHandler][sendLbsMessage] location can't be null.");
            }

            this.getLogger().info("Position: [( Lat:[%s], Long:[%s], Altitude:[%s], Heading[%s], Speed[%s] )]",
                    location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getBearing(), location.getSpeed());

            final CommLBSMsg msg = new CommLBSMsg(this.getLogger());

            msg.setLatitude(location.getLatitude());
            msg.setLongitude(location.getLongitude());
            // The message field takes a float, so altitude is narrowed from double.
            msg.setAltitude((float) location.getAltitude());

            msg.setHeading(location.getBearing());
            msg.setSpeed(location.getSpeed());
            msg.setNotify();

            // A send failure is logged and not rethrown, so callers never see it, and the fix is
            // not queued again.
            try {
                sendMessage(msg);
            } catch (CommException e) {
                this.getLogger().error("[LbsMessageHandler][sendLbsMessage] Failed to send LBS message back to server", e);
            }

        }
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        // The class subscribes only to the device-ready destination, so a received message is
        // taken as the connection becoming ready before any flush.
        onConnect();
        if (isTrackingStarted) {
            sendCachedTrackingData();
        }
    }

    private void sendCachedTrackingData() {
        // Sends in the order the points were queued, then empties the cache so none is sent twice.
        for (LocationEvent key : trackingLocationCache) {
            sendLbsMessage(key);
        }
        trackingLocationCache.clear();
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        // Starts each disconnected stretch with an empty cache once the base class has handled the
        // disconnect.
        trackingLocationCache.clear();
    }
}
