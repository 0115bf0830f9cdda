package net.quaritor.mobicontrol.ui;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Provides;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.GenericMdmVersionService;
import net.quaritor.mobicontrol.configuration.MdmVersionService;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.messagecenter.MessageCenterService;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.toast.ToastService;
import net.quaritor.mobicontrol.ui.enrollment.AgentEnrollmentActivityController;
import net.quaritor.mobicontrol.ui.enrollment.BaseEnrollmentActivityController;

/**
 * The agent's screens: the enrollment controller, the MDM version the device screen shows, the
 * main-thread handler dialogs and toasts are shown through, the services that show toasts and
 * the waiting message boxes, and the one event journal that the agent writes and the Log tab reads.
 */
@Id("ui")
public class UiModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(BaseEnrollmentActivityController.class).to(AgentEnrollmentActivityController.class);
        bind(MdmVersionService.class).to(getMdmVersionServiceClass());
        // Singletons are built with the injector, so both are on the bus from the start.
        bind(MessageCenterService.class).in(Singleton.class);
        bind(ToastService.class).in(Singleton.class);
        bind(EventJournal.class).in(Singleton.class);
    }

    protected Class<? extends MdmVersionService> getMdmVersionServiceClass() {
        return GenericMdmVersionService.class;
    }

    @Provides
    @Singleton
    Handler provideMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
