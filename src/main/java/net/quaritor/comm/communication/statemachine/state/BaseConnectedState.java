/*
 * Runs the connected phase: the thread that calls activate becomes the control thread. It reads
 * messages from the guarded socket stored in the state machine context and puts each one into the
 * incoming queue, which a separate incoming-processor thread drains. An inner writer thread takes
 * messages from the outgoing connection and writes them to the same wire protocol. The read loop
 * ends on a null read, an I/O error or an interrupt, and interruptExecution forces this by closing
 * the socket. The finally block then stops enqueueing, stops both worker threads and clears
 * pending outgoing messages, after which run() calls the subclass's onActivateFinished.
 */
package net.quaritor.comm.communication.statemachine.state;

import android.content.Context;

import com.google.common.base.Optional;

import java.io.IOException;

import net.quaritor.comm.communication.net.GuardedSocket;
import net.quaritor.comm.communication.net.MobiControlWireProtocol;
import net.quaritor.comm.communication.processing.IncomingMessageProcessor;
import net.quaritor.comm.communication.processing.MCIncomingMessageQueue;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;
import net.quaritor.comm.connectionsettings.DeploymentServer;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Base state that is persistently connected to the server. Incoming messages are read on the control thread
 * and handed to the {@link IncomingMessageProcessor} thread, outgoing messages are written on a separate thread.
 *
 */
public abstract class BaseConnectedState extends BaseConnectionMachineState {
    private final MCIncomingMessageQueue incomingMessageQueue;
    private final OutgoingConnection outgoingConnection;
    private final IncomingMessageProcessor incomingMessageProcessor;
    private final Context context;

    /**
     * Built once in the constructor and Thread.start may be called only once, so each instance
     * supports a single activate. Its name ends in the clock's milliseconds modulo 1000, so a
     * clock ending in 1234 gives "[INCOMING][234]".
     */
    private final Thread incomingProcessorThread;

    /**
     * Volatile because activate sets it on the control thread while interruptExecution reads it
     * from other threads, such as event handling or the writer thread.
     */
    private volatile Thread controlThread;
    private OutgoingMessageQueueProcessor outgoingMessageProcessor;
    /**
     * Assigned in activate before the writer thread starts, and Thread.start makes that assignment
     * visible to the writer.
     */
    private MobiControlWireProtocol wireProtocol;

    protected BaseConnectedState(StateMachineInternal stateMachine, MCIncomingMessageQueue incomingMessageQueue,
                                 OutgoingConnection outgoingConnection, IncomingMessageProcessor incomingMessageProcessor,
                                 Context context) {
        super(stateMachine);
        this.incomingMessageQueue = incomingMessageQueue;
        this.outgoingConnection = outgoingConnection;
        this.incomingMessageProcessor = incomingMessageProcessor;
        this.context = context;
        this.incomingProcessorThread = new Thread(incomingMessageProcessor, String.format("[INCOMING][%s]", System.currentTimeMillis() % 1000));
    }

    @Override
    public void activate() {
        // Recorded so interruptExecution, running on another thread, can interrupt this reader.
        controlThread = Thread.currentThread();
        controlThread.setName(String.format("[%s][%s]", getClass().getSimpleName(), hashCode()));
        getLogger().debug("[BaseConnectedState][activate] Main working thread is %s", controlThread.getName());
        try {
            Optional<GuardedSocket> guardedSocket = getStateMachine().getContext().getGuardedSocket();
            // Without a guarded socket neither worker is started, but the finally block still runs
            // its cleanup.
            if (!guardedSocket.isPresent()) {
                getLogger().error("[BaseConnectedState][activate] the guardedSocket is invalid ... exiting Connected state");
                return;
            }
            wireProtocol = new MobiControlWireProtocol(guardedSocket.get());
            startOutgoingMessageProcessor();
            startIncomingMessageProcessor();
            logConnectedInfoMessage();
            // read blocks, and closing the socket in interruptExecution makes it throw
            // IOException, so a disconnect can break out of this loop even when no interrupt is
            // observed.
            while (!controlThread.isInterrupted()) {
                SotiDataBuffer message = wireProtocol.read();
                // A null read is treated as end of stream and returns quietly; cleanup still
                // happens in finally.
                if (message == null) {
                    return;
                }
                // put may block and throw InterruptedException, which is handled below.
                incomingMessageQueue.put(message);
            }
        } catch (IOException e) {
            getLogger().error("[BaseConnectedState][activate] Connected state failed with I/O Error", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the exception cleared, so code further up still
            // sees it.
            Thread.currentThread().interrupt();
            getLogger().error("[BaseConnectedState][activate] Connected state interrupted", e);
        } finally {
            // The writer is interrupted after this, and clear() runs last to discard anything it
            // did not send.
            outgoingConnection.deactivate(); // no more messages should be enqueued to be sent
            stopOutgoingMessageProcessor();
            stopIncomingMessageProcessor();
            outgoingConnection.clear();
        }
    }

    private void logConnectedInfoMessage() {
        Optional<DeploymentServer> server = getStateMachine().getContext().getServer();
        if (server.isPresent()) {
            String host = server.get().getHost();
            getStateMachine().addEventLogInfoMessage(context.getString(R.string.str_device_connected, host));
        }
    }

    private void startIncomingMessageProcessor() {
        incomingProcessorThread.start();
    }

    private void stopIncomingMessageProcessor() {
        // Acts only while the processor reports running: the flag lets its loop end, and the
        // interrupt targets its thread in case it is waiting.
        if (incomingMessageProcessor.isRunning()) {
            incomingMessageProcessor.setRunning(false);
            incomingProcessorThread.interrupt();
        }
    }

    private void startOutgoingMessageProcessor() {
        outgoingMessageProcessor = new OutgoingMessageQueueProcessor();
        outgoingMessageProcessor.start();
    }

    private void stopOutgoingMessageProcessor() {
        // Null if activate never reached startOutgoingMessageProcessor, for example when no
        // guarded socket was found.
        if (outgoingMessageProcessor != null && outgoingMessageProcessor.isAlive()) {
            outgoingMessageProcessor.interrupt();
        }
    }

    @Override
    protected void interruptExecution() {
        getLogger().debug("[BaseConnectedState][interruptExecution] stopping");

        Optional<GuardedSocket> guardedSocket = getStateMachine().getContext().getGuardedSocket();
        if (guardedSocket.isPresent()) { // close the socket so the blocking read is interrupted
            try {
                getLogger().debug("[BaseConnectedState][interruptExecution] closing the guarded Socket");
                guardedSocket.get().close();
            } catch (IOException e) {
                getLogger().error("[BaseConnectedState][interruptExecution] guarded Socket closing Exception ", e);
            }
        }

        // Interrupt the thread that is potentially reading from the socket
        if (controlThread != null && controlThread.isAlive()) {
            getLogger().debug("[BaseConnectedState][interruptExecution] interrupting control thread");
            // The control thread may be blocked in incomingMessageQueue.put rather than in read,
            // and the interrupt covers that case.
            controlThread.interrupt();
        }
    }

    @Override
    protected void handleDisconnectEvent() {
        // Stops the reader first, then moves the machine on; the thread cleanup happens in
        // activate's finally block on the control thread.
        interruptExecution();
        getStateMachine().switchTo(StateId.DISCONNECTING);
    }

    /**
     * Writer thread, created once per activate, that takes from the outgoing connection until it
     * is interrupted or a write fails.
     */
    private class OutgoingMessageQueueProcessor extends Thread {
        OutgoingMessageQueueProcessor() {
            setName("Outgoing");
        }

        @Override
        public void run() {
            Logger logger = getLogger();
            logger.debug("[OutgoingMessageQueueProcessor][run] Started");
            // interrupted() is the static Thread method, which tests and clears this thread's
            // flag, so an interrupt seen here ends the loop.
            while (!interrupted()) {
                try {
                    SotiDataBuffer message = outgoingConnection.take(); // Blocking
                    wireProtocol.write(message);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    logger.error("[OutgoingMessageQueueProcessor][run] Interrupted", e);
                    break;
                } catch (IOException e) {
                    logger.error("[OutgoingMessageQueueProcessor][run] Socket write failed, disconnecting", e);
                    // A failed write tears down the whole connection through the enclosing state's
                    // interruptExecution, which closes the socket and ends the control loop in
                    // activate.
                    interruptExecution();
                    break;
                }
            }
            logger.debug("[OutgoingMessageQueueProcessor][run] Terminated");
        }
    }
}
