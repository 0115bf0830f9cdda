package net.quaritor.mobicontrol.shield.webfilter;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.inject.Provider;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotation.MiscTaskHandler;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;

/**
 * The web filter: its licence and the SecureWeb lists it writes.
 */
@Id("webfilter")
public class WebfilterModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(SecureWebLicenseActivationManager.class).in(Singleton.class);
        bind(BaseLicenseActivationManager.class).annotatedWith(Webfilter.class).to(SecureWebLicenseActivationManager.class);
        bind(SecureWebManager.class).in(Singleton.class);
        bind(WebfilterProcessor.class).in(Singleton.class);
        // SecureWeb registrations run on a thread of their own.
        bind(Handler.class).annotatedWith(MiscTaskHandler.class).toProvider(new Provider<Handler>() {
            @Override
            public Handler get() {
                final HandlerThread thread = new HandlerThread("MiscTasks");
                thread.start();
                return new Handler(thread.getLooper());
            }
        }).in(Singleton.class);
        bind(FeatureProcessor.class).annotatedWith(Webfilter.class).to(WebfilterProcessor.class);

        getScriptCommandBinder().addBinding(WebFilterLicenseCommand.NAME).to(WebFilterLicenseCommand.class);
        getApplyCommandBinder().addBinding(WebfilterApplyCommandHandler.NAME).to(WebfilterApplyCommandHandler.class);
        getSnapshotItemBinder().addBinding(WebfilterLicenseSnapshotItem.NAME).to(WebfilterLicenseSnapshotItem.class);
    }
}
