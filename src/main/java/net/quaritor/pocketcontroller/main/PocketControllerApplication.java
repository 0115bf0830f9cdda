/*
 * Application entry point that, after base setup, checks the app's signature. Only when that check
 * passes does it start the discovery service, and the main service as well unless the stored
 * license state reports that the device limit is exceeded. onTerminate stops both services.
 * createStateWrapper supplies the injector provider whose object graph is later reached through
 * getInjector.
 */
package net.quaritor.pocketcontroller.main;

import android.os.Build;
import android.os.Handler;

import net.quaritor.mobicontrol.ApplicationStateWrapper;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.bootstrap.ApplicationStrictModeFactory;
import net.quaritor.mobicontrol.bootstrap.InjectorBootstrapper;
import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;
import net.quaritor.pocketcontroller.comm.discovery.DiscoveryService;
import net.quaritor.pocketcontroller.licensing.state.ApplicationLicensingState;
import net.quaritor.pocketcontroller.licensing.state.State;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;
import net.quaritor.pocketcontroller.utils.AdbLogger;

public class PocketControllerApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Runs before any lookup through getInjector below.
        super.onCreate();


        AdbLogger.debug("PocketControllerApplication: onCreate");

        ApplicationSignatureDetector applicationSignatureDetector = BaseApplication.getInjector().getInstance(ApplicationSignatureDetector.class);
        PocketControllerSettings settings = BaseApplication.getInjector().getInstance(PocketControllerSettings.class);

        // This branch is taken only when both checks fail; passing either the system-signature
        // check or the release-signature check is enough to go on and start services.
        if(!applicationSignatureDetector.matchesSystemSignature() && !applicationSignatureDetector.isSotiReleaseSignature()) {
            AdbLogger.error("PocketControllerApplication: doesn't match system signature");
        } else {
            AdbLogger.debug("PocketControllerApplication: matches system signature");

            DiscoveryService.start(getApplicationContext());

            // Wraps the stored license state value so that its LicenseState can be compared below.
            ApplicationLicensingState curState = new ApplicationLicensingState(settings.getApplicationLicenseState());

            // Only DEVICE_NUMBER_EXCEEDED keeps the main service from starting; discovery has
            // already started by this point.
            if (!curState.getLicenseState().equals(State.LicenseState.DEVICE_NUMBER_EXCEEDED)) {
                PocketControllerService.start();
            }
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        AdbLogger.debug("PocketControllerApplication: onTerminate");

        // Stops discovery first, then the main service: the reverse of the order in onCreate.
        DiscoveryService.stop(getApplicationContext());
        PocketControllerService.stop();
    }

    @Override
    protected ApplicationStateWrapper createStateWrapper() {
        // new Handler() binds to the Looper of the thread calling this method; the SDK level is
        // passed for strict-mode setup.
        return new ApplicationStateWrapper(this, InjectorBootstrapper.createDefault(),
                new PocketControllerInjectorProvider(this, new Handler()),
                ApplicationStrictModeFactory.create(this, Build.VERSION.SDK_INT)
        );
    }
}
