package android.app.enterprise;

/** Stand-in for the maker's restriction policy (android.app.enterprise.RestrictionPolicy): each switch is kept in {@link EnterpriseState}, allowed until set otherwise. */
public class RestrictionPolicy {
    private final EnterpriseState state;

    RestrictionPolicy(final EnterpriseState state) {
        this.state = state;
    }

    public boolean allowAndroidBeam(final boolean value) {
        return state.put("androidBeam", value);
    }

    public boolean isAndroidBeamAllowed() {
        return state.flag("androidBeam", true);
    }

    public boolean allowAudioRecord(final boolean value) {
        return state.put("audioRecord", value);
    }

    public boolean isAudioRecordAllowed() {
        return state.flag("audioRecord", true);
    }

    public boolean allowBackgroundProcessLimit(final boolean value) {
        return state.put("backgroundProcessLimit", value);
    }

    public boolean isBackgroundProcessLimitAllowed() {
        return state.flag("backgroundProcessLimit", true);
    }

    public boolean allowBluetooth(final boolean value) {
        return state.put("bluetooth", value);
    }

    public boolean setBluetoothState(final boolean value) {
        return state.put("bluetooth", value);
    }

    public boolean isBluetoothEnabled(final boolean showMessage) {
        return state.flag("bluetooth", true);
    }

    public boolean allowClipboardShare(final boolean value) {
        return state.put("clipboardShare", value);
    }

    public boolean isClipboardShareAllowed() {
        return state.flag("clipboardShare", true);
    }

    public boolean allowFactoryReset(final boolean value) {
        return state.put("factoryReset", value);
    }

    public boolean isFactoryResetAllowed() {
        return state.flag("factoryReset", true);
    }

    public boolean allowGoogleCrashReport(final boolean value) {
        return state.put("googleCrashReport", value);
    }

    public boolean isGoogleCrashReportAllowed() {
        return state.flag("googleCrashReport", true);
    }

    public boolean allowOTAUpgrade(final boolean value) {
        return state.put("otaUpgrade", value);
    }

    public boolean isOTAUpgradeAllowed() {
        return state.flag("otaUpgrade", true);
    }

    public boolean allowPowerOff(final boolean value) {
        return state.put("powerOff", value);
    }

    public boolean isPowerOffAllowed() {
        return state.flag("powerOff", true);
    }

    public boolean allowSBeam(final boolean value) {
        return state.put("sBeam", value);
    }

    public boolean isSBeamAllowed() {
        return state.flag("sBeam", true);
    }

    public boolean allowSDCardWrite(final boolean value) {
        return state.put("sdCardWrite", value);
    }

    public boolean isSDCardWriteAllowed() {
        return state.flag("sdCardWrite", true);
    }

    public boolean allowSafeMode(final boolean value) {
        return state.put("safeMode", value);
    }

    public boolean isSafeModeAllowed() {
        return state.flag("safeMode", true);
    }

    public boolean allowSettingsChanges(final boolean value) {
        return state.put("settingsChanges", value);
    }

    public boolean isSettingsChangesAllowed(final boolean showMessage) {
        return state.flag("settingsChanges", true);
    }

    public boolean allowShareList(final boolean value) {
        return state.put("shareList", value);
    }

    public boolean isShareListAllowed() {
        return state.flag("shareList", true);
    }

    public boolean allowStatusBarExpansion(final boolean value) {
        return state.put("statusBarExpansion", value);
    }

    public boolean isStatusBarExpansionAllowed() {
        return state.flag("statusBarExpansion", true);
    }

    public boolean allowStopSystemApp(final boolean value) {
        return state.put("stopSystemApp", value);
    }

    public boolean isStopSystemAppAllowed() {
        return state.flag("stopSystemApp", true);
    }

    public boolean allowUsbHostStorage(final boolean value) {
        return state.put("usbHostStorage", value);
    }

    public boolean isUsbHostStorageAllowed() {
        return state.flag("usbHostStorage", true);
    }

    public boolean allowUserMobileDataLimit(final boolean value) {
        return state.put("userMobileDataLimit", value);
    }

    public boolean isUserMobileDataLimitAllowed() {
        return state.flag("userMobileDataLimit", true);
    }

    public boolean allowVideoRecord(final boolean value) {
        return state.put("videoRecord", value);
    }

    public boolean isVideoRecordAllowed() {
        return state.flag("videoRecord", true);
    }

    public boolean allowVpn(final boolean value) {
        return state.put("vpn", value);
    }

    public boolean isVpnAllowed() {
        return state.flag("vpn", true);
    }

    public boolean allowWallpaperChange(final boolean value) {
        return state.put("wallpaperChange", value);
    }

    public boolean isWallpaperChangeAllowed() {
        return state.flag("wallpaperChange", true);
    }

    public boolean allowWiFi(final boolean value) {
        return state.put("wifi", value);
    }

    public boolean setWiFiState(final boolean value) {
        return state.put("wifi", value);
    }

    public boolean isWiFiEnabled(final boolean showMessage) {
        return state.flag("wifi", true);
    }

    public boolean allowWifiDirect(final boolean value) {
        return state.put("wifiDirect", value);
    }

    public boolean isWifiDirectAllowed() {
        return state.flag("wifiDirect", true);
    }

    public boolean setBackgroundData(final boolean value) {
        return state.put("backgroundData", value);
    }

    public boolean isBackgroundDataEnabled() {
        return state.flag("backgroundData", true);
    }

    public boolean setBackup(final boolean value) {
        return state.put("backup", value);
    }

    public boolean isBackupAllowed(final boolean showMessage) {
        return state.flag("backup", true);
    }

    public boolean setCameraState(final boolean value) {
        return state.put("camera", value);
    }

    public boolean isCameraEnabled(final boolean showMessage) {
        return state.flag("camera", true);
    }

    public boolean setCellularData(final boolean value) {
        return state.put("cellularData", value);
    }

    public boolean isCellularDataAllowed() {
        return state.flag("cellularData", true);
    }

    public boolean setClipboardEnabled(final boolean value) {
        return state.put("clipboard", value);
    }

    public boolean isClipboardAllowed(final boolean showMessage) {
        return state.flag("clipboard", true);
    }

    public boolean setHomeKeyState(final boolean value) {
        return state.put("homeKey", value);
    }

    public boolean isHomeKeyEnabled() {
        return state.flag("homeKey", true);
    }

    public boolean setMicrophoneState(final boolean value) {
        return state.put("microphone", value);
    }

    public boolean isMicrophoneEnabled(final boolean showMessage) {
        return state.flag("microphone", true);
    }

    public boolean setMockLocation(final boolean value) {
        return state.put("mockLocation", value);
    }

    public boolean isMockLocationEnabled() {
        return state.flag("mockLocation", true);
    }

    public boolean setEnableNFC(final boolean value) {
        return state.put("nfc", value);
    }

    public boolean isNFCEnabled() {
        return state.flag("nfc", true);
    }

    public boolean setAllowNonMarketApps(final boolean value) {
        return state.put("nonMarketApps", value);
    }

    public boolean isNonMarketAppAllowed() {
        return state.flag("nonMarketApps", true);
    }

    public boolean setNonTrustedAppInstallBlock(final boolean value) {
        return state.put("nonTrustedAppInstallBlock", value);
    }

    public boolean isNonTrustedAppInstallBlocked() {
        return state.flag("nonTrustedAppInstallBlock", false);
    }

    public boolean setScreenCapture(final boolean value) {
        return state.put("screenCapture", value);
    }

    public boolean isScreenCaptureEnabled(final boolean showMessage) {
        return state.flag("screenCapture", true);
    }

    public boolean setSdCardState(final boolean value) {
        return state.put("sdCard", value);
    }

    public boolean isSdCardEnabled() {
        return state.flag("sdCard", true);
    }

    public boolean setTethering(final boolean value) {
        return state.put("tethering", value);
    }

    public boolean isTetheringEnabled() {
        return state.flag("tethering", true);
    }

    public boolean setUsbDebuggingEnabled(final boolean value) {
        return state.put("usbDebugging", value);
    }

    public boolean isUsbDebuggingEnabled() {
        return state.flag("usbDebugging", true);
    }

    public boolean setUsbMassStorage(final boolean value) {
        return state.put("usbMassStorage", value);
    }

    public boolean isUsbMassStorageEnabled(final boolean showMessage) {
        return state.flag("usbMassStorage", true);
    }

    public boolean setUsbMediaPlayerAvailability(final boolean value) {
        return state.put("usbMediaPlayer", value);
    }

    public boolean isUsbMediaPlayerAvailable(final boolean showMessage) {
        return state.flag("usbMediaPlayer", true);
    }

    public boolean setUsbTethering(final boolean value) {
        return state.put("tethering.usb", value);
    }

    public boolean setWifiTethering(final boolean value) {
        return state.put("tethering.wifi", value);
    }

    public boolean setBluetoothTethering(final boolean value) {
        return state.put("tethering.bluetooth", value);
    }

    /** Each kind of tethering also needs tethering as a whole to be on. */
    public boolean isUsbTetheringEnabled() {
        return isTetheringEnabled() && state.flag("tethering.usb");
    }
    public boolean isWifiTetheringEnabled() {
        return isTetheringEnabled() && state.flag("tethering.wifi");
    }
    public boolean isBluetoothTetheringEnabled() {
        return isTetheringEnabled() && state.flag("tethering.bluetooth");
    }
    /** view: 1 lock screen widgets, 2 lock screen shortcuts. */
    public boolean allowLockScreenView(final int view, final boolean allow) {
        return state.put("lockScreenView." + view, allow);
    }
    public boolean isLockScreenViewAllowed(final int view) {
        return state.flag("lockScreenView." + view);
    }
}
