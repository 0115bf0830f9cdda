/*
 * Builds connecting states by reflection, passing a fixed set of collaborators that every created
 * state shares: connection factory, outgoing connection, socket settings, context, message bus and
 * deployment server storage. The constructor is package-private, so code outside the package
 * obtains a factory through the static newInstance. Each newStateInstance call creates a new state
 * bound to the given machine.
 */
package net.quaritor.comm.communication.statemachine.state;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;

import net.quaritor.comm.communication.net.ConnectionFactory;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.statemachine.State;
import net.quaritor.comm.communication.statemachine.StateFactory;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

/**
 * Provider for the Connecting State Machine
 *
 * @param <T> BaseConnectingState or subclass of that
 */
public class ConnectingStateFactory<T extends Class<? extends BaseConnectingState>> implements StateFactory {
    private final T clazz;
    /**
     * Passed only to the state's constructor; BaseConnectingState does not take it, so the target
     * class must declare the seven-argument signature, as DSConnectingState does.
     */
    private final ConnectionFactory factory;
    private final OutgoingConnection outgoingConnection;
    private final SocketConnectionSettings socketConnectionSettings;
    private final Context context;
    private final MessageBus messageBus;
    private final DeploymentServerStorage deploymentServerStorage;

    public static <T extends Class<? extends BaseConnectingState>> ConnectingStateFactory<T> newInstance(T stateClass,
                                                                                      ConnectionFactory factory,
                                                                                      OutgoingConnection outgoingConnection,
                                                                                      SocketConnectionSettings connectionSettings,
                                                                                      Context context,
                                                                                      MessageBus messageBus,
                                                                                      DeploymentServerStorage deploymentServerStorage) {
        return new ConnectingStateFactory<T>(stateClass, factory, outgoingConnection, connectionSettings, context, messageBus, deploymentServerStorage);
    }

    /**
     * Package-private constructor. The annotations declare every argument non-null, but nothing
     * here checks them.
     */
    @SuppressWarnings("squid:UnusedPrivateMethod")
    ConnectingStateFactory(@NotNull T stateClass, @NotNull ConnectionFactory factory, @NotNull OutgoingConnection outgoingConnection,
                           @NotNull SocketConnectionSettings socketConnectionSettings, @NotNull Context context, @NotNull MessageBus messageBus,
                           @NotNull DeploymentServerStorage deploymentServerStorage) {
        this.socketConnectionSettings = socketConnectionSettings;
        this.outgoingConnection = outgoingConnection;
        clazz = stateClass;
        this.factory = factory;
        this.context = context;
        this.messageBus = messageBus;
        this.deploymentServerStorage = deploymentServerStorage;
    }

    @Override
    public State newStateInstance(StateMachineInternal stateMachine) {
        try {
            // The lookup needs a public constructor with exactly these seven parameter types in
            // this order.
            Constructor<? extends State> constructor = clazz.getConstructor(StateMachineInternal.class, ConnectionFactory.class,
                    OutgoingConnection.class, SocketConnectionSettings.class, Context.class, MessageBus.class, DeploymentServerStorage.class);
            return constructor.newInstance(stateMachine, factory, outgoingConnection, socketConnectionSettings, context, messageBus, deploymentServerStorage);
        } catch (Exception e) {
            // Logs the underlying exception under the "soti" tag before throwing, because the
            // IllegalStateException carries neither the cause nor its message, only the factory's
            // string form.
            Log.e("soti", "Failed to create state instance", e);
            throw new IllegalStateException("Failed to create state instance for factory '" + factory + "'");
        }
    }
}
