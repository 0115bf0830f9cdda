package net.quaritor.mobicontrol.lockdown;

import com.google.common.collect.ImmutableList;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.name.Names;

import java.util.List;

import net.quaritor.mobicontrol.lockdown.kiosk.ApplicationUriLauncher;
import net.quaritor.mobicontrol.lockdown.kiosk.FileUriLauncher;
import net.quaritor.mobicontrol.lockdown.kiosk.IntentUriLauncher;
import net.quaritor.mobicontrol.lockdown.kiosk.LocaleChangeLauncher;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.lockdown.kiosk.RefreshUriLauncher;
import net.quaritor.mobicontrol.lockdown.kiosk.ScriptUriLauncher;
import net.quaritor.mobicontrol.lockdown.kiosk.UriLauncher;
import net.quaritor.mobicontrol.lockdown.speed.SpeedLbsProvider;
import net.quaritor.mobicontrol.lockdown.template.FileStreamWriter;
import net.quaritor.mobicontrol.lockdown.template.OutputStreamWriter;
import net.quaritor.mobicontrol.module.FeatureModule;

/**
 * Binds the kiosk lockdown: its processor and device manager (chosen by the concrete module), the
 * kiosk menu and the kiosk link launchers by URI scheme.
 */
public abstract class BaseLockdownModule extends FeatureModule {

    /**
     * Packages blocked while locked down, and the settings screens still allowed among them.
     */
    private static final List<String> BLOCKED_PACKAGES = ImmutableList.of("com.android.settings");
    private static final List<String> ALLOWED_COMPONENTS = ImmutableList.of("com.android.settings.wifi.WifiSettings",
            "com.android.settings.wifi.WifiPickerActivity");

    @Override
    protected void configure() {
        bind(LockdownManager.class).to(getLockdownManager()).in(Singleton.class);
        bind(LockdownProcessor.class).to(getLockdownProcessor()).in(Singleton.class);
        bind(LockdownTemplateService.class).in(Singleton.class);
        bind(AutoLaunchListener.class).in(Singleton.class);
        bind(LockdownLauncherService.class).in(Singleton.class);
        bind(LockdownRestrictionsService.class).in(Singleton.class);
        bind(NotificationLockService.class).in(Singleton.class);
        bind(SpeedLbsProvider.class).in(Singleton.class);
        bind(OutputStreamWriter.class).to(FileStreamWriter.class);
        bind(new TypeLiteral<List<String>>() { }).annotatedWith(Names.named("Blocked Packages")).toInstance(BLOCKED_PACKAGES);
        bind(new TypeLiteral<List<String>>() { }).annotatedWith(Names.named("allowed Components")).toInstance(ALLOWED_COMPONENTS);

        final MapBinder<String, UriLauncher> launchers = MapBinder.newMapBinder(binder(), String.class, UriLauncher.class);
        launchers.addBinding(ApplicationUriLauncher.NAME).to(ApplicationUriLauncher.class);
        launchers.addBinding(FileUriLauncher.NAME).to(FileUriLauncher.class);
        launchers.addBinding(IntentUriLauncher.NAME).to(IntentUriLauncher.class);
        launchers.addBinding(LocaleChangeLauncher.NAME).to(LocaleChangeLauncher.class);
        launchers.addBinding(RefreshUriLauncher.NAME).to(RefreshUriLauncher.class);
        launchers.addBinding(ScriptUriLauncher.NAME).to(ScriptUriLauncher.class);
    }

    protected abstract Class<? extends LockdownManager> getLockdownManager();

    protected Class<? extends LockdownProcessor> getLockdownProcessor() {
        return DefaultLockdownProcessor.class;
    }
}
