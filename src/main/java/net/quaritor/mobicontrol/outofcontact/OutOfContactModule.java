package net.quaritor.mobicontrol.outofcontact;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

/**
 * Out of contact: "apply startconnectiondetect" loads the policy whose scripts run after a time
 * without a connection.
 */
@Id("out-of-contact")
public class OutOfContactModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(OutOfContactPolicySettingsStorage.class).to(GenericOutOfContactPolicySettingsStorage.class);
        bind(OutOfContactPolicyManager.class).in(Singleton.class);
        bind(FeatureProcessor.class).annotatedWith(OutOfContact.class).to(OutOfContactPolicyProcessor.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(ApplyOutOfContactPolicyHandler.NAME).to(ApplyOutOfContactPolicyHandler.class).in(Singleton.class);
    }
}
