/*
 * Shows a live status dashboard for remote control, WiFi, Bluetooth, USB, agent and platform
 * version, carrier, device name and battery, redrawn whenever DataChangeObserver calls
 * dataChanged. onCreate injects dependencies, builds the rows and registers a local receiver for
 * licensing and registration actions. If the app signature matches the system signature, the first
 * creation in a process starts the discovery and controller services and broadcasts the startup
 * intent taken from the saved licensing state. Registration broadcasts open screens or dialogs
 * whose results return through onActivityResult by request code. A failed or resent registration
 * arms a connectivity receiver that re-sends the stored registration when WiFi connects.
 */
package net.quaritor.pocketcontroller.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;
import net.quaritor.mobicontrol.util.OsVersion;
import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.comm.discovery.DiscoveryService;
import net.quaritor.pocketcontroller.licensing.service.RegistrationModel;
import net.quaritor.pocketcontroller.licensing.service.contracts.RegistrationInfo;
import net.quaritor.pocketcontroller.licensing.service.json.ObjectFactory;
import net.quaritor.pocketcontroller.licensing.state.ApplicationLicensingState;
import net.quaritor.pocketcontroller.licensing.state.State;
import net.quaritor.pocketcontroller.licensing.triggers.managers.RegistrationTriggerManager;
import net.quaritor.pocketcontroller.main.PocketControllerService;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;
import net.quaritor.pocketcontroller.ui.listview.DataChangeObserver;
import net.quaritor.pocketcontroller.ui.listview.DataChangedListener;
import net.quaritor.pocketcontroller.ui.listview.TextPairLayout;
import net.quaritor.pocketcontroller.ui.registration.RegistrationActivity;
import net.quaritor.pocketcontroller.ui.registration.RegistrationCompleteDialogActivity;
import net.quaritor.pocketcontroller.ui.registration.RegistrationReminderDialogActivity;
import net.quaritor.pocketcontroller.utils.DeviceInfoUtils;
import net.quaritor.pocketcontroller.utils.StringUtils;
import net.quaritor.pocketcontroller.utils.UiUtils;

/**
 * Main activity for PocketController. Displays content based on the conditions of the device
 * (Wifi/Bluetooth/Usb/etc). Manages various types of alerts (error message, information message,
 * etc) and their display.
 */
public class MainActivity extends Activity implements DataChangedListener {
	/**
	 * Inputs for getColorFromPercentage when tinting the signal row: 100 gives hue 120 (green), 60
	 * gives 72, 40 gives 48 and 0 gives 0 (red).
	 */
	private static final int COLOR_PERCENTAGE_FAIR = 40;
	private static final int COLOR_PERCENTAGE_GOOD = 60;
	private static final int COLOR_PERCENTAGE_EXCELLENT = 100;
	private static final int COLOR_PERCENTAGE_POOR = 0;
	/**
	 * Request codes for startActivityForResult. onActivityResult acts only on the
	 * show-registration, exit-prompt, unsupported-device and registration-reminder codes; the
	 * others only tag the launch.
	 */
	public static final int REQUEST_CODE_SHOW_REGISTRATION_SCREEN = 3;
	public static final int REQUEST_CODE_EXIT_PROMPT = 1;
	public static final int REQUEST_CODE_REGISTRATION_COMPLETED = 2;
	public static final int REQUEST_CODE_ABOUT = 0;
	public static final int REQUEST_CODE_REGISTRATION_NO_INTERNET = 4;
	public static final int REQUEST_CODE_REGISTRATION_REMINDER = 5;
	public static final int REQUEST_CODE_UNSUPPORTED_DEVICE = 6;
	public static final int REQUEST_CODE_HELP = 7;
	/**
	 * Item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected. The menu order
	 * follows the add calls, not these values.
	 */
	private static final int MENU_ID_STARTUP = 4;
	private static final int MENU_ID_HELP = 3;
	private static final int MENU_ID_EXIT = 1;
	private static final int MENU_ID_ABOUT = 0;
	private static final int MENU_ID_OPTIONS = 2;
	@Inject
	private Logger logger;
	@Inject
	private LocalBroadcastManager broadcastManager;
	@Inject
	private RegistrationModel registrationModel;
	@Inject
	private PocketControllerSettings settings;
	/**
	 * Created in onCreate. Every value that refreshInfo displays comes from this observer.
	 */
	private DataChangeObserver dataChangeObserver;
	private TextPairLayout deviceNamePairLayout;
	private TextPairLayout platformVersionPairLayout;
	/**
	 * Created in onCreate, so the registration receiver and shutdown depend on onCreate having run
	 * first.
	 */
	private WiFiBroadcastReceiver wifiBroadcastReceiver;
	private ObjectFactory objectFactory;
	@Inject
	private Context context;
	/**
	 * Static, so it outlives activity recreation within the process and keeps the services from
	 * being started twice. It is also carried through saveState and restoreState, and only
	 * shutdown clears it.
	 */
	private static boolean isInitialized = false;
	@Inject
	private AgentVersion version;
	@Inject
	private ApplicationSignatureDetector applicationSignatureDetector;
	/**
	 * Handles the local broadcasts allowed by createIntentFilter, one branch per action.
	 * ACTION_LICENSING_CHECK_STARTED passes the filter but matches no branch, so it is received
	 * and ignored.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("net.quaritor.pocketcontroller.ACTION_SHOW_REGISTRATION_SCREEN")) {
				Intent registrationScreenIntent = new Intent(context, RegistrationActivity.class);
				// REORDER_TO_FRONT brings an existing registration activity forward instead of
				// stacking a second one. Its result returns under
				// REQUEST_CODE_SHOW_REGISTRATION_SCREEN.
				registrationScreenIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(registrationScreenIntent, REQUEST_CODE_SHOW_REGISTRATION_SCREEN);
			} else if (intent.getAction().equals("net.quaritor.pocketcontroller.ACTION_SHOW_REGISTRATION_REMINDER")) {
				showDialogActivity(RegistrationReminderDialogActivity.class, REQUEST_CODE_REGISTRATION_REMINDER);
			} else if (intent.getAction().equals("net.quaritor.pocketcontroller.ACTION_SETUP_PASSWORD")) {
				showStartupWizard();
			} else if (intent.getAction().equals("net.quaritor.pocketcontroller.ACTION_NO_INTERNET")) {
				showDialogActivity(NoInternetDialogActivity.class, REQUEST_CODE_REGISTRATION_NO_INTERNET);
			} else if (intent.getAction().equals("net.quaritor.pocketcontroller.ACTION_REGISTRATION_FAILED")) {
				// A failed registration arms the connectivity receiver so that registration is
				// retried on the next WiFi connection. Activate does nothing if the receiver is
				// already armed.
				wifiBroadcastReceiver.activate();
			} else if (intent.getAction().equals("net.quaritor.pocketcontroller.ACTION_REGISTRATION_COMPLETE")) {
				showDialogActivity(RegistrationCompleteDialogActivity.class, REQUEST_CODE_REGISTRATION_COMPLETED);
			} else if (intent.getAction().equals("net.quaritor.pocketcontroller.ACTION_REGISTRATION_RESEND")) {
				wifiBroadcastReceiver.activate();
			}
		}
	};
	private TelephonyManager telephonyManager;
	private TextPairLayout remoteControlStatusPairLayout;
	private TextPairLayout wifiStatusPairLayout;
	private TextPairLayout wifiSsidPairLayout;
	private TextPairLayout wifiIpAddressPairLayout;
	private TextPairLayout wifiSignalStrengthPairLayout;
	private TextPairLayout bluetoothStatusPairLayout;
	private TextPairLayout bluetoothNamePairLayout;
	private TextPairLayout bluetoothMacAddressPairLayout;
	private TextPairLayout usbStatusPairLayout;
	private TextPairLayout agentVersionPairLayout;
	private TextPairLayout networkProviderPairLayout;
	private TextPairLayout batteryLevelPairLayout;		
	private String deviceOwner;
	private RegistrationTriggerManager registrationTriggerManager;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled registration screen restarts the trigger countdown. A returned exit flag
		// records NOT_REGISTERED before shutting down. A non-cancelled result with no data is
		// ignored.
		if (requestCode == REQUEST_CODE_SHOW_REGISTRATION_SCREEN) {
			if (resultCode == RESULT_CANCELED) {
				registrationTriggerManager.startCountdown();
			} else if (data != null) {
				if (data.getBooleanExtra("EXTRA_EXIT_APPLICATION_FLAG", false)) {
					settings.setApplicationLicenseState(State.LicenseState.NOT_REGISTERED);
					shutdown();
				}
			}
		} else if (requestCode == REQUEST_CODE_EXIT_PROMPT) {
			if (resultCode == RESULT_OK) {
				shutdown();
			}
		} else if (requestCode == REQUEST_CODE_UNSUPPORTED_DEVICE) {
			// Any result from the unsupported-device dialog, OK or cancelled, ends the
			// application.
			shutdown();
		} else if (requestCode == REQUEST_CODE_REGISTRATION_REMINDER && resultCode == RESULT_OK) {
			// stop invoking the registration reminder alarm and show registration screen
			registrationTriggerManager.stopAlarm();
			// The alarm is stopped first so the reminder does not fire again while the
			// registration screen is open.
			openRegistrationScreen();
		}
	}

	private void openRegistrationScreen() {
		// Goes through the local broadcast instead of starting the activity directly, so the
		// receiver's launch flags and request code are reused.
		broadcastManager.sendBroadcast(new Intent("net.quaritor.pocketcontroller.ACTION_SHOW_REGISTRATION_SCREEN"));
	}

	/**
	 * Stops both services and disarms the WiFi receiver. It then clears the static flag so a later
	 * onCreate starts the services again, and finishes last. The method is synchronized on this
	 * activity instance.
	 */
	private synchronized void shutdown() {
		PocketControllerService.stop();
		DiscoveryService.stop(context);
		wifiBroadcastReceiver.deactivate();
		isInitialized = false;
		finish();
	}

	public void showDialogActivity(Class<?> dialogActivityClass, int requestCode) {
		Intent dialogActivityIntent = new Intent(getApplicationContext(), dialogActivityClass);
		// NO_HISTORY drops the dialog from the back stack once the user leaves it. CLEAR_TOP
		// removes activities above an existing instance. The result comes back to onActivityResult
		// with the given requestCode.
		dialogActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivityForResult(dialogActivityIntent, requestCode);
	}

	protected boolean isNetworkAvailable() {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the WiFi network type is checked; a connection on any other network counts as
		// unavailable.
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (wifiInfo != null && wifiInfo.isConnected());
	}

	/**
	 * Runs on every connectivity broadcast while the WiFi receiver is armed. When WiFi is
	 * connected and registration JSON is stored, it deserializes that JSON and registers again.
	 * Without stored JSON nothing happens.
	 */
	private void handleNetworkStateChanged() {
		if (isNetworkAvailable()) {
			String settingsJson = settings.getRegistrationInfoJson();
			if (settingsJson != null) {
				RegistrationInfo registrationInfo = objectFactory.deserialize(settingsJson, RegistrationInfo.class);
				registrationModel.registerUser(registrationInfo);
			}
		}
	}

	private IntentFilter createIntentFilter() {
		// Must list every action the registration receiver handles; an action left out here is
		// never delivered to it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.quaritor.pocketcontroller.ACTION_NO_INTERNET");
		intentFilter.addAction("net.quaritor.pocketcontroller.ACTION_SETUP_PASSWORD");
		intentFilter.addAction("net.quaritor.pocketcontroller.ACTION_SHOW_REGISTRATION_SCREEN");
		intentFilter.addAction("net.quaritor.pocketcontroller.ACTION_SHOW_REGISTRATION_REMINDER");
		intentFilter.addAction("net.quaritor.pocketcontroller.ACTION_LICENSING_CHECK_STARTED");
		intentFilter.addAction("net.quaritor.pocketcontroller.ACTION_REGISTRATION_RESEND");
		intentFilter.addAction("net.quaritor.pocketcontroller.ACTION_REGISTRATION_FAILED");
		intentFilter.addAction("net.quaritor.pocketcontroller.ACTION_REGISTRATION_COMPLETE");
		return intentFilter;
	}

	/**
	 * Needs setContentView to have run first, because each row is looked up by id and given its
	 * title immediately. Rows marked indented are the detail lines under the WiFi or Bluetooth
	 * status.
	 */
	private void initializeUI() {

		//< Remote control status
		remoteControlStatusPairLayout = (TextPairLayout) findViewById(R.id.remote_control_status);
		remoteControlStatusPairLayout.setTitle(getString(R.string.remote_control_status_title));
		//>
		
		//< WiFi status
		wifiStatusPairLayout = (TextPairLayout) findViewById(R.id.wifi_status);
		wifiStatusPairLayout.setTitle(getString(R.string.wifi_status_title));
		//>
		
		//< WiFi SSID
		wifiSsidPairLayout = (TextPairLayout) findViewById(R.id.wifi_ssid);
		wifiSsidPairLayout.setTitle(getString(R.string.wifi_ssid_title));	
		wifiSsidPairLayout.setIndented(true);
		//>

		//< WiFi IP Address
		wifiIpAddressPairLayout = (TextPairLayout) findViewById(R.id.wifi_ip_address);
		wifiIpAddressPairLayout.setTitle(getString(R.string.wifi_ip_address_title));
		wifiIpAddressPairLayout.setIndented(true);
		//>
		
		//< WiFi Signal Strength
		wifiSignalStrengthPairLayout = (TextPairLayout) findViewById(R.id.wifi_signal_strength);
		wifiSignalStrengthPairLayout.setTitle(getString(R.string.wifi_signal_strength_title));
		wifiSignalStrengthPairLayout.setIndented(true);
		//>		
				
		//< Bluetooth status
		bluetoothStatusPairLayout = (TextPairLayout) findViewById(R.id.bluetooth_status);
		bluetoothStatusPairLayout.setTitle(getString(R.string.bluetooth_status_title));
		//>

		//< Bluetooth Name
		bluetoothNamePairLayout = (TextPairLayout) findViewById(R.id.bluetooth_name);
		bluetoothNamePairLayout.setTitle(getString(R.string.bluetooth_name_title));
		bluetoothNamePairLayout.setIndented(true);
		//>
	
		//< Bluetooth Mac Address
		bluetoothMacAddressPairLayout = (TextPairLayout) findViewById(R.id.bluetooth_mac_address);
		bluetoothMacAddressPairLayout.setTitle(getString(R.string.bluetooth_mac_address_title));
		bluetoothMacAddressPairLayout.setIndented(true);
		//>	
				
		//< USB status
		usbStatusPairLayout = (TextPairLayout) findViewById(R.id.usb_status);
		usbStatusPairLayout.setTitle(getString(R.string.usb_status_title));
		//>

		//< Agent version
		agentVersionPairLayout = (TextPairLayout) findViewById(R.id.agent_version);
		agentVersionPairLayout.setTitle(getString(R.string.agent_version_title));
		//>

		//< Android platform version
		platformVersionPairLayout = (TextPairLayout) findViewById(R.id.platform_version);
		platformVersionPairLayout.setTitle(getString(R.string.platform_version_title));
		//>
		
		//< Network provider
		networkProviderPairLayout = (TextPairLayout) findViewById(R.id.network_provider);
		networkProviderPairLayout.setTitle(getString(R.string.network_provider_title));
		//>
		
		//< Device name
		deviceNamePairLayout = (TextPairLayout) findViewById(R.id.device_name);
		deviceNamePairLayout.setTitle(getString(R.string.device_name_title));
		//>
		
		//< Battery level
		batteryLevelPairLayout = (TextPairLayout) findViewById(R.id.battery_level);
		batteryLevelPairLayout.setTitle(getString(R.string.battery_level_title));
		//>
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// Injection comes right after super.onCreate, because the next steps already use the
		// injected context, settings and managers.
		BaseApplication.getInjector().injectMembers(this);
		// requestWindowFeature only takes effect when called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//< apply background image
		View view = UiUtils.applyBackground(R.layout.pcp_main, R.drawable.background, context);
		setContentView(view);	
		//>

		//< initialize UI
		
		initializeUI();
		//>

		registrationTriggerManager = new RegistrationTriggerManager(context, broadcastManager, logger);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The observer calls back into dataChanged and refreshInfo, which write to the rows, so
		// initializeUI has to run before this point.
		dataChangeObserver = new DataChangeObserver(this, this);
		dataChangeObserver.registerBroadcastReceiver();
		// Registered before the startup broadcast below, so the receiver hears whatever action the
		// licensing state sends.
		broadcastManager.registerReceiver(broadcastReceiver, createIntentFilter());
		objectFactory = new ObjectFactory(logger);

		wifiBroadcastReceiver = new WiFiBroadcastReceiver();

		//< restore state, if any
		Bundle previousState = (Bundle) getLastNonConfigurationInstance();
		if (previousState != null) {
			restoreState(previousState);
		}
		//>

		if (applicationSignatureDetector.matchesSystemSignature()) {

			//< start the PocketController functionality

			ApplicationLicensingState currentState = new ApplicationLicensingState(settings.getApplicationLicenseState());
			if (!isInitialized) {
				DiscoveryService.start(getApplicationContext());
				// With DEVICE_NUMBER_EXCEEDED, discovery still starts but the controller service
				// does not.
				if (!currentState.getLicenseState().equals(State.LicenseState.DEVICE_NUMBER_EXCEEDED)) {
					PocketControllerService.start();
				}
				// Set before the startup broadcast. Any later creation in this process, such as
				// after rotation, therefore skips both the service start and the broadcast.
				isInitialized = true;
				//< start the application with the findings of the licensing check
				broadcastManager.sendBroadcast(currentState.getStartupIntent());
				//>
			}
			//>

		} else {
			showDialogActivity(UnsupportedDeviceDialogActivity.class, REQUEST_CODE_UNSUPPORTED_DEVICE);
		}
	}
	
	private int getColorFromPercentage(int percentage) {
		float[] hsv = new float[3];
		
		// The hue is computed in integer arithmetic before storage, so it truncates. For example,
		// 75 gives 9000 / 100 = 90 and 33 gives 3960 / 100 = 39. Inputs from 0 to 100 span red to
		// green.
		hsv[0] = percentage * 120 / 100;
		hsv[1] = 1.0f;	// saturation
		hsv[2] = 1.0f;	// value
		
		return Color.HSVToColor(hsv);
	}
	
	private void refreshWifiInfo() {
		LinearLayout wifiContentLayout = (LinearLayout) findViewById(R.id.wifi_content);		
		
		// When connected, the detail rows are filled and the signal row is tinted by matching its
		// description against the localized strength strings. A description that matches none
		// keeps its previous colour. When disconnected, the whole detail block is hidden.
		if (dataChangeObserver.getWifiState()) {		
			wifiStatusPairLayout.setValue(getString(R.string.wifi_status_value_connected));	
			wifiSsidPairLayout.setValue(dataChangeObserver.getWifiSsid());
			wifiIpAddressPairLayout.setValue(dataChangeObserver.getWifiIpAddress());
			wifiSignalStrengthPairLayout.setValue(String.format(getString(R.string.wifi_signal_strength_value_format), 
					dataChangeObserver.getWifiSignalDescription(), dataChangeObserver.getWifiRssi()));
			
			if (dataChangeObserver.getWifiSignalDescription().equals(getString(R.string.wifi_signal_strength_value_excellent))) {
				wifiSignalStrengthPairLayout.setValueColor(getColorFromPercentage(COLOR_PERCENTAGE_EXCELLENT));
			} else if (dataChangeObserver.getWifiSignalDescription().equals(getString(R.string.wifi_signal_strength_value_good))) {
				wifiSignalStrengthPairLayout.setValueColor(getColorFromPercentage(COLOR_PERCENTAGE_GOOD));
			} else if (dataChangeObserver.getWifiSignalDescription().equals(getString(R.string.wifi_signal_strength_value_fair))) {
				wifiSignalStrengthPairLayout.setValueColor(getColorFromPercentage(COLOR_PERCENTAGE_FAIR));
			} else if (dataChangeObserver.getWifiSignalDescription().equals(getString(R.string.wifi_signal_strength_value_poor))) {
				wifiSignalStrengthPairLayout.setValueColor(getColorFromPercentage(COLOR_PERCENTAGE_POOR));
			}
			
			wifiContentLayout.setVisibility(View.VISIBLE);				
		} else {		
			wifiStatusPairLayout.setValue(getString(R.string.wifi_status_value_disconnected));	
			wifiContentLayout.setVisibility(View.GONE);
		}
	}
	
	private void refreshBluetoothInfo() {
		LinearLayout bluetoothContentLayout = (LinearLayout) findViewById(R.id.bluetooth_content);		
		
		// Shows the name and MAC rows only while Bluetooth is on; otherwise the detail block is
		// hidden.
		if (dataChangeObserver.getBluetoothState()) {
			
			bluetoothStatusPairLayout.setValue(getString(R.string.bluetooth_status_value_enabled));
			bluetoothNamePairLayout.setValue(dataChangeObserver.getBluetoothName());			
			bluetoothMacAddressPairLayout.setValue(dataChangeObserver.getBluetoothMacAddress());
			
			bluetoothContentLayout.setVisibility(View.VISIBLE);				
		} else {		
			bluetoothStatusPairLayout.setValue(getString(R.string.bluetooth_status_value_disabled));	
			bluetoothContentLayout.setVisibility(View.GONE);
		}
	}
	
	private void refreshBatteryInfo() {
		int batteryLevel = dataChangeObserver.getBatteryLevel();
		boolean batteryCharging = dataChangeObserver.isBatteryCharging();

		String valueText = "";

		// The text is the charging label followed by the level and a percent sign, with no
		// separator added here. A level above 100 is treated as unknown and left out. If both
		// parts are missing, the not-available string is shown. For example, not charging at level
		// 150 gives not available.
		if (batteryCharging) {
			valueText = getString(R.string.battery_charging);
		}

		if (batteryLevel <= 100) {
			valueText += batteryLevel + "%";
		}

		if (valueText.isEmpty()){
			valueText = getString(R.string.error_not_available);
		}

		batteryLevelPairLayout.setValue(valueText);

		// The colour uses the level relative to the battery scale. Level 45 with scale 50 gives
		// 4500 / 50 = 90, and hue 108. A scale of zero throws ArithmeticException from the integer
		// division.
		int batteryColorLevel = dataChangeObserver.getBatteryLevel() * 100 / dataChangeObserver.getBatteryScale();
		batteryLevelPairLayout.setValueColor(getColorFromPercentage(batteryColorLevel));	
	}
	
	private void refreshInfo() {
		
		//< remote control status
		String remoteControlState = dataChangeObserver.getRemoteControlState();
		remoteControlStatusPairLayout.setValue(remoteControlState);		
		
		// Compares against the localized disconnected text. When disconnected, the remote-control
		// row and the three connection status rows are reset to white. When connected, only the
		// remote-control row turns green and bold, and the other rows keep their current colours.
		if (remoteControlState.equals(getString(R.string.remote_control_status_value_disconnected))) {
			remoteControlStatusPairLayout.setTitleColor(Color.WHITE);
			remoteControlStatusPairLayout.setTitleTypeFace(Typeface.DEFAULT);
			remoteControlStatusPairLayout.setValueColor(Color.WHITE);
			remoteControlStatusPairLayout.setValueTypeFace(Typeface.DEFAULT);
			
			bluetoothStatusPairLayout.setTitleColor(Color.WHITE);
			bluetoothStatusPairLayout.setValueColor(Color.WHITE);
			
			usbStatusPairLayout.setTitleColor(Color.WHITE);
			usbStatusPairLayout.setValueColor(Color.WHITE);
			
			wifiStatusPairLayout.setTitleColor(Color.WHITE);
			wifiStatusPairLayout.setValueColor(Color.WHITE);
			
		} else {
			remoteControlStatusPairLayout.setTitleColor(Color.GREEN);
			remoteControlStatusPairLayout.setTitleTypeFace(Typeface.DEFAULT_BOLD);
			remoteControlStatusPairLayout.setValueColor(Color.GREEN);
			remoteControlStatusPairLayout.setValueTypeFace(Typeface.DEFAULT_BOLD);				
		}
		//>
		
		//< WiFi Status, SSID and IP Address
		refreshWifiInfo();
		//>		
		
		//< Bluetooth Status			
		refreshBluetoothInfo();
		//>		
			
		//< USB Status
		usbStatusPairLayout.setValue(dataChangeObserver.getUSBState());
		//>		

		//< Agent version
		agentVersionPairLayout.setValue(version.getFullVersion());
		//>
		
		//< Platform version
		platformVersionPairLayout.setValue(OsVersion.getVersionRelease());
		//>
		
		//< Network provider
		networkProviderPairLayout.setValue(StringUtils.getSafeUiString(telephonyManager.getNetworkOperatorName()));
		//>
		
		//< Device name
		String deviceName = getDeviceName();		
		
		// When no owner name is known, the device model is shown instead.
		if (deviceName.isEmpty()) {
			deviceName = DeviceInfoUtils.getDeviceModel();
		}
		
		deviceNamePairLayout.setValue(deviceName);
		//>
		
		//< Battery info
		refreshBatteryInfo();
		//>
		
	}

	private String getDeviceName() {
		String deviceName = "";
		
		// The owner name is looked up on first use and cached. It is looked up again on each
		// refresh while it stays empty.
		if (TextUtils.isEmpty(deviceOwner)) {
			deviceOwner = DeviceInfoUtils.getUserName(context);
		}
		
		// The owner is formatted into the tablet or phone string according to
		// DeviceInfoUtils.isTablet. An empty owner returns an empty name, which refreshInfo then
		// replaces.
		if (!deviceOwner.isEmpty()) {
			if (DeviceInfoUtils.isTablet(context)) {
				deviceName = String.format(getString(R.string.device_owner_tablet_ending), deviceOwner);
			} else {
				deviceName = String.format(getString(R.string.device_owner_phone_ending), deviceOwner);
			}
		}
		
		return deviceName;
	}

	@Override
	public Bundle onRetainNonConfigurationInstance() {
		// Only isInitialized is carried across a configuration change; onCreate reads it back
		// through getLastNonConfigurationInstance.
		return saveState();
	}

	private Bundle saveState() {
		Bundle b = new Bundle();
		b.putBoolean("isInitialized", isInitialized);
		return b;
	}

	private void restoreState(Bundle b) {
		isInitialized = b.getBoolean("isInitialized");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the two receivers registered in onCreate. The WiFi receiver is only
		// deactivated by shutdown.
		broadcastManager.unregisterReceiver(broadcastReceiver);
		dataChangeObserver.unregisterBroadcastReceiver();
	}

	private void showOptionsScreen() {
		Intent intent = new Intent(getApplicationContext(), OptionsActivity.class);
		// Started without a result. NO_HISTORY removes the options screen once the user navigates
		// away.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	private void showStartupWizard() {
		// Reached from the startup menu item and from the ACTION_SETUP_PASSWORD broadcast.
		Intent intent = new Intent(getApplicationContext(), StartupWizardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	@Override
	public void dataChanged() {
		// The observer calls this whenever device data changes, and it redraws every row.
		refreshInfo();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the five ids added in onCreateOptionsMenu; any other id is passed to
		// the superclass.
		boolean result = false;
		if (item.getItemId() == MENU_ID_EXIT) {
			showDialogActivity(ExitPromptDialogActivity.class, REQUEST_CODE_EXIT_PROMPT);
			result = true;
		} else if (item.getItemId() == MENU_ID_STARTUP) {
			showStartupWizard();
			result = true;
		} else if (item.getItemId() == MENU_ID_OPTIONS) {
			showOptionsScreen();
			result = true;
		} else if (item.getItemId() == MENU_ID_ABOUT) {
			showAboutDialogActivity();
			result = true;
		} else if (item.getItemId() == MENU_ID_HELP) {
			showDialogActivity(HelpDialogActivity.class, REQUEST_CODE_HELP);
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void showAboutDialogActivity() {
		Intent dialogActivityIntent = new Intent(getApplicationContext(), AboutDialogActivity.class);
		// Unlike showDialogActivity, this omits NO_HISTORY. onActivityResult ignores the
		// REQUEST_CODE_ABOUT result.
		dialogActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivityForResult(dialogActivityIntent, REQUEST_CODE_ABOUT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Items appear in the order they are added, not in the order of their id values.
		menu.add(0, MENU_ID_STARTUP, 0, R.string.menu_startup);
		menu.add(0, MENU_ID_OPTIONS, 0, R.string.menu_options);
		menu.add(0, MENU_ID_ABOUT, 0, R.string.menu_about);
		menu.add(0, MENU_ID_HELP, 0, R.string.menu_help);
		menu.add(0, MENU_ID_EXIT, 0, R.string.menu_exit);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Listens for connectivity changes on the injected context, not the local manager, and only
	 * while active. The flag makes repeated activate or deactivate calls do nothing.
	 */
	private class WiFiBroadcastReceiver extends BroadcastReceiver {
		private boolean active;

		public WiFiBroadcastReceiver() {
			active = false;
		}

		public void activate() {
			if (!active) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				context.registerReceiver(this, intentFilter);
				active = true;
			}
		}

		public void deactivate() {
			if (active) {
				// The flag is cleared before unregistering, and any exception from
				// unregisterReceiver is swallowed, so the receiver always ends up marked inactive.
				active = false;
				try {
					context.unregisterReceiver(this);
				} catch (Exception e) {
					// ignore
				}
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every connectivity change. handleNetworkStateChanged then checks whether
			// WiFi is actually connected.
			handleNetworkStateChanged();
		}
	}

}
