/*
 * Shows the device details screen as a list: a header, then enrollment, agent connection, agent
 * version, network and troubleshooting rows. onResume rebuilds the list and fills it from the
 * device model and the connection state machine. It then listens to signal-strength changes and
 * three message-bus destinations, and onPause undoes both. Each incoming message or signal change
 * recomputes the statuses and posts row updates to the UI thread. Row clicks send service commands
 * (connect, disconnect, unenroll), open the event log, or, after repeated long presses, open a
 * debug screen.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.comm.ConnectionStatus;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.ui.DebugActivity;
import net.quaritor.mobicontrol.ui.EventLogFragment;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.ui.dialog.SafeProgressDialog;
import net.quaritor.mobicontrol.ui.models.BaseDeviceDetailsModel;
import net.quaritor.mobicontrol.ui.views.Item;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class DeviceConfigurationFragment extends ListFragment {

    @Inject
    private Logger logger;

    @Inject
    private MessageBus messageBus;

    @Inject
    private BaseDeviceDetailsModel deviceDetailsModel;

    @Inject
    private AdminModeDirector adminModeDirector;

    @Inject
    private StateMachineApi stateMachine;

    @Inject
    private Context context;

    private DeviceConfigHeader deviceConfigHeader;

    private DeviceConfigItem enrollmentStatusItem;

    private DeviceConfigItem agentStatusItem;

    private DeviceConfigItem cellularStatusItem;

    private SafeProgressDialog progressDialog;

    private TelephonyManager telephonyManager;

    /**
     * Holds the last status read from the state machine. It starts as DISCONNECT and decides
     * whether a click on the agent row connects or disconnects.
     */
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECT;

    /**
     * A single listener instance is kept, so the same object can be unregistered in onPause.
     */
    private final CellularStateChangeListener cellularStateChangeListener = new CellularStateChangeListener();

    /**
     * Message destinations that trigger a status refresh. The same array is used to register and
     * to unregister.
     */
    private static final String[] DESTINATIONS = {
            "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY",
            "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED",
            "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION"
    };

	/**
	 * Delegates to receiveInternal, whose view changes are posted through runOnUiThread.
	 */
	private final MessageListener messageListener = new MessageListener() {
        @Override
        public void receive(final Message message) throws MessageListenerException {
            receiveInternal(message);
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_details, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injection happens here, so no injected field may be used before this callback.
        BaseApplication.getInjector().injectMembers(this);
        // May be null on devices without telephony, and every use checks for that.
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();

        UiHelper.getTitleBarManager(getActivity()).setTitle(R.string.device_details_title);
        // The rows must exist first, because the status updates and the listeners registered below
        // write into agentStatusItem, enrollmentStatusItem and cellularStatusItem.
        setupConfigurationDetails();
        updateDeviceStatus();
        registerPhoneStateListenerAndUpdateCellularState();
        registerMessageBusListeners(DESTINATIONS, messageListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so no phone or bus callbacks reach the fragment while it is paused.
        // Any open progress dialog is also closed.
        unregisterPhoneStateListenerAndUpdateCellularState();
        unregisterMessageBusListeners(DESTINATIONS, messageListener);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void registerMessageBusListeners(final String[] destinations, final MessageListener messageListener) {
        for (final String destination : destinations) {
            messageBus.registerListener(destination, messageListener);
        }
    }

    private void unregisterMessageBusListeners(final String[] destinations, final MessageListener messageListener) {
        for (final String destination : destinations) {
            messageBus.unregisterListener(destination, messageListener);
        }
    }


    private void registerPhoneStateListenerAndUpdateCellularState() {
        if (telephonyManager != null) {
            // Signal-strength callbacks are used only as a trigger to recompute the cellular row.
            telephonyManager.listen(cellularStateChangeListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /**
     * The provider name is shown only when the SIM is ready, the network type is known and
     * airplane mode is off. Every other case, including a missing telephony manager, yields the
     * unreachable string.
     */
    private String getCellularStatus() {
        final int valueUnreachabeId = R.string.CellularValueUnreachable;
        if (telephonyManager == null) {
            logger.error("[DeviceConfigurationFragment][getCellularStatus] No telephony manager on device");
        } else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY && telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            if (!isAirplaneModeActive()) {
                return getCellularProvider();
            }
        }
        return getResourceString(valueUnreachabeId);
    }

    private String getCellularProvider() {
        // The name falls back from the network operator name, to the SIM operator name, to the SIM
        // operator code, moving on only when the earlier value is null. An empty string is used as
        // it is.
        final StringBuilder sb = new StringBuilder();
        final String netOperatorName = telephonyManager.getNetworkOperatorName();
        if (netOperatorName == null) {
            final String simOperatorName = telephonyManager.getSimOperatorName();
            if (simOperatorName == null) {
                sb.append(telephonyManager.getSimOperator());
            } else {
                sb.append(simOperatorName);
            }
        } else {
            sb.append(netOperatorName);
        }

        // Example: operator N while roaming gives "N (R)", where R is the CellularRoaming string.
        if (telephonyManager.isNetworkRoaming()) {
            sb.append(" (").append(getResourceString(R.string.CellularRoaming)).append(')');
        }

        return sb.toString();
    }

    private boolean isAirplaneModeActive() {
        // A non-zero AIRPLANE_MODE_ON setting means airplane mode is on. 0 is used when the
        // setting is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    private void unregisterPhoneStateListenerAndUpdateCellularState() {
        if (telephonyManager != null) {
            // LISTEN_NONE stops all callbacks for this listener.
            telephonyManager.listen(cellularStateChangeListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Maps state-machine states onto the four coarse statuses shown to the user; ENROLLED still
     * reports ENROLLING and NO_NETWORK is never returned. Any other state throws
     * IllegalStateException, so every StateId that can occur needs a case here.
     */
    public static ConnectionStatus statusFromStateMachineState(final StateId state) {
        final ConnectionStatus connectionStatus;
        switch (state) {
            case CONNECTING:
            case CONNECTING_TO_ENROLLMENT_SERVER:
                connectionStatus = ConnectionStatus.CONNECTING;
                break;

            case CONNECTED:
                connectionStatus = ConnectionStatus.CONNECTED;
                break;

            case ENROLLING:
            case ENROLLED:
                connectionStatus = ConnectionStatus.ENROLLING;
                break;

            case WAITING:
            case DISCONNECTING:
            case DISCONNECTED:
                connectionStatus = ConnectionStatus.DISCONNECT;
                break;

            default:
                throw new IllegalStateException("Cannot convert state: " + state);
        }

        return connectionStatus;
    }


    private void updateConnectionStatus() {
        updateConnectionState(getConnectionStatusString());

    }

    private void updateEnrollmentStatus() {

        // isConfigured decides between the enrolled and not-enrolled text.
        if (deviceDetailsModel.isConfigured()) {
            updateEnrollmentState(R.string.str_device_enrolled);
        } else {
            updateEnrollmentState(R.string.str_device_not_enrolled);
        }
    }

    /**
     * Called from onResume, at the end of list setup and on every bus message. Each step posts its
     * row change to the UI thread.
     */
    private void updateDeviceStatus() {
        updateConnectionStatus();
        updateEnrollmentStatus();
        updateDeviceName();
    }

    private void updateDeviceName() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceConfigHeader.refreshDeviceName();
            }
        });
    }


    private String getConnectionStatusString() {
        // Side effect: the new status is stored in connectionStatus, so calling this also changes
        // what the next agent-row click does.
        final ConnectionStatus newStatus = statusFromStateMachineState(stateMachine.getCurrentState());

        logger.debug("[DeviceDetails][updateConnectionState] currentStatus=%s, newStatus=%s", connectionStatus, newStatus);
        connectionStatus = newStatus;
        final String statusString;
        switch (connectionStatus) {
            case CONNECTING:
                statusString = getResourceString(R.string.connecting);
                break;

            case CONNECTED:
                statusString = getResourceString(R.string.connected);
                break;

            case ENROLLING:
                statusString = getResourceString(R.string.enrolling);
                break;

            // NO_NETWORK is shown as disconnected, the same as DISCONNECT.
            case DISCONNECT:
            case NO_NETWORK:
                statusString = getResourceString(R.string.disconnected);
                break;

            default:
                throw new IllegalStateException("Unexpected status: " + connectionStatus);
        }
        return statusString;
    }

    private void setupConfigurationDetails() {
        // Runs on every resume, so the list is rebuilt each time and the item fields point to the
        // new rows.
        final ListView listView = getListView();
        // A null divider together with zero height removes the separators between rows.
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // The order of this list is the display order: the header, then each section title
        // followed by its rows.
        final List<Item> deviceConfigItems = new ArrayList<Item>();
        deviceConfigHeader = new DeviceConfigHeader(deviceDetailsModel, context.getResources());
        deviceConfigItems.add(deviceConfigHeader);

        deviceConfigItems.add(new DeviceConfigSection(getResourceString(R.string.ManagementStatus)));

        // Starts with an empty value, which updateDeviceStatus fills at the end of this method.
        enrollmentStatusItem = new EnrollmentStatusDeviceConfigItem(getResourceString(R.string.EnrollmentStatus), "", new DeviceConfigClickListener() {
            @Override
            boolean onLongClick() {

                // When unenrolling is not blocked, a configured device asks for confirmation
                // first, and an unconfigured one sends the unenroll messages at once. The long
                // click is reported as handled in every case.
                if (!deviceDetailsModel.isUnenrollBlocked()) {
                    if (deviceDetailsModel.isConfigured()) {
                        showDoYouWishToReEnroll();
                    } else {
                        logger.debug("[DeviceConfigurationFragment] unenrolling device ");
                        sendUnenrollMessages();
                    }
                }
                return true;
            }

        }, context
        );

        deviceConfigItems.add(enrollmentStatusItem);

        // getConnectionStatusString also refreshes connectionStatus before the row is built.
        agentStatusItem = new AgentStatusDeviceConfigItem(getResourceString(R.string.AgentStatus), getConnectionStatusString(), new DeviceConfigClickListener() {
            @Override
            void onClick() {
                logger.debug("[DeviceConfigurationFragment][agentStatusItem.onClick] agent connection status change requested, currently is disconnected: %s", connectionStatus.isDisconnected() ? "yes" : "no");
                // The transitional text is shown at once. The row is rewritten from the state
                // machine on the next message to a registered destination.
                if (connectionStatus.isDisconnected()) {
                    updateConnectionState(getResourceString(R.string.connecting));
                    messageBus.sendMessageSilently(ServiceCommand.CONNECT_SILENT.asMessage());
                } else {
                    updateConnectionState(getResourceString(R.string.disconnecting));
                    messageBus.sendMessageSilently(ServiceCommand.DISCONNECT.asMessage());
                }
            }

        }, context
        );
        deviceConfigItems.add(agentStatusItem);

        deviceConfigItems.add(new DeviceConfigSection(getResourceString(R.string.AgentSectionName)));

        // Hidden debug entry: long presses on the agent version row are counted, and the first one
        // schedules a check 5 seconds later.
        deviceConfigItems.add((new DeviceConfigItem(getResourceString(R.string.device_configuration_agent_version), deviceDetailsModel.getAgentVersion(), new DeviceConfigClickListener() {
            private static final long SHOW_DEBUG_TASK_DELAY = 5000;
            private static final int LONG_CLICK_THRESHOLD = 3;
            private final Timer timer = new Timer();

            private int clickCounter = 0;

            @Override
            public boolean onLongClick() {

                // Only the first press of a burst schedules the task, and later presses just raise
                // the counter.
                if (clickCounter == 0) {
                    final TimerTask showDebug = new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer thread. Example: three or more long presses within
                            // the 5 seconds open DebugActivity if admin mode is on or no admin
                            // mode is configured, while two presses do nothing. The counter resets
                            // either way, which starts a new burst.
                            if (clickCounter >= LONG_CLICK_THRESHOLD) {
                                boolean showDebugIntent = adminModeDirector.isAdminMode();
                                boolean isLockCode = !adminModeDirector.isAdminModeConfigured();
                                if (showDebugIntent || isLockCode) {
                                    final Intent debugIntent = new Intent(context, DebugActivity.class);
                                    // NEW_TASK lets the activity start from a context that is not
                                    // an Activity. NO_HISTORY keeps it out of the back stack once
                                    // the user leaves it.
                                    debugIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(debugIntent);
                                }
                            }
                            clickCounter = 0;
                        }
                    };

                    timer.schedule(showDebug, SHOW_DEBUG_TASK_DELAY);
                }
                clickCounter++;
                return true;
            }

        }
        )
                )
        );

        // A null listener makes this row, and the cellular and Wi-Fi rows below, not clickable.
        deviceConfigItems.add(new DeviceConfigItem(getResourceString(R.string.str_about_mdm), getMDMDescriptionString(), null));

        deviceConfigItems.add(new DeviceConfigSection(getResourceString(R.string.Network)));

        cellularStatusItem = new DeviceConfigItem(getResourceString(R.string.Cellular), getCellularStatus(), null);
        deviceConfigItems.add(cellularStatusItem);
        deviceConfigItems.add(new DeviceConfigItem(getResourceString(R.string.Wifi), deviceDetailsModel.getWifiDetails(), null));

        deviceConfigItems.add(new DeviceConfigSection(getResourceString(R.string.Troubleshooting)));

        deviceConfigItems.add(new DeviceConfigItem(getResourceString(R.string.EventLog), "", new DeviceConfigClickListener() {
            @Override
            public void onClick() {
                showEventLog();
            }

        }
        )
        );

        final DeviceConfigurationAdapter deviceConfigurationAdapter = new DeviceConfigurationAdapter(context, deviceConfigItems, getLayoutInflator());

        setListAdapter(deviceConfigurationAdapter);
        // Fills the enrollment, agent and header rows now that they exist.
        updateDeviceStatus();
    }


    private String getMDMDescriptionString() {
        return deviceDetailsModel.getConfigurationDetails();
    }

    /**
     * Row views are inflated with the injected context's inflater, not the fragment's.
     */
    private LayoutInflater getLayoutInflator() {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void showDoYouWishToReEnroll() {
        final SafeDialog.Builder builder = new SafeDialog.Builder(getActivity());
        builder.setMessage(R.string.str_do_you_want_to_reenroll);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                // The spinner cannot be cancelled by the user; onPause dismisses it.
                showProgressDialog();
                sendUnenrollMessages();
            }

            private void showProgressDialog() {
                // Closes any earlier spinner, so the field always refers to the only one that is
                // open.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                progressDialog = new SafeProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.processing));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
        builder.setNegativeButton(R.string.cancel, new NegativeButtonClickListener());
        builder.show();
    }

    private void sendUnenrollMessages() {
        // The unenroll command is sent first, then SETTINGS_REQUIRED.
        messageBus.sendMessageSilently(ServiceCommand.UNENROLL_AGENT.asMessage());
        messageBus.sendMessageSilently(ServiceCommand.SETTINGS_REQUIRED.asMessage());
    }

    /**
     * Static because it only dismisses the dialog and needs no fragment state.
     */
    private static class NegativeButtonClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
        }
    }

    private void showEventLog() {
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The new EventLogFragment replaces the current one, using the open transition set above.
        UiHelper.replaceFragment(ft, new EventLogFragment(), logger);
    }

    private void runOnUiThread(final Runnable task) {
        // Lets callbacks from other threads, such as the bus listener, the timer or the phone
        // listener, update views on the UI thread.
        UiHelper.runOnUiThread(getActivity(), task);

    }


    private void updateConnectionState(final String connectionState) {
        // Skipped while the fragment is detached from its activity, so late messages post no work
        // for it.
        if (!isDetached()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agentStatusItem.updateValue(connectionState);
                }
            });
        }
    }

    private void updateEnrollmentState(final int stateResourceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The string is resolved inside the task, on the UI thread.
                enrollmentStatusItem.updateValue(getResourceString(stateResourceId));
            }
        });
    }

    private void updateCellularState(final String cellStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cellularStatusItem.updateValue(cellStatus);
            }
        });
    }


    public void receiveInternal(final Message message)
            throws MessageListenerException {
        logger.debug("[DeviceConfigurationFragment][receive] received the message: %s", message);

        // Only the no-network destination shows a toast. Every registered message, this one
        // included, then refreshes all statuses.
        if (message.isSameDestination("net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION")) {
            showError(R.string.str_no_connection);
        }

        updateDeviceStatus();
    }

    private void showError(final int errorMessageId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context and a long duration.
                Toast.makeText(context.getApplicationContext(), getResourceString(errorMessageId), Toast.LENGTH_LONG).show();
            }
        });

    }

    private String getResourceString(final int resourceId) {
        return context.getString(resourceId);
    }


    private class CellularStateChangeListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
            // The signal strength value itself is ignored. Each callback recomputes the whole
            // cellular text from TelephonyManager and the airplane-mode setting.
            updateCellularState(getCellularStatus());
        }
    }
}
