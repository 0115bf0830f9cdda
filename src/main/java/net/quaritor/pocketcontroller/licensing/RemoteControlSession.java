package net.quaritor.pocketcontroller.licensing;

/**
 * Provides the way to determine and terminate the current Remote Control session.
 */
public interface RemoteControlSession
{
	/**
	 * Determines whether a Remote Control session is running now or not.
	 *
	 * @return {@code true} if so.
	 */
	boolean isActive();

	/**
	 * Terminates current session.
	 */
	void terminate();
}
