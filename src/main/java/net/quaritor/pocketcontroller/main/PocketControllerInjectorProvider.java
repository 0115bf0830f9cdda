/*
 * Builds the app's Guice injector. It first detects the device's agent configuration from OEM MDM
 * detectors, the app signature, the SDK level, the manufacturer and model, remote-control support
 * and stored configuration. That result then picks the remote-control module, and the injector is
 * created from it plus a fixed set of app modules. createRcModule also records the preferred
 * remote-control API globally before it chooses.
 */
package net.quaritor.pocketcontroller.main;

import android.app.Application;
import android.os.Build;
import android.os.Handler;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.bootstrap.ApplicationMetaDataReader;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.AgentConfigurationStorage;
import net.quaritor.mobicontrol.configuration.AssetManagerAdapter;
import net.quaritor.mobicontrol.configuration.DefaultAgentConfigurationManager;
import net.quaritor.mobicontrol.configuration.SupportedApiConfigurationDetector;
import net.quaritor.mobicontrol.configuration.SupportedRcConfigurationDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.LenovoDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.LgDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.MdmDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.SamsungDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.SamsungKnoxDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.SamsungMdmDetector;
import net.quaritor.mobicontrol.core.AndroidModule;
import net.quaritor.mobicontrol.executor.ExecutorModule;
import net.quaritor.mobicontrol.logging.LoggingModule;
import net.quaritor.mobicontrol.messagebus.MessageBusModule;
import net.quaritor.mobicontrol.remotecontrol.RcMatchers;
import net.quaritor.mobicontrol.remotecontrol.RcModuleFactory;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlApiManager;
import net.quaritor.mobicontrol.settings.SettingsModule;
import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;
import net.quaritor.mobicontrol.signature.CertificateDetector;
import net.quaritor.mobicontrol.util.OsVersion;
import net.quaritor.pocketcontroller.comm.discovery.DiscoveryModule;
import net.quaritor.pocketcontroller.licensing.service.PocketControllerRegistrationModule;
import net.quaritor.pocketcontroller.main.mdmdetector.MotorolaDetector;
import net.quaritor.pocketcontroller.remotecontrol.stubs.NoRcModule;

public class PocketControllerInjectorProvider implements Provider<Injector> {

    private final Application application;

    /**
     * Handed to PocketControllerModule when the injector is built.
     */
    private final Handler handler;


    public PocketControllerInjectorProvider(final Application applicationContext, final Handler handler) {
        this.application = applicationContext;
        this.handler = handler;
    }

    /**
     * Builds a new list on each call in a fixed order: Samsung, Lenovo, LG, Motorola; only the
     * Samsung detector takes collaborators from the application.
     */
    private List<MdmDetector> getOemMdmDetectors() {
        List<MdmDetector> mdmDetectors = new ArrayList<>();

        // The Samsung detector combines an MDM detector, a Knox detector on the application
        // context and an ApplicationMetaDataReader.
        mdmDetectors.add(new SamsungDetector(
                new SamsungMdmDetector(application),
                new SamsungKnoxDetector(application.getApplicationContext()),
                new ApplicationMetaDataReader(application))
        );

        mdmDetectors.add(new LenovoDetector());
        mdmDetectors.add(new LgDetector());
        mdmDetectors.add(new MotorolaDetector());

        return mdmDetectors;
    }

    @Override
    public Injector get() {

        // All detection runs eagerly inside get, before Guice.createInjector, so every call
        // repeats it.
        final List<MdmDetector> mdmDetectors = getOemMdmDetectors();
        final CertificateDetector certificateDetector = new CertificateDetector(application.getPackageManager());
        // Built by hand because no injector exists yet; it is a separate object from any detector
        // that ApplicationSignatureProvider supplies later.
        final ApplicationSignatureDetector applicationSignatureDetector = new ApplicationSignatureDetector(application, certificateDetector);

        // The inputs include the runtime SDK level and the device's manufacturer and model from
        // OsVersion.
        final SupportedApiConfigurationDetector supportedApiConfigurationDetector = new SupportedApiConfigurationDetector(
                application,
                new AssetManagerAdapter(application),
                mdmDetectors,
                applicationSignatureDetector,
                Build.VERSION.SDK_INT,
                OsVersion.getManufacturerName(),
                OsVersion.getModel());

        final SupportedRcConfigurationDetector supportedRcDetector = new SupportedRcConfigurationDetector(application);
        final AgentConfigurationStorage agentConfigurationStorage = new AgentConfigurationStorage(application);
        final DefaultAgentConfigurationManager supportedApiManager = new DefaultAgentConfigurationManager(
                supportedApiConfigurationDetector,
                supportedRcDetector,
                agentConfigurationStorage
        );

        // The detected configuration is used only by createRcModule below.
        final AgentConfiguration agentConfiguration = supportedApiManager.detectAgentConfiguration();

        // Only the remote-control module depends on the detected configuration; the others take
        // the handler, the application or fixed names.
        return Guice.createInjector(
                new PocketControllerModule(handler),
                createRcModule(agentConfiguration),
                new SettingsModule(),
                new LoggingModule(application, "pocketcontroller.log", "pocket-controller"),
                new PocketControllerStorageModule(application),
                new AndroidModule(application),
                new MessageBusModule(),
                new ExecutorModule(),
                new DiscoveryModule(),
                new PocketControllerMacroModule(),
                new PocketControllerRegistrationModule()
        );
    }

    /**
     * Static, so it needs no instance; all of its input comes from the given configuration.
     */
    public static AbstractModule createRcModule(final AgentConfiguration agentConfiguration) {

        // Records the detected remote-control API as the preferred one, passing null as the second
        // argument, before any module is chosen.
        RemoteControlApiManager.setPreferredRemoteControlApi(agentConfiguration.getRcConfiguration().getRcApi(), null);
        RcModuleFactory factory = new RcModuleFactory();

        // Registers matcher-to-module pairs in this order: no remote control, Samsung, plus41,
        // plus; the factory then chooses among them.
        factory.addModule(RcMatchers.noRc(), new NoRcModule());
        factory.addModule(RcMatchers.samsung(), new SamsungRemoteControlModule());
        factory.addModule(RcMatchers.plus41(), new Plus41RemoteControlModule());
        factory.addModule(RcMatchers.plus(), new Plus23RemoteControlModule());

        // Returns whichever AbstractModule the factory selects for the detected remote-control and
        // API configuration.
        return factory.createRcModule(agentConfiguration.getRcConfiguration(), agentConfiguration.getApiConfiguration());
    }
}
