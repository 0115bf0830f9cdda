/*
 * Ends a connection cycle: it does no work on activation, logs a localized "device disconnected"
 * message to the event log once activation finishes, and from there a connect event moves the
 * machine to CONNECTING and a connect-to-enrollment event moves it to
 * CONNECTING_TO_ENROLLMENT_SERVER.
 */
package net.quaritor.comm.communication.statemachine.state;

import android.content.Context;

import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;
import net.quaritor.mobicontrol.common.R;

/**
 * State executed when Agent is disconnected.
 */
public class DisconnectedState extends BaseConnectionMachineState {

    /**
     * Used only to resolve the localized disconnect message for the event log.
     */
    private final Context context;

    public DisconnectedState(StateMachineInternal machine, Context context) {
        super(machine);
        this.context = context;
    }

    @Override
    public void activate() {
        // nothing to do
    }

	@Override
	protected void onActivateFinished() {
		getStateMachine().addEventLogInfoMessage(context.getString(R.string.str_device_disconnected));

	}

    @Override
    protected void handleConnectEvent() {
        getStateMachine().switchTo(StateId.CONNECTING);
    }

    @Override
    protected void handleConnectToEnrollmentEvent() {
        getStateMachine().switchTo(StateId.CONNECTING_TO_ENROLLMENT_SERVER);
    }

}
