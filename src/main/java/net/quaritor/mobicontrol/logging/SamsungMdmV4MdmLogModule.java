/*
 * Guice feature module that wires MDM log support for the two listed Samsung MDM versions. It
 * registers the apply handler under "MdmLog" and the retrieve_mdm_log script command, binds the
 * processor as the MdmLog-qualified feature processor, and keeps one shared MdmLogService.
 */
package net.quaritor.mobicontrol.logging;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

@CompatibleMdm({Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("mdm-log")
public class SamsungMdmV4MdmLogModule extends FeatureModule {
    @Override
    protected void configure() {
        getApplyCommandBinder().addBinding("MdmLog").to(MdmLogApplyHandler.class);
        // This literal equals RetrieveMdmLogCommand.NAME; if one changes without the other,
        // scripts no longer reach the command.
        getScriptCommandBinder().addBinding("retrieve_mdm_log").to(RetrieveMdmLogCommand.class);
        bind(FeatureProcessor.class).annotatedWith(MdmLog.class).to(MdmLogProcessor.class);
        bind(MdmLogService.class).in(Singleton.class);
        bind(MdmLogStorage.class);
    }
}
