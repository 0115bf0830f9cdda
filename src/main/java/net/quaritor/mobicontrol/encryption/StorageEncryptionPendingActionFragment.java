/*
 * Confirmation dialog for encrypting or decrypting internal or external storage, with direction
 * and target taken from the "isEncrypt" and "isInternalStorage" arguments. Members are injected in
 * onCreate. The mode and battery check are captured in onActivityCreated, and getMessage and
 * getTitle depend on that order. On OK it runs the pre-process step for the chosen storage, then
 * doEncryptionCommon, then the matching post-process step whether or not the first two threw.
 */
package net.quaritor.mobicontrol.encryption;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.fragments.PendingActionPolicyDialogFragment;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.OsVersion;

public class StorageEncryptionPendingActionFragment extends PendingActionPolicyDialogFragment {
    /**
     * True means encrypt. Copied from the "isEncrypt" argument.
     */
    private boolean mode;
    /**
     * Sampled once in onActivityCreated. A battery change while the dialog is open is not
     * reflected in the message.
     */
    private boolean isBatterySufficient;

    @Inject
    private MessageBus messageBus;

    @Inject
    private BaseStorageEncryptionProcessor storageEncryptionProcessor;

    @Inject
    private Logger logger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The @Inject fields stay null until this call. onActivityCreated and the OK handler use
        // them, so this must run first.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mode = getArguments().getBoolean("isEncrypt");
        isBatterySufficient = storageEncryptionProcessor.isBatteryStatusSufficient();
        logger.debug("[%s][onActivityCreated] isEncrypt=%s, isBatterySufficient=%s",
                this.getClass().getSimpleName(),
                mode,
                isBatterySufficient);

    }

    @Override
    protected String getMessage() {
        // Encrypt with enough battery shows content_encrypt, and encrypt with low battery shows
        // verify_battery; both are formatted with the storage name. Decrypt shows content_decrypt
        // unformatted, with no battery check.
        return mode ?  (isBatterySufficient ? getDialogText(getString(R.string.content_encrypt)) : getDialogText(getString(R.string.verify_battery))): getString(R.string.content_decrypt);
    }

    private String getDialogText(String unformattedString) {
        // Read again from the arguments rather than cached, so it reflects the bundle at the time
        // the text is built.
        boolean isEncryptInternalStorage = getArguments().getBoolean("isInternalStorage");
        String baseMessage;
        if (isEncryptInternalStorage) {
            baseMessage = String.format(unformattedString, getString(R.string.system_storage));
        } else {
            baseMessage = String.format(unformattedString, getString(R.string.external_storage));
        }

        // For external storage on a device whose manufacturer name contains "Motorola" (a
        // case-sensitive substring test), the formatted text is replaced entirely by the Motorola
        // warning.
        if (!isEncryptInternalStorage && OsVersion.getManufacturerName().contains("Motorola")) {
            baseMessage = getString(R.string.encryption_moto_warning);
        }

        return baseMessage;
    }

    @Override
    protected String getTitle() {
        return mode ? getString(R.string.title_encrypt) : getString(R.string.title_decrypt);
    }

    @Override
    protected void onMessageBoxOkPressed() {
        final Bundle extras = getArguments();

        Assert.notNull(extras, "extras parameter can't be null.");

        // Both flags are re-read from the arguments here, independent of the cached mode field.
        final boolean isEncrypt = extras.getBoolean("isEncrypt");
        final boolean isInternalStorage = extras.getBoolean("isInternalStorage");
        logger.debug("[%s] Got request for %s storage %s",
                this.getClass().getSimpleName(),
                (isInternalStorage ? "internal" : "external"),
                (isEncrypt ? "encryption" : "decryption"));
        // If pre-processing throws, doEncryptionCommon is skipped. Any exception from either call
        // is logged and sent on the bus as a DEVICE_ERROR at WARN level, with the exception passed
        // as the string's format argument.
        try {
            if (isInternalStorage) {
                storageEncryptionProcessor.preProcessInternalStorage(isEncrypt);
            } else {
                storageEncryptionProcessor.preProcessExternalStorage(isEncrypt);
            }

            storageEncryptionProcessor.doEncryptionCommon(isEncrypt, isInternalStorage);
        } catch (Exception ex) {
            logger.error("[StorageEncryptionPendingActionFragment][onMessageBoxOkPressed] Error processing encryption/decryption, err=%s", ex);
            messageBus.sendMessageSilently(DsMessage.make(getString(R.string.str_err_sdcard_generic, ex),
                    McEvent.DEVICE_ERROR, LogLevel.WARN));
        }

        // Outside the try, so post-processing runs after both success and failure. An exception
        // thrown here propagates out of the handler.
        if (isInternalStorage) {
            storageEncryptionProcessor.postProcessInternalStorage(isEncrypt);
        } else {
            storageEncryptionProcessor.postProcessExternalStorage(isEncrypt);
        }
    }
}
