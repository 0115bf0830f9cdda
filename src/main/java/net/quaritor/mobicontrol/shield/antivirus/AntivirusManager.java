/*
 * Pushes an AntivirusConfig into the protection engine and reacts to the engine's detection
 * callbacks. apply registers this object as a listener and restarts ActiveProtectionService. It
 * then sets the shield switches, rebuilds the engine ignore list from the config's file and
 * application whitelists, and moves the quarantine if its location changed. Finally it has both
 * handlers reload their whitelists and starts the service again. Install and execution detections
 * are looked up by package name and passed to ApplicationHandler.neutralize, and file-system
 * detections go one by one to FileHandler.neutralize; the other callbacks only log or do nothing.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obdator.engine.ActiveProtection;
import com.obdator.engine.ActiveProtectionListener;
import com.obdator.engine.ActiveProtectionService;
import com.obdator.engine.MalwareFoundAppList;
import com.obdator.engine.MalwareFoundItemApp;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.MalwareIgnoreList;
import com.obdator.engine.Quarantine;

import java.util.Arrays;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Antivirus application configuration.
 */
public class AntivirusManager implements ActiveProtectionListener {
    /**
     * Passed to every engine call and used to stop and start ActiveProtectionService.
     */
    private final Context context;
    /**
     * Receives detected applications and reloads its whitelist at the end of apply.
     */
    private final ApplicationHandler applicationHandler;
    /**
     * Receives detected files and reloads its whitelist at the end of apply.
     */
    private final FileHandler fileHandler;
    private final Logger logger;

    @Inject
    public AntivirusManager(Context context, ApplicationHandler applicationHandler, FileHandler fileHandler, Logger logger) {
        this.context = context;
        this.applicationHandler = applicationHandler;
        this.fileHandler = fileHandler;
        this.logger = logger;
    }

    /**
     * Applies antivirus application configurations.
     *
     * @param antivirusConfig config for the antivirus.
     */
    public void apply(AntivirusConfig antivirusConfig) {
        // Checked before any engine call, so a null config changes no shield, ignore-list or
        // quarantine setting.
        Assert.notNull(antivirusConfig, "antivirusConfig parameter can't be null.");

        logger.debug("[AntivirusManager][apply] - begin - antivirusConfig: %s", antivirusConfig);
        // Called on every apply, so detections reported after this point reach the callbacks
        // below.
        ActiveProtection.addListener(context, this);
        refreshActiveProtectionService();
        configureShields(antivirusConfig);
        // Clearing must come before the two whitelist steps; otherwise entries dropped from the
        // config would stay ignored, or the new entries would be wiped.
        prepareWhitelist();
        configureFilesWhitelist(antivirusConfig);
        configureApplicationsWhitelist(antivirusConfig);
        configureQuarantine(antivirusConfig);

        // The handlers reload only after the ignore list has been rebuilt, so they see the new
        // entries.
        applicationHandler.refreshWhitelist();
        fileHandler.refreshWhitelist();

        // Issued after all settings are written; on a service that is already running,
        // startService delivers a new start command rather than creating a second instance.
        Intent intent = new Intent(context, ActiveProtectionService.class);
        context.startService(intent);
        logger.debug("[AntivirusManager][apply] - end");
    }

    private void refreshActiveProtectionService() {
        // Stop followed by start gives a fresh service instance, which startService alone would
        // not do for a running service.
        context.stopService(new Intent(context, ActiveProtectionService.class));
        context.startService(new Intent(context, ActiveProtectionService.class));
    }

    private void configureShields(AntivirusConfig antivirusConfig) {
        // The master switch is turned on whatever the config says; what is monitored is decided
        // only by the individual shield flags below.
        ActiveProtection.setMasterSwitchEnabled(context, true);

        // execution and install shields both follow the applications monitoring setting.
        ActiveProtection.setExecutionShieldEnabled(context, antivirusConfig.isApplicationsMonitoringEnabled());
        ActiveProtection.setInstallShieldEnabled(context, antivirusConfig.isApplicationsMonitoringEnabled());
        // The file-system shield follows its own files-monitoring flag, independent of the two
        // application shields.
        ActiveProtection.setFileSystemShieldEnabled(context, antivirusConfig.isFilesMonitoringEnabled());
    }

    private void prepareWhitelist() {
        MalwareIgnoreList.clear(context);
    }

    private void configureFilesWhitelist(AntivirusConfig antivirusConfig) {
        logger.debug("[AntivirusManager][configureFilesWhitelist] - begin");

        for (MalwareFile file : antivirusConfig.getFilesWhitelist()) {
            logger.debug("[AntivirusManager][configureFilesWhitelist] - adding [%s] to ignore list", file);
            // Each whitelisted file is registered with both its path and its hash.
            MalwareIgnoreList.addFile(context, file.getFilePath(), file.getFileHash());
        }
        logger.debug("[AntivirusManager][configureFilesWhitelist] - end");
    }

    private void configureApplicationsWhitelist(AntivirusConfig antivirusConfig) {
        logger.debug("[AntivirusManager][configureApplicationsWhitelist] - begin");

        for (MalwareApplication application : antivirusConfig.getApplicationsWhitelist()) {
            logger.debug("[AntivirusManager][configureFilesWhitelist] - adding [%s] to ignore list", application);
            // Each whitelisted application is registered with its display name and package name.
            MalwareIgnoreList.addApp(context, application.getApplicationName(), application.getPackageName());
        }
        logger.debug("[AntivirusManager][configureApplicationsWhitelist] - end");
    }

    private void configureQuarantine(AntivirusConfig antivirusConfig) {
        logger.debug("[AntivirusManager][configureQuarantine] - begin");
        // The engine's current path is read first so the config can compare its location against
        // it.
        String oldLocation = Quarantine.getQuarantinePath();
        logger.debug("[AntivirusManager][configureQuarantine] - oldLocation: %s", oldLocation);
        // The comparison is left to the config; when it reports no change, the quarantine contents
        // and path are left alone.
        if (antivirusConfig.isQuarantineLocationChanged(oldLocation)) {
            String newLocation = antivirusConfig.getQuarantineLocation();
            logger.debug("[AntivirusManager][configureQuarantine] - newLocation: %s", newLocation);

            logger.debug("[AntivirusManager][configureQuarantine] - quarantine location changed - cleaning up quarantine...");
            // Cleared before the path is switched, so items stored at the old location are removed
            // rather than left behind there.
            Quarantine.clear();

            Quarantine.setQuarantinePath(newLocation);
        } else {
            logger.debug("[AntivirusManager][configureQuarantine] - no quarantine location changes");
        }
        logger.debug("[AntivirusManager][configureQuarantine] - end");
    }

    @Override
    public void installShieldDetection(String packageName, String displayName, String matchedDefinitionID) {
        logger.debug("[AntivirusManager][installShieldDetection] - begin - packageName: %s, displayName: %s", packageName, displayName);
        // The callback supplies only names, so the found-app record is looked up by package name;
        // matchedDefinitionID is not used.
        MalwareFoundItemApp foundItemApp = MalwareFoundAppList.getByPackageName(context, packageName);
        applicationHandler.neutralize(foundItemApp);
    }

    @Override
    public void executionShieldDetection(String packageName, String displayName, String matchedDefinitionID) {
        logger.debug("[AntivirusManager][executionShieldDetection] - begin - packageName: %s, displayName: %s", packageName, displayName);
        // Handled exactly like an install-shield detection.
        MalwareFoundItemApp foundItemApp = MalwareFoundAppList.getByPackageName(context, packageName);
        applicationHandler.neutralize(foundItemApp);
    }

    @Override
    public void fileSystemShieldDetection(MalwareFoundItemFile[] malwareFoundItemFiles) {
        logger.debug("[AntivirusManager][fileSystemShieldDetection] - begin - malwareFoundItemFiles: %s", Arrays.toString(malwareFoundItemFiles));
        // Files are neutralized in array order; an empty array only produces the log line.
        for (MalwareFoundItemFile malwareFoundItemFile : malwareFoundItemFiles) {
            fileHandler.neutralize(malwareFoundItemFile);
        }
    }

    /**
     * This callback and the next three scan-progress callbacks only write debug logs.
     */
    @Override
    public void installShieldScanningPackage(String packageName, String displayName) {
        logger.debug("[AntivirusManager][installShieldScanningPackage] scanning package: %s", packageName);
    }

    @Override
    public void installShieldScanComplete(String packageName, String displayName) {
        logger.debug("[AntivirusManager][installShieldScanningPackage] scanning completed:");
    }

    @Override
    public void fileSystemShieldScanningMemoryCard(String path) {
        logger.debug("[AntivirusManager][installShieldScanningPackage] scanning Memory card");
    }

    @Override
    public void fileSystemShieldScanningMemoryCardComplete(String path) {
        logger.debug("[AntivirusManager][installShieldScanningPackage] scanning Memory card done");
    }

    @Override
    public void dialerShieldDetection(String number) {
        // not used.
    }

    @Override
    public void unknownSourcesShieldSettingChanged(boolean safe) {
        // as of now we don't handle this scenario.
    }

    @Override
    public void usbDebugShieldSettingChanged(boolean safe) {
        // as of now we don't handle this scenario.
    }
}
