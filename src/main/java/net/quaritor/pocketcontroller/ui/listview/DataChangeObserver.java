/*
 * Keeps a cached snapshot of device status (WiFi connection, battery, Bluetooth adapter, USB plug
 * state and remote-control session text) and tells a listener whenever a relevant broadcast
 * arrives. The owner constructs it and then calls registerBroadcastReceiver. That method attaches
 * one receiver both to system broadcasts through the context and to session broadcasts through the
 * injected local broadcast manager, then primes the fields by querying each source once. Each
 * broadcast refreshes only the fields for its own source and then calls dataChanged, after which
 * the listener reads the getters. unregisterBroadcastReceiver detaches the receiver from both
 * sources.
 */
package net.quaritor.pocketcontroller.ui.listview;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.comm.ConnectionManager;
import net.quaritor.pocketcontroller.utils.AdbLogger;
import net.quaritor.pocketcontroller.utils.StringUtils;

/**
 * Class monitors changes in the system status, and notifies the listener
 */
public class DataChangeObserver {

    // Context for this notification observer
    private final Context context;

    // Implementation of the listener that requires notifications
    private final DataChangedListener listener;

    // Used to query WiFi connection data
    private WifiManager wifiManager;

    // Fields filled in with data during data change notification
    private int batteryLevel;
    // May be <> 100
    private int batteryScale;
    private boolean batteryCharging;
    private boolean bluetoothState;
    private String bluetoothMacAddress;
    private String bluetoothName;
    private String remoteControlState;
    private String usbState;
    private String wifiIpAddress;
    private int wifiRssi;
    private String wifiSignalDescription;
    private String wifiSsid;
    private boolean wifiState;
    /**
     * Action of the USB state broadcast, used both in the global filter and for the one-off sticky
     * read in queryUsbState.
     */
    private final String USB_STATE = "android.hardware.usb.action.USB_STATE";
    /**
     * Boolean extra key in the USB state intent; when it is false or absent, the state is reported
     * as unplugged.
     */
    private final String USB_CONNECTED = "connected";

    /**
     * Filled by injectMembers in the constructor, so it is null before that call.
     */
    @Inject
    private LocalBroadcastManager broadcastManager;

    /**
     * Also used as the lock in queryRemoteControlState while its active state is checked.
     */
    @Inject
    ConnectionManager connectionManager;

    // Receiver for global and local notifications
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // All five WiFi actions lead to the same full query, so any of them refreshes every
            // WiFi field.
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION) || action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    || action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                    || action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                queryWiFiData();
            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                queryBatteryData();
            } else if (action.equals(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED)) {
                // The new name comes straight from the broadcast extra; Bluetooth state and MAC
                // address are left unchanged.
                String bluetoothNameParam = intent.getExtras().getString(BluetoothAdapter.EXTRA_LOCAL_NAME);
                bluetoothName = StringUtils.getSafeUiString(bluetoothNameParam);
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                queryBluetoothData();
            } else if (action.equals("net.quaritor.pocketcontroller.SESSION_STARTED") || action.equals("net.quaritor.pocketcontroller.SESSION_STOPPED")
                    || action.equals("net.quaritor.pocketcontroller.HANDSHAKE_DONE") || action.equals("net.quaritor.pocketcontroller.RC_SESSION_LOGIN_ACTION")) {
                // The action is passed on so that the stopped and login actions can select their
                // own texts.
                queryRemoteControlState(action);
            } else if(action.equals(USB_STATE)) {
                setUsbStateFromIntent(intent);
            }

            // Called after every received broadcast, once the fields for its source have been
            // updated.
            listener.dataChanged();
        }
    };

    public DataChangeObserver(Context context, DataChangedListener listener) {
        this.context = context;
        this.listener = listener;
        // Must run before queryRemoteControlState below, which dereferences the injected
        // connectionManager.
        BaseApplication.getInjector().injectMembers(this);

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        batteryLevel = 0;
        // Starts the scale at a positive value before the first battery query, matching the
        // fallback in queryBatteryData.
        batteryScale = 100;
        batteryCharging = false;
        bluetoothState = false;
        bluetoothMacAddress = "n/a";
        bluetoothName = "n/a";
        // An empty action matches neither the stopped nor the login case, so the initial text
        // depends only on whether the connection manager is active and on its connection type.
        queryRemoteControlState("");
        usbState = "n/a";
        wifiIpAddress = "n/a";
        wifiRssi = 0;
        // Same text that getSignalDescription gives for signal level 0.
        wifiSignalDescription = context.getString(R.string.wifi_signal_strength_value_poor);
        wifiSsid = "n/a";
        wifiState = false;
    }

    /**
     * System-wide actions, registered through the context; they must match the branches in
     * onReceive.
     */
    private IntentFilter createGlobalIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(USB_STATE);
        return intentFilter;
    }

    /**
     * App-local session actions, delivered only through the LocalBroadcastManager registration.
     */
    private IntentFilter createLocalIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.quaritor.pocketcontroller.SESSION_STARTED");
        intentFilter.addAction("net.quaritor.pocketcontroller.SESSION_STOPPED");
        intentFilter.addAction("net.quaritor.pocketcontroller.HANDSHAKE_DONE");
        intentFilter.addAction("net.quaritor.pocketcontroller.RC_SESSION_LOGIN_ACTION");
        return intentFilter;
    }

    /**
     * Types 0, 1 and 2 insert the USB, Bluetooth or WiFi title into the connected format; for
     * example, type 2 yields the connected text naming WiFi. Any other value yields the
     * under-remote-control text.
     */
    public static String getFromRemoteControlStateString(Context ctx, int connectType) {
        switch (connectType) {
            case 0:
                return String.format(ctx.getString(R.string.remote_control_status_value_connected),
                        ctx.getString(R.string.usb_status_title));
            case 1:
                return String.format(ctx.getString(R.string.remote_control_status_value_connected),
                        ctx.getString(R.string.bluetooth_status_title));
            case 2:
                return String.format(ctx.getString(R.string.remote_control_status_value_connected),
                        ctx.getString(R.string.wifi_status_title));
            default:
                return ctx.getString(R.string.remote_control_status_value_under_rc);
        }
    }

    /**
     * Checks run in order: an inactive manager or the stopped action gives disconnected; then the
     * login action gives a fixed literal; otherwise the text comes from the connection type.
     */
    public void queryRemoteControlState(String action) {
        synchronized (connectionManager) {
            if (!connectionManager.isActive() || action.equals("net.quaritor.pocketcontroller.SESSION_STOPPED")) {
                remoteControlState = context.getString(R.string.remote_control_status_value_disconnected);
                return;
            }
        }

        if (action.equals("net.quaritor.pocketcontroller.RC_SESSION_LOGIN_ACTION")) {
            remoteControlState = "Awaiting Authentication";
            return;
        }

        // Read after the lock has been released, so the type is fetched separately from the active
        // check.
        int connectType = connectionManager.getConnectionType();
        remoteControlState = getFromRemoteControlStateString(context, connectType);
    }

    public String getRemoteControlState() {
        return remoteControlState;
    }

    // Retrieve and populate the local fields with WiFi data related to the network connection
    private synchronized void queryWiFiData() {
        // A network id of -1 means the device is not associated with any WiFi network.
        if (wifiManager.getConnectionInfo().getNetworkId() != -1) {
            wifiState = true;
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            wifiSsid = StringUtils.getSafeUiString(wifiInfo.getSSID());
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // Formatter.formatIpAddress turns the packed integer address from DHCP into dotted
            // text.
            wifiIpAddress = StringUtils.getSafeUiString(Formatter.formatIpAddress(dhcpInfo.ipAddress));
            wifiRssi = wifiInfo.getRssi();
            wifiSignalDescription = getSignalDescription(wifiRssi);
        } else {
            wifiState = false;
            // Only the state and SSID are reset here; the IP address, RSSI and signal description
            // keep their last values.
            wifiSsid = "n/a";
        }
    }

    private String getSignalDescription(int rssi) {
        // Calculate the signal level
        int level = WifiManager.calculateSignalLevel(rssi, 4);
        String signalDescription;

        switch (level) {
            case 1:
                signalDescription = context.getString(R.string.wifi_signal_strength_value_fair);
                break;
            case 2:
                signalDescription = context.getString(R.string.wifi_signal_strength_value_good);
                break;
            case 3:
                signalDescription = context.getString(R.string.wifi_signal_strength_value_excellent);
                break;
            default:
                signalDescription = context.getString(R.string.wifi_signal_strength_value_poor);
        }
        return signalDescription;
    }

    public String getWifiIpAddress() {
        return wifiIpAddress;
    }

    public int getWifiRssi() {
        return wifiRssi;
    }

    public String getWifiSignalDescription() {
        return wifiSignalDescription;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public boolean getWifiState() {
        return wifiState;
    }

    // Retrieve and populate the local fields with Bluetooth data related to the adapter
    private void queryBluetoothData() {
        BluetoothAdapter bluetoothAdapter;
        try {
            // Returns null on devices without Bluetooth, which the else branch handles.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                bluetoothState = bluetoothAdapter.isEnabled();
                bluetoothMacAddress = StringUtils.getSafeUiString(bluetoothAdapter.getAddress());
                bluetoothName = StringUtils.getSafeUiString(bluetoothAdapter.getName());
            } else {
                bluetoothState = false;
                bluetoothMacAddress = "n/a";
                bluetoothName = "n/a";
            }
        } catch (SecurityException e) {
            AdbLogger.exception(e, "queryBluetoothData, failed to get BT data");
        }
    }

    public boolean getBluetoothState() {
        return bluetoothState;
    }

    public String getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    // Read the sticky USB state broadcast, if one has been sent
    private void queryUsbState() {
        // Registering a null receiver only returns the current sticky intent, or null if none has
        // been sent, without registering anything.
        Intent usbIntent = context.registerReceiver(null, new IntentFilter(USB_STATE));
        if (usbIntent != null) {
            setUsbStateFromIntent(usbIntent);
        }
    }

    private void setUsbStateFromIntent(Intent usbIntent) {
        if(usbIntent.getAction().equals(USB_STATE)) {
            Bundle extras = usbIntent.getExtras();
            // If the intent has no extras, usbState is left unchanged.
            if(extras != null) {
                if (extras.getBoolean(USB_CONNECTED)) {
                    usbState = context.getString(R.string.usb_status_value_plugged_in);
                } else {
                    usbState = context.getString(R.string.usb_status_value_unplugged);
                }
            }
        }
    }

    public String getUSBState() { return usbState; }

    // Retrieve and populate the local fields with battery data
    private void queryBatteryData() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Reads the sticky battery intent each time instead of using the broadcast intent passed
        // to onReceive.
        Intent batteryIntent = context.registerReceiver(null, intentFilter);

        // Defaults of 0 and 100 apply when the extras are missing.
        batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only AC and USB count as charging; any other plugged value, or the -1 default, gives
        // false.
        if ((plugged == BatteryManager.BATTERY_PLUGGED_AC) || (plugged == BatteryManager.BATTERY_PLUGGED_USB)) {
            batteryCharging = true;
        } else {
            batteryCharging = false;
        }

        // Guard against an invalid scale
        if (batteryScale < 1) {
            batteryScale = 100;
        }
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryScale() {
        return batteryScale;
    }

    public boolean isBatteryCharging() {
        return batteryCharging;
    }

    // Start receiving notifications from the system
    public void registerBroadcastReceiver() {
        // The same receiver object is registered twice, once per broadcast source, so both must be
        // unregistered.
        context.registerReceiver(broadcastReceiver, createGlobalIntentFilter());
        broadcastManager.registerReceiver(broadcastReceiver, createLocalIntentFilter());

        // Initialize the data; the receiver refreshes it on later notifications
        queryWiFiData();
        queryBatteryData();
        queryUsbState();
        queryBluetoothData();
    }

    // Stop receiving from the system. Called by the owner
    public void unregisterBroadcastReceiver() {
        // Removes both registrations made in registerBroadcastReceiver.
        broadcastManager.unregisterReceiver(broadcastReceiver);
        context.unregisterReceiver(broadcastReceiver);
    }

}
