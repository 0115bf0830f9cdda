/*
 * Assembles a remote-control engine for one input/output stream. A single PocketComm over the
 * stream is shared by the command and screen engines, and the screen engine is set as the command
 * engine's listener. Each get call builds new instances.
 */
package net.quaritor.pocketcontroller.remotecontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlCmdEngine;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlConfiguration;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlScreenEngine;
import net.quaritor.pocketcontroller.comm.InputOutputStream;
import net.quaritor.pocketcontroller.comm.PocketControllerPocketComm;
import net.quaritor.remotecontrol.PocketComm;
import net.quaritor.remotecontrol.RemoteControlEventListener;

public class PocketControllerRemoteControlEngineProvider {

    private final Logger logger;

    @Inject
    public PocketControllerRemoteControlEngineProvider(final Logger logger) {
        this.logger = logger;
    }

    public PocketControllerRemoteControlEngine get(final InputOutputStream ioStream) {
        final PocketComm pocketComm = new PocketControllerPocketComm(ioStream, logger);

        // The remote-control configuration is fixed at 0 for every engine built here.
        RemoteControlCmdEngine cmdEngine = new RemoteControlCmdEngine(pocketComm, new RemoteControlConfiguration() {
            @Override
            public int getRemoteControlConfiguration() {
                return 0;
            }
        });

        // The event listener is taken from the application's global injector on each call, not
        // from this provider's constructor.
        cmdEngine.addEventListener(BaseApplication.getInjector().getInstance(RemoteControlEventListener.class));

        RemoteControlScreenEngine scrEngine = new RemoteControlScreenEngine(pocketComm, logger);
        cmdEngine.setCommandEngineListener(scrEngine);

        return new PocketControllerRemoteControlEngine(cmdEngine, scrEngine, logger);
    }


}
