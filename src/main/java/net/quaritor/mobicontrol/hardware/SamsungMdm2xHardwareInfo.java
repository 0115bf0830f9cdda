/*
 * Extends the default hardware information for devices that expose the Samsung DeviceInventory,
 * changing only getSerialNumber so that it combines the inherited IMEI with the inventory's serial
 * number.
 */
package net.quaritor.mobicontrol.hardware;

import android.app.enterprise.DeviceInventory;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public class SamsungMdm2xHardwareInfo extends DefaultHardwareInfo {

    private static final String UNAVAILABLE = "Unavailable";

    private final DeviceInventory deviceInventory;

    @Inject
    public SamsungMdm2xHardwareInfo(@NotNull Context context,
                                    @NotNull SettingsStorage storage,
                                    @NotNull Logger logger,
                                    @NotNull DeviceInventory deviceInventory,
                                    @NotNull NetworkInfo sotiNetworkInfo,
                                    @NotNull ConnectionSettings connectionSettings) {
        super(context, storage, sotiNetworkInfo, logger, connectionSettings);

        this.deviceInventory = deviceInventory;
    }

    /**
     * Combines the IMEI/MEID and the Samsung serial number into "GSM id/CDMA id/serial number",
     * using "Unavailable" for any missing part.
     */
    @Override
    public String getSerialNumber() {
        final String imei = getImei();
        final String samsungSN = StringUtils.fixNull(this.deviceInventory.getSerialNumber());

        // A blank or whitespace-only value is replaced by "Unavailable", so every slot of the
        // result is filled.
        final String theImei = TextUtils.isEmpty(imei.trim()) ? UNAVAILABLE : imei;
        final String theSamsungSN = TextUtils.isEmpty(samsungSN.trim()) ? UNAVAILABLE : samsungSN;

        final String serialNumber;
        // The inherited getPhoneType returns a raw code. GSM puts the IMEI in the first slot, CDMA
        // puts it in the second, and any other code, including 0 when there is no telephony
        // service, fills both. For example, IMEI "111" and serial "S9" give "111/Unavailable/S9"
        // on GSM, "Unavailable/111/S9" on CDMA and "111/111/S9" otherwise.
        switch (getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:
                serialNumber = String.format("%s/%s/%s", theImei, UNAVAILABLE, theSamsungSN);
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                serialNumber = String.format("%s/%s/%s", UNAVAILABLE, theImei, theSamsungSN);
                break;
            default:
                serialNumber = String.format("%s/%s/%s", theImei, theImei, theSamsungSN);
        }

        return serialNumber;
    }
}
