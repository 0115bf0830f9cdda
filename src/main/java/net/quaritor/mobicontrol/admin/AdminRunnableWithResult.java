package net.quaritor.mobicontrol.admin;

/**
 * An action that needs device admin rights, with the value to use when admin is off.
 */
public interface AdminRunnableWithResult<V, T extends Throwable> {
    V run() throws T;

    V getDefault();

    String describe();
}
