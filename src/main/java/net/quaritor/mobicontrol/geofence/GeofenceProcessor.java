/*
 * Turns stored geofence policy into running location monitoring. On apply, if storage lists at
 * least one rule, the rules under schedule index 0 feed a continuous location filter, and each
 * nonzero schedule that has parameters is registered with the scheduler; otherwise monitoring
 * stops. Wipe stops monitoring and deletes the stored geofence section, while rollback only stops
 * it. The fence list shared with the filter and the remembered periodic schedules are what let a
 * later apply or stop undo the previous apply.
 */
package net.quaritor.mobicontrol.geofence;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.location.LbsProvider;
import net.quaritor.mobicontrol.location.LbsStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.BaseNotifiableFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.schedule.Scheduler;

import org.jetbrains.annotations.NotNull;

public class GeofenceProcessor extends BaseNotifiableFeatureProcessor{

	private final GeofencePolicyStorage geofencePolicyStorage;
	private final Scheduler scheduler;
	private final LbsProvider scheduledLbsProvider;
	private final GeofenceLocationFilter continuousLocationFilter;
	private final FenceHandler fenceHandler;

	/**
	 * This single list instance is handed to the continuous filter and later refilled in place.
	 * Reassigning the field would leave the filter with the old list. The filter may walk it on the
	 * geofence thread while it is refilled.
	 */
	private final List<Fence> continuousFences = new CopyOnWriteArrayList<>();


	private final Logger logger;
	/**
	 * Holds the schedules registered by the last start, so the next start or stop knows which
	 * scheduler ids to remove; it starts empty, so the first start removes nothing.
	 */
	private List<GeofencePeriodicSchedule> periodicSchedules = new ArrayList<GeofencePeriodicSchedule>();

	@Inject
	public GeofenceProcessor(@NotNull GeofencePolicyStorage geofencePolicyStorage, @NotNull AdminContext adminContext,
							 @NotNull Scheduler scheduler, @NotNull Provider<LbsProvider> lbsProvider,
							 @NotNull Context context, @NotNull final LbsStorage lbsStorage,
							 @NotNull ExecutionPipeline executionPipeline, @NotNull Logger logger,
							 @NotNull FenceHandler fenceHandler) {
		super(adminContext, executionPipeline);
		this.fenceHandler = fenceHandler;
		this.logger = logger;
		this.geofencePolicyStorage = geofencePolicyStorage;
		this.scheduler = scheduler;
		this.scheduledLbsProvider = lbsProvider.get();

		// The continuous provider gets its own handler thread, created once per processor
		// instance, so its callbacks run off the caller's thread.
		Handler geoProcessorHandler = getGeoHandler();
		GeoLbsProvider geoLbsProvider = new GeoLbsProvider(context, geoProcessorHandler, logger, lbsStorage, geofencePolicyStorage.getAgentStorage());
		continuousLocationFilter = new ContinousLocationFilter(this, geoLbsProvider, logger, geofencePolicyStorage.getAgentStorage(), fenceHandler, continuousFences);


	}

	protected GeofencePolicyStorage getGeofencePolicyStorage() {
		return geofencePolicyStorage;
	}

	@Override
	protected void doApply() throws FeatureProcessorException {
		logger.debug("[GeofenceProcessor][doApply] - begin");
		if (geofencePolicyStorage.isGeofenceConfigured()) {
			logger.debug("[GeofenceProcessor][doApply] - configured - starting...");
			startInternal();
		} else {
			stopInternal();
		}
		logger.debug("[GeofenceProcessor][doApply] - end");
	}

	@Override
	protected void doWipe() throws FeatureProcessorException {
		logger.debug("[GeofenceProcessor][doWipe] - begin");
		stopInternal();
		geofencePolicyStorage.clean();
		logger.debug("[GeofenceProcessor][doWipe] - end");
	}

	@Override
	protected void doRollback() throws FeatureProcessorException {
		stopInternal();
	}

	private void startInternal(){
		startContinuousSchedule();
		startPeriodicSchedules();
		logger.debug("[%s] listener registered", this.getClass().getName());
	}

	private void startContinuousSchedule(){
		// Stopping first keeps the filter idle while its shared list is emptied and refilled; it
		// is restarted only when index 0 yields at least one rule.
		continuousLocationFilter.stop();
		continuousFences.clear();
		final List<GeofenceRule> continuousGeofenceRules = geofencePolicyStorage.getGeofenceRulesForScheduleIdx(0);
		continuousFences.addAll(geofencePolicyStorage.getAttachedFencesFromRules(continuousGeofenceRules));
		if(!continuousGeofenceRules.isEmpty()){
			continuousLocationFilter.start();
		}
	}


	private void startPeriodicSchedules(){
		// The previous apply's schedules are removed before the list is reloaded; an
		// IllegalStateException from remove is treated as the id not being registered, and the
		// loop goes on.
		for (GeofencePeriodicSchedule schd : periodicSchedules) {
			try {
				scheduler.remove(schd.getId());
				logger.debug("[GeofenceProcessor][startPeriodicSchedules] schedule "+schd.getId()+" already exists in AlarmManager, it was removed.");
			} catch (IllegalStateException e) {
				logger.debug("[GeofenceProcessor][startPeriodicSchedules] schedule "+schd.getId()+" did not already exist in AlarmManager");
			}
		}
		// Reassigned only after the removal loop, so that loop sees the old schedules rather than
		// the new ones.
		periodicSchedules = geofencePolicyStorage.getGeofencePeriodicSchedules();
		logger.debug("[GeofenceProcessor][startPeriodicSchedules] number of periodic schedules found: " + periodicSchedules.size());
		for (GeofencePeriodicSchedule schd : periodicSchedules) {
			// Fences are loaded fresh for each schedule, so a fence used by two schedules becomes
			// two separate Fence instances.
			final List<GeofenceRule> rules = geofencePolicyStorage.getGeofenceRulesForScheduleIdx(schd.getIdx());
			final List<Fence> fences = geofencePolicyStorage.getAttachedFencesFromRules(rules);
			scheduler.add(schd, new GeofencePeriodicScheduleListener(schd, scheduledLbsProvider, logger, fenceHandler, fences, geofencePolicyStorage));
			logger.debug("[GeofenceProcessor][startPeriodicSchedules] schedule added:" + schd.getId());
		}
	}

	private void stopInternal(){
		logger.debug("[Geofence] listener Unregistered");
		continuousLocationFilter.stop();

		// The list is kept after removal, so the next start removes these ids again, on a path
		// that catches IllegalStateException.
		if (periodicSchedules != null && periodicSchedules.size() > 0) {
			for (GeofencePeriodicSchedule schd : periodicSchedules) {
				scheduler.remove(schd.getId());
			}
		}
		// getFenceById passes this stored position to each new fence's initLocation, so clearing
		// it makes the next start derive fence state without the old position.
		geofencePolicyStorage.getAgentStorage().resetLastPosition();
	}


	private Handler getGeoHandler() {
		HandlerThread geoLocationUpdateThread = new HandlerThread("Continuous-Geofence-Thread");
		geoLocationUpdateThread.setDaemon(true);
		geoLocationUpdateThread.start();

		return new Handler(geoLocationUpdateThread.getLooper());
	}
}
