package net.quaritor.mobicontrol.ui.deviceconfiguration;

/**
 * What a device configuration row does when tapped or long-pressed; by default nothing.
 */
public abstract class DeviceConfigClickListener {

    void onClick() {
    }

    /**
     * @return true when the long press was handled.
     */
    boolean onLongClick() {
        return false;
    }
}
