/*
 * Supplies the StateFactory for the DS connecting state by passing DSConnectingState.class and six
 * injected collaborators to ConnectingStateFactory.newInstance. The connection factory, outgoing
 * connection, socket settings, context, message bus and deployment server storage are captured at
 * construction and forwarded unchanged on every get(). The class is marked @Singleton, so where
 * the injector honours that scope, all callers share these references.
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
import net.quaritor.comm.communication.statemachine.state.DSConnectingState;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * The type Ds connecting state provider.
 */
@Singleton
public class DSConnectingStateProvider implements Provider<StateFactory> {

    private final ConnectionFactory connectionFactory;
    private final OutgoingConnection outgoingConnection;
    private final SocketConnectionSettings connectionSettings;
    private final Context context;
    private final MessageBus messageBus;
    /**
     * Unlike the other fields this one is not final, but nothing here assigns it after the
     * constructor.
     */
    private DeploymentServerStorage deploymentServerStorage;

    /**
     * Instantiates a new Ds connecting state provider.
     *
     * @param connectionFactory        the connection factory
     * @param outgoingConnection       the outgoing connection
     * @param connectionSettings       the connection settings
     * @param context                  the context
     * @param messageBus               the message bus
     * @param deploymentServerStorage  the deployment server storage
     */
    @Inject
    public DSConnectingStateProvider(
            final ConnectionFactory connectionFactory,
            final OutgoingConnection outgoingConnection,
            final SocketConnectionSettings connectionSettings,
            final Context context,
            final MessageBus messageBus,
            final DeploymentServerStorage deploymentServerStorage) {
        this.connectionFactory = connectionFactory;
        this.outgoingConnection = outgoingConnection;
        this.connectionSettings = connectionSettings;
        this.context = context;
        this.messageBus = messageBus;
        this.deploymentServerStorage = deploymentServerStorage;
    }

    @Override
    public StateFactory get() {
        // The argument list is identical to EnrollmentConnectingStateProvider's apart from the
        // state class, and that class is what makes the shared factory build DSConnectingState.
        return ConnectingStateFactory.newInstance(DSConnectingState.class, connectionFactory,
                outgoingConnection, connectionSettings, context, messageBus, deploymentServerStorage);
    }
}
