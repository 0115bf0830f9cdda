/*
 * Keeps the connection-settings backup in step with two message-bus events. An agent wipe clears
 * every backed-up entry. The device-ready configuration event backs up the current deployment
 * server address. Both handlers hand the work to the injected storage, and the connection context
 * only supplies the server.
 */
package net.quaritor.mobicontrol.connectionbackup;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.communication.net.ConnectionContext;
import net.quaritor.comm.connectionsettings.DeploymentServer;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class ConnectionSettingsBackupListener {
    private ConnectionSettingsBackupStorage connectionSettingsBackupStorage;
    private ConnectionContext connectionContext;

    @Inject
    public ConnectionSettingsBackupListener(@NotNull ConnectionSettingsBackupStorage connectionSettingsBackupStorage, ConnectionContext connectionContext) {
        this.connectionSettingsBackupStorage = connectionSettingsBackupStorage;
        this.connectionContext = connectionContext;
    }

    /**
     * The message contents are never read, so any message on this topic clears the whole backup.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void receive(@NotNull Message message) throws MessageListenerException {
        connectionSettingsBackupStorage.wipe();
    }

    /**
     * If the connection context holds no server, nothing is written. Otherwise the address goes to
     * backupDeploymentServer, which fills shared preferences and the settings-storage backup
     * section.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    private void onConfigReady() {
        Optional<DeploymentServer> server = connectionContext.getServer();

        if (server.isPresent()) {
            String address = server.get().getAddress();
            connectionSettingsBackupStorage.backupDeploymentServer(address);
        }
    }
}
