/*
 * Holds seven independent yes/no switches saying which device features are turned off: Wi-Fi,
 * Bluetooth, camera, market, and three roaming behaviours (data, sync and push). Each flag has a
 * plain getter and setter with no checks or side effects, so callers can fill and read an instance
 * in any order. DeviceFeatureSettingsStorage.get builds a new one from stored values on every
 * call.
 */
package net.quaritor.mobicontrol.featurecontrol;

/**
 * Common device features settings.
 */
public final class DeviceFeatureSettings {
    /**
     * Every flag starts false because Java initialises boolean fields that way, so a fresh
     * instance means nothing is disabled, which matches the default the storage applies to absent
     * keys.
     */
    private boolean isWifiDisabledFlag;
    private boolean isBluetoothDisabledFlag;
    private boolean isCameraDisabledFlag;
    private boolean isMarketDisabledFlag;
    private boolean isRoamingDataDisabledFlag;
    private boolean isRoamingSyncDisabledFlag;
    private boolean isRoamingPushDisabledFlag;

    public boolean isWifiDisabled() {
        return isWifiDisabledFlag;
    }

    public void setWifiDisabled(final boolean wifiDisabled) {
        isWifiDisabledFlag = wifiDisabled;
    }

    public boolean isBluetoothDisabled() {
        return isBluetoothDisabledFlag;
    }

    public void setBluetoothDisabled(final boolean bluetoothDisabled) {
        isBluetoothDisabledFlag = bluetoothDisabled;
    }

    public boolean isCameraDisabled() {
        return isCameraDisabledFlag;
    }

    public void setCameraDisabled(final boolean cameraDisabled) {
        isCameraDisabledFlag = cameraDisabled;
    }

    public boolean isMarketDisabled() {
        return isMarketDisabledFlag;
    }

    public void setMarketDisabled(final boolean marketDisabled) {
        isMarketDisabledFlag = marketDisabled;
    }

    public boolean isRoamingDataDisabled() {
        return isRoamingDataDisabledFlag;
    }

    public void setRoamingDataDisabled(final boolean roamingDataDisabled) {
        isRoamingDataDisabledFlag = roamingDataDisabled;
    }

    public boolean isRoamingSyncDisabled() {
        return isRoamingSyncDisabledFlag;
    }

    public void setRoamingSyncDisabled(final boolean roamingSyncDisabled) {
        isRoamingSyncDisabledFlag = roamingSyncDisabled;
    }

    public boolean isRoamingPushDisabled() {
        return isRoamingPushDisabledFlag;
    }

    public void setRoamingPushDisabled(final boolean roamingPushDisabled) {
        isRoamingPushDisabledFlag = roamingPushDisabled;
    }

}
