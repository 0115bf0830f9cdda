package net.quaritor.mobicontrol.webclip;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Web shortcuts on the launcher, applied with "apply Webclips".
 */
@Id("webclip")
public class WebClipModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(WebClipProcessor.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(ApplyWebClipsHandler.NAME).to(ApplyWebClipsHandler.class);
    }
}
