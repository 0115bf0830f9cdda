package net.quaritor.comm.provider;

import com.google.inject.Inject;

import net.quaritor.comm.CommDirectoryRequestMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot.AuthenticationEncoder;

/**
 * Constructs Directory Request (authentication) messages for this device.
 */
public class DirectoryRequestMsgProvider implements CommMsgProvider {
    private final ConnectionSettings connectionSettings;
    private final AuthenticationEncoder authenticationEncoder;

    @Inject
    public DirectoryRequestMsgProvider(final ConnectionSettings connectionSettings,
                                       final AuthenticationEncoder authenticationEncoder) {
        this.connectionSettings = connectionSettings;
        this.authenticationEncoder = authenticationEncoder;
    }

    @Override
    public CommMsgBase newInstance(final Logger logger) {
        return new CommDirectoryRequestMsg(logger, connectionSettings.getDeviceId().or(""), authenticationEncoder);
    }
}
