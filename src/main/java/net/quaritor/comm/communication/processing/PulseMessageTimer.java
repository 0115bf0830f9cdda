/*
 * Detects a silent link: each inbound message restarts a countdown, and a background daemon timer
 * periodically posts a silent disconnect command on the message bus once nothing has arrived for
 * longer than the pulse timeout. The processor loop calls resetTimer for every message and cancel
 * when it exits.
 */
package net.quaritor.comm.communication.processing;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.service.ServiceCommand;

import org.jetbrains.annotations.NotNull;

@Singleton
public class PulseMessageTimer {
	private final SocketConnectionSettings socketConnectionSettings;
	private final MessageBus messageBus;
	private Timer timer;
	private long startTime;

	private TimerTask createTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				int timeout = socketConnectionSettings.getPulseTimeout();
				long currentTime = System.currentTimeMillis();
				// Times are milliseconds. With a 30000 ms timeout and the last message at 5000,
				// the tick at 30000 sees 25000 and waits; the tick at 60000 sees 55000 and
				// disconnects, so detection takes between one and two timeouts.
				if (currentTime - startTime > timeout) {
					messageBus.sendMessageSilently(ServiceCommand.DISCONNECT_SILENT.asMessage());
				}
			}
		};
	}

	@Inject
	public PulseMessageTimer(@NotNull SocketConnectionSettings socketConnectionSettings, @NotNull MessageBus messageBus) {
		this.socketConnectionSettings = socketConnectionSettings;
		this.messageBus = messageBus;
	}

	public synchronized void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public synchronized void resetTimer() {
		startTime = System.currentTimeMillis();

		if (timer == null) {
			int timeout = socketConnectionSettings.getPulseTimeout();
			timer = new Timer(this.getClass().getSimpleName(), true);
			// Created only once per cancel; later calls just move startTime, and the period stays
			// at the timeout read here.
			timer.schedule(createTimerTask(), timeout, timeout);
		}
	}
}
