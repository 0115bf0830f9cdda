package net.quaritor.mobicontrol.event;

/**
 * Told when the event journal changes.
 */
public interface OnJournalChangeListener {
    void journalChanged();
}
