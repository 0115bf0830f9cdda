/*
 * Stores a script's progress so DefaultCommandExecutor can resume it.
 */
package net.quaritor.mobicontrol.script;

public interface ExecutionRecorder {

    void writePosition(int position);

    int getPosition();

    void resetRecord();

    boolean checkInScript(String name);

    void discard();

}
