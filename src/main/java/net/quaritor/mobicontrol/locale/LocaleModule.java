package net.quaritor.mobicontrol.locale;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * The "setlocale" command and the locale manager it uses.
 */
@Id("locale")
public class LocaleModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(LocaleManager.class).to(EnterpriseLocaleService.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(ChangeLocaleCommand.NAME).to(ChangeLocaleCommand.class).in(Singleton.class);
    }
}
