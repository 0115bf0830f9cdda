/*
 * Shared Guice setup for the browser-policy feature modules. It binds the storage and the
 * BrowserPolicyFeature-annotated FeatureProcessor, and opens a FeatureScope-to-manager MapBinder
 * that subclasses fill.
 */
package net.quaritor.mobicontrol.browser;

import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.container.FeatureScope;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

public class BaseSamsungBrowserPolicyModule extends FeatureModule {
    private MapBinder<FeatureScope, BrowserPolicyManager> browserPolicyBinding;

    @Override
    protected void configure() {
        browserPolicyBinding = MapBinder.newMapBinder(binder(), FeatureScope.class, BrowserPolicyManager.class);
        bind(BrowserPolicyStorage.class);
        bind(FeatureProcessor.class).annotatedWith(BrowserPolicyFeature.class).to(BrowserPolicyProcessor.class);
    }

    /**
     * Null until configure has run, so subclasses must call super.configure() before adding
     * bindings.
     */
    public MapBinder<FeatureScope, BrowserPolicyManager> getBrowserPolicyBinding() {
        return browserPolicyBinding;
    }
}
