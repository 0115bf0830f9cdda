/*
 * Supplies device identity values, reading the telephony service for IMEI and IMSI and building a
 * persistent device id. getAndroidDeviceId first uses the id held in ConnectionSettings and only
 * runs calculateDeviceId when that is missing or invalid. The IMEI is cached in phoneId after the
 * first non-empty read, and getSerialNumber simply reuses it. Subclasses can override
 * getSerialNumber and calculateDeviceId, and can use getPhoneType to tell radio types apart.
 */
package net.quaritor.mobicontrol.hardware;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Permission(id = Manifest.permission.READ_PHONE_STATE, target = TelephonyManager.class)
public class DefaultHardwareInfo implements HardwareInfo {

    static final String ANDROID_PLATFORM = "Android";
    @VisibleForTesting
    static final String NO_DEVICE_ID = "";
    private final Context context;
    private final SettingsStorage storage;
    private final NetworkInfo networkInfo;
    private final Logger logger;
    /**
     * Cached IMEI: stays null until a telephony service is found, and is read again on each
     * getImei call while it is still empty.
     */
    private String phoneId;
    private ConnectionSettings connectionSettings;

    @Inject
    public DefaultHardwareInfo(@NotNull Context context,
                               @NotNull SettingsStorage storage,
                               @NotNull NetworkInfo networkInfo,
                               @NotNull Logger logger,
                               @NotNull ConnectionSettings connectionSettings) {
        this.context = context;
        this.storage = storage;
        this.networkInfo = networkInfo;
        this.logger = logger;
        this.connectionSettings = connectionSettings;
    }

    @Override
    public String getPlatformName() {
        return ANDROID_PLATFORM;
    }

    @Override
    public String getProcessorName() {
        return Build.CPU_ABI;
    }

    @Override
    public int getProcessorType() {
        return 0;
    }

    @Override
    public String getAndroidDeviceId() {
        // A stored id that is non-empty and not "0" is returned as is; otherwise a new one is
        // calculated and written back only when it passes the same check, so a failed calculation
        // is tried again on the next call rather than persisted.
        String androidDeviceId = connectionSettings.getDeviceId().orNull();
        if (!isValidDeviceId(androidDeviceId)) {
            androidDeviceId = calculateDeviceId();
            if (isValidDeviceId(androidDeviceId))
                connectionSettings.setDeviceId(androidDeviceId);
        }
        return androidDeviceId;
    }

    @Override
    public String getImsi() {
        final Optional<TelephonyManager> telephonyManager = getTelephonyManager();
        return telephonyManager.isPresent() ? telephonyManager.get().getSubscriberId() : "";
    }

    @Override
    public String getImei() {
        if (!TextUtils.isEmpty(phoneId)) {
            return phoneId;
        }
        final Optional<TelephonyManager> telephonyManager;
        telephonyManager = getTelephonyManager();
        if (telephonyManager.isPresent()) {
            final TelephonyManager manager = telephonyManager.get();
            phoneId = StringUtils.fixNull(manager.getDeviceId());
        }
        return phoneId;
    }

    @Override
    public String getSerialNumber() {
        return getImei();
    }

    @NotNull
    protected String calculateDeviceId() {
        // Candidates are tried in the order IMEI, Wi-Fi MAC, Bluetooth MAC, ANDROID_ID, and the
        // first that is non-empty and not "0" wins. For example, a Wi-Fi-only tablet with no IMEI
        // but an active Wi-Fi MAC gets that MAC as its id.
        String theDeviceId = getImei();

        if (!isValidDeviceId(theDeviceId)) {
            final String macAdress = networkInfo.getActiveWiFiMacAddress();
            if (isValidDeviceId(macAdress)) {
                theDeviceId = macAdress;
            } else {
                final String btAdress = networkInfo.getBluetoothMacAddress();
                if (isValidDeviceId(btAdress)) {
                    theDeviceId = btAdress;
                } else {
                    final String androidId = Settings.Secure.getString(this.context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    if (isValidDeviceId(androidId)) {
                        theDeviceId = androidId;
                    } else {
                        // Reached only when all four sources fail validation.
                        logger.warn("[DefaultHardwareInfo][calculateDeviceId] - device id can not be found.");
                        theDeviceId = NO_DEVICE_ID;
                    }
                }
            }
        }
        return theDeviceId;
    }

    protected int getPhoneType() {
        final Optional<TelephonyManager> telephonyManager = getTelephonyManager();
        // Returns 0 when there is no telephony service, which SamsungMdm2xHardwareInfo sends to
        // the default branch of its switch.
        return telephonyManager.isPresent() ? telephonyManager.get().getPhoneType() : 0;
    }

    private Optional<TelephonyManager> getTelephonyManager() {
        return Optional.fromNullable((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    private static boolean isValidDeviceId(@Nullable final String strDeviceId) {
        // Treats null, empty and the literal "0" as no id; TextUtils.isEmpty accepts null, so
        // callers need not check for it first.
        return !(TextUtils.isEmpty(strDeviceId) || "0".equals(strDeviceId));
    }
}
