/*
 * Storage encryption processor that, besides the shared base flow, drives device policy methods
 * looked up by reflection on the DevicePolicyManager. applyEncryptionPolicy sets the internal
 * requirement, then the external one, from the settings storage, and only then runs the base
 * implementation. Pre-processing compares the manager's current state with the request and changes
 * it only on a mismatch, logging an EncryptionException rather than rethrowing it. Post-processing
 * hands the storage kind to setProperActionForStorage. The common encryption step opens the system
 * security settings for decryption and does nothing for encryption.
 */
package net.quaritor.mobicontrol.encryption;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.inject.Inject;

import java.lang.reflect.Method;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.device.AndroidPlatform;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;

public class SamsungStorageEncryptionProcessor extends BaseStorageEncryptionProcessor {
    /**
     * Admin component passed as the first argument to every reflective policy call.
     */
    private final ComponentName deviceAdmin;

    @Inject
    public SamsungStorageEncryptionProcessor(Context context, EncryptionManager securityManager, StorageEncryptionSettingsStorage encryptionSettingsDao,
                                             Logger logger, EncryptionPolicyNotificationManager encryptionPolicyNotificationManager,
                                             @Admin ComponentName deviceAdmin,
                                             ExecutionPipeline executionPipeline) {

        super(context, securityManager, encryptionSettingsDao, encryptionPolicyNotificationManager, executionPipeline, logger);
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    public void preProcessExternalStorage(boolean enable) {
        try {
            // Reading first skips the call when the storage is already in the requested state;
            // example: encrypted true with enable true does nothing.
            boolean isExternalEncryptionSet = getEncryptionManager().isExternalStorageEncrypted();
            if (isExternalEncryptionSet != enable) {
                getEncryptionManager().setExternalStorageEncryption(enable);
            }
        } catch (EncryptionException ex) {
            // Logged at error level and swallowed, so the processing that follows still runs.
            getLogger().error("error in preProcessExternalStorage: %s", ex);
        }
    }

    @Override
    public void preProcessInternalStorage(boolean enable) {
        try {
            boolean isInternalEncryptionSet = getEncryptionManager().isInternalStorageEncrypted();
            if (isInternalEncryptionSet != enable) {
                getEncryptionManager().setInternalStorageEncryption(enable);
            }
        } catch (EncryptionException ex) {
            getLogger().error("error in preProcessInternalStorage: %s", ex);
        }
    }

    @Override
    public void postProcessExternalStorage(boolean enable) {
        getLogger().debug("[SamsungStorageEncryptionProcessor][postProcessExternalStorage] post processing");

        // Only the storage kind is passed on; the enable argument is not used.
        setProperActionForStorage(false);
    }

    @Override
    public void postProcessInternalStorage(boolean enable) {
        getLogger().debug("[SamsungStorageEncryptionProcessor][postProcessExternalStorage] post processing");

        // Passing true selects internal storage, to match the false used for external storage.
        setProperActionForStorage(true);
    }

    @Override
    public void applyEncryptionPolicy() {
        // Internal first, then external; the base implementation runs only after both requirements
        // are set.
        doSetEncryptionPolicy(true, getEncryptionSettingsStorage().isInternalEncryptionRequired());
        doSetEncryptionPolicy(false, getEncryptionSettingsStorage().isExternalEncryptionRequired());

        super.applyEncryptionPolicy();
    }

    /**
     * Show/Hide UI for internal encryption
     *
     * @param enable Hide or enable UI
     */
    private void samsungEnableInternalEncryptionUI(boolean enable) {
        DevicePolicyManager dpm = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);

        try {
            getLogger().debug("getting the encryption method..");
            Method mthd;
            // The method name depends on the platform level: up to and including GINGERBREAD_MR1
            // the code looks up setRequireDeviceEncryption, and above it setStorageEncryption.
            if (Build.VERSION.SDK_INT <= AndroidPlatform.GINGERBREAD_MR1.getVersion()) {
                mthd = dpm.getClass().getMethod("setRequireDeviceEncryption", ComponentName.class, boolean.class);
            } else {
                mthd = dpm.getClass().getMethod("setStorageEncryption", ComponentName.class, boolean.class);
            }

            getLogger().debug("[SamsungStorageEncryptionProcessor][samsungEnableInternalEncryptionUI] encryption required = %s", enable);
            // Invoked by reflection, so a method the device lacks surfaces as an exception in the
            // catch below rather than when the class loads.
            mthd.invoke(dpm, this.deviceAdmin, enable);
            getLogger().debug("returned from the encryption method..");
        } catch (Exception ex) {
            // Any failure, whether a missing method or an exception thrown inside it, is only
            // logged at debug level, so callers cannot tell that the policy was not set.
            getLogger().debug("Samsung device encryption failed:" + ex, ex);
        }
    }

    /**
     * Show/Hide UI for external encryption
     *
     * @param enable Hide or enable UI
     */
    private void samsungEnableExternalEncryptionUI(boolean enable) {
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
            // The lookup is on the runtime class of the service, so the method is found only where
            // the device's DevicePolicyManager provides it.
            Method requireSdEncryptionMethod = dpm.getClass().getMethod("setRequireStorageCardEncryption", ComponentName.class, boolean.class);

            getLogger().debug("[SamsungStorageEncryptionProcessor][samsungEnableExternalEncryptionUI] encryption required = %s", enable);
            requireSdEncryptionMethod.invoke(dpm, this.deviceAdmin, enable);
        } catch (Exception ex) {
            getLogger().debug("Samsung SD encryption failed", ex);
        }
    }

    @Override
    public void doEncryptionCommon(boolean enable, boolean isInternal) {
        getLogger().debug("[SamsungStorageEncryptionProcessor][doEncryptionCommon] Dump Info {isEncrypt=%s, isInternalStorage=%s}", enable, isInternal);

        // Show security settings UI for decryption
        if (!enable) {
            Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a Context that is
            // not an Activity; SINGLE_TOP reuses a settings screen that is already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            getContext().startActivity(intent);
        }
    }

    /**
     * Note the argument order: the storage kind comes first and the requirement second, the
     * reverse of doEncryptionCommon's enable-then-isInternal order.
     */
    private void doSetEncryptionPolicy(boolean isInternal, boolean enable) {
        getLogger().debug("[SamsungStorageEncryptionProcessor][setPolicy] Setting UI policy for %s: %s", isInternal ? "internal" : "external", enable);
        if (isInternal) {
            samsungEnableInternalEncryptionUI(enable);
        } else {
            samsungEnableExternalEncryptionUI(enable);
        }
    }
}
