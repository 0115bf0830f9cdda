package net.quaritor.mobicontrol.pendingaction;

/**
 * How a pending action shows at once: as an item of the list, as its own panel, or not at once.
 */
public enum ImmediatePendingActionType {
    DISPLAY_ITEM(true, true),
    DISPLAY_PANEL(true, false),
    NOT_IMMEDIATE(false, false);

    private final boolean immediate;
    private final boolean displayItem;

    ImmediatePendingActionType(final boolean immediate, final boolean displayItem) {
        this.immediate = immediate;
        this.displayItem = displayItem;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public boolean shouldDisplayItem() {
        return displayItem;
    }
}
