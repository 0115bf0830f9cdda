/*
 * Expands %mcdslist% into the stored deployment servers as host:port pairs joined by semicolons. A
 * repeated pair is kept only once, at its first position, and an empty list yields "".
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.DeploymentServer;
import net.quaritor.comm.connectionsettings.DeploymentServerList;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;

class DsListMacro extends MacroItem {
    private final DeploymentServerStorage storage;

    @Inject
    public DsListMacro(final DeploymentServerStorage storage) {
        super("mcdslist");
        this.storage = storage;
    }

    @Override
    public String getValue() {
        final DeploymentServerList list = storage.getDeploymentServers();

        final StringBuilder buffer = new StringBuilder();

        for (DeploymentServer server : list) {
            final String serverAddress = server.getHost() + ":" + server.getPort();
            // Wrapping both sides in ';' matches whole entries only. With a buffer of "a:12", the
            // pair "a:1" is not found in ";a:12;", so it is still appended.
            if ((";" + buffer + ";").indexOf(";" + serverAddress + ";") < 0) {
                if (buffer.length() > 0) {
                    buffer.append(';');
                }
                buffer.append(serverAddress);
            }
        }

        return buffer.toString();
    }

}
