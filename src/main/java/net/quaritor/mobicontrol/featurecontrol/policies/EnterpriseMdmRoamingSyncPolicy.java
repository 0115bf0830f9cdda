/*
 * Enforces the roaming auto-sync policy through the platform's master auto-sync switch, which
 * isPreferenceEnabled reads and setPreferenceEnabled writes for the base roaming policy. The
 * observer registered in the constructor reacts to sync activity and sync-settings changes by
 * passing the current roaming state and roamingSyncParam to onHandleStatusNotification. When the
 * parameter's settings flag is off, onHandleRoamingPolicyUpdate posts conflict messages, and
 * cancelRelatedPendingOperations stops the sync that is currently running.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncInfo;
import android.content.SyncStatusObserver;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Declares the sync-settings read permission that the ContentResolver queries in this class depend
 * on.
 */
@SuppressWarnings ( "PMD.BooleanGetMethodName" )
@Permission (
id = Manifest.permission.READ_SYNC_SETTINGS,
target = ContentResolver.class)
public class EnterpriseMdmRoamingSyncPolicy extends BaseRoamingPolicy {
	private final static String TAG = "EnterpriseMdmRoamingSyncPolicy";
	
	// Single parameter instance for this policy, returned by getParam and passed by the observer,
	// so both paths update the same flags.
	private final PolicyParam roamingSyncParam = new PolicyParam(PolicyParamEnum.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC);
	
	// The which mask is ignored, so each notification re-reads the roaming state regardless of
	// what changed.
	private final SyncStatusObserver syncStatusObserver = new SyncStatusObserver() {
		@Override
		public void onStatusChanged(final int which) {
			getLogger().debug("[%s] [syncStatusObserver.onStatusChanged] - settings/actions changed.", TAG);
			
			onHandleStatusNotification(isMobileRoamingActive(), EnterpriseMdmRoamingSyncPolicy.this.roamingSyncParam);
		}
	};
	
	@Inject
	public EnterpriseMdmRoamingSyncPolicy(@NotNull final Context context,
			@NotNull final Logger log,
			@NotNull final Handler handler,
			@NotNull final FeatureToaster toaster) {
		super(context, log, handler, toaster);
		
		// One registration covers both masks, so starting or stopping a sync and toggling
		// auto-sync both reach the observer; the returned handle is not stored.
		ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE |
				ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, this.syncStatusObserver);
	}
	
	@Override
	protected PolicyParam getParam() {
		return this.roamingSyncParam;
	}
	
	@Override
	public void setPreferenceEnabled(final Context context, final boolean enabled) {
		// Writes the device-wide master switch, which covers every account and authority, not only
		// mobile traffic.
		ContentResolver.setMasterSyncAutomatically(enabled);
		
		getLogger().info("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(enabled));
		
	}
	
	@Override
	public boolean isPreferenceEnabled(final Context context) {
		return ContentResolver.getMasterSyncAutomatically();
	}
	
	@Override
	protected void onHandleRoamingPolicyUpdate(final Context context,
			final boolean isRoaming, final PolicyParam param) {
		// A null param, or one whose settings flag is true, makes the whole update a no-op.
		if (param != null && !param.isSettingsEnabled()) {
			getLogger().debug("[%s] [onHandleRoamingPolicyUpdate] - checking for policy conflict and deviations", TAG);
			// Roaming posts a conflict only if sync is active in some form; not roaming always
			// posts the other message, whatever the sync state.
			if(isRoaming) {	
				getLogger().info("[%s] [onHandleRoamingPolicyUpdate] - isMobileDataActive=%s", TAG, String.valueOf(isMobileDataActive()));
				// isPreferenceEnabled ignores its context argument; e.g. auto-sync off but a
				// manual sync running still counts as a conflict.
				if (isPreferenceEnabled(getContext()) || ContentResolver.getCurrentSync() != null) {
					// Sync-on-roaming conflict message id
					postRoamingConflictMessage(-559087615, context);
				}
			} else {
				// Sync-off-roaming conflict message id
				postRoamingConflictMessage(-559087613, context);
			}
		}
	}
	
	@Override
	protected void cancelRelatedPendingOperations() {
		// Only the sync returned by getCurrentSync is cancelled; when nothing is running nothing
		// happens.
		final SyncInfo syncInfo = ContentResolver.getCurrentSync();
		if(syncInfo != null) {
			ContentResolver.cancelSync(syncInfo.account, syncInfo.authority);
		}
	}
}
