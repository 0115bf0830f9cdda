package net.quaritor.comm.communication.net;

import com.google.common.base.Optional;

import java.net.Socket;

import net.quaritor.comm.connectionsettings.DeploymentServer;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Mutable holder for one connection's state: the raw socket, its guarded wrapper, the chosen
 * deployment server and a logger. Getters return Optional so that a missing value reads as absent,
 * and setters take null to clear a value.
 */
public interface ConnectionContext {

    Optional<Socket> getSocket();

    void setSocket(@Nullable Socket socket);

    Logger getLogger();

    Optional<DeploymentServer> getServer();

    void setServer(@Nullable DeploymentServer server);

    Optional<GuardedSocket> getGuardedSocket();

    void setGuardedSocket(@Nullable GuardedSocket guardedSocket);
}
