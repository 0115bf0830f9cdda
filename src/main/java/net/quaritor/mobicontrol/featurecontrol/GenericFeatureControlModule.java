package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.module.Id;

/**
 * Without a management API no device feature can be switched: the processor reports every feature
 * the server turns on as unsupported.
 */
@Id("feature-control")
public class GenericFeatureControlModule extends BaseMdmFeatureControlModule {
    @Override
    protected void configureFeatures(final Multibinder<DeviceFeature> binder) {
        // no device feature switches
    }

    @Override
    protected void configureLocationFeatures(final Multibinder<DeviceFeature> binder) {
        // no device feature switches
    }
}
