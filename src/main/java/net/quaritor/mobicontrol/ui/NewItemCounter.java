package net.quaritor.mobicontrol.ui;

/**
 * Counts the items the user has not seen yet.
 */
public interface NewItemCounter {
    int getNewItemCount();
}
