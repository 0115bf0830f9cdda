/*
 * Keeps the pending-action list in step with the stored encryption policy.
 * updatePolicyNotification first deletes every ENCRYPTION pending action. Then, only when the
 * stored internal or external action is not NONE, it adds one entry per storage whose action is
 * ENCRYPT and whose storage reports encryption as supported but not yet done. Last, it asks the
 * PendingActionManager to refresh. Each entry carries a message whose bundle holds the IS_ENCRYPT
 * and IS_INTERNAL_STORAGE flags, and an external entry gets a priority one higher than an internal
 * one.
 */
package net.quaritor.mobicontrol.encryption;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.device.DeviceManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.BaseNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

import org.jetbrains.annotations.NotNull;

public class EncryptionPolicyNotificationManager extends BaseNotificationManager {
    /**
     * Public so that code reading the message bundle can use the same keys; changing a value
     * changes the bundle key that createMessage writes.
     */
    public static final String IS_ENCRYPT = "isEncrypt";
    public static final String IS_INTERNAL_STORAGE = "isInternalStorage";
    private final EncryptionManager encryptionManager;
    private final DeviceManager deviceManager;
    private final StorageEncryptionSettingsStorage storage;

    @Inject
    public EncryptionPolicyNotificationManager(@NotNull Context context,
                                               @NotNull StorageEncryptionSettingsStorage storage,
                                               @NotNull Logger logger,
                                               @NotNull PendingActionManager pendingActionManager,
                                               @NotNull DeviceManager deviceManager,
                                               @NotNull EncryptionManager encryptionManager) {
        super(context, logger, pendingActionManager);
        this.deviceManager = deviceManager;
        this.encryptionManager = encryptionManager;
        this.storage = storage;
    }

    /**
     * Update the items in the notification bar by checking encryption policies.
     * For external storage no notification is added when external storage is not present.
     */
    public synchronized void updatePolicyNotification() {
        // The method is synchronized, and MdmEncryptionModule binds this class as a singleton, so
        // two concurrent updatePolicyNotification calls cannot interleave their delete and add
        // steps.
        final boolean isPolicyAccepted = isPolicyAccepted();

        getLogger().info(
                "[EncryptionPolicyNotificationManager][updatePolicyNotification] {internal=%s, external=%s} was %s",
                storage.getInternalStorageAction(),
                storage.getExternalStorageAction(),
                isPolicyAccepted ? "accepted" : "not accepted");

        // Clearing first makes every call rebuild the list from the current state; without it,
        // entries from earlier calls would stay behind, including after the policy becomes
        // accepted.
        removeNotifications();
        // A DECRYPT action also makes the policy not accepted, yet neither update method adds an
        // entry for it, because both test for ENCRYPT only; internal is added before external.
        if (!isPolicyAccepted) {
            updateNotificationForInternalStorage();
            updateNotificationForExternalStorage();
        }

        // Runs on every path, including the accepted one, so the notification state also reflects
        // the deletions made above.
        getPendingActionManager().refreshNotificationStatus();
    }

    /**
     * Update notification parameters for external storage
     */
    private void updateNotificationForExternalStorage() {
        boolean externalStoragePresent = deviceManager.isExternalStoragePresent();

        if (externalStoragePresent) {
            // Example: external action ENCRYPT, support true and already-encrypted false give an
            // entry; if any one of the three differs, nothing is added.
            if (storage.getExternalStorageAction() == StorageEncryptionAction.ENCRYPT && isExternalEncryptionRequired()) {
                // Arguments true, false mean encrypt and external storage.
                getPendingActionManager().add(createPendingAction(getContext(), true, false, getLogger()));
            }
        } else {
            getLogger().info("[EncryptionPolicyNotificationManager][updatePolicyNotification] No external storage present");
        }
    }

    /**
     * Update notification parameters for internal storage
     */
    private void updateNotificationForInternalStorage() {
        if (storage.getInternalStorageAction() == StorageEncryptionAction.ENCRYPT && isInternalEncryptionRequired()) {
            // Arguments true, true mean encrypt and internal storage.
            getPendingActionManager().add(createPendingAction(getContext(), true, true, getLogger()));
        }
    }

    /**
     * Remove all encryption notifications from Pending Actions manager
     */
    public void removeNotifications() {
        // Deleting by type removes the internal and the external entry in one call.
        getPendingActionManager().deleteByType(PendingActionType.ENCRYPTION);
        getLogger().debug("Removed encryption notifications");
    }

    private boolean isExternalEncryptionRequired() {
        boolean isEncryptionDone = encryptionManager.isExternalStorageEncrypted();
        // Required only when the storage can be encrypted and is not already encrypted; the
        // encrypted state is queried first, whether or not support is there.
        return encryptionManager.isExternalStorageEncryptionSupported() && !isEncryptionDone;
    }

    private boolean isInternalEncryptionRequired() {
        boolean isEncryptionDone = encryptionManager.isInternalStorageEncrypted();
        // Same rule as for external storage, using the internal queries.
        return encryptionManager.isInternalStorageEncryptionSupported() && !isEncryptionDone;
    }

    /**
     * Get encryption policy state
     *
     * @return true - no encryption action is pending for either storage
     */
    private boolean isPolicyAccepted() {
        getLogger().debug("Checking if storage encryption policy {internal=%s, external=%s} was accepted...",
                storage.getInternalStorageAction(),
                storage.getExternalStorageAction());

        // Any stored action other than NONE, whether ENCRYPT or DECRYPT, counts as pending;
        // example: internal NONE and external ENCRYPT give false, so updatePolicyNotification goes
        // on to add entries.
        boolean isInternalPolicyAccepted = storage.getInternalStorageAction() == StorageEncryptionAction.NONE;
        boolean isExternalPolicyAccepted = storage.getExternalStorageAction() == StorageEncryptionAction.NONE;

        // Note the inversion: an accepted (NONE) action logs "not pending".
        getLogger().debug("Internal storage encryption is " + (isInternalPolicyAccepted ? "not " : "") + "pending.");
        getLogger().debug("External storage encryption is " + (isExternalPolicyAccepted ? "not " : "") + "pending.");

        return isInternalPolicyAccepted && isExternalPolicyAccepted;
    }


    private static PendingAction createPendingAction(final Context context,
                                                     final boolean isEncrypt,
                                                     final boolean isInternalStorage,
                                                     final Logger logger) {
        Message msg = createMessage(isEncrypt, isInternalStorage);
        // The word for encrypted or decrypted is formatted into the description, and a separate
        // description resource is chosen for each storage.
        final String action = isEncrypt ? context.getString(R.string.str_encrypted) : context.getString(R.string.str_decrypted);
        final String pendingActionDescription = isInternalStorage ? context.getString(R.string.str_pending_encryption_policy_internal_descr, action) : context.getString(R.string.str_pending_encryption_policy_external_descr, action);
        final String pendingActionTitle = context.getString(R.string.str_pending_encryption_policy);

        // Pairs the display title and description with the message the action carries.
        PendingAction pendingAction = new PendingAction(
                PendingActionType.ENCRYPTION,
                pendingActionTitle,
                pendingActionDescription,
                msg);
        decreasePriorityIfExternalStorage(isInternalStorage, pendingAction);

        logger.debug("Created pending encryption, action=%s", pendingAction);

        return pendingAction;
    }

    /**
     * Decrease priority if external storage encryption action are presents.
     * It is possible to perform both internal storage and external storage actions
     * and we want internal to be the first
     *
     * @param isInternalStorage is internal storage action
     * @param pendingAction     external storage action
     */
    private static void decreasePriorityIfExternalStorage(boolean isInternalStorage, PendingAction pendingAction) {
        // Example: if the new action starts at priority 5, an external one is stored as 6 and an
        // internal one stays 5; modifyPriority is called either way.
        int priority = pendingAction.getPriority();
        if (!isInternalStorage) {
            ++priority;
        }

        pendingAction.modifyPriority(priority);
    }

    private static Message createMessage(final boolean isEncrypt,
                                         final boolean isInternalStorage) {
        final Bundle extraData = new Bundle();
        extraData.putBoolean(IS_ENCRYPT, isEncrypt);
        extraData.putBoolean(IS_INTERNAL_STORAGE, isInternalStorage);
        // Addresses the message to the pending ENCRYPTION topic with the command apply; its bundle
        // carries the two flags under the public keys above.
        return new Message("net.quaritor.mobicontrol.policy.messagebus.pending.ENCRYPTION", "apply", extraData);
    }
}
