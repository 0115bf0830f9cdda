package net.quaritor.mobicontrol.admin;

import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * The agent's device administrator: its receiver component, its state and what follows its
 * changes, the request to the user to activate it, and admin mode.
 */
@Id("admin")
public class AdminModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(ComponentName.class).annotatedWith(Admin.class).toProvider(new AdminComponentProvider(getAdminReceiver())).in(Singleton.class);
        bind(getAdminReceiver()).in(Singleton.class);
        bind(AdminContext.class).in(Singleton.class);
        bind(AdminModeDirector.class).in(Singleton.class);
        bind(DeviceAdministrationManager.class).to(DefaultAdministrationManager.class).in(Singleton.class);
        bind(DeviceAdminHelper.class).to(DefaultDeviceAdminHelper.class).in(Singleton.class);
        bind(DeviceAdminNotificationManager.class).in(Singleton.class);
        bind(AdminNotificationManager.class).to(DeviceAdminNotificationManager.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.DEVICE_ADMIN).to(DeviceAdminPendingActionFragment.class);
    }

    /**
     * The receiver the manifest declares for this configuration.
     */
    protected Class<? extends DeviceAdmin> getAdminReceiver() {
        return DeviceAdmin.class;
    }

    /**
     * The receiver component, made once the context is known.
     */
    private static final class AdminComponentProvider implements Provider<ComponentName> {
        private final Class<? extends DeviceAdmin> receiver;
        @Inject
        private Context context;

        AdminComponentProvider(final Class<? extends DeviceAdmin> receiver) {
            this.receiver = receiver;
        }

        @Override
        public ComponentName get() {
            return new ComponentName(context, receiver);
        }
    }
}
