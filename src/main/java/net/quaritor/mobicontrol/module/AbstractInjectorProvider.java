/*
 * Builds the application's Guice injector in one pass. It probes the device through a chain of
 * detectors and derives an agent configuration, and that configuration decides which modules get
 * installed. get() wires the detectors by hand before any injector exists. It then feeds the
 * detected configuration into the remote-control module and into a recipe chosen from the registry
 * that subclasses supply. All modules go into one AggregateModule, whose visitors (also supplied
 * by subclasses) see each module before Guice installs it. Subclasses provide the three abstract
 * factories and may override the detector list, the grouped detector hook and the management
 * module list.
 */
package net.quaritor.mobicontrol.module;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.Stage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.bootstrap.ApplicationMetaDataReader;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.AgentConfigurationStorage;
import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.AssetManagerAdapter;
import net.quaritor.mobicontrol.configuration.DefaultAgentConfigurationManager;
import net.quaritor.mobicontrol.configuration.SupportedApiConfigurationDetector;
import net.quaritor.mobicontrol.configuration.SupportedRcConfigurationDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.AcerDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.AmazonDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.BaseMdmDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.CasioDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.GenericDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.LenovoDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.LgDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.MdmDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.MotorolaDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.SamsungDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.SamsungKnoxDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.SamsungMdmDetector;
import net.quaritor.mobicontrol.logging.LoggingModule;
import net.quaritor.mobicontrol.remotecontrol.RcModuleFactory;
import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;
import net.quaritor.mobicontrol.signature.CertificateDetector;
import net.quaritor.mobicontrol.util.OsVersion;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Abstract injector provider.
 * Contains if any reusable infrastructural code.
 * </p>
 * Concrete classes have to override {@link #createRcModuleFactory()}, {@link #createModulesRegistry()} and {@link #createModuleVisitors()} methods.
 */
public abstract class AbstractInjectorProvider implements Provider<Injector> {

    /**
     * The log file name and tag are only passed on to the LoggingModule and used for the startup
     * log lines in get().
     */
    private final String logFilename;
    private final String logTag;
    private final Application application;
    private final ApplicationMetaDataReader applicationMetaDataReader;

    /**
     * <p>Creates abstract injector provider.</p>
     *
     * @param application current Android application.
     * @param logFilename name of the log file, to create with logging module.
     * @param logTag      log tag, applied in logger.
     */
    protected AbstractInjectorProvider(@NotNull final Application application, @NotNull final String logFilename,
                                       @NotNull final String logTag) {
        this.application = application;
        // The reader is built once per provider rather than once per get() call, and within this
        // class only the grouped detector hook below reads it.
        applicationMetaDataReader = new ApplicationMetaDataReader(application);
        this.logFilename = logFilename;
        this.logTag = logTag;
    }

    /**
     * Every call repeats detection and builds a new injector, because nothing is cached here, so a
     * caller that needs one shared injector must keep the result itself. Detection has to finish
     * before any module is created, since both the remote-control module and the management recipe
     * are chosen from its result.
     */
    @Override
    public Injector get() {
        final List<MdmDetector> mdmDetectors = getMdmDetectors();
        final CertificateDetector certificateDetector = new CertificateDetector(application.getPackageManager());
        final ApplicationSignatureDetector applicationSignatureDetector = new ApplicationSignatureDetector(application, certificateDetector);
        // Device facts are read from Build and OsVersion at this point and passed in as plain
        // values, together with the detector list and the signature detector.
        final SupportedApiConfigurationDetector supportedApiConfigurationDetector = new SupportedApiConfigurationDetector(application,
                new AssetManagerAdapter(application), mdmDetectors,
                applicationSignatureDetector, Build.VERSION.SDK_INT, OsVersion.getManufacturerName(), OsVersion.getModel());
        final SupportedRcConfigurationDetector supportedRcDetector = new SupportedRcConfigurationDetector(application);
        final AgentConfigurationStorage agentConfigurationStorage = new AgentConfigurationStorage(application);
        // The manager is built from the API detector, the remote-control detector and the
        // configuration storage, and its detectAgentConfiguration result is the single input for
        // every later choice in this method.
        final DefaultAgentConfigurationManager supportedApiManager = new DefaultAgentConfigurationManager(
                supportedApiConfigurationDetector, supportedRcDetector, agentConfigurationStorage);

        final AgentConfiguration agentConfiguration = supportedApiManager.detectAgentConfiguration();
        Log.i(logTag, String.format("[AbstractInjectorProvider][get] - agent configuration: %s", agentConfiguration));
        Log.i(logTag, String.format("[AbstractInjectorProvider][get] - package: %s",  application.getPackageName()));
        // Logs a fixed version triple written into the code, not a value read from the installed
        // package.
        Log.i(logTag, String.format("[AbstractInjectorProvider][get] - version: %s.%s.%s", 11, 0, 19991));

        // Visitors must be handed over at construction, because AggregateModule calls their init
        // when Guice configures it, before any module added below is visited.
        final AggregateModule root = new AggregateModule(createModuleVisitors());

        root.addModule(new SupportedApiManagerModule(supportedApiManager, agentConfiguration));
        root.addModule(new LoggingModule(application, logFilename, logTag));
        root.addModule(createRcModule(agentConfiguration));
        root.addModules(createManagementModules(agentConfiguration));

        // Stage.PRODUCTION makes Guice create singletons eagerly while building the injector, so a
        // bad binding or a failing singleton surfaces here rather than on first use.
        return Guice.createInjector(Stage.PRODUCTION, root);
    }

    protected Application getApplication() {
        return application;
    }

    /**
     * Overridable; by default it asks the recipe chosen for the detected API configuration to
     * create its modules with the application.
     */
    protected List<Module> createManagementModules(final AgentConfiguration agentConfiguration) {
        final GuiceRecipe guiceRecipe = createRecipe(agentConfiguration.getApiConfiguration());
        return guiceRecipe.createModules(application);
    }

    /**
     * Builds MDM detectors.
     *
     * @return list of MDM detectors.
     */
    protected List<MdmDetector> getMdmDetectors() {
        // Subclasses can override this to change the list; the order built here is the order
        // handed to SupportedApiConfigurationDetector, with the generic detector added last.
        final List<MdmDetector> mdmDetectors = new ArrayList<>();

        mdmDetectors.add(new AcerDetector());
        mdmDetectors.add(new CasioDetector());
        mdmDetectors.add(new LenovoDetector());
        mdmDetectors.add(new MotorolaDetector());
        mdmDetectors.add(new LgDetector());
        mdmDetectors.add(createSamsungDetector());
        mdmDetectors.add(new AmazonDetector());
        mdmDetectors.add(new GenericDetector());
        return mdmDetectors;
    }

    /**
     * Overridable hook for one grouped detector that combines two sub-detectors with the metadata
     * reader; it is the only user of applicationMetaDataReader.
     */
    protected BaseMdmDetector createSamsungDetector() {
        return new SamsungDetector(new SamsungMdmDetector(application),
                new SamsungKnoxDetector(application), applicationMetaDataReader);
    }

    /**
     * Creates module visitor(s).
     *
     * @return module visitor(s).
     */
    protected abstract List<ModuleVisitor> createModuleVisitors();

    /**
     * Creates module registry.
     *
     * @return module registry.
     */
    protected abstract ModulesRegistry createModulesRegistry();

    /**
     * Creates remote control module factory.
     *
     * @return remote control module factory.
     */
    protected abstract RcModuleFactory createRcModuleFactory();

    /**
     * Asks the subclass factory on every get(), passing both the remote-control and the API parts
     * of the detected configuration.
     */
    private Module createRcModule(final AgentConfiguration agentConfiguration) {
        return createRcModuleFactory().createRcModule(agentConfiguration.getRcConfiguration(), agentConfiguration.getApiConfiguration());
    }

    /**
     * A fresh registry is requested on every call; GuiceChef groups its entries by module id and
     * keeps one compatible configuration per id.
     */
    private GuiceRecipe createRecipe(final ApiConfiguration configuration) {
        final Map<ModuleConfiguration, Class<? extends AbstractModule>> registry = createModulesRegistry().getRegistry();
        final GuiceChef chef = GuiceChef.from(registry);

        return chef.findRecipeFor(configuration);
    }
}
