/*
 * Drives a connection attempt. activate walks the subclass's server list in order, opening a TLS
 * socket from the subclass or a plain one, and stops at the first server that connects. It stores
 * the guarded socket, the raw socket and the server in the state machine context for the connected
 * state to use. A failure on one server is logged and the next is tried, and an interrupt stops
 * the walk. After activate, run() calls onActivateFinished, which on success enables the outgoing
 * connection and calls success(), and otherwise calls fail().
 */
package net.quaritor.comm.communication.statemachine.state;

import android.content.Context;

import com.google.common.base.Optional;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Iterator;

import javax.net.ssl.SSLHandshakeException;

import net.quaritor.comm.communication.net.ConnectionFactory;
import net.quaritor.comm.communication.net.ConnectionFactoryException;
import net.quaritor.comm.communication.net.GuardedSocket;
import net.quaritor.comm.communication.net.MCGuardedSocket;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;
import net.quaritor.comm.connectionsettings.DeploymentServer;
import net.quaritor.comm.connectionsettings.DeploymentServerList;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.toast.ToastMessage;

/**
 * Base state for the connecting states
 *
 */
public abstract class BaseConnectingState extends BaseConnectionMachineState {
    /**
     * Connect timeout in milliseconds passed to Socket.connect and applied to each server
     * separately, so three unreachable servers can take up to 90 seconds.
     */
    public static final int SOCKET_CONNECTION_TIMEOUT = 30000;

    private final OutgoingConnection outgoingConnection;
    private final SocketConnectionSettings socketConnectionSettings;
    private final Context context;
    private final MessageBus messageBus;
    private final DeploymentServerStorage deploymentServerStorage;

    /**
     * Socket currently being connected, kept so interruptExecution can close it and abort a
     * blocking connect from another thread.
     */
    private Optional<Socket> activeSocket;
    /**
     * Result of the last activate, read afterwards by onActivateFinished on the same thread.
     */
    private boolean connected;

    protected BaseConnectingState(StateMachineInternal stateMachine, OutgoingConnection outgoingConnection, SocketConnectionSettings socketConnectionSettings,
                                  Context context, MessageBus messageBus, DeploymentServerStorage deploymentServerStorage) {
        super(stateMachine);
        this.outgoingConnection = outgoingConnection;
        this.socketConnectionSettings = socketConnectionSettings;
        this.context = context;
        this.messageBus = messageBus;
        this.deploymentServerStorage = deploymentServerStorage;
        activeSocket = Optional.absent();
        connected = false;
    }

    @Override
    protected void onActivateFinished() {
        if (connected) {
            // Enabled only after a successful connect; BaseConnectedState deactivates and clears
            // it when the connection ends.
            outgoingConnection.activate();
            success();
        } else {
            fail();
        }
    }

    @Override
    public void activate() {
        // Drops any socket from an earlier run, so interruptExecution only targets the socket
        // opened now.
        activeSocket = Optional.absent();
        getLogger().debug("[BaseConnectingState][activate] Begin");
        DeploymentServerList servers = getServerList();
        // An empty list, failure on every server or an interrupt leaves this false, which leads to
        // fail().
        connected = connectToServers(servers);
        getLogger().debug("[BaseConnectingState][activate] End");
    }

    @Override
    protected void handleDisconnectEvent() {
        // Closes any socket that is mid-connect and interrupts the executing thread before
        // switching, so the server loop stops at its next check.
        interruptExecution();
        getStateMachine().switchTo(StateId.DISCONNECTING);
    }

    protected abstract DeploymentServerList getServerList();

    protected SocketConnectionSettings getSocketConnectionSettings() {
        return socketConnectionSettings;
    }

    protected abstract Socket createSocket(DeploymentServer server) throws ConnectionFactoryException;

    protected abstract void success();

    protected abstract void fail();

    private boolean connectToServers(DeploymentServerList servers) {
        // Shadows the field of the same name; activate copies the result into it.
        boolean connected = false;
        Logger logger = getLogger();

        Iterator<DeploymentServer> iterator = servers.iterator();

        // The interrupt check runs before each server, so an interrupt ends the walk once the
        // current attempt returns.
        while (iterator.hasNext() && !Thread.currentThread().isInterrupted()) {
            DeploymentServer server = iterator.next();
            try {
                getLogger().debug("[BaseConnectingState][connectToServers] Connecting to %s", server);
                addLogEventToJournal(server.getHost());
                // Plain sockets get the pulse timeout from settings, while TLS sockets are built
                // by the subclass.
                activeSocket = Optional.fromNullable(isTls() ? createSocket(server) : ConnectionFactory.createPlainSocket(getSocketConnectionSettings().getPulseTimeout()));
                activeSocket.get().connect(server.getSocketAddress(), SOCKET_CONNECTION_TIMEOUT);

                // The context is written only after connect succeeds; BaseConnectedState.activate
                // reads the guarded socket and server from it.
                getStateMachine().getContext().setGuardedSocket(createGuardedSocket(activeSocket.get()));
                getStateMachine().getContext().setSocket(activeSocket.get());
                getStateMachine().getContext().setServer(server);

                connected = true;
                break;
            } catch (ConnectionFactoryException e) {
                logger.error("[BaseConnectingState][connectToServers] Exception", e);
                Throwable cause = e.getCause();
                // Only an SSL handshake failure wrapped in the factory exception shows a toast;
                // other causes are just logged.
                if (cause instanceof SSLHandshakeException) {
                    messageBus.sendMessageSilently(ToastMessage.fromResource(R.string.ssl_connect_failed, 1).toMessage());
                }
            } catch (ConnectException e) {
                logger.error("[BaseConnectingState][connectToServers] Error connecting to Server:");
                logger.error("[BaseConnectingState][connectToServers] %s", e.getMessage());
            } catch (Exception e) // Catch All
            {
                logger.error("[BaseConnectingState][connectToServers] Unknown exception", e);
            }
        }

        return connected;
    }

    private void addLogEventToJournal(String serverName) {
        String logMessage = context.getString(R.string.str_device_connecting, serverName);
        getStateMachine().addEventLogInfoMessage(logMessage);
    }

    private GuardedSocket createGuardedSocket(Socket socket) throws ConnectionFactoryException {
        try {
            getLogger().debug("[BaseConnectingState][createGuardedSocket] Created socket: %s [%s]", socket, socket.hashCode());
            // A wrapping IOException is converted so connectToServers handles it in the
            // ConnectionFactoryException branch, which still shows the toast when that IOException
            // is an SSLHandshakeException.
            return MCGuardedSocket.newInstance(socket, getLogger());
        } catch (IOException e) {
            throw new ConnectionFactoryException(e);
        }
    }

    private boolean isTls() {
        return getSocketConnectionSettings().isTls();
    }

    @Override
    protected void interruptExecution() {
        // The parent interrupts the executing thread, and closing the socket here also aborts a
        // blocking connect that does not respond to interrupts.
        super.interruptExecution();

        if (activeSocket.isPresent()) {
            try {
                activeSocket.get().close();
                // Cleared only when close succeeds; if close throws, the socket stays referenced.
                activeSocket = Optional.absent();
            } catch (IOException e) {
                getLogger().error("[DSConnectingState][interruptExecution] " +
                        "Look what happened when I tried to close socket", e);
            }
        }
    }

    protected DeploymentServerStorage getDeploymentServerStorage() {
        return deploymentServerStorage;
    }
}
