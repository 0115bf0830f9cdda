/*
 * Default ConnectionContext. Plain fields hold the socket, the guarded socket and the server, and
 * each is exposed through Optional.fromNullable so that an unset field reads as absent instead of
 * null. Only the logger is fixed at injection; whoever drives the connection sets and replaces the
 * rest.
 */
package net.quaritor.comm.communication.net;

import com.google.common.base.Optional;

import java.net.Socket;

import javax.inject.Inject;

import net.quaritor.comm.connectionsettings.DeploymentServer;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type Mc connection context.
 */
public class MCConnectionContext implements ConnectionContext {
    /**
     * Stays null until setSocket is called; until then getSocket reports absent.
     */
    private Socket socket;
    private final Logger logger;
    private DeploymentServer server;
    private GuardedSocket guardedSocket;

    @Inject
    public MCConnectionContext(final Logger logger) {
        this.logger = logger;
    }

    @NotNull
    @Override
    public Optional<Socket> getSocket() {
        return Optional.fromNullable(socket);
    }

    @Override
    public void setSocket(@Nullable final Socket socket) {
        this.socket = socket;
    }

    @Override
    public Logger getLogger() {
        return this.logger;
    }

    @NotNull
    @Override
    public Optional<DeploymentServer> getServer() {
        return Optional.fromNullable(this.server);
    }

    /**
     * Passing null clears the server, because getServer wraps the field with fromNullable.
     */
    @Override
    public void setServer(final DeploymentServer server) {
        this.server = server;
    }

    @NotNull
    @Override
    public Optional<GuardedSocket> getGuardedSocket() {
        return Optional.fromNullable(this.guardedSocket);
    }

    @Override
    public void setGuardedSocket(final GuardedSocket gsocket) {
        this.guardedSocket = gsocket;
    }
}
