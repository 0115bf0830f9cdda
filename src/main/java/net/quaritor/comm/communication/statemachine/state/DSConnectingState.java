/*
 * Connecting state that takes its candidate servers from the deployment server storage. Its TLS
 * sockets come from the injected connection factory using the settings' pulse timeout. A
 * successful connect leads to the connected state, and otherwise the machine moves to
 * disconnecting.
 */
package net.quaritor.comm.communication.statemachine.state;

import android.content.Context;

import java.net.Socket;

import net.quaritor.comm.communication.net.ConnectionFactory;
import net.quaritor.comm.communication.net.ConnectionFactoryException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;
import net.quaritor.comm.connectionsettings.DeploymentServer;
import net.quaritor.comm.connectionsettings.DeploymentServerList;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Connecting state that tries the stored deployment servers
 *
 */
public class DSConnectingState extends BaseConnectingState {
    /**
     * Used only for TLS; plain sockets come from the static ConnectionFactory.createPlainSocket in
     * the base class.
     */
    private final ConnectionFactory socketFactory;

    public DSConnectingState(StateMachineInternal stateMachine, ConnectionFactory socketFactory,
                             OutgoingConnection outgoingConnection,
                             SocketConnectionSettings socketConnectionSettings,
                             Context context, MessageBus messageBus, DeploymentServerStorage deploymentServerStorage) {
        super(stateMachine, outgoingConnection, socketConnectionSettings, context, messageBus, deploymentServerStorage);
        this.socketFactory = socketFactory;
    }

    /**
     * Called once per activate to supply the servers the base class tries in order.
     */
    @Override
    protected DeploymentServerList getServerList() {
        // Servers come from the deployment server storage
        return getDeploymentServerStorage().getDeploymentServers();
    }

    /**
     * Called only when the settings report TLS; a ConnectionFactoryException thrown here makes the
     * base loop move on to the next server.
     */
    @Override
    protected Socket createSocket(DeploymentServer server) throws ConnectionFactoryException {
        return socketFactory.createSecuredSocket(server, getSocketConnectionSettings().getPulseTimeout());
    }

    /**
     * Called from onActivateFinished after the outgoing connection has been enabled.
     */
    @Override
    public void success() {
        getStateMachine().switchTo(StateId.CONNECTED);
    }

    /**
     * Reached when the list is empty, every server failed or the walk was interrupted.
     */
    @Override
    public void fail() {
        getStateMachine().switchTo(StateId.DISCONNECTING);
    }
}
