/*
 * Enforces the camera-disable policy on single-camera devices by holding the rear camera open:
 * disabling opens and locks it through Camera.open, and enabling unlocks and releases it.
 * setCameraState calls the base class doLockCamera and then waits on OLD_METHOD_STATUS_LOCK, which
 * handleCameraLock signals after changing the camera, before checking whether rearCamera matches
 * the requested state. rearCamera is the only state, and a non-null reference is what the class
 * treats as disabled.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.hardware.Camera;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.featurecontrol.policies.BaseCameraPolicy;
import net.quaritor.mobicontrol.logging.Logger;

@Permission(id="android.permission.CAMERA", target=Camera.class)
public class Enterprise22CameraPolicy extends BaseCameraPolicy{
	// ----------------------------------------------------------------------------
	// CONSTANTS
	// ----------------------------------------------------------------------------		
	private static final String TAG = "Enterprise22CameraPolicy";
	
	// ----------------------------------------------------------------------------
	// MEMBERS
	// ----------------------------------------------------------------------------		
	private Camera rearCamera;
	
	// ----------------------------------------------------------------------------
	// CONSTRUCTION
	// ----------------------------------------------------------------------------		
	
	@Inject
	public Enterprise22CameraPolicy(final Logger log, final AdminContext adminContext, final Handler handler)
	{
		super(log, adminContext, handler);
	}
	
	// ----------------------------------------------------------------------------
	// BASECAMERA POLICY IMPLEMENTATIONS
	// ----------------------------------------------------------------------------			
    @Override
	protected boolean setCameraState(boolean enabled) throws DeviceFeatureException {
		return updateCameraState(enabled);
	}
	
	@Override
	protected boolean isCameraEnabled() {
		// Enabled means this policy holds no camera; the method does not ask the system whether
		// another app is using it.
		return rearCamera == null;
	}
	
    @Override
	protected void releaseCamera() {
        // The null check lets release run twice harmlessly, so updateCameraState may call it after
        // lockRearCamera has already released.
        if (rearCamera != null) {
            rearCamera.release();
            rearCamera = null;
        }		
	}
        
	/**
	 * Update camera state.
	 * 
	 * @param enable Whether to enable or disable camera.
	 * @return true on success, false otherwise.
	 * @throws DeviceFeatureException
	 */
	private boolean updateCameraState(final boolean enable) throws DeviceFeatureException 
    {
        // The lock request goes first so that the wait in verifyCameraUpdate can be woken by
        // handleCameraLock. Because of the &=, verification still runs when doLockCamera returned
        // false, and both must be true for success.
        boolean status = doLockCamera(enable);
        getLog().info("[%s] [updateCameraState] - doLockCamera returns: %s", TAG, status);
        status &= verifyCameraUpdate(enable);
    				
        // Releasing only after a verified enable drops any reference still held once the feature
        // is allowed again.
        if (enable && status) {
        	getLog().info(	"[%s] [updateCameraState] - Releasing camera now ..", TAG);    		
        	releaseCamera();
        }
		
		getLog().debug("[%s][updateCameraState] - status=%s", this.getClass(), status);
        return status;
	}
	
	private boolean verifyCameraUpdate(final boolean enable)
	{
        boolean result = false;
		
        synchronized (OLD_METHOD_STATUS_LOCK)
        {            
	        // Wait for the lock handler, then check the camera state.
	        try {
				// Waits at most OLD_METHOD_STATUS_LOCK_WAIT_TIMEOUT for the notifyAll in
				// handleCameraLock; on timeout the state is checked anyway, and an interrupt
				// leaves result false.
				OLD_METHOD_STATUS_LOCK.wait(OLD_METHOD_STATUS_LOCK_WAIT_TIMEOUT);
				
                if (enable) {
                    if (rearCamera == null) {
                        result = true;
                    }
                } else {
                    if (rearCamera != null) {
                        result = true;
                    }
                }           
	        } catch (InterruptedException e) {
	            getLog().debug("[%s] [updateCameraState] - err, e=%s", TAG, e.getMessage());
	        } catch (IllegalMonitorStateException e) {
	        	getLog().error("[%s] [updateCameraState] - err, e=%s", TAG, e.getMessage());
	        }		
        }
        
		return result;
	}
	
	@Override
	protected boolean handleCameraLock(final boolean enable)
	{
		synchronized (OLD_METHOD_STATUS_LOCK)
		{
			getLog().debug("[%s][handleCameraLock] - enable=%s", TAG, enable);
			
			// The flag is inverted because handleCameraLock receives whether the camera should be
			// usable, while lockRearCamera takes whether to hold it, so enable=false becomes
			// lock=true.
			this.lockRearCamera(!enable);
		
			OLD_METHOD_STATUS_LOCK.notifyAll();
		}

		return true;
	}
	
	private boolean lockRearCamera(final boolean lock)
	{
		boolean result = false;
        if (lock) 
        {
            if (rearCamera == null) {
                // Camera.open with no argument returns the first back-facing camera, or null when
                // the device has none, and the next check turns null into a false result.
                rearCamera = Camera.open();
            }
            
            if (rearCamera == null) {
                getLog().warn("[%s][lockRearCamera] - null camera object", TAG);
            } else {
            	rearCamera.lock();
            	getLog().debug("[%s][lockRearCamera] - locked done", TAG);
            	result = true;
            }

        } else {
            
            // Unlocking with nothing held already counts as success.
            if (rearCamera == null) {
            	result = true;
            }
            else {
				rearCamera.unlock();
				rearCamera.release();
				rearCamera = null;
				getLog().debug("[%s][lockRearCamera] - unlocked done", TAG);
				result = true;
            }
        }
        
        return result;
	}

}
