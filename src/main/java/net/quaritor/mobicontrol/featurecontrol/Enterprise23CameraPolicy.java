/*
 * Enforces the camera-disable policy on devices with one or two cameras by keeping them open:
 * disabling opens and locks the back camera, and also the front one when more than one exists;
 * enabling unlocks and releases whatever is held. The camera count is cached in numCameras, and
 * setCameraState and isCameraEnabled both do no camera work when it is not positive.
 * setCameraState goes through updateCameraState, which asks the base doLockCamera to apply the
 * change and then waits on OLD_METHOD_STATUS_LOCK for handleCameraLock to signal, before comparing
 * the held references with the requested state.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.hardware.Camera;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.featurecontrol.policies.BaseCameraPolicy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

@Permission(id = "android.permission.CAMERA", target = Camera.class)
public class Enterprise23CameraPolicy extends BaseCameraPolicy {
    // ----------------------------------------------------------------------------
    // CONSTANTS
    // ----------------------------------------------------------------------------
    private static final String TAG = "Enterprise23CameraPolicy";

    // ----------------------------------------------------------------------------
    // MEMBERS
    // ----------------------------------------------------------------------------
    private Camera rearCamera;
	/**
	 * Opened only when numCameras is above 1; on a single-camera device it stays null.
	 */
	private Camera frontCamera;
	/**
	 * Zero means not yet resolved; once Camera.getNumberOfCameras returns a nonzero count it is
	 * not queried again.
	 */
	private int numCameras;
    
    // ----------------------------------------------------------------------------
    // CONSTRUCTION
    // ----------------------------------------------------------------------------

    /**
     * Constructor. 
     * 
     * @param log Instance of the <code>Logger</code> class.
     * @param adminContext Instance of the <code>AdminContext</code> class.
     * @param handler Instance of the <code>Handler</code> class.
     */
    @Inject
    public Enterprise23CameraPolicy(final Logger log, final AdminContext adminContext, final Handler handler)
    {
    	super(log, adminContext, handler);

        resolveSupportedCameraCount(); 
    }
    
    // ----------------------------------------------------------------------------
    // BASECAMERA POLICY IMPLEMENTATIONS
    // ----------------------------------------------------------------------------          
    @Override
    public boolean setCameraState(final boolean enabled) throws DeviceFeatureException {
    	boolean result = false;
    	
        if (!resolveSupportedCameraCount()) {
            getLog().error("[%s] [setCameraState] - error resolving camera count", TAG);
        } else {
            getLog().debug("[%s] [setCameraState] - numCameras=%s, enabled=%s", TAG, numCameras, enabled);
                        
			// With no cameras nothing is changed and the result stays false.
			if (numCameras > 0) {
	            result = updateCameraState(enabled);
	        }
        }

        return result;
    }
        
    @VisibleForTesting
    protected boolean isCameraAccessible(final int cameraIdx){
    	boolean result = true;
        final Camera.CameraInfo info = new Camera.CameraInfo();
        
        // Indices outside 0..numCameras-1 are rejected before any query; for example, index 1 on a
        // one-camera device returns false.
        if (cameraIdx < 0 || cameraIdx >= numCameras) {
            getLog().debug("[%s] [isCameraAccessible] - Camera{cameraIdx=%s} not accessible", TAG, cameraIdx);
        	return false;
        }
        
        try {
            Camera.getCameraInfo(cameraIdx, info); // Check if we can successfully get camera info via cameraIdx.
            // Accessible means the info lookup succeeded and its facing value equals the index, so
            // index 0 must report CAMERA_FACING_BACK (0) and index 1 CAMERA_FACING_FRONT (1).
            result = (info.facing == cameraIdx);
        } catch (RuntimeException e) {
            getLog().error("[%s] [isCameraAccessible] - err, e=%s", TAG, e.getMessage());
            getLog().debug("[%s] [isCameraAccessible] - Camera{cameraIdx=%s} not accessible", TAG, cameraIdx);
            result = false;
        }
        
        return result;
    }

    @Override
    protected boolean isCameraEnabled() {
    	boolean result = false;
    	
        if (!resolveSupportedCameraCount()) {
            getLog().error("[%s] [isCameraEnabled] - error resolving camera count", TAG);
        } else if (numCameras <= 0) {
        	// Handle no camera device gracefully.
        	result = false;
        } else if (numCameras == 2) {
            // Two cameras count as enabled only when both indices pass the accessibility check.
            result = (isCameraAccessible(Camera.CameraInfo.CAMERA_FACING_FRONT) && isCameraAccessible(Camera.CameraInfo.CAMERA_FACING_BACK));
        } else // numCameras == 1
        {
            // Any other positive count, including counts above 2, is judged by the back camera
            // alone.
            result = isCameraAccessible(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        
    	return result;
    }
    
    /**
     * 
     * @return true if number of cameras supported could be resolved, false otherwise.
     */
    private boolean resolveSupportedCameraCount(){
    	boolean result = true;
    	
        if (numCameras == 0)
        {
        	try
        	{
        		numCameras = Camera.getNumberOfCameras();        		
        	}
        	catch (RuntimeException e)
        	{
        		getLog().error("[%s] [resolveSupportedCameraCount] - err, e=%s", TAG, e.getMessage());
        		return result;
        	}
        }
        
        getLog().debug("[%s] [resolveSupportedCameraCount] - numCameras=%s", TAG, numCameras);

        // A zero or negative count is reported as failure, so callers skip all camera work.
        if(numCameras <= 0)
        {
        	result = false;
        }
        
        return result;
    }
    
    @Override
    public void releaseCamera(){
    	// Rear first, then front; each helper does nothing when its reference is null, so repeated
    	// calls are harmless.
    	this.safeReleaseRearCamera();
    	this.safeReleaseFrontCamera();
    }
    
    private void safeReleaseFrontCamera(){
        if (frontCamera != null)
        {
            try {
            	// If unlock or release throws, the finally block below still releases and clears
            	// the reference, so a failed unlock ends with the field cleared.
            	frontCamera.unlock();
            	frontCamera.release();
            	frontCamera= null;
            } catch (RuntimeException e) {
            	this.getLog().error("[%s] [safeReleaseRearCamera] - Failed unlocking front camera, err, e=%s", TAG, e);
            } finally {
            	if (frontCamera != null) {
        			frontCamera.release();
        			frontCamera = null;
            	}
            }
            
			getLog().info("[%s] [safeReleaseRearCamera] - unlocked done", TAG);
        }
    }
    
    private void safeReleaseRearCamera(){
        if (rearCamera != null ) 
		{
        	try {
				// The same unlock, release and clear sequence as for the front camera, with the
				// finally block covering a failure partway through.
				rearCamera.unlock();
				rearCamera.release();
				rearCamera = null;
            } catch (RuntimeException e) {
            	getLog().error("[%s] [safeReleaseRearCamera] - Failed unlocking rear camera, err, e=%s", TAG, e);
            } finally {
    			if (rearCamera != null) {
    				rearCamera.release();
    				rearCamera = null;
    			}
            }

			getLog().info("[%s] [safeReleaseRearCamera] - unlocked done", TAG);
        }
    }

    /**
     * Update camera state.
     * 
     * @param enable Whether to enable or disable camera.
     * @return true on success, false otherwise.
     * @throws DeviceFeatureException
     */
	private boolean updateCameraState(final boolean enable) throws DeviceFeatureException {
		boolean status = false;

		// Refuses to disable when two cameras exist, neither is held here, and either one fails
		// the accessibility check, which is logged as camera in use; for example, disabling while
		// the front camera is unavailable returns false without calling doLockCamera.
		if (!((numCameras == 2)
				&& !enable
				&& (frontCamera == null)
				&& (rearCamera == null) 
				&& (!isCameraAccessible(Camera.CameraInfo.CAMERA_FACING_BACK) || !isCameraAccessible(Camera.CameraInfo.CAMERA_FACING_FRONT) ))) 
		{
			boolean lockResult = this.doLockCamera(enable);
			getLog().debug("[%s] [updateCameraState] - doLockCamera returns: %s", TAG, lockResult);
			
	        // Verification runs even when the lock request failed, so the wait on
	        // OLD_METHOD_STATUS_LOCK happens on every path through this branch, and both results
	        // must be true.
	        status = verifyCameraUpdate(enable);

			status &= lockResult;

			if (enable && status) {
				getLog().info("[%s] [updateCameraState] - Releasing camera now ..", TAG);
				this.releaseCamera();
			}
			getLog().info("[%s] [updateCameraState] - status=%s", TAG, status);
		} else {
			getLog().error("[%s] [updateCameraState] - enable=%s failed (camera in use)", TAG, enable);
		}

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
				// handleCameraLock; on timeout the check below still runs, while an interrupt
				// leaves result false.
				OLD_METHOD_STATUS_LOCK.wait(OLD_METHOD_STATUS_LOCK_WAIT_TIMEOUT);
				
                if (numCameras == 2) {
                    if (enable) {
                        // For two cameras, enable succeeds only when neither is held, and disable
                        // succeeds when at least one is held, so holding just the rear camera
                        // already passes.
                        if ((rearCamera == null) && (frontCamera == null)){
                            result = true;
                        }
                    } else {
                        if ( (rearCamera == null) && (frontCamera == null) ){                         
                            result = false;
                        } else {
                            result = true;
                        }
                    }
                } else // numCameras == 1
                {
                    // Any count other than 2 is checked against the rear camera alone.
                    if (enable) {                       
                        if (rearCamera == null){
                            result = true;                           
                        }                        
                    } else {
                        if (rearCamera != null){
                            result = true;                           
                        }
                    }
                }
	        } catch (InterruptedException e) {
	            getLog().debug("[%s] [verifyCameraUpdate] - err, e=%s", TAG, e.getMessage());
	        } catch (IllegalMonitorStateException e) {
	        	getLog().error("[%s] [verifyCameraUpdate] - err, e=%s", TAG, e.getMessage());
	        }
        }
        
        return result;
	}
	
	@Override
	protected boolean handleCameraLock(final boolean enable) {		
		// Changing the cameras and notifying while holding the lock means a waiting
		// verifyCameraUpdate only reads the references after they are updated.
		synchronized(OLD_METHOD_STATUS_LOCK){
			// The flag is inverted here: enable=true releases the cameras and enable=false opens
			// and locks them.
			if(enable) 
		        lockCameras(false);	    			
			else 
	            lockCameras(true);
			
			OLD_METHOD_STATUS_LOCK.notifyAll();
		}

        return true;
	}	
	 
	private void lockCameras(final boolean enable)
	{
		lockRearCamera(enable);
		
		// The front camera is touched only when more than one camera exists.
		if(this.numCameras > 1)
			lockFrontCamera(enable);
	}

    private boolean lockRearCamera(final boolean lock)
	{
        boolean result = false;
		
        if (lock) 
		{
            if (rearCamera == null) {
                rearCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            
            Assert.notNull(this.rearCamera, "Rear Camera instance cannot be null!");
            rearCamera.lock();
            getLog().info("[%s] [lockRearCamera] - locked done", TAG);
            result = true;
        } else {
			getLog().debug("[%s][lockRearCamera] - Unlocking camera, camera=%s", TAG, rearCamera);
			// Unlocking releases the camera and reports true regardless of what the release helper
			// logged.
			safeReleaseRearCamera();
			result = true;
        }
        
        return result;
	}

    private boolean lockFrontCamera(final boolean lock)
	{
        boolean result = false;
		
        if (lock) 
		{
            if (frontCamera == null) {
            	// CAMERA_FACING_FRONT is used as the camera index here, the same index convention
            	// that isCameraAccessible checks.
            	frontCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
            
            Assert.notNull(this.frontCamera, "Front Camera instance cannot be null!");
            frontCamera.lock();
            getLog().info("[%s] [lockFrontCamera] - locked done", TAG);
            result = true;
        } else {
			getLog().debug("[%s][lockFrontCamera] - Unlocking camera, camera=%s", TAG, frontCamera);
			safeReleaseFrontCamera();
			result = true;
        }
        
        return result;
	}


}
