/*
 * Supplies the StateFactory for the enrollment connecting state by passing
 * EnrollmentConnectingState.class and six injected collaborators to
 * ConnectingStateFactory.newInstance. It takes exactly the same dependencies as
 * DSConnectingStateProvider, so the two connecting states differ only in the state class handed to
 * the shared factory. Because the class is @Singleton, one provider instance, and with it one set
 * of these references, serves every request the injector routes to it.
 */
package net.quaritor.comm.communication.module.providers;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import net.quaritor.comm.communication.net.ConnectionFactory;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.statemachine.StateFactory;
import net.quaritor.comm.communication.statemachine.state.ConnectingStateFactory;
import net.quaritor.comm.communication.statemachine.state.EnrollmentConnectingState;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * The type Enrollment connecting state provider.
 */
@Singleton
public class EnrollmentConnectingStateProvider implements Provider<StateFactory> {

    /**
     * ConnectionFactory builds unconnected secured or plain sockets with a read timeout; this
     * provider only hands it on to the connecting state.
     */
    private final ConnectionFactory connectionFactory;
    private final OutgoingConnection outgoingConnection;
    /**
     * The socket settings and the deployment server storage are forwarded untouched; this provider
     * reads neither.
     */
    private final SocketConnectionSettings socketConnectionSettings;
    private final Context context;
    private final MessageBus messageBus;
    private final DeploymentServerStorage deploymentServerStorage;

    /**
     * Instantiates a new Enrollment connecting state provider.
     *
     * @param connectionFactory       the connection factory
     * @param outgoingConnection      the outgoing connection
     * @param socketConnectionSettings the socket connection settings
     * @param context                 the context
     * @param messageBus              the message bus
     * @param deploymentServerStorage the deployment server storage
     */
    @Inject
    public EnrollmentConnectingStateProvider(
            final ConnectionFactory connectionFactory,
            final OutgoingConnection outgoingConnection,
            final SocketConnectionSettings socketConnectionSettings,
            final Context context,
            final MessageBus messageBus,
            final DeploymentServerStorage deploymentServerStorage) {
        this.connectionFactory = connectionFactory;
        this.outgoingConnection = outgoingConnection;
        this.socketConnectionSettings = socketConnectionSettings;
        this.context = context;
        this.messageBus = messageBus;
        this.deploymentServerStorage = deploymentServerStorage;
    }

    @Override
    public StateFactory get() {
        // Each call asks ConnectingStateFactory for a factory, and the state class argument is the
        // only difference from the DS connecting provider.
        return ConnectingStateFactory.newInstance(EnrollmentConnectingState.class, connectionFactory,
                outgoingConnection, socketConnectionSettings, context, messageBus, deploymentServerStorage);
    }
}
