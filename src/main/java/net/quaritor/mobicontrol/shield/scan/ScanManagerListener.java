/*
 * Receives callbacks from the scanning engine during a scan and acts on the results. Progress
 * callbacks are only logged. When the scan completes, it reads the engine's found-malware app and
 * file lists, hands each entry to the matching handler for neutralizing, stores the completion
 * time in ScanStorage, and posts a summary message on the message bus. Per-item scan callbacks are
 * left empty, so results are acted on only in scanComplete.
 */
package net.quaritor.mobicontrol.shield.scan;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.engine.MalwareFoundAppList;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.ScannerListener;

import java.util.Date;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.shield.antivirus.ApplicationHandler;
import net.quaritor.mobicontrol.shield.antivirus.FileHandler;

/**
 * Class responsible for listening for Scan Events and processing Scan events.
 */
public class ScanManagerListener implements ScannerListener {

    /**
     * Used here only to record when the last scan completed.
     */
    private final ScanStorage scanStorage;
    private final ApplicationHandler malwareApplicationHandler;
    private final FileHandler malwareFileHandler;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;

    /**
     * Creates {@link ScanManagerListener} object.
     *
     * @param scanStorage scan storage object injected
     * @param malwareApplicationHandler application handler object injected
     * @param malwareFileHandler file handler object injected
     * @param messageBus message bus object injected
     * @param context context object injected
     * @param logger logger object injected
     */
    @Inject
    public ScanManagerListener (final ScanStorage scanStorage,
                                final ApplicationHandler malwareApplicationHandler,
                                final FileHandler malwareFileHandler,
                                final MessageBus messageBus,
                                final Context context,
                                final Logger logger) {

        this.scanStorage = scanStorage;
        this.malwareApplicationHandler = malwareApplicationHandler;
        this.malwareFileHandler = malwareFileHandler;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void scanStarting() {
        logger.debug("[ScanManagerListener][scanStarting] - Scan Starting");
    }

    @Override
    public void scanProgressUpdate(final ScanProgressEventType progressEventType,
                                   final int percentComplete,
                                   final String itemBeingScanned) {

        // Only debug logging happens here; a progress type not listed falls to the default branch
        // and is ignored.
        switch (progressEventType) {

            case UpdatingDefs:
                logger.debug("[ScanManagerListener][scanProgressUpdate] - Updating definitions");
                break;

            case ScanningInstalledApps:
                logger.debug("[ScanManagerListener][scanProgressUpdate] - Scanning %s", itemBeingScanned);
                break;

            case ScanningFiles:
                // A null item during file scanning is logged without a name instead of being
                // formatted into the message.
                if (itemBeingScanned == null) {
                    logger.debug("[ScanManagerListener][scanProgressUpdate] - Scanning SD card");
                } else {
                    logger.debug("[ScanManagerListener][scanProgressUpdate] - Scanning SD card %s", itemBeingScanned);
                }
                break;

            case ScanCanceled:
                logger.debug("[ScanManagerListener][scanProgressUpdate] - Scan canceled");
                break;

            default:
                break;
        }
    }

    /**
     * Left empty: matched packages are picked up in bulk from MalwareFoundAppList in scanComplete.
     */
    @Override
    public void packageScanned(final String packageName, final boolean malware, final String matchedDefinitionID) {
    }

    /**
     * Left empty: matched files are picked up in bulk from MalwareFoundFileList in scanComplete.
     */
    @Override
    public void fileScanned(String filePath, boolean malware, String matchedDefinitionID) {
    }

    /**
     * Does not use the engine's threatsFound, appsScanned or filesScanned arguments; the counts
     * come from the engine's stored found lists instead.
     */
    @Override
    public void scanComplete(final int threatsFound, final int appsScanned, final int filesScanned) {

        logger.debug("[ScanManagerListener][scanComplete] - begin");

        // Count captured before neutralizing, so the log and the final message report how many
        // entries were found at this point, even though the loop below reads the size again on
        // each pass.
        final int malwareAppListCount = MalwareFoundAppList.size(context);

        logger.debug("[ScanManagerListener][scanComplete] - processing malware applications %s", malwareAppListCount);
        // Each app entry is read by index from the context-backed list and passed to the
        // application handler.
        for (int i = 0; i < MalwareFoundAppList.size(context); i++) {
            malwareApplicationHandler.neutralize(MalwareFoundAppList.get(context, i));
        }

        // Read only after every app has been handled, so the files are processed strictly after
        // the apps.
        final int malwareFileListCount = MalwareFoundFileList.size(context);

        logger.debug("[ScanManagerListener][scanComplete] - processing malware files %s", malwareFileListCount);
        for (int i = 0; i < MalwareFoundFileList.size(context); i++) {
            malwareFileHandler.neutralize(MalwareFoundFileList.get(context, i));
        }

        // The resource string takes the file count first and the app count second; for example 2
        // files and 1 app yields format(message, 2, 1).
        final String message = context.getString(R.string.antivirus_scan_completed_Found_malware);
        // The date is stored before the summary is sent, so the stored time is the moment
        // neutralizing finished.
        scanStorage.updateLastScanDate(new Date());
        // Sent silently as a custom-message event at INFO level.
        messageBus.sendMessageSilently(
                DsMessage.make(
                        String.format(message, malwareFileListCount, malwareAppListCount),
                        McEvent.CUSTOM_MESSAGE,
                        LogLevel.INFO));

        logger.debug("[ScanManagerListener][scanComplete] - end");
    }

    /**
     * Logs a warning and returns true regardless of the exception; the log text says the scan
     * continues with the old definitions.
     */
    @Override
    public boolean defUpdateFailed(final Exception e) {
        logger.warn("[ScanManagerListener][defUpdateFailed] - definition updates failed. Will continue scan with old definitions.");
        return true;
    }
}
