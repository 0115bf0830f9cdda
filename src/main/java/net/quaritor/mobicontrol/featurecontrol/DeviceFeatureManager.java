/*
 * Declares a setter and a getter for each of Bluetooth, Wi-Fi, camera, microphone, and roaming
 * data, sync and push. The setters can fail with DeviceFeatureException, while the getters declare
 * no checked exception.
 */
package net.quaritor.mobicontrol.featurecontrol;

/**
 * Responsible for setting device state according to policy.
 */
public interface DeviceFeatureManager {

	void setBluetoothState(boolean enable) throws DeviceFeatureException;

	void setWiFiState(boolean enable) throws DeviceFeatureException;

	void setRoamingDataState(boolean enable) throws DeviceFeatureException;

	void setRoamingSyncState(boolean enable) throws DeviceFeatureException;

	void setCameraState(boolean enable) throws DeviceFeatureException;

	void setMicrophoneState(boolean enable) throws DeviceFeatureException;

	void setRoamingPushState(final boolean enable) throws DeviceFeatureException;

	boolean isBluetoothEnabled();

	boolean isWiFiEnabled();

	boolean isRoamingDataEnabled();

	boolean isRoamingSyncEnabled();

	boolean isRoamingPushEnabled();

	boolean isCameraEnabled();

	boolean isMicrophoneEnabled();
}
