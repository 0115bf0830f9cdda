/*
 * Sends geofence alerts to the server and stores any alert whose send fails. notifyServer tries
 * the send once and, if the connection returns false or throws IOException, hands the alert to
 * GeofenceAlertStorage. When the device-ready message arrives, receive retries every stored alert
 * and deletes each one that goes through, leaving the rest for the next retry. Both paths lock on
 * this instance, so a live send and a retry pass never run at the same time.
 */
package net.quaritor.mobicontrol.geofence;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

/**
 * 
 * Class responsible for sending notification messages to DS after entering or exiting the fence.
 * 
 */
@Subscribe(@To(value = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
public class GeofenceEventNotifier implements MessageListener {

    private final Logger logger;
    private final ConnectionSettings connectionSettings;
    private final OutgoingConnection connection;
    private final GeofenceAlertStorage geofenceAlertStorage;

    @Inject
    public GeofenceEventNotifier(final Logger logger, final ConnectionSettings connectionSettings, final OutgoingConnection connection,
            final GeofenceAlertStorage geofenceAlertStorage) {
        this.logger = logger;
        this.connectionSettings = connectionSettings;
        this.connection = connection;
        this.geofenceAlertStorage = geofenceAlertStorage;
    }

    /**
     * Sends a message to notify the Server after entering or leaving a certain fence. If sending fails,
     * the alert is stored to be sent later.
     * 
     * @param data
     *            - an objects, containing notification message data
     */
    public void notifyServer(final GeofenceAlert data) {
        // The lock keeps this send and store from interleaving with a retry pass.
        synchronized (this) {
            if (!internalNotifyServer(data)) {
                geofenceAlertStorage.store(data);
            }
        }
    }

    private boolean internalNotifyServer(final GeofenceAlert data) {
        // The device id may be null when connection settings hold none; it is passed into the
        // message unchanged.
        final String deviceId = connectionSettings.getDeviceId().orNull();
        boolean sendMessage;

        try {
            sendMessage = connection.sendMessage(data.toNotifyMsg(deviceId, logger));
        } catch (IOException x) {
            logger.error("[GeofenceEventNotifier][notifyServer] could not send messagebus to DS because of: ", x);
            sendMessage = false;
        }

        return sendMessage;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        sendPendingNotification();
    }

    private void sendPendingNotification() {
        synchronized (this) {
            // Each alert is deleted only after its own send succeeds; alerts that fail again stay
            // stored.
            for (final GeofenceAlert data : geofenceAlertStorage.getAlerts()) {
                if (internalNotifyServer(data)) {
                    geofenceAlertStorage.delete(data);
                }
            }
        }
    }

}
