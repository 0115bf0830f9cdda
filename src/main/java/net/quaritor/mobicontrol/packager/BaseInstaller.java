/*
 * Abstract base for package installers: it holds the services that subclasses reach through
 * protected getters and runs package script files through the script engine. execute creates a
 * script execution recorder for the package, hands control to the subclass's doExecute, and
 * discards the recorder afterwards, so script handling only works inside that call. Within
 * doExecute, subclasses call handleScriptFile with a script path. It checks the path in with the
 * recorder, reads the file in its detected encoding, parses and runs it, and maps the command
 * result to an InstallationStatus.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.quaritor.mobicontrol.apk.ApkManifestReader;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.CommandResultType;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.IOUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseInstaller implements InstallationAction {

    /**
     * Text removed from every script before parsing; see executeScriptCommands.
     */
    private static final String INSTALL_PACKAGE_COMMAND = "installpackage";

    private final Context context;
    private final String deviceId;
    private final ContainerManager containerManager;
    private final PackageDescriptorStorage packageDescriptorStorage;
    private final MessageBus messageBus;
    private final EventJournal journal;
    private final CommandExecutor commandExecutor;
    private final FileSystem fileSystem;
    private final Environment environment;
    private final Logger logger;
    private final ScriptParser scriptParser;
    private final MacroReplacer macroReplacer;
    private final SettingsStorage storage;
    private final ApplicationInstallationService applicationInstallationService;
    /**
     * Protected, so subclasses use it directly; reportPackagesStatusToDs also wraps it.
     */
    protected final PackageStatusReporter packageStatusReporter;
    private final ApplicationManager applicationManager;
    /**
     * The only non-final field: replaced on each execute call and read by executeScriptCommands
     * and checkInScriptFile during that call.
     */
    private PackageScriptExecutionRecorder recorder;

    protected BaseInstaller(@NotNull final Context context,
                            @NotNull final String deviceId,
                            @NotNull final ContainerManager containerManager,
                            @NotNull final PackageDescriptorStorage packageDescriptorStorage,
                            @NotNull final MessageBus messageBus,
                            @NotNull final EventJournal journal,
                            @NotNull final CommandExecutor commandExecutor,
                            @NotNull final FileSystem fileSystem,
                            @NotNull final Environment environment,
                            @NotNull final Logger logger,
                            @NotNull final ScriptParser scriptParser,
                            @NotNull final MacroReplacer macroReplacer,
                            @NotNull final SettingsStorage storage,
                            @NotNull final ApplicationInstallationService applicationInstallationService,
                            @NotNull final PackageStatusReporter packageStatusReporter,
                            @NotNull final ApplicationManager applicationManager) {

        this.context = context;
        this.deviceId = deviceId;
        this.containerManager = containerManager;
        this.packageDescriptorStorage = packageDescriptorStorage;
        this.messageBus = messageBus;
        this.journal = journal;
        this.commandExecutor = commandExecutor;
        this.fileSystem = fileSystem;
        this.environment = environment;
        this.logger = logger;
        this.scriptParser = scriptParser;
        this.macroReplacer = macroReplacer;
        this.storage = storage;
        this.applicationInstallationService = applicationInstallationService;
        this.packageStatusReporter = packageStatusReporter;
        this.applicationManager = applicationManager;
    }

    @Override
    public void execute(@NotNull final PackageDescriptor descriptor, @NotNull final String pathToFile) {
        // The recorder is bound to the package name and the settings storage before doExecute
        // runs, so every script call made from doExecute goes through it.
        this.recorder = new PackageScriptExecutionRecorder(descriptor.getName(), this.storage);
        this.doExecute(descriptor, pathToFile);
        // Discarded once doExecute returns; the field is not cleared and keeps the discarded
        // recorder until the next execute.
        this.recorder.discard();
    }

    protected MacroReplacer getMacroReplacer() {
        return macroReplacer;
    }

    protected ContainerManager getContainerManager() {
        return containerManager;
    }

    protected String getTemporaryPath(final PackageDescriptor descriptor) {
        // Example: a temp folder /data/pkgtmp and package id abc give /data/pkgtmp/abc, so each
        // package gets its own folder under the shared temp folder.
        return new File(environment.getPackageTempFolder(), descriptor.getPackageId()).getPath();
    }

    protected String getDeviceId() {
        return deviceId;
    }

    protected PackageDescriptorStorage getPackageDescriptorStorage() {
        return packageDescriptorStorage;
    }

    protected ApplicationManager getApplicationManager() {
        return applicationManager;
    }

    protected ApplicationInstallationService getApplicationInstallationService() {
        return applicationInstallationService;
    }

    protected EventJournal getJournal() {
        return journal;
    }

    protected Context getContext() {
        return context;
    }

    protected FileSystem getFileSystem() {
        return fileSystem;
    }

    protected Environment getEnvironment() {
        return environment;
    }

    protected Logger getLogger() {
        return logger;
    }

    protected MessageBus getMessageBus() {
        return messageBus;
    }

    // abstract method to be overridden by children. 'execute' should delegate work to this method.
    public abstract void doExecute(@NotNull final PackageDescriptor descriptor, final String pathToFile);

    /**
     * Every occurrence of installpackage is deleted from the raw text, including inside longer
     * words, so the parser never sees that command name. The parsed commands then run with the
     * current recorder, and only the result type is kept.
     */
    protected CommandResultType executeScriptCommands(final String script) {
        return commandExecutor.execute(scriptParser.parse(script.replace(INSTALL_PACKAGE_COMMAND, "")), recorder)
                .getResultType();
    }

    private CommandResultType processScript(String scriptFileName) {
        // Starts as FAILED, so any exception below leaves FAILED as the result after an error
        // event is written to the journal.
        CommandResultType result = CommandResultType.FAILED;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(scriptFileName);
            // The encoding is detected from the file itself before the stream is decoded into
            // text.
            String encoding = fileSystem.determineFileEncoding(scriptFileName);
            String script = IOUtils.readToString(fis, encoding);

            result = executeScriptCommands(script);
        } catch (FileNotFoundException e) {
            journal.errorEvent(context.getString(R.string.str_error_file_not_found, scriptFileName));
        } catch (IOException e) {
            journal.errorEvent(context.getString(R.string.str_error_file_io, scriptFileName));
        } catch (Exception e) {
            Log.e("soti", "Failed", e);
            journal.errorEvent(context.getString(R.string.str_error_file_io, scriptFileName));
        } finally {
            // Runs on every path; fis is still null when opening the file failed.
            IOUtils.closeQuietly(fis);
        }
        return result;
    }

    private boolean checkInScriptFile(final String script) {
        // Without a recorder, that is before the first execute call, no script is run.
        return recorder != null && recorder.checkInScript(script);
    }

    protected InstallationStatus handleScriptFile(final String script) {
        // OK is also returned when the recorder declines the script, so a skipped script does not
        // change the installation status.
        InstallationStatus status = InstallationStatus.OK;

        if (checkInScriptFile(script)) {
            CommandResultType cmdResult = processScript(script);
            switch (cmdResult) {
                case ABORTED:
                    status = InstallationStatus.ABORTED;
                    break;
                case TERMINATED:
                    status = InstallationStatus.TERMINATED;
                    break;
                // FAILED, like OK and any other type, maps to OK; only ABORTED (abortpkg) and
                // TERMINATED (finishpkg) change the status.
                default:
                    status = InstallationStatus.OK;
            }
        }

        return status;
    }

    protected void reportPackagesStatusToDs(final PackageDescriptor packageDescriptor) {
        packageStatusReporter.reportPackagesStatus(packageDescriptor);
    }

    @Nullable
    protected String getApkPackageName(final String unpackedPath) {
        final ApkManifestReader reader = new ApkManifestReader(getContext());
        return reader.getPackageName(unpackedPath);
    }
}
