/*
 * Builds a diagnostic archive of the device state and sends it off in the background. dump()
 * queues handleDebugReporting() on the executor, which then runs a fixed sequence: it announces
 * the start on the message bus, has every ReportItem write its files into the app's temp folder
 * and zips them, and uploads the zip under a descriptive remote name. If the upload fails, it
 * copies the zip to external storage instead. Finally it announces the result and deletes the item
 * files and the zip. The item array is built once in the constructor and reused for every dump.
 */
package net.quaritor.mobicontrol.debug;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.debug.item.DataInfoItem;
import net.quaritor.mobicontrol.debug.item.FeatureInfoItem;
import net.quaritor.mobicontrol.debug.item.FeatureManager;
import net.quaritor.mobicontrol.debug.item.ReportItem;
import net.quaritor.mobicontrol.debug.item.SystemInfoItem;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.ftp.FtpUploader;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.snapshot.Snapshot;
import net.quaritor.mobicontrol.storage.StorageName;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.IOUtils;

public class DebugReport {

    /**
     * Destination for the REPORT_SENDING, REPORT_SENT and REPORT_FAILED messages, so listeners can
     * follow the progress of each dump.
     */
    private static final String DEBUG_REPORT_ENDPOINT = "net.quaritor.mobicontrol.send.debug.report";

    @Inject
    private Logger logger;

    @Inject
    private ExecutorService executor;

    @Inject
    private FeatureManager featureManager;

    @Inject
    private Snapshot snapshot;

    @Inject
    private Environment environment;

    @Inject
    private AgentConfiguration agentConfiguration;

    @Inject
    private Context context;

    /**
     * Name of the app database that DataInfoItem copies into the report.
     */
    @Inject
    @StorageName
    private String databaseName;

    @Inject
    private MessageBus messageBus;

    @Inject
    private FtpUploader ftpUploader;

    @Inject
    private SettingsStorage settingsStorage;

    @Inject
    ConnectionSettings connectionSettings;

    @Inject
    private AgentManager agentManager;

    /**
     * Create, zip and cleanup all walk this array in the same order, so the archive gets one
     * item's files after another.
     */
    private final ReportItem[] items;
    /**
     * Base name of the local zip in the temp folder; it is separate from the remote name built by
     * generateFileName().
     */
    private final String dumpFileName;

    @Inject
    public DebugReport(final String fileName) {
        // The fields must be injected before anything else runs, because the next line and the
        // item constructors read them; without it, environment would still be null here.
        BaseApplication.getInjector().injectMembers(this);
        final String tmpFolder = environment.getAppDataTmpFolder();
        dumpFileName=fileName;
        // Every item writes into and cleans up the same temp folder, which is also where the
        // zipper looks for their files.
        items = new ReportItem[]{
                new SystemInfoItem(logger, environment, tmpFolder,snapshot),
                new FeatureInfoItem(logger, featureManager, agentConfiguration, tmpFolder),
                new DataInfoItem(logger, tmpFolder, context, databaseName, environment),
                new FileSystemInfoItem(logger, tmpFolder)
        };
    }

    /**
     * Items must be created before zipping, since the zipper only adds files that already exist on
     * disk.
     */
    private void saveReportItems() {
        for (final ReportItem item : items) {
            item.create();
        }

        final String itemsLocationPath = environment.getAppDataTmpFolder();
        final String zipFilePath = getZipFileName();

        zipReportItems(itemsLocationPath, zipFilePath);
    }

    /**
     * Removes each item's temporary files as well as the archive, so a dump leaves nothing behind
     * in the temp folder.
     */
    private void deleteZip(final String zipFilePath) {
        for (final ReportItem item : items) {
            item.cleanup();
        }

        final File zipFile = new File(zipFilePath);
        zipFile.delete();
    }

    /**
     * Builds the remote name from five fields and maps spaces, dashes and colons to underscores; a
     * missing setting becomes an empty slot. Example: not a debug build, site "My Site", device
     * "Dev-1", time "T", id "A1" gives "_My_Site_Dev_1_T_A1.zip".
     */
    private String generateFileName() {
        final Optional<String> deviceNameOptional = connectionSettings.getDeviceName();
        String deviceName;
        if(deviceNameOptional.isPresent()){
            deviceName = deviceNameOptional.get();
        }else{
            deviceName = "";
        }
        final String currentTime = DateTimeUtils.formatDateAndTime(new Date());
        final Optional<String> deviceIdOptional =  connectionSettings.getDeviceId();
        String deviceId;
        if(deviceIdOptional.isPresent()){
            deviceId = deviceIdOptional.get();
        }else{
            deviceId = "";
        }
        final Optional<String> siteNameOptional =connectionSettings.getSiteName();
        String siteName;
        if(siteNameOptional.isPresent()){
             siteName = siteNameOptional.get();
        }else{
            siteName = "";
        }
        final String debugdevice = agentManager.isDebugVersion()?"debug":"";

        String reportNamePattern = "%s_%s_%s_%s_%s.zip";
        return String.format(reportNamePattern, debugdevice, siteName, deviceName, currentTime, deviceId)
                .replace(' ', '_')
                .replace('-', '_')
                .replace(':', '_');
    }

    private void zipReportItems(String itemLocationPath, String zipFilePath) {
        ReportItemZipper zipper = null;
        try {
            zipper = ReportItemZipper.create(zipFilePath, logger);
            zipper.addItems(itemLocationPath, items);
        } catch (FileNotFoundException e) {
            logger.error(String.format("[DebugReport] file [%s] not found", zipFilePath), e);
        } finally {
            IOUtils.closeQuietly(zipper);
        }
    }

    private String getZipFileName() {
        // The folder and base name are joined as plain strings, so the temp folder path must end
        // with a separator, e.g. "/x/tmp/" + "dump" gives "/x/tmp/dump.zip".
        return environment.getAppDataTmpFolder() + dumpFileName + ".zip";
    }

    /**
     * Returns at once; the report is built and sent on the executor thread.
     */
    public void dump() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                handleDebugReporting();
            }
        });
    }

    /**
     * Fallback when the upload fails: the zip keeps its local file name in the external storage
     * root, and a copy error is only logged.
     */
    private void copyReportToSDCard(final String filePath) {
        final File file = new File(filePath);
        if (file.exists()) {
            final File storageFile = new File(environment.getExternalStorageDirectory(), file.getName());
            try {
                IOUtils.copyFile(file,storageFile);
            } catch (Exception e) {
                logger.error("[%s][copyReportToSDCard] failed to copy '%s' to '%s' - %s", getClassName(), file.getPath(), storageFile.getPath(), e.getMessage());
            }
        }
    }

    /**
     * Send Debug report to File Transfer Server after generating the device dump.
     */
    private synchronized void handleDebugReporting() {
        // Stays false if any step below throws, so the finally block then reports REPORT_FAILED.
        boolean isUploaded = false;

        messageBus.sendMessageSilently(Message.forDestinationAndAction(DEBUG_REPORT_ENDPOINT,
                DebugReportAction.REPORT_SENDING.toString()));
        try {
            saveReportItems();

            final String srcFilePath = getZipFileName();
            final String dstFileName = generateFileName();

            // The local zip is uploaded under the generated descriptive name, not under its own
            // file name.
            isUploaded = ftpUploader.upload(srcFilePath, dstFileName);
            if(!isUploaded){
                copyReportToSDCard(srcFilePath);
            }
        }
        finally {
            // Runs even after a runtime failure, so listeners always get a final status and the
            // temp files are always removed.
            messageBus.sendMessageSilently(Message.forDestinationAndAction(DEBUG_REPORT_ENDPOINT,
                    isUploaded ? DebugReportAction.REPORT_SENT.toString() : DebugReportAction.REPORT_FAILED.toString()));
            final String zipFilePath=getZipFileName();
            deleteZip(zipFilePath);
        }
    }

    private String getClassName(){
        return getClass().getSimpleName();
    }
}
