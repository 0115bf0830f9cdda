/*
 * Checked exception that wraps whatever made a background task fail.
 */
package net.quaritor.mobicontrol.ui.background;

public class WorkerException extends Exception {

    public WorkerException(Throwable throwable) {
        super(throwable);
    }
}
