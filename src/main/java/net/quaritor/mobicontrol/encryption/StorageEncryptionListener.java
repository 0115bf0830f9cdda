/*
 * Reacts to media-mounted and media-scan-finished broadcasts by asking the injected encryption
 * processor to refresh its policy notification, then routing the mounted path to internal or
 * external storage handling, and finally calling apply. The order refresh, route, apply is
 * followed on every matching intent. A path that matches neither known location skips routing but
 * still reaches apply.
 */
package net.quaritor.mobicontrol.encryption;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.BroadcastReceiver.BaseBroadcastListener;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

/**
 * These are bus destinations. onProcess separately checks the intent action against
 * ACTION_MEDIA_MOUNTED and ACTION_MEDIA_SCANNER_FINISHED, so a delivered intent with any other
 * action is ignored.
 */
@Subscribe({
        @To("net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED"),
        @To("net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_SCAN_COMPLETED")
})
public class StorageEncryptionListener extends BaseBroadcastListener {
    private final Logger logger;
    private final BaseStorageEncryptionProcessor encryptionProcessor;

    // Compared with the whole data string by exact equality, so a trailing slash or a different
    // scheme will not match.
    private static final String INTERNAL_SD_CARD_PATH = "file:///mnt/sdcard";
    // Filled once in the static block below and only read afterwards. A mount URI outside this set
    // gets no external-storage handling.
    private static final Set<String> EXTERNAL_SD_CARD_PATHS = new HashSet<>();

    static {
        EXTERNAL_SD_CARD_PATHS.add("file:///mnt/sdcard/external_sd");
        EXTERNAL_SD_CARD_PATHS.add("file:///mnt/extSdCard");
        EXTERNAL_SD_CARD_PATHS.add("file:///mnt/external_sd");
        EXTERNAL_SD_CARD_PATHS.add("file:///storage/extSdCard");
    }

    @Inject
    public StorageEncryptionListener(@NotNull Logger logger,
                                     @NotNull BaseStorageEncryptionProcessor encryptionProcessor,
                                     @NotNull Context context) {
        super(context);
        this.logger = logger;
        this.encryptionProcessor = encryptionProcessor;
    }

    @Override
    protected void onProcess(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) ||
                Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
            final String mediaPath = intent.getDataString();
            logger.warn("[StorageEncryptionListener] Intent Data: %s, mediaPath: %s", intent, mediaPath);
            encryptionProcessor.updatePolicyNotification();

            if (INTERNAL_SD_CARD_PATH.equals(mediaPath)) {
                encryptionProcessor.processInternalStorage();
            } else if (EXTERNAL_SD_CARD_PATHS.contains(mediaPath)) {
                encryptionProcessor.processExternalStorage(mediaPath);
            }

            // A FeatureProcessorException is logged and not rethrown, so broadcast handling still
            // finishes normally.
            try {
                encryptionProcessor.apply();
            } catch (FeatureProcessorException e) {
                logger.error("[StorageEncryptionListener] Error processing storage encryption feature, err=%s", e);
            }
        }
    }
}
