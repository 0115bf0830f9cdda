package net.quaritor.mobicontrol.remotecontrol;

/**
 * Receives the framed screen packets the native screen library produces.
 */
public interface OnScreenData {

    void onData(byte[] data, int offset, int size);
}
