package net.quaritor.mobicontrol.sdcard;

/**
 * Told when a storage volume changes state.
 */
public interface SdCardStateListener {
    void onSdCardStateChanged(SdCardMount sdCardMount, SdCardState oldState, SdCardState newState);
}
