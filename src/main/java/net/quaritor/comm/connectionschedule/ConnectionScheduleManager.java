/*
 * Decides whether the agent should connect or disconnect by combining the stored connection mode
 * with a pair of schedules built from stored schedule items. reloadAndValidateSchedule unregisters
 * any earlier schedules, builds a connection and a disconnection schedule from the same items, and
 * registers both with the scheduler together with a listener carrying the message bus and a
 * service command; it also runs on the post-startup message. isReadyToConnect and
 * isReadyToDisconnect reload in schedule mode before comparing the next start and stop times. When
 * building fails, a schedule has no next time, or no schedule is held, the stored mode is set to
 * persistent, a warning goes on the bus and an error event is journaled. The two schedule fields
 * are shared state, read and written under the instance lock.
 */
package net.quaritor.comm.connectionschedule;

import static com.google.common.base.Optional.absent;
import static com.google.common.base.Optional.fromNullable;
import static net.quaritor.comm.McEvent.DEVICE_ERROR;
import static net.quaritor.comm.connectionschedule.ConnectionSchedules.connectionSchedule;
import static net.quaritor.comm.connectionschedule.ConnectionSchedules.disconnectionSchedule;
import static net.quaritor.mobicontrol.ds.message.DsMessage.make;
import static net.quaritor.mobicontrol.ds.message.LogLevel.WARN;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.service.ServiceCommand;

import org.jetbrains.annotations.NotNull;

/**
 * Helper class for checking communication connections based on connection schedules (boundary condition).
 */
@Subscriber
public final class ConnectionScheduleManager {
	private final Scheduler scheduler;
	private final ConnectionScheduleSettingsStorage connectionScheduleSettingsStorage;
	private final Logger logger;
	private final MessageBus messageBus;
	private final AgentManager agentManager;
	private final EventJournal eventJournal;
	private final TimeService timeService;
	private final Context context;
	private final SocketConnectionSettings socketConnectionSettings;

	/**
	 * Last schedules built by reloadAndValidateSchedule; absent at start and after
	 * removeSchedules, and their ids are what removeSchedules passes to scheduler.remove.
	 */
	private Optional<? extends Schedule> activeConnectionSchedule;
	private Optional<? extends Schedule> activeDisconnectionSchedule;

	@Inject
	public ConnectionScheduleManager(@NotNull final Scheduler scheduler, @NotNull final ConnectionScheduleSettingsStorage connectionScheduleSettingsStorage,
			@NotNull final Logger logger, @NotNull final MessageBus messageBus, @NotNull final AgentManager agentManager,
			@NotNull final EventJournal eventJournal, @NotNull final TimeService timeService, @NotNull final Context context,
			@NotNull final SocketConnectionSettings socketConnectionSettings) {
		this.scheduler = scheduler;
		this.connectionScheduleSettingsStorage = connectionScheduleSettingsStorage;
		this.logger = logger;
		this.messageBus = messageBus;
		this.agentManager = agentManager;
		this.eventJournal = eventJournal;
		this.timeService = timeService;
		this.context = context;
		this.socketConnectionSettings = socketConnectionSettings;

		// Starting absent lets the first removeSchedules call skip scheduler.remove entirely.
		this.activeConnectionSchedule = absent();
		this.activeDisconnectionSchedule = absent();
	}

	/**
	 * Check whether agent is connection to the server or not.<br>
	 * Rules:
	 * <ul>
	 * <li>Agent should be configured with the connection configuration</li>
	 * <li>Agent is connecting if either <b>scheduled</b> mode is switched on and current time is between "connection
	 * time" and "disconnection" of the schedule,</li>
	 * <li>or <b>persistent</b> mode is switched on</li>
	 * </ul>
	 * 
	 * @return true if agent is ready to communicate
	 */
	public boolean isReadyToConnect() {
		// Without a connection configuration the agent never reports ready, whatever the stored
		// mode.
		if (!isAgentConfigured()) {
			return false;
		}

		// In schedule mode every call reloads and re-registers the schedules before the time
		// check; if reloading fails it has already stored persistent mode, and the persistent
		// check that follows reads the mode again.
		return (connectionScheduleSettingsStorage.isScheduleModeEnabled() && reloadAndValidateSchedule() && isInsideSchedule()) || connectionScheduleSettingsStorage.isPersistentModeEnabled();
	}

	/**
	 * Verify whether agent is in manual mode or outside of schedule.
	 * 
	 * @return true if agent is ready disconnect
	 */
	public boolean isReadyToDisconnect() {
		// With auto reconnect disabled this never reports ready to disconnect, in any mode.
		if (socketConnectionSettings.isAutoReconnectDisabled()) {
			return false;
		}

		// Ready when schedule mode is on, the reload succeeds and now lies outside the window, or
		// when manual mode is stored.
		return (connectionScheduleSettingsStorage.isScheduleModeEnabled() && reloadAndValidateSchedule() && !isInsideSchedule()) || isInManualMode();
	}

	/**
	 * Reload schedule settings and register listener to switch on/off Agent connection mode. <br>
	 * Can be executed in different threads as per different events.
	 */
	@Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
	public synchronized boolean reloadAndValidateSchedule() {
		try {
			// Unregistering first keeps repeated calls from stacking listeners, and when schedule
			// mode is off it leaves nothing registered.
			removeSchedules();

			if (!connectionScheduleSettingsStorage.isScheduleModeEnabled()) {
				return false;
			}

			List<ConnectionScheduleItem> connectionScheduleItems = connectionScheduleSettingsStorage.readConnectionScheduleItems();

			// Both schedules come from the same item list: the connection one fires at interval
			// start times, the disconnection one at interval end times.
			activeConnectionSchedule = fromNullable(connectionSchedule(connectionScheduleItems, logger));
			activeDisconnectionSchedule = fromNullable(disconnectionSchedule(connectionScheduleItems, logger));

			// Registration needs a next time after now for both schedules; otherwise the mode
			// falls back to persistent.
			if (needToSchedule(activeConnectionSchedule.get(), activeDisconnectionSchedule.get())) {

				scheduler.addAsync(activeConnectionSchedule.get(), new ConnectionScheduleListener(messageBus, ServiceCommand.CONNECT_SILENT));
				scheduler.addAsync(activeDisconnectionSchedule.get(), new ConnectionScheduleListener(messageBus, ServiceCommand.DISCONNECT));

				return true;
			} else {
				logger.error("[ConnectionScheduleManager][reloadAndValidateSchedule] Error in reloading the schedule, switch to manual mode");
				// Falls through to return false below.
				sendMessageToDsAndSetToPersistenceMode();
			}
		} catch (final IntervalException e) {
			// An IntervalException raised while reading or parsing the stored items gets the same
			// fallback as an unusable schedule.
			logger.error("[ConnectionScheduleManager][reloadAndValidateSchedule] Error in reloading the schedule, switch to manual mode, exception %s:", e.toString());
			sendMessageToDsAndSetToPersistenceMode();
		}

		return false;
	}

	/**
	 * Inside the window when the next stop comes before the next start: at 10:00 with a
	 * 09:00–17:00 daily window, next start is tomorrow 09:00 and next stop today 17:00, so stop <
	 * start is true; at 18:00 the next stop is tomorrow 17:00, after tomorrow's 09:00 start, so
	 * false.
	 */
	private synchronized boolean isInsideSchedule() {
		// Check connected in schedule
		if (activeConnectionSchedule.isPresent() && activeDisconnectionSchedule.isPresent()) {
			long currentTime = timeService.getCurrentTime();
			long start = activeConnectionSchedule.get().getNextTime(currentTime);
			logger.debug("[ConnectionScheduleManager][isInsideSchedule] - currentTime: %s, start: %s", currentTime, start);
			long stop = activeDisconnectionSchedule.get().getNextTime(currentTime);
			logger.debug("[ConnectionScheduleManager][isInsideSchedule] - currentTime: %s, stop: %s", currentTime, stop);
			logger.debug("[ConnectionScheduleManager][isInsideSchedule] - Is inside Schedule: %s", stop < start);

			return stop < start;
		}
		// No schedule pair to compare, so the mode is switched to persistent and the time is
		// reported as outside the schedule.
		sendMessageToDsAndSetToPersistenceMode();
		return false;
	}

	private boolean isAgentConfigured() {
		return agentManager.hasConnectionConfiguration();
	}

	private boolean isInManualMode() {
		return connectionScheduleSettingsStorage.isManualModeEnabled();
	}

	/**
	 * Each field is cleared after its id is removed, so a second call does nothing.
	 */
	private void removeSchedules() {
		if (activeConnectionSchedule.isPresent()) {
			scheduler.remove(activeConnectionSchedule.get().getId());
			activeConnectionSchedule = absent();
		}
		if (activeDisconnectionSchedule.isPresent()) {
			scheduler.remove(activeDisconnectionSchedule.get().getId());
			activeDisconnectionSchedule = absent();
		}
	}

	/**
	 * The stored mode changes first, then a localized DEVICE_ERROR message at WARN level is sent
	 * asynchronously, then an error event is journaled.
	 */
	private void sendMessageToDsAndSetToPersistenceMode() {
		connectionScheduleSettingsStorage.setConnectionToPersistentMode();
		messageBus.sendMessageAsync(make(context.getString(R.string.switch_from_schedule_mode_to_persistent_mode), DEVICE_ERROR, WARN));
		eventJournal.errorEvent("Device connection mode because of error has been changed from Schedule to persistent mode!");
	}

	/**
	 * Both times are checked against one reading of the current time.
	 */
	private boolean needToSchedule(Schedule onConnectSchedule, Schedule onDisconnectSchedule) {
		long currentTime = timeService.getCurrentTime();
		return onConnectSchedule.hasNext(currentTime) && onDisconnectSchedule.hasNext(currentTime);
	}
}
