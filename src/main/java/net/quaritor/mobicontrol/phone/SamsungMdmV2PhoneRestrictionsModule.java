/*
 * Guice module for the telephony-limits feature on the listed Samsung MDM versions. It registers
 * the apply handlers under the PhoneLimits and CallRestriction keys and registers the
 * reset_phone_limits script command. It then binds the manager, storage and processor for both
 * features.
 */
package net.quaritor.mobicontrol.phone;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("telephony-limits")
public class SamsungMdmV2PhoneRestrictionsModule extends FeatureModule {
    @Override
    protected void configure() {

        getApplyCommandBinder().addBinding("PhoneLimits").to(ApplyPhoneLimitHandler.class);
        getApplyCommandBinder().addBinding("CallRestriction").to(ApplyCallRestrictionHandler.class);
        getScriptCommandBinder().addBinding(ResetPhoneLimits.NAME).to(ResetPhoneLimits.class);

        bind(PhoneLimitsManager.class);
        // Two FeatureProcessor bindings can coexist because each has its own qualifier annotation;
        // they are told apart only by that annotation.
        bind(FeatureProcessor.class).annotatedWith(PhoneLimits.class).to(PhoneLimitsProcessor.class);
        bind(PhoneLimitsStorage.class);

        bind(CallRestrictionManager.class);
        bind(FeatureProcessor.class).annotatedWith(CallRestriction.class).to(CallRestrictionProcessor.class);
        bind(CallRestrictionStorage.class);
    }
}
