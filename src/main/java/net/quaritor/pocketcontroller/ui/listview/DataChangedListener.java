/*
 * Callback that DataChangeObserver invokes after handling each status broadcast.
 */
package net.quaritor.pocketcontroller.ui.listview;

public interface DataChangedListener {
    void dataChanged();
}
