/*
 * Runs as a consumer loop that takes raw wire buffers from the incoming queue, restarts the pulse
 * timer for each one, and dispatches it. Buffers that parse as a PocketComm message go straight to
 * the remote-control handler; all others are decoded and passed, under a wake lock, to the handler
 * registered for their type. An IO or Comm failure stops the loop and asks the state machine to
 * disconnect unless it already counts as disconnected. On any exit the pulse timer is cancelled
 * and every registered handler gets onDisconnect.
 */
package net.quaritor.comm.communication.processing;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.MessageHandlers;
import net.quaritor.comm.communication.WakeLockManager;
import net.quaritor.comm.communication.net.WireMessageDecoder;
import net.quaritor.comm.communication.statemachine.StateEvent;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.comm.handlers.RemoteControlHandler;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.location.MessageHandler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.remotecontrol.PocketCommMsg;

@Singleton
public class IncomingMessageProcessor implements Runnable {
	/**
	 * Read and written through the synchronized accessors so a stop from another thread is seen.
	 * The loop checks it only between messages, so a stop requested while take() blocks takes
	 * effect only after a buffer arrives or the thread is interrupted.
	 */
	private volatile boolean running;

	private final Map<Integer, MessageHandler> messageHandlers;
	private final MCIncomingMessageQueue incomingMessageQueue;
	private final StateMachineApi stateMachine;
	private final Logger logger;
	private final WireMessageDecoder decoder;

	private final PulseMessageTimer pulseMessageTimer;
	
    private final WakeLockManager wakeLockManager;

	@Inject
	public IncomingMessageProcessor(@MessageHandlers Map<Integer, MessageHandler> messageHandlers,
	                                MCIncomingMessageQueue incomingMessageQueue,
	                                StateMachineApi stateMachine,
	                                Logger logger, WireMessageDecoder decoder,
	                                PulseMessageTimer pulseMessageTimer, WakeLockManager wakeLockManager) {
		this.messageHandlers = messageHandlers;
		this.incomingMessageQueue = incomingMessageQueue;
		this.stateMachine = stateMachine;
		this.logger = logger;
		this.decoder = decoder;
		this.pulseMessageTimer = pulseMessageTimer;
		this.wakeLockManager = wakeLockManager;
	}

	@Override
	public void run() {
		try {
			setRunning(true);
			wakeLockManager.init();
			while (isRunning()) {
				try {
					// Blocks until a buffer arrives; interrupting the thread here ends the loop
					// through the InterruptedException branch.
					SotiDataBuffer wireMessage = incomingMessageQueue.take();
					// Every inbound buffer, remote-control traffic included, restarts the idle
					// countdown.
					pulseMessageTimer.resetTimer();

					if (checkIfPocketCommMsg(wireMessage)) {
						handlerRcFlow(wireMessage);
						// Skips decoding and the wake lock, but the finally block below still
						// calls unlock for this iteration.
						continue;
					}

					CommMsgBase commMsg = decoder.process(wireMessage);
					wakeLockManager.lock(commMsg.getType());
					// Each decoded type needs an entry in the map; a missing one yields null, the
					// next call throws, and the outer catch ends the loop.
					MessageHandler handler = messageHandlers.get(commMsg.getType());
					handler.onConnect();
					handler.handle(commMsg);
				} catch (InterruptedException e) {
					logger.debug("[IncomingMessageProcessor][run] Interrupted");
					setRunning(false);
				} catch (IOException ex) {
					logger.error("[IncomingMessageProcessor][run] Message processing failed", ex);
					setRunning(false);
					// Avoids sending DISCONNECT again while the machine is already disconnecting,
					// disconnected or waiting.
					if (!stateMachine.isDisconnected()) {
						stateMachine.handleEvent(StateEvent.DISCONNECT);
					}
				}catch (CommException ex) {
					logger.error("[IncomingMessageProcessor][run] Message processing failed", ex);
					setRunning(false);
					if (!stateMachine.isDisconnected()) {
						stateMachine.handleEvent(StateEvent.DISCONNECT);
					}
				} finally {
					wakeLockManager.unlock();
				}
			}
		} catch (Exception ee) {
			logger.error("[IncomingMessageProcessor][run] Unknown Exception while processing Message Queue", ee);
			setRunning(false);
		} finally {
			// Runs on every exit, normal or failed, so the idle check does not outlive the loop
			// and handlers learn the session is over.
			pulseMessageTimer.cancel();
			sendOnDisconnectToHandlers();
		}
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized void setRunning(boolean flag) {
		running = flag;
	}

	private void sendOnDisconnectToHandlers() {
		logger.debug("[IncomingMessageProcessor][sendOnDisconnectToHandlers]");

		for (MessageHandler handler : messageHandlers.values()) {
			logger.debug("[IncomingMessageProcessor][executing] handler[%s] execute", handler.getClass().getSimpleName());
			handler.onDisconnect();
		}

		logger.debug("[IncomingMessageProcessor][sendOnDisconnectToHandlers]end");
	}

	private void handlerRcFlow(SotiDataBuffer wireMessage) throws IOException {
		// The handler registered under COMM_RC_MSG must be a RemoteControlHandler; it receives the
		// raw buffer undecoded.
		RemoteControlHandler rcHandler = (RemoteControlHandler)messageHandlers.get(CommMsgBase.COMM_RC_MSG);
		rcHandler.processRemoteControlMsg(wireMessage);
	}

	private boolean checkIfPocketCommMsg(SotiDataBuffer wireMessage) {
		// A positive size from PocketCommMsg marks the buffer as remote-control traffic; zero or
		// less sends it to the generic decoder.
		return PocketCommMsg.getMsgSize(wireMessage.getArray(), 0, wireMessage.getLength()) > 0;
	}
}
