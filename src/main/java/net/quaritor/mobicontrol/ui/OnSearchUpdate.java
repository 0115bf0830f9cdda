package net.quaritor.mobicontrol.ui;

/**
 * Told when the title bar search opens, changes and closes.
 */
public interface OnSearchUpdate {
    void searchStarted();

    void searchClosed();

    void searchTextUpdated(String text);
}
