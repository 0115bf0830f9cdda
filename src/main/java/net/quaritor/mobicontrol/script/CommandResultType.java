/*
 * Lists command outcomes, each with two flags: whether the script must stop, and whether the
 * command counts as successful.
 */
package net.quaritor.mobicontrol.script;

public enum CommandResultType {
    /**
     * Only OK is successful, and only TERMINATED and ABORTED halt the script.
     */
    OK(false, true),
    FAILED(false, false),
    TERMINATED(true, false),
    ABORTED(true, false),
    NOT_SUPPORTED(false, false),
    NOT_EXECUTABLE(false, false);

    private final boolean stopExecutionFlag;
    private final boolean successfulFlag;

    private CommandResultType(final boolean stopExecutionFlag, final boolean successfulFlag) {
        this.stopExecutionFlag = stopExecutionFlag;
        this.successfulFlag = successfulFlag;
    }

    public boolean isSuccessfulFlag() {
        return successfulFlag;
    }

    public boolean isStopExecutionFlag() {
        return stopExecutionFlag;
    }
}
