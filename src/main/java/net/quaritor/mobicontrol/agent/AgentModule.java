package net.quaritor.mobicontrol.agent;

import android.content.Context;

import com.google.inject.Provides;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.BroadcastReceiver.PackageInstalledListener;
import net.quaritor.mobicontrol.BroadcastReceiver.PackageUninstalledListener;
import net.quaritor.mobicontrol.agent.command.SendDebugReportCommand;
import net.quaritor.mobicontrol.agent.snapshot.AgentVersionItem;
import net.quaritor.mobicontrol.agent.snapshot.BuildNumberItem;
import net.quaritor.mobicontrol.connectionbackup.ConnectionSettingsBackupListener;
import net.quaritor.mobicontrol.connectionbackup.ConnectionSettingsBackupScriptCommand;
import net.quaritor.mobicontrol.ds.message.DsMessageListener;
import net.quaritor.mobicontrol.enrollment.EnrollmentLifecycleListener;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.network.NetworkStateChangeListener;
import net.quaritor.mobicontrol.network.command.ListNetworkDetailsCommand;
import net.quaritor.mobicontrol.network.command.ShowIpAddressCommand;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.tnc.ApplyTcHandler;
import net.quaritor.mobicontrol.tnc.TcPendingActionFragment;
import net.quaritor.mobicontrol.tnc.TcProcessor;

/**
 * The agent's own bindings: its version, its listeners on the message bus, and its script commands
 * and snapshot items.
 */
@Id("agent")
public class AgentModule extends BaseAgentModule {

    @Override
    protected void configure() {
        super.configure();

        bind(AgentVersion.class).toProvider(DefaultAgentVersionProvider.class).in(Singleton.class);

        // Singletons are built when the injector is, so each listener is on the bus from the start.
        bind(DsMessageListener.class).in(Singleton.class);
        bind(ConnectionSettingsBackupListener.class).in(Singleton.class);
        bind(EnrollmentLifecycleListener.class).in(Singleton.class);
        bind(NetworkStateChangeListener.class).in(Singleton.class);
        bind(PackageInstalledListener.class).in(Singleton.class);
        bind(PackageUninstalledListener.class).in(Singleton.class);

        getScriptCommandBinder().addBinding(ConnectionSettingsBackupScriptCommand.NAME)
                .to(ConnectionSettingsBackupScriptCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(SendDebugReportCommand.NAME).to(SendDebugReportCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(ListNetworkDetailsCommand.NAME).to(ListNetworkDetailsCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(ShowIpAddressCommand.NAME).to(ShowIpAddressCommand.class).in(Singleton.class);

        // Terms and conditions: "TC" is the apply handler's name (ApplyTcHandler.NAME).
        bind(TcProcessor.class).in(Singleton.class);
        getApplyCommandBinder().addBinding("TC").to(ApplyTcHandler.class).in(Singleton.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.TC_TYPE).to(TcPendingActionFragment.class);

        getSnapshotItemBinder().addBinding(AgentVersionItem.NAME).to(AgentVersionItem.class);
        getSnapshotItemBinder().addBinding(BuildNumberItem.NAME).to(BuildNumberItem.class);
    }

    @Provides
    @Agent
    String provideAgentPackageName(final Context context) {
        return context.getPackageName();
    }
}
