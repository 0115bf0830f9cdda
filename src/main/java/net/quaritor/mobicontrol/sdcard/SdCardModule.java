package net.quaritor.mobicontrol.sdcard;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.sdcard.command.FormatVolumeCommand;
import net.quaritor.mobicontrol.sdcard.command.ListVolumesCommand;

/**
 * The storage volumes and the list_volumes and format_volume commands; formatting needs the
 * platform's format permission, which a platform-signed agent holds.
 */
@Id("sdcard")
public class SdCardModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(SdCardManager.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(ListVolumesCommand.NAME).to(ListVolumesCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(FormatVolumeCommand.NAME).to(FormatVolumeCommand.class).in(Singleton.class);
    }
}
