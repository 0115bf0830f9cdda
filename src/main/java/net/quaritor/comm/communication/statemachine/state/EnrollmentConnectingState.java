/*
 * Supplies the enrollment-specific parts of BaseConnectingState. The candidate servers come from
 * the enrollment list in deployment server storage, and each socket is a secured one made by the
 * connection factory. A successful connection goes on to ENROLLING, and a failure goes to
 * DISCONNECTING so the resources are released.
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
 * State in which Agent connects to enrollment server.
 */
public class EnrollmentConnectingState extends BaseConnectingState {

    /**
     * Makes the secured sockets used for enrollment servers.
     */
    private final ConnectionFactory socketFactory;

    public EnrollmentConnectingState(StateMachineInternal machine, ConnectionFactory connectionFactory,
                                     OutgoingConnection connection, SocketConnectionSettings settings, Context context,
                                     MessageBus messageBus, DeploymentServerStorage deploymentServerStorage) {
        super(machine, connection, settings, context, messageBus, deploymentServerStorage);
        this.socketFactory = connectionFactory;
    }

    @Override
    protected DeploymentServerList getServerList() {
        // Enrollment uses its own server list, not the list that normal connections use.
        return getDeploymentServerStorage().getEnrollmentServers();
    }

    @Override
    protected Socket createSocket(DeploymentServer server) throws ConnectionFactoryException {
        // The pulse timeout from the socket settings is handed to the factory as the socket's
        // timeout.
        return socketFactory.createSecuredSocket(server, getSocketConnectionSettings().getPulseTimeout());
    }

    @Override
    public void success() {
        // ENROLLING is reached only after a socket to an enrollment server has been created.
        getStateMachine().switchTo(StateId.ENROLLING);
    }

    @Override
    public void fail() {
        // The machine passes through DISCONNECTING rather than DISCONNECTED, so the sockets and
        // server in the context are closed and cleared first.
        getStateMachine().switchTo(StateId.DISCONNECTING);
    }

}
