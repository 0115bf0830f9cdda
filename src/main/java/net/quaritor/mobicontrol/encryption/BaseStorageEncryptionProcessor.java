/*
 * Turns stored internal and external encryption requirements into a pending action per storage
 * (ENCRYPT, DECRYPT or NONE), with subclasses supplying the platform pre-processing and encryption
 * steps. `apply` only submits a pipeline task. That task's doApply checks support and derives each
 * pending action from policy versus the current encryption state. It then logs the state,
 * refreshes the policy notification and silently decrypts any supported storage whose action is
 * DECRYPT. The settings storage is the shared state: setEncryptionPolicy must run before apply for
 * new flags to count. The process*Storage methods reset a pending action to NONE, and an agent
 * wipe clears everything.
 */
package net.quaritor.mobicontrol.encryption;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.hardware.BatteryData;
import net.quaritor.mobicontrol.hardware.BatteryInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.pipeline.Task;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

/**
 * Handles all storage encryption operations shared among all platforms.
 */
@Subscriber
public abstract class BaseStorageEncryptionProcessor implements FeatureProcessor {

    /**
     * Intent action used only to start internal storage encryption; every other case opens the
     * security settings screen.
     */
    private static final String ACTION_START_ENCRYPTION = "android.app.action.START_ENCRYPTION";
    /**
     * A charging battery must be strictly above this level, so exactly 80 counts as insufficient.
     */
    private static final int BATTERY_CHARGING_THRESHOLD = 80;

    private final Context context;
    private final StorageEncryptionSettingsStorage encryptionSettingsStorage;
    private final ExecutionPipeline executionPipeline;
    private final EncryptionPolicyNotificationManager encryptionPolicyNotificationManager;
    private final EncryptionManager encryptionManager;
    private final Logger logger;

    @Inject
    public BaseStorageEncryptionProcessor(final Context context,
                                          final EncryptionManager encryptionManager,
                                          final StorageEncryptionSettingsStorage encryptionSettingsStorage,
                                          final EncryptionPolicyNotificationManager encryptionPolicyNotificationManager,
                                          final ExecutionPipeline executionPipeline,
                                          final Logger logger) {
        this.context = context;
        this.encryptionSettingsStorage = encryptionSettingsStorage;
        this.executionPipeline = executionPipeline;
        this.logger = logger;
        this.encryptionManager = encryptionManager;
        this.encryptionPolicyNotificationManager = encryptionPolicyNotificationManager;
    }

    /**
     * The work runs whenever the pipeline executes the task, so when apply returns the policy may
     * not have been applied yet.
     */
    @Override
    public void apply() throws FeatureProcessorException {
        Task<Void, FeatureProcessorException> task = new SimpleTask<Void, FeatureProcessorException>() {
            @Override
            protected void executeInternal() throws FeatureProcessorException {
                doApply();
            }
        };

        executionPipeline.submit(task);
    }

    @Override
    public void rollback() throws FeatureProcessorException {
    }

    /**
     * Also invoked by the agentWipe message; it clears every stored encryption setting, while
     * rollback does nothing.
     */
    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        encryptionSettingsStorage.clean();
    }

    public void updatePolicyNotification() {
        encryptionPolicyNotificationManager.updatePolicyNotification();
    }

    protected Logger getLogger() {
        return logger;
    }

    protected Context getContext() {
        return context;
    }

    protected StorageEncryptionSettingsStorage getEncryptionSettingsStorage() {
        return encryptionSettingsStorage;
    }

    protected EncryptionManager getEncryptionManager() {
        return encryptionManager;
    }

    protected EncryptionPolicyNotificationManager getEncryptionPolicyNotificationManager() {
        return encryptionPolicyNotificationManager;
    }

    /**
     * Notifications are removed once the card's state matches policy or no external action is
     * pending.
     */
    public void postProcessExternalStorage(boolean isEncryption) {
        logger.debug("[%s][postProcessExternalStorage] Performing some post processing ..",
                this.getClass().getSimpleName());

        final boolean isPolicyEnabled = encryptionSettingsStorage.isExternalEncryptionRequired();
        final boolean isExternalStorageEncrypted = encryptionManager.isExternalStorageEncrypted();
        final StorageEncryptionAction pendingState = encryptionSettingsStorage.getExternalStorageAction();
        // Example: policy requires encryption and the card is encrypted (true == true), so
        // notifications go; if the card is still plain with ENCRYPT pending, they stay.
        if (isPolicyEnabled == isExternalStorageEncrypted || pendingState == StorageEncryptionAction.NONE) {
            encryptionPolicyNotificationManager.removeNotifications();
        }
    }

    public void postProcessInternalStorage(boolean isEncryption) {
        logger.debug("[%s][postProcessInternalStorage] Performing some post processing ..",
                this.getClass().getSimpleName());
    }

    public abstract void preProcessExternalStorage(boolean isEncryption) throws EncryptionException;

    public abstract void preProcessInternalStorage(boolean isEncryption) throws EncryptionException;

    public abstract void doEncryptionCommon(boolean isExternalPolicy, boolean isInternalPolicy) throws EncryptionException;

    /**
     * Starts as true, so when battery info can't be read the battery counts as sufficient and only
     * a warning is logged.
     */
    public boolean isBatteryStatusSufficient() {
        boolean isBatterySufficient = true;
        final BatteryInfo batteryInfo = new BatteryInfo(context);
        final Optional<BatteryData> batteryDataOptional = batteryInfo.getInfo();

        if (!batteryDataOptional.isPresent()) {
            logger.warn("Battery info can't be retrieved!");
        } else {
            final int chargeLevel = batteryDataOptional.get().getLevel();
            final int status = batteryDataOptional.get().getStatus();
            switch (status) {
                // Example: charging at 85 gives true; charging at 80 or 50 gives false.
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    isBatterySufficient = chargeLevel > BATTERY_CHARGING_THRESHOLD;
                    break;
                // Unknown and full states are both treated as enough charge.
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                case BatteryManager.BATTERY_STATUS_FULL:
                    isBatterySufficient = true;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    isBatterySufficient = false;
                    break;
                // Any status outside the known BatteryManager codes counts as insufficient.
                default:
                    logger.warn("[%s][isBatteryStatusSufficient] - unknown battery state %s - not charged!",
                            this.getClass(), status);
                    isBatterySufficient = false;
                    break;
            }
        }

        return isBatterySufficient;
    }

    /**
     * Only stores the flags; pending actions are not recalculated until applyEncryptionPolicy
     * runs, as doApply does.
     */
    public void setEncryptionPolicy(boolean isInternalPolicyEnabled, boolean isExternalPolicyEnabled) {
        encryptionSettingsStorage.setInternalEncryptionRequired(isInternalPolicyEnabled);
        encryptionSettingsStorage.setExternalEncryptionRequired(isExternalPolicyEnabled);
    }

    /**
     * Recomputes internal then external, and each call overwrites whatever action was pending for
     * that storage.
     */
    public void applyEncryptionPolicy() {
        setProperActionForStorage(true);
        setProperActionForStorage(false);
    }

    public void setStoragePendingStatus(boolean isInternalStorage, StorageEncryptionAction action) {
        if (isInternalStorage) {
            encryptionSettingsStorage.setInternalPendingState(action);
        } else {
            encryptionSettingsStorage.setExternalPendingState(action);
        }
    }

    public StorageEncryptionAction getStorageCommand(boolean isInternalStorage) {
        return isInternalStorage ? encryptionSettingsStorage.getInternalStorageAction()
                : encryptionSettingsStorage.getExternalStorageAction();
    }

    /**
     * Decision table: policy on and unencrypted gives ENCRYPT, policy off and encrypted gives
     * DECRYPT, and a matching state gives NONE. Internal reads go through the overridable
     * isInternalStorageEncrypted, while external queries the manager directly.
     */
    protected void setProperActionForStorage(boolean isInternalStorage) {
        boolean isCurrentlyEncrypted = false;
        boolean isPolicyEnabled = false;
        if (isInternalStorage) {
            isCurrentlyEncrypted = this.isInternalStorageEncrypted();
            isPolicyEnabled = encryptionSettingsStorage.isInternalEncryptionRequired();
        } else {
            isCurrentlyEncrypted = encryptionManager.isExternalStorageEncrypted();
            isPolicyEnabled = encryptionSettingsStorage.isExternalEncryptionRequired();

        }
        // Because NONE is the default, a storage already in the state policy wants has any earlier
        // pending action cleared.
        StorageEncryptionAction state = StorageEncryptionAction.NONE;
        if (isPolicyEnabled && !isCurrentlyEncrypted) {
            state = StorageEncryptionAction.ENCRYPT;
        } else if (!isPolicyEnabled && isCurrentlyEncrypted) {
            state = StorageEncryptionAction.DECRYPT;
        }

        if (isInternalStorage) {
            logger.debug("[%s][setProperActionForStorage] Setting internal action: %s",
                    this.getClass().getSimpleName(), state);
            encryptionSettingsStorage.setInternalPendingState(state);
        } else {
            logger.debug("[%s][setProperActionForStorage] Setting external action: %s",
                    this.getClass().getSimpleName(), state);
            encryptionSettingsStorage.setExternalPendingState(state);
        }
    }

    /**
     * Runs the subclass pre-processing and then the base post-processing with false for
     * decryption. If pre-processing throws, post-processing is skipped. The error is logged and
     * swallowed, so doApply still moves on to the other storage.
     */
    protected void handleStoragePendingDecrypt(boolean isInternalStorage) {
        try {
            if (isInternalStorage) {
                preProcessInternalStorage(false);
                postProcessInternalStorage(false);
            } else {
                preProcessExternalStorage(false);
                postProcessExternalStorage(false);
            }
        } catch (Exception ex) { // NOPMD
            logger.error("Error processing storage decryption, err=%s", ex);
        }
    }

    /**
     * The status values come from this class's overridable getters, so a subclass override is
     * reflected here.
     */
    private void dumpEncryptionInfo() {
        logger.debug("[%s][dumpEncryptionInfo] Internal encryption status: %s, Requested internal action: %s\n\tExternal encryption status: %s, Requested external action: %s",
                this.getClass().getSimpleName(),
                this.isInternalStorageEncrypted() ? "encrypted" : "unencrypted",
                this.getStorageCommand(true),
                this.isExternalStorageEncrypted() ? "encrypted" : "unencrypted",
                this.getStorageCommand(false));
    }

    /**
     * Gathers both unsupported cases before throwing, so a single FeatureProcessorException can
     * report internal and external problems together.
     */
    private void verifyCommandsSupported() throws FeatureProcessorException {
        final List<FeatureProcessorException> exceptions = new LinkedList<FeatureProcessorException>();
        if (!encryptionManager.isInternalStorageEncryptionSupported()
                && encryptionSettingsStorage.isInternalEncryptionRequired()) {
            final Throwable cause = new UnsupportedOperationException(
                    context.getString(R.string.encryption_internal_storage_not_supported));
            exceptions.add(new FeatureProcessorException("EncryptionInternal", cause));
        }

        // Example: external is required but unsupported. If internal is required and supported, no
        // error is raised; if internal isn't required, an EncryptionExternal error is added.
        if (!encryptionManager.isExternalStorageEncryptionSupported()
                && encryptionSettingsStorage.isExternalEncryptionRequired() && !internalEncryptionRequiredAndSupported()) {
            final Throwable cause = new UnsupportedOperationException(
                    context.getString(R.string.encryption_external_storage_not_supported));
            exceptions.add(new FeatureProcessorException("EncryptionExternal", cause));
        }

        if (!exceptions.isEmpty()) {
            throw new FeatureProcessorException("Encryption", exceptions);
        }
    }

    /**
     * An unsupported external encryption is tolerated when internal encryption is required and supported.
     */
    private boolean internalEncryptionRequiredAndSupported() {
        return encryptionSettingsStorage.isInternalEncryptionRequired()
                && encryptionManager.isInternalStorageEncryptionSupported();
    }

    /**
     * Only a needed internal encryption opens the start-encryption screen; decryption and external
     * cases open the security settings instead.
     */
    protected static Intent createEncryptionActivityIntent(boolean isEncryptionNeeded, boolean isInternal) {
        Intent encryptionSettingsIntent;
        if (isEncryptionNeeded && isInternal) {
            encryptionSettingsIntent = new Intent(ACTION_START_ENCRYPTION);
        } else {
            encryptionSettingsIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }
        // setFlags replaces any existing flags before the addFlags calls; NEW_TASK is needed to
        // start an activity from a non-activity context.
        encryptionSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        encryptionSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        encryptionSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return encryptionSettingsIntent;
    }

    public boolean isInternalStorageEncrypted() {
        return encryptionManager.isInternalStorageEncrypted();
    }

    public boolean isExternalStorageEncrypted() {
        return encryptionManager.isExternalStorageEncrypted();
    }

    public boolean isInternalStorageEncryptionSupported() {
        return encryptionManager.isInternalStorageEncryptionSupported();
    }

    public boolean isExternalStorageEncryptionSupported() {
        return encryptionManager.isExternalStorageEncryptionSupported();
    }

    /**
     * Any pending external action other than NONE is reset to NONE whatever the card's state; the
     * two branches differ only in their log text. encryptionPath is only logged.
     */
    public void processExternalStorage(String encryptionPath) {
        logger.debug("outside of the standard INTERNAL_SD_CARD_PATH..%s", encryptionPath);
        final StorageEncryptionAction pendingState = this.getStorageCommand(false);
        final boolean checkExternalPolicy = (pendingState != StorageEncryptionAction.NONE) ? true : false;
        logger.debug("ExternalPolicy: %s", pendingState);
        logger.debug("isExternalStorageEncrypted: %s", this.isExternalStorageEncrypted());
        if (checkExternalPolicy && this.isExternalStorageEncrypted()) {
            logger.debug("[%s][processExternal] External Storage has been encrypted", this.getClass().getCanonicalName());
            this.setStoragePendingStatus(false, StorageEncryptionAction.NONE);
        } else if (checkExternalPolicy && !this.isExternalStorageEncrypted()) {
            logger.debug("[%s][processExternal] External Storage has been decrypted", this.getClass().getCanonicalName());
            this.setStoragePendingStatus(false, StorageEncryptionAction.NONE);
        } else {
            logger.debug("[StorageEncryptionListener][processExternal] No changes to storage state detected");
        }
    }

    /**
     * Same handling as the external case: a pending internal action is reset to NONE, and nothing
     * is logged when none is pending.
     */
    public void processInternalStorage() {
        logger.debug("inside standard INTERNAL_SD_CARD_PATH..");

        StorageEncryptionAction pendingState = this.getStorageCommand(true);
        final boolean checkInternalPolicy = (pendingState != StorageEncryptionAction.NONE) ? true : false;
        logger.debug("InternalPolicy: %s", pendingState);
        logger.debug("isInternalStorageEncrypted: %s", this.isInternalStorageEncrypted());
        if (checkInternalPolicy && this.isInternalStorageEncrypted()) {
            logger.debug("Internal Storage has been ecnrypted");
            this.setStoragePendingStatus(true, StorageEncryptionAction.NONE);
        } else if (checkInternalPolicy && !this.isInternalStorageEncrypted()) {
            logger.debug("Internal Storage has been decrypted");
            this.setStoragePendingStatus(true, StorageEncryptionAction.NONE);
        }
    }

    /**
     * Verification runs first, so a required but unsupported policy throws before any pending
     * state changes. Pending actions are computed before the dump and notification update, so both
     * see the new actions.
     */
    private void doApply() throws FeatureProcessorException {
        verifyCommandsSupported();
        applyEncryptionPolicy();
        dumpEncryptionInfo();
        updatePolicyNotification();
        // Decryption happens without user interaction, and only where the manager reports support;
        // ENCRYPT actions are left for the subclass and user flow.
        if (encryptionManager.isInternalStorageEncryptionSupported()
                && encryptionSettingsStorage.getInternalStorageAction() == StorageEncryptionAction.DECRYPT) {
            logger.warn("[%s][apply] Performing silent decryption for internal storage ..",
                    this.getClass().getSimpleName());
            handleStoragePendingDecrypt(true);
        }

        if (encryptionManager.isExternalStorageEncryptionSupported()
                && encryptionSettingsStorage.getExternalStorageAction() == StorageEncryptionAction.DECRYPT) {
            logger.warn("[%s][apply] Performing silent decryption for external storage ..",
                    this.getClass().getSimpleName());
            handleStoragePendingDecrypt(false);
        }
    }

}
