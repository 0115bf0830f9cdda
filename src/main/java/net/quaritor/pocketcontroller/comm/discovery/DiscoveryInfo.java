/*
 * Collects device facts (license state, device id, owner, manufacturer, model, OS release, Wi-Fi
 * IP, Bluetooth address, battery level and tablet flag) into a key-value string that answers
 * discovery requests. Collaborators come either from the application's Guice injector or from the
 * explicit constructor. asKeyValueString calls the private getters on every use, so each value is
 * read fresh except the Bluetooth address, which is cached after the first non-empty read.
 */
package net.quaritor.pocketcontroller.comm.discovery;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.hardware.BatteryData;
import net.quaritor.mobicontrol.hardware.BatteryInfo;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.OsVersion;
import net.quaritor.pocketcontroller.licensing.state.State;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;
import net.quaritor.pocketcontroller.utils.DeviceInfoUtils;

/**
 * discovery information holder. This class is used for creating discovery info
 */
public class DiscoveryInfo {

  @Inject
  private HardwareInfo hardwareInfo;
  @Inject
  private BatteryInfo batteryInfo;
  @Inject
  private Context context;
  @Inject
  private PocketControllerSettings settings;

  /**
   * Cached Bluetooth address without colons; an empty value counts as not yet read, so the adapter
   * is asked again on the next call.
   */
  private String btAdapterAddress;

  public DiscoveryInfo() {
    BaseApplication.getInjector().injectMembers(this);
  }

  public DiscoveryInfo(final HardwareInfo hardwareInfo, final BatteryInfo batteryInfo, final Context context, final PocketControllerSettings settings) {
    this.hardwareInfo = hardwareInfo;
    this.batteryInfo = batteryInfo;
    this.context = context;
    this.settings = settings;
  }

  private String getBluetoothAddressString() {
    if (!TextUtils.isEmpty(btAdapterAddress)) {
      return btAdapterAddress;
    }
    final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    if (null != btAdapter) {
      btAdapterAddress = btAdapter.getAddress();
      // remove colons
      btAdapterAddress = (btAdapterAddress == null) ? "" : btAdapterAddress.replaceAll(":", "");
    }
    // With no default adapter this returns whatever was cached, which is null if nothing was read
    // before.
    return btAdapterAddress;
  }

  private String getBatteryLevel() {
    String batteryLevel = "";
    // An absent battery reading yields an empty string; otherwise the level is sent as decimal
    // text, e.g. 57 becomes "57".
    final BatteryData batteryData = this.batteryInfo.getInfo().orNull();
    if (batteryData != null) {
      batteryLevel = String.valueOf(batteryData.getLevel());
    }
    return batteryLevel;
  }

  private String getIpAddress() {
    final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    final String ipAddress = Formatter.formatIpAddress(wifiManager.getDhcpInfo().ipAddress);
    return TextUtils.isEmpty(ipAddress) ? "" : ipAddress;
  }


  public KeyValueString asKeyValueString() {
    final KeyValueString keyValueString = new KeyValueString();

    keyValueString.addString("protocol.version", "2.1");
    keyValueString.addString("licenseState", getLicenseState());
    keyValueString.addString("id", hardwareInfo.getAndroidDeviceId());
    keyValueString.addString("owner", DeviceInfoUtils.getUserName(context));
    keyValueString.addString("manufacturer", getDeviceManufacturer());
    keyValueString.addString("model", DeviceInfoUtils.getDeviceModel());
    keyValueString.addString("release", OsVersion.getVersionRelease());
    keyValueString.addString("ip", getIpAddress());
    keyValueString.addString("btAddr", getBluetoothAddressString());
    keyValueString.addString("batteryLevel", getBatteryLevel());
    // The tablet flag is sent as "1" or "0" rather than "true" or "false".
    keyValueString.addString("isTablet", String.valueOf(DeviceInfoUtils.isTablet(context) ? 1 : 0));

    return keyValueString;
  }

  private String getLicenseState() {
    String licenseStateStr = settings.getApplicationLicenseState().toString();
    // Every license state other than DEVICE_NUMBER_EXCEEDED is reported as "PAID", so peers only
    // ever see those two values.
    if (!licenseStateStr.equals(State.LicenseState.DEVICE_NUMBER_EXCEEDED.toString())) {
      licenseStateStr = "PAID";
    }
    return licenseStateStr;
  }

  private String getDeviceManufacturer() {
    return Build.MANUFACTURER;
  }

}
