/*
 * Action names and request codes shared by the triggers; package-private, so only this package
 * reads them.
 */
package net.quaritor.pocketcontroller.licensing.triggers;

public class TriggerCodes {

    /**
     * Distinct request codes keep the two triggers' PendingIntents apart.
     */
    static final int ALARM_REQUEST_CODE_REGISTRATION = 0;
    static final int ALARM_REQUEST_CODE_PENDING_REQUESTS = 1;
    static final String ACTION_REGISTRATION_TRIGGER = "new.soti.pocketcontroller.ACTION_REGISTRATION_TRIGGER";
    static final String ACTION_SEND_PENDING_REQUESTS_TRIGGER = "net.quaritor.pocketcontroller.ACTION_SEND_PENDING_REQUESTS";
}
