/*
 * Admin feature processor that applies or wipes the web filter setup. On apply, if the stored
 * config is enabled, it first checks that the SecureWeb browser package may launch. It then
 * activates the license if needed, reads the config and passes it to the SecureWeb manager. On
 * wipe, also triggered by the agent wipe message, it applies an empty config under an active
 * license and then deactivates the license. It then clears the stored license and config data.
 * Rollback does nothing.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.BaseAdminFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseDeactivationException;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class WebfilterProcessor extends BaseAdminFeatureProcessor {

    /**
     * Package whose launch permission is checked before any config is applied.
     */
    private static final String SECUREWEB_BROWSER_PACKAGE = "com.obdator.secureweb";
    private final WebfilterConfigStorage webfilterConfigStorage;
    private final SecureWebManager webfilterManager;
    private final BaseLicenseActivationManager licenseActivatorManger;
    private final ApplicationControlManager applicationControlManager;
    private final Logger logger;

    @Inject
    public WebfilterProcessor(@NotNull WebfilterConfigStorage webfilterConfigStorage,
                              @Webfilter @NotNull BaseLicenseActivationManager secureWebLicenseActivatorManger,
                              @NotNull SecureWebManager webfilterManager,
                              @NotNull AdminContext adminContext,
                              @NotNull ApplicationControlManager applicationControlManager,
                              @NotNull ExecutionPipeline executionPipeline,
                              @NotNull Logger logger) {
        super(adminContext, executionPipeline);
        this.webfilterConfigStorage = webfilterConfigStorage;
        this.webfilterManager = webfilterManager;
        licenseActivatorManger = secureWebLicenseActivatorManger;
        this.applicationControlManager = applicationControlManager;
        this.logger = logger;
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        // Overridden only to attach the agent-wipe subscription; the work stays in the base
        // implementation.
        super.wipe();
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        logger.debug("[WebfilterProcessor][doWipe] Start wiping");
        // Without an available license the manager is not touched, and only the stored data is
        // cleared.
        if (licenseActivatorManger.isLicenseAvailable()) {
            try {
                // The license is activated so the empty config can be applied while it is active,
                // before it is deactivated.
                licenseActivatorManger.activateLicenseIfNeeded();
                webfilterManager.apply(WebfilterConfig.empty());
                licenseActivatorManger.deactivateLicense();
                logger.debug("[WebfilterProcessor][doWipe] Done wiping");
            } catch (LicenseActivationException e) {
                logger.error("[WebfilterProcessor][doWipe] License activation exception", e);
                // Either failure aborts the wipe before the storage cleanup below runs.
                throw new FeatureProcessorException("WebFilter", e);
            } catch (LicenseDeactivationException e) {
                logger.error("[WebfilterProcessor][doWipe] License deactivation exception", e);
                throw new FeatureProcessorException("WebFilter", e);
            }
        } else {
            logger.debug("[WebfilterProcessor][doWipe] License is not present");
        }
        // Reached only when no exception was thrown. License data is cleared first, then the
        // Webfilter settings section.
        licenseActivatorManger.clean();
        webfilterConfigStorage.clean();
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        boolean enabled = webfilterConfigStorage.isEnabled();
        logger.debug("[WebfilterProcessor][doApply] - enabled? %s", enabled);

        // A disabled config applies nothing, and the manager keeps whatever state it had.
        if (enabled) {
            try {
                // The browser check and license activation must both succeed before the config is
                // read and applied.
                ensureSecureWebBrowserInstalled();
                licenseActivatorManger.activateLicenseIfNeeded();
                WebfilterConfig webfilterConfig = webfilterConfigStorage.get();
                webfilterManager.apply(webfilterConfig);
            } catch (LicenseActivationException e) {
                throw new FeatureProcessorException("WebFilter", e);
            }
        }
    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
        // noop
    }

    private void ensureSecureWebBrowserInstalled() throws FeatureProcessorException {
        if (!applicationControlManager.isApplicationLaunchEnabled(SECUREWEB_BROWSER_PACKAGE)) {
            // Throwing with a null cause stops apply before license activation or any manager
            // call.
            throw new FeatureProcessorException("WebFilter", (Throwable) null);
        }
    }
}
