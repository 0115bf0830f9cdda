/*
 * Enforces an on/off camera policy, with the hardware work delegated to four abstract hooks that
 * subclasses implement. setFeatureEnabled first reads the physical state. For one specific device
 * model at API level 11 or lower, it refuses to disable an active camera. Otherwise it updates
 * cameraParam under that param's sync lock and calls setCameraState through setCameraEnabled. Lock
 * and unlock requests from doLockCamera go to a Handler on the parent's looper, which starts a new
 * thread running handleCameraLock. If that call throws, the thread wakes any waiters on the shared
 * OLD_METHOD_STATUS_LOCK.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.OsVersion;

/**
 * The Class BaseCameraPolicy.
 */
public abstract class BaseCameraPolicy implements DeviceFeaturePolicy {
    /**
     * Message codes understood by cameraLockHandler; any other code makes its callback return
     * false.
     */
    protected static final int HANDLE_CAMERA_LOCK = 0xdeadbe01;
    protected static final int HANDLE_CAMERA_UNLOCK = 0xdeadbe02;

    protected static final int OLD_METHOD_STATUS_LOCK_WAIT_TIMEOUT = 2000; // 2 seconds
    /**
     * Static, so one monitor is shared by every instance; the lock runnable calls notifyAll on it
     * after handleCameraLock throws a RuntimeException.
     */
    protected static final Object OLD_METHOD_STATUS_LOCK = new Object();

    /**
     * Compared with Build.VERSION.SDK_INT, so the device-specific refusal applies only up to API
     * level 11.
     */
    private static final int HONEYCOMB = 11;

    private final Logger log;
    /**
     * Stores the settings, enabled and never-disabled flags; its sync lock serialises
     * setFeatureEnabled.
     */
    private final PolicyParam cameraParam = new PolicyParam(PolicyParamEnum.POLICY_PARAM_CAMERA);
    private final Handler cameraLockHandler;

    /**
     * Populated only by the injectMembers call in setFeatureEnabled, just before it is read.
     */
    @Inject
    private Context context;

    /**
     * Instantiates a new base camera policy.
     *
     * @param log          the log
     * @param adminContext the admin context
     * @param parentHandler the parent handler
     */
    protected BaseCameraPolicy(final Logger log, final AdminContext adminContext, final Handler parentHandler) {
        // parentHandler is not checked; a null one throws NullPointerException at getLooper()
        // below.
        Assert.notNull(log, "log parameter can't be null.");
        Assert.notNull(adminContext, "admin context parameter can't be null.");

        this.log = log;
        // Shares the parent's looper, and each message spawns a thread, so handleCameraLock never
        // runs on the looper thread.
        this.cameraLockHandler = new Handler(parentHandler.getLooper(),
                new Handler.Callback() {

                    @Override
                    public boolean handleMessage(final Message msg) {
                        boolean result = true;
                        // Computed before the switch: HANDLE_CAMERA_LOCK gives false (lock) and
                        // HANDLE_CAMERA_UNLOCK gives true (unlock).
                        final boolean enable = msg.what != HANDLE_CAMERA_LOCK;
                        switch (msg.what) {
                            case HANDLE_CAMERA_LOCK:
                            case HANDLE_CAMERA_UNLOCK:
                                new Thread(getCameraLockRunnable(enable)).start();
                                break;
                            default:
                                // Returning false lets Android pass the message on to the
                                // Handler's own handleMessage.
                                result = false;
                                break;
                        }
                        return result;
                    }
                });
    }

    private Runnable getCameraLockRunnable(final boolean enable) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    getLog().debug("[%s] [cameraLockHandler.handleMessage] - enable=%s", getClass(), enable);
                    handleCameraLock(enable);
                } catch (final RuntimeException err) {
                    getLog().warn("[%s] [cameraLockHandler.handleMessage] - Failed explicitly locking/unlocking one of the cameras, err=%s", getClass(), err);
                    synchronized (OLD_METHOD_STATUS_LOCK) {
                        OLD_METHOD_STATUS_LOCK.notifyAll();
                    }
                }
            }
        };
    }

    @Override
    public PolicyParamEnum getPolicyType() {
        return cameraParam.getType();
    }

    @Override
    public void setFeatureEnabled(final boolean enable) throws DeviceFeatureException {
        final boolean isEnabledPhysical = isControlEnabled();
        log.debug("[%s] [setFeatureEnabled] - enabled=%s, enabledPhysical=%s {%s}",
                getClass().getSimpleName(), enable, isEnabledPhysical, cameraParam);

        // Example: the matching model, SDK 10, camera physically on, enable=false gives the
        // localized refusal and no state change.
        if (isMotorolaET1Device() && Build.VERSION.SDK_INT <= HONEYCOMB && isEnabledPhysical && !enable) {
            BaseApplication.getInjector().injectMembers(this);
            final String message = context.getString(R.string.device_control_camera);
            throw new DeviceFeatureException(message);
        }

        synchronized (cameraParam.getSyncLock()) {
            // Which branch runs depends on FeatureUtils comparing the request with the physical
            // state. In the first branch, the flags are written before any hardware call, and the
            // hardware is touched only when isCameraUpdateRequired holds. In the second branch,
            // setCameraEnabled is always attempted.
            if (FeatureUtils.isInputFlagMatchingRequired(enable, isEnabledPhysical)) {
                cameraParam.setSettingsEnabled(enable);
                cameraParam.setEnabled(enable);

                // Example: enable=false with the camera currently active makes
                // isCameraUpdateRequired true, so setCameraState(false) runs.
                if (isCameraUpdateRequired(enable) && !setCameraEnabled(enable)) {
                    throw new DeviceFeatureException("Failed accessing camera resource");
                }
            } else {
                if (!setCameraEnabled(enable)) {
                    throw new DeviceFeatureException("Failed accessing camera resource");
                }
            }
        }
    }

    @Override
    public boolean isFeatureEnabled() {
        return cameraParam.isSettingsEnabled();
    }

    @Override
    public boolean isControlEnabled() {
        // While never-disabled is set, only the hardware state counts; after that, the stored
        // enabled flag must also be true.
        return cameraParam.isNeverDisabled()
                ? isCameraEnabled()
                : (cameraParam.isEnabled() && isCameraEnabled());
    }

    @Override
    public void initSettings() {
        cameraParam.setSettingsEnabled(true);
        // isControlEnabled reads cameraParam.isEnabled, so unless never-disabled is set, this
        // keeps enabled at false once it is false.
        cameraParam.setEnabled(isControlEnabled());
    }

    private boolean setCameraEnabled(final boolean enable) throws DeviceFeatureException {
        boolean result = true;
        // The flags change only after setCameraState succeeds; on failure they are left as they
        // were and false is returned.
        if (setCameraState(enable)) {
            cameraParam.setSettingsEnabled(enable);
            cameraParam.setEnabled(enable);

            if (!enable && cameraParam.isNeverDisabled()) {
                // The first successful disable clears never-disabled permanently, so
                // isControlEnabled starts requiring the stored flag.
                cameraParam.setNeverDisabled(false);
            }

            if (enable) {
                // Runs after the flags are updated, so a DeviceFeatureException from releaseCamera
                // propagates with the new state already recorded.
                releaseCamera();
            }
        } else {
            log.error("[%s][setCameraEnabled] - failed", getClass());
            result = false;
        }
        return result;
    }

    protected Logger getLog() {
        return this.log;
    }

    protected boolean isCameraUpdateRequired(final boolean enable) {
        return !enable && isControlEnabled();
    }

    @VisibleForTesting
    protected boolean doLockCamera(final boolean enable) {
        // The mapping is inverted relative to the flag: enable=true posts UNLOCK and false posts
        // LOCK; this returns whether the message was queued.
        return postCameraMessage(enable ? HANDLE_CAMERA_UNLOCK : HANDLE_CAMERA_LOCK);
    }

    private boolean postCameraMessage(final int message) {
        if (cameraLockHandler == null) {
            return false;
        }
        final Message msg = new Message();
        // The callback reads only msg.what, not obj.
        msg.obj = this;
        msg.what = message;
        return cameraLockHandler.sendMessage(msg);
    }

    @VisibleForTesting
    protected boolean isMotorolaET1Device() {
        // The manufacturer is matched as a case-sensitive substring and the model must match
        // exactly.
        return OsVersion.getManufacturerName().contains("Motorola") && "ET1".equals(OsVersion.getModel());
    }

    protected abstract boolean handleCameraLock(boolean enable);

    protected abstract void releaseCamera() throws DeviceFeatureException;

    protected abstract boolean setCameraState(boolean enable) throws DeviceFeatureException;

    protected abstract boolean isCameraEnabled();
}
