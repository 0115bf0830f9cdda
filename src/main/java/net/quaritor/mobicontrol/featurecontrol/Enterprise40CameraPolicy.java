/*
 * Enforces the camera-disable policy through DevicePolicyManager.setCameraDisabled instead of
 * holding camera objects. setCameraState hands the request to the base doLockCamera.
 * handleCameraLock sets the policy for the device admin component, then reads it back through
 * isCameraEnabled to report whether it took effect. initSettings must run first because it is
 * where the manager is fetched.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.featurecontrol.policies.BaseCameraPolicy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

@Permission(id = "android.permission.CAMERA", target = Camera.class)
public class Enterprise40CameraPolicy extends BaseCameraPolicy {
    @NotNull
    private final ComponentName deviceAdmin;
    private final Context context;
    private DevicePolicyManager devicePolicyManager;

    @Inject
    public Enterprise40CameraPolicy(@NotNull final Context context, @Admin @NotNull final ComponentName deviceAdmin, @NotNull final AdminContext adminContext,
            @NotNull final Logger logger, @NotNull final Handler handler) {
        super(logger, adminContext, handler);

        this.deviceAdmin = deviceAdmin;
        this.context = context;
    }

    @Override
    public void initSettings() {
        // The manager is fetched here, not in the constructor, so handleCameraLock must not run
        // before initSettings. It is fetched before super.initSettings, which reads isCameraEnabled.
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        Assert.notNull(this.devicePolicyManager, "devicePolicyManager can't be null.");
        super.initSettings();
    }

    @Override
    public boolean setCameraState(final boolean enabled) throws DeviceFeatureException {
        getLog().debug("[%s] [setCameraState] - enabled=%s", this.getClass(), enabled);

        // Returns doLockCamera's result directly, with none of the camera counting or waiting that
        // the object-holding policies do.
        return this.doLockCamera(enabled);
    }

    @Override
    public boolean isCameraEnabled() {

        boolean enabled = true;

        final Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            // Only camera 0 is probed. The camera counts as enabled when getCameraInfo succeeds
            // and the policy does not disable it, and any runtime error counts as disabled.
            Camera.getCameraInfo(0, info);
            enabled = !this.devicePolicyManager.getCameraDisabled(deviceAdmin);
        } catch (final RuntimeException e) {
            getLog().error("[%s] [isCameraEnabled] - err, e=%s", this.getClass(), e.getMessage());
            enabled = false;
        }

        return enabled;
    }

    @Override
    public void releaseCamera() throws DeviceFeatureException {
        // Releasing here means lifting the policy, so the camera is enabled again.
        setCameraState(true);
    }

    @Override
    protected boolean handleCameraLock(final boolean enable) {
        boolean result = true;

        Assert.notNull(this.devicePolicyManager, "devicePolicyManager can't be null.");
        // The policy call takes a disabled flag, hence the inversion: enable=true clears the
        // restriction.
        this.devicePolicyManager.setCameraDisabled(deviceAdmin, !enable);
        // Both branches reduce to result = (isCameraEnabled() == enable); for example, enabling
        // while the camera 0 info lookup still fails reports false.
        if (enable) {
            if (!enable || !isCameraEnabled()) {
                result = false;
            }
        } else {
            if (enable || isCameraEnabled()) {
                result = false;
            }
        }

        return result;
    }

    @Override
    protected boolean isCameraUpdateRequired(final boolean enabled) {
        // An update is needed whenever enabled differs from isControlEnabled: enabled=false with
        // control enabled gives true, and enabled=true with control enabled gives false.
        return (!enabled && isControlEnabled()) || (enabled && !isControlEnabled());
    }

}
