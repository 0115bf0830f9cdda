package net.quaritor.pocketcontroller.ui;

import net.quaritor.mobicontrol.ui.MessageBoxDialogActivity;

/**
 * Variant of the MessageBoxDialogActivity that sets the timeout result code
 * when the dialog is finished on pause.
 */
public class MessageBoxDialogActivityModified extends MessageBoxDialogActivity {

	/**
	 * When the base class finishes the dialog on pause, the caller receives the timeout result
	 * code.
	 */
	@Override
	protected boolean doFinishOnPause() {
		boolean answer = super.doFinishOnPause();
		if (answer) {
			setDialogResult(getTimeoutResultCode());
		}		
		return answer;
	}
}
