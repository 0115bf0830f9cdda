package net.quaritor.mobicontrol.location;

import android.os.Handler;

import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.comm.CommLBSMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.provider.CommMsgProvider;
import net.quaritor.comm.provider.UniversalCommMsgProvider;
import net.quaritor.mobicontrol.CommMessageProviders;
import net.quaritor.mobicontrol.location.annotation.LocationHandler;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Location: the providers of device fixes, and the server's locate and track messages (35).
 */
@Id("location")
public class LocationModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(LbsProvider.class).to(DefaultLbsProvider.class);
        MapBinder.newMapBinder(binder(), Integer.class, CommMsgProvider.class, CommMessageProviders.class)
                .addBinding(CommMsgBase.LBS_MSG).toInstance(UniversalCommMsgProvider.forClass(CommLBSMsg.class));
        getMessageHandlerBinder().addBinding(CommMsgBase.LBS_MSG).to(LbsMessageHandler.class).in(Singleton.class);
        bind(Handler.class).annotatedWith(LocationHandler.class).toProvider(new Provider<Handler>() {
            @Override
            public Handler get() {
                return new TaskHandler("LbsThread").get();
            }
        }).in(Singleton.class);
    }
}
