package net.quaritor.mobicontrol.ui;

/**
 * Holds the views of one list row and fills them from an item.
 */
public interface ViewHolder<T> {
    void fill(T item, int position);
}
