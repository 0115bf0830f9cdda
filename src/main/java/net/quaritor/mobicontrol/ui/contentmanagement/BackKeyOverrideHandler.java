package net.quaritor.mobicontrol.ui.contentmanagement;

/**
 * A screen that handles the back key itself.
 */
public interface BackKeyOverrideHandler {
    /**
     * @return true when the back key was handled.
     */
    boolean handleBackKey();
}
