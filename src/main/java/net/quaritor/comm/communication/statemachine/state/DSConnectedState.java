/*
 * Connected state whose end always leads to the disconnecting state, whatever ended the read loop.
 */
package net.quaritor.comm.communication.statemachine.state;

import android.content.Context;
import android.util.Log;

import net.quaritor.comm.communication.processing.IncomingMessageProcessor;
import net.quaritor.comm.communication.processing.MCIncomingMessageQueue;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;

/**
 * Connected state that switches to disconnecting once the connection ends
 *
 */
public class DSConnectedState extends BaseConnectedState {

    public DSConnectedState(StateMachineInternal stateMachine, MCIncomingMessageQueue incomingMessageQueue,
                            OutgoingConnection outgoingConnection, IncomingMessageProcessor incomingMessageProcessor, Context context) {
        super(stateMachine, incomingMessageQueue, outgoingConnection, incomingMessageProcessor, context);
    }

    /**
     * Called from run() after activate returns, so the switch happens after activate's finally
     * block has asked both worker threads to stop.
     */
    @Override
    protected void onActivateFinished() {
        Log.d("soti", "[DSConnectedState][onActivateFinished] Disconnecting");
        getStateMachine().switchTo(StateId.DISCONNECTING);
    }
}
