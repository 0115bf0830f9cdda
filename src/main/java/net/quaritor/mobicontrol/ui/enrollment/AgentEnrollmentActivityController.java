/*
 * Drives the progress UI and the timeout during agent enrollment, on top of the base controller's
 * callbacks. handleProgress shows an indeterminate progress dialog and arms a one-shot timer on
 * closeHandler with a delay of 30 seconds per deployment server. If the timer fires before the
 * agent reports its configuration, the agent is unenrolled and an error is shown. Success,
 * failure, authentication errors, cancel and the back key each clear the monitorProgressDialog
 * flag and close the dialog. The flag survives onDestroy, so onCreate on a new parent can show the
 * dialog again and re-arm the timer. On success the parent is replaced by Main, and a T&C or
 * device-admin pending action is queued.
 */
package net.quaritor.mobicontrol.ui.enrollment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.statemachine.MobiControlStateMachine;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.admin.DeviceAdminPendingAction;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.snapshot.Snapshot;
import net.quaritor.mobicontrol.tnc.TcStorage;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.dialog.SafeProgressDialog;

import org.jetbrains.annotations.NotNull;

public class AgentEnrollmentActivityController extends BaseEnrollmentActivityController
{
    /**
     * True while enrollment is waiting on the server and the progress dialog should be up;
     * onCreate reads it to restore that state.
     */
    private final AtomicBoolean monitorProgressDialog = new AtomicBoolean(false);
    private SafeProgressDialog safeProgressDialog;
    private Handler closeHandler;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final PendingActionManager pendingActionManager;
    private AgentManager agentManager;
    private final TcStorage tcStorage;

    @Inject
    public AgentEnrollmentActivityController(@NotNull MessageBus messageBus,
                                             @NotNull Logger logger,
                                             @NotNull Snapshot snapshot,
                                             @NotNull ConnectionSettings connectionSettings,
                                             @NotNull SettingsStorage settingsStorage,
                                             @NotNull AgentManager agentManager,
                                             @NotNull TcStorage tcStorage,
                                             @NotNull PendingActionManager pendingActionManager,
                                             @NotNull DeviceAdministrationManager deviceAdministrationManager,
                                             @NotNull MobiControlStateMachine mobiControlStateMachine,
                                             @NotNull DeploymentServerStorage deploymentServerStorage, @NotNull SocketConnectionSettings socketConnectionSettings)
    {
        super(messageBus, logger, snapshot, connectionSettings, settingsStorage, agentManager, mobiControlStateMachine, deploymentServerStorage, socketConnectionSettings);
        this.agentManager = agentManager;
        this.tcStorage = tcStorage;
        this.pendingActionManager = pendingActionManager;
        this.deviceAdministrationManager = deviceAdministrationManager;
    }

    @Override
    protected void onCancelEnrollment()
    {
        // All three connection stores are wiped. The dialog is cancelled only if onCreate has
        // built it, and its cancel() does nothing unless it is showing.
        getConnectionSettings().clear();
        getSocketConnectionSettings().clear();
        getDeploymentServerStorage().clear();
        if (safeProgressDialog!=null)
            safeProgressDialog.cancel();
    }

    @Override
    public void onCreate(Activity parent)
    {
        super.onCreate(parent);
        safeProgressDialog = createProgressDialog();
        // Handler() binds to the looper of the thread running onCreate, and messages with what 0
        // act as the disconnection timer.
        closeHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                synchronized (this)
                {
                    // If the configuration has arrived when the timer fires, nothing happens.
                    // Otherwise the agent is unenrolled, the dialog is cancelled (a showing dialog
                    // also sends DISCONNECT_SILENT through its cancel listener) and the timeout
                    // error is shown.
                    if (!agentManager.isConfigReceived())
                    {
                        getLogger().warn("[AgentEnrollmentActivityController][onCreate] Connection timeout expired, disconnecting...");
                        getMessageBus().sendMessageSilently(ServiceCommand.UNENROLL_AGENT.asMessage());
                        safeProgressDialog.cancel();
                        monitorProgressDialog.getAndSet(false);
                        showError(net.quaritor.mobicontrol.common.R.string.EnrollmentConnectionTimeout);
                    }
                }
            }
        };
        // Restores the waiting state when the previous parent was torn down while enrollment was
        // still in progress.
        if (monitorProgressDialog.get())
        {
            safeProgressDialog.show();
            // onDestroy (called on pause) removed the timer from the old handler; re-arm it here.
            setDisconnectionTimer();
        }
    }

    @Override
    protected void handleSslUserAuthMode()
    {
        super.handleSslUserAuthMode();
        // SSL user authentication takes over from here, so the pending timeout and the progress
        // dialog are removed.
        removeExistentDisconnectionTimer();
        safeProgressDialog.dismiss();
    }

    @Override
    public void onDestroy()
    {
        // monitorProgressDialog is left as it is, so a later onCreate can bring the dialog back.
        removeExistentDisconnectionTimer();
        safeProgressDialog.dismiss();
    }

    @Override
    protected void handleProgress(boolean isTimeoutReset)
    {
        // Example: with 3 deployment servers, a reset sets the timeout to 90000 ms; without a
        // reset the current timeout is kept.
        if (isTimeoutReset)
            setConnectionTimeout(calculateTimeout(getServerCount()));
        getLogger().warn("[AgentEnrollmentActivityController][handleFailure] timeout %s", getConnectionTimeout());
        // The dialog is shown only while the parent is alive and not finishing, but the flag and
        // the timer are set either way.
        if (getParent() != null && !getParent().isFinishing())
        {
            safeProgressDialog.show();
        }
        monitorProgressDialog.getAndSet(true);
        // Removing first leaves at most one pending timer message, so each progress report
        // restarts the countdown.
        removeExistentDisconnectionTimer();
        setDisconnectionTimer();
    }

    protected void setDisconnectionTimer()
    {
        // What 0 matches the message that removeExistentDisconnectionTimer removes; the delay is
        // the connection timeout in milliseconds.
        closeHandler.sendEmptyMessageDelayed(0, getConnectionTimeout());
    }

    @Override
    protected void handleSuccess()
    {
        synchronized (this)
        {
            // Clearing the flag first stops a later onCreate from showing the dialog again; the
            // activity switch is handed to UiHelper.runOnUiThread.
            monitorProgressDialog.getAndSet(false);
            cancelProgressDialog();
            UiHelper.runOnUiThread(getParent(), new Runnable()
            {
                @Override
                public void run()
                {
                    switchActivity();
                }
            });
        }

    }

    @Override
    protected void handleFailure(String message)
    {
        super.handleFailure(message);
        getLogger().warn("[AgentEnrollmentActivityController][handleFailure] start handel Failure [message:%s]", message);
        monitorProgressDialog.getAndSet(false);
        cancelProgressDialog();
        // After the error is shown, the timeout is reset from the server count, ready for another
        // attempt.
        showError(message);
        getLogger().debug("[AgentEnrollmentActivityController][handleFailure] number of server is: %s", getServerCount());
        setConnectionTimeout(calculateTimeout(getServerCount()));
    }

    @Override
    protected void restoreDisconnectionTime()
    {
        super.restoreDisconnectionTime();
        // Restarts the countdown with the full per-server timeout rather than any time that
        // remained.
        removeExistentDisconnectionTimer();
        getLogger().warn("[AgentEnrollmentActivityController][restoreDisconnectionTime] number of server is: %s", getServerCount());
        setConnectionTimeout(calculateTimeout(getServerCount()));
        setDisconnectionTimer();
    }

    @Override
    protected void onAuthenticationErrorReceived(ServerCode errorCode)
    {
        monitorProgressDialog.getAndSet(false);
        cancelProgressDialog();
        setConnectionTimeoutForActiveDirectory();
    }

    @Override
    protected void resetConfigurationSettings()
    {
        super.resetConfigurationSettings();
        // Stored pending actions are deleted along with the base settings.
        pendingActionManager.deleteAll();
    }

    private SafeProgressDialog createProgressDialog()
    {
        SafeProgressDialog progress = new SafeProgressDialog(getParent());
        progress.setMessage(getParent().getString(net.quaritor.mobicontrol.common.R.string.EnrollmentProgressText));
        // The dialog is not cancelable by touch or by the platform's back handling; the key
        // listener below handles back itself.
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.setIndeterminate(true);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Reached through cancel(), e.g. from the timer or onCancelEnrollment; it stops
                // monitoring and asks the service to disconnect silently.
                monitorProgressDialog.getAndSet(false);
                getMessageBus().sendMessageSilently(ServiceCommand.DISCONNECT_SILENT.asMessage());
            }
        });
        progress.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Back dismisses the dialog rather than cancelling it, so the cancel listener and
                // its DISCONNECT_SILENT do not run. It then defers to onBackPressed and returns
                // true to consume the key.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    monitorProgressDialog.getAndSet(false);
                    cancelProgressDialog();
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });
        return progress;
    }

    private synchronized void cancelProgressDialog()
    {
        // The timer is removed at once on the calling thread, while the dismiss itself is handed
        // to UiHelper.runOnUiThread.
        removeExistentDisconnectionTimer();
        UiHelper.runOnUiThread(getParent(), new Runnable()
        {
            @Override
            public void run()
            {
                safeProgressDialog.dismiss();
            }
        });
    }


    private void removeExistentDisconnectionTimer()
    {
        getLogger().warn("[AgentEnrollmentActivityController][removeExistentDisconnectionTimer]");
        closeHandler.removeMessages(0);
    }

    private void switchActivity()
    {
        // Main is started with app_starting true, and the enrollment activity is finished before
        // any pending action is queued.
        Intent intent = new Intent(getParent(), Main.class);
        intent.putExtra("app_starting", true);
        getParent().startActivity(intent);
        getParent().finish();
        // A pending T&C takes precedence: when it is queued, no device-admin request is made here.
        if (tcStorage.isTcPending())
        {
            pendingActionManager.add(new PendingAction(PendingActionType.TC_TYPE, getParent().getString(net.quaritor.mobicontrol.common.R.string.tc_policy_pending),
                    getParent().getString(net.quaritor.mobicontrol.common.R.string.str_tc_title)));
        } else
        {
            requestDeviceAdmin();
        }
    }

    private void requestDeviceAdmin()
    {
        // Nothing is queued if device admin is already active.
        if (!deviceAdministrationManager.isAdminActive())
        {
            getLogger().debug("[%s][requestDeviceAdmin] - Adding DEVICE_ADMIN PendingAction", getClass().getSimpleName());
            pendingActionManager.add(new DeviceAdminPendingAction(getParent()));
        }
    }

    private int calculateTimeout(int numberOfServers)
    {
    	// 30000 ms per server, e.g. 2 servers give 60000 ms.
    	return (numberOfServers * 30000);
    }

    private int getServerCount()
    {
        int deploymentServerCount = getDeploymentServerStorage().getDeploymentServers().size();
        // An empty server list counts as one server, so the timeout is never zero.
        if (deploymentServerCount == 0)
            deploymentServerCount = 1;
        return deploymentServerCount;
    }
}
