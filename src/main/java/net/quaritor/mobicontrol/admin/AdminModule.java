package net.quaritor.mobicontrol.admin;

import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Provides;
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

    @Provides
    @Admin
    @Singleton
    ComponentName provideAdminComponent(final Context context) {
        return new ComponentName(context, getAdminReceiver());
    }
}
