package net.quaritor.mobicontrol.remotecontrol;

import java.util.List;

import net.quaritor.mobicontrol.configuration.RcApi;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Remote Control API manager class enables selection of properties to control how remote control functions on device.
 */
public final class RemoteControlApiManager {

    private RemoteControlApiManager() {
    }

    /**
     * Returns remote control API currently used by the device.
     * @return RcApi from the remote control API list.
     */
    public static RcApi getCurrentRemoteControlApi() {
        int bitmaskApi = NativeScreenEngine.getCurrentRemoteControlMethod();
        // get(0) never fails because the list always ends with NONE. Samsung is listed first, so
        // it wins when both bits are set. Without the library the method is 0, giving NONE.
        return RemoteControlApiManagerConverter.bitmaskToDeviceApiList(bitmaskApi).get(0);
    }

    /**
     * Sets preferred Remote control API.
     * This must be set hinting at what to start with (what api to test first) prior to starting remote screen engine
     * @param api RcApi from RemoteControllApi List.
     */
    public static void setPreferredRemoteControlApi(RcApi api, SettingsStorage settingsStorage) {
        int bitmaskApi = RemoteControlApiManagerConverter.deviceApiToBitmask(api);
        // Has no effect without the native library. APIs other than SAMSUNG_RC_V1 and
        // ANDROID_RC_PLUS give mask 0.
        NativeScreenEngine.setSupportedRemoteControlMethods(bitmaskApi, settingsStorage);
    }

    /**
     * Returns list of supported remote control APIs.
     * @return List of RcApi from the remote control API list.
     */
    public static List<RcApi> getListOfSupportedRemoteControlApi() {
        // Without the native library the mask is 0 and the list is just [NONE].
        int bitmaskApi = NativeScreenEngine.getSupportedRemoteControlMethods();
        return RemoteControlApiManagerConverter.bitmaskToDeviceApiList(bitmaskApi);
    }
}
