package net.quaritor.mobicontrol.sdcard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * The class represents SD card mount point. It provides access to the
 * mount point and payload functionality to the clients.
 */
public class SdCardMount implements Comparable<SdCardMount> {
	private final SdCardManager sdCardManager;
	private final File mountPoint;
	private final boolean removable;
	private final Logger logger;

    /**
     * Last state seen by updateListeners. It starts as UNKNOWN, so the first successful read of
     * any other state notifies listeners.
     */
    private SdCardState previousState;
    private final List<SdCardStateListener> listeners;

    SdCardMount(final SdCardManager sdCardManager, final File mountPoint, final boolean removable, final Logger logger) {
	    this.sdCardManager = sdCardManager;
		this.mountPoint = mountPoint;
		this.removable = removable;
		this.logger = logger;
		
        previousState = SdCardState.SD_CARD_UNKNOWN;
        listeners = new ArrayList<>();
	}

	@Override
	public String toString() {
		// Reads the live state; a read failure is logged and shown as UNKNOWN, so toString never
		// throws SdCardException.
		SdCardState currentState = SdCardState.SD_CARD_UNKNOWN;
		try {
			currentState = getState();
		} catch (SdCardException e) {
			logger.warn("SdCardMount: Failed reading state");
		}

		return "SdCardMount: mountPoint=" + mountPoint.toString() + ", removal=" + removable + ", previousState=" + previousState + ", currentState=" + currentState;
	}

	/**
	 * Gets the mount point of the SD card.
	 * 
	 * @return the mount point.
	 */
	public File getMountPoint() {
		return mountPoint;
	}
	
	/**
	 * Gets the current SD card state from system.
	 * 
	 * @return the current state.
	 * @throws SdCardException if the state cannot be read.
	 */
	public SdCardState getState() throws SdCardException {
		return sdCardManager.getSdCardState(mountPoint);
	}

	/**
	 * Mounts the SD card at its mount point.
	 *
	 * @return the result of the mount operation.
	 * @throws SdCardException if failed to mount the SD card.
	 */
	public SdCardResult mount() throws SdCardException {
		return sdCardManager.mount(mountPoint);
	}

	/**
	 * Unmounts the SD card.
	 *
	 * @param force whether the unmount should be forced.
	 * @throws SdCardException if failed to unmount the SD card.
	 */
	public void unmount(final boolean force) throws SdCardException {
		sdCardManager.unmount(mountPoint, force);
	}

	/**
	 * Formats the SD card.
	 *
	 * @return the result of the format operation.
	 * @throws SdCardException if failed to format the SD card.
	 */
	public SdCardResult format() throws SdCardException {
		return sdCardManager.format(mountPoint);
	}

	/**
	 * Gets the flag indicating whether the SD card can be removed or not.
	 *
	 * @return the removal flag.
	 */
	public boolean isRemovable() {
		return removable;
	}

	/**
	 * Gets the flag indicating whether the SD card is mounted read only or not.
	 *
	 * @return the flag indicating whether the SD card is mounted read only or not.
	 * @throws SdCardException if failed getting the information.
	 */
	public boolean isMountedReadOnly() throws SdCardException {
		return sdCardManager.isMountedReadOnly(mountPoint);
	}


	/**
	 * Gets the list of storage users.
	 *
	 * @return the list of the users.
	 * @throws SdCardException if failed getting the information.
	 */
	public int[] getStorageUsers() throws SdCardException {
		return sdCardManager.getStorageUsers(mountPoint);
	}

	/**
	 * Stops the remaining storage users.
	 *
	 * @return whether the users were stopped.
	 * @throws SdCardException if failed stop the users.
	 */
	public boolean stopStorageUsers() throws SdCardException {
		return sdCardManager.stopStorageUsers(mountPoint);
	}

	/**
	 * Notifies the listeners if the state of the SD card has changed.
	 */
	synchronized void updateListeners() {
		// Runs under this object's lock, and listeners are called while it is held. A listener
		// must not add or remove listeners from its callback, because that would change the list
		// during iteration.
		try {
			final SdCardState currentState = getState();
			if (previousState != currentState) {
				for (final SdCardStateListener listener: listeners) {
                    listener.onSdCardStateChanged(this, previousState, currentState);
				}
			}

			// On a read failure previousState is kept, so the change is reported on the next
			// successful read.
			previousState = currentState;
		} catch (SdCardException e) {
			logger.error("Can't get SD card state");
		}
	}
	
	/**
	 * Adds a SD card state listener.
	 * 
	 * @param listener the listener to add.
	 */
	public synchronized void addListener(final SdCardStateListener listener) throws SdCardException {
		// A listener that is already present (by equals) is not added again, so it is notified
		// once per change.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes a SD card state listener.
	 * 
	 * @param cardStateListener the listener to remove.
	 */
	public synchronized void removeListener(final SdCardStateListener cardStateListener) throws SdCardException {
		listeners.remove(cardStateListener);
	}

	/**
	 * Identity is the mount point alone; the removable flag and listeners play no part in equals,
	 * hashCode or ordering.
	 */
	@Override
	public int hashCode() {
		return getMountPoint().hashCode();
	}
	
	@Override
	public boolean equals(final Object o){
        // Equal exactly when compareTo returns 0, which keeps equals consistent with the ordering.
        return o instanceof SdCardMount && compareTo((SdCardMount) o) == 0;
    }

	@Override
	public int compareTo(final SdCardMount sdCardMount) {
		return getMountPoint().compareTo(sdCardMount.getMountPoint());
	}
}
