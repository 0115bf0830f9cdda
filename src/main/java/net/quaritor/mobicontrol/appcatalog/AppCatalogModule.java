package net.quaritor.mobicontrol.appcatalog;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogProcessor;

/**
 * The application catalog: its stored entries and the processor that downloads and installs them.
 */
@Id("appcatalog")
public class AppCatalogModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(AppCatalogStorage.class).in(Singleton.class);
        // eager: it fetches the catalog when the server connection becomes ready
        bind(CatalogProcessor.class).asEagerSingleton();
    }
}
