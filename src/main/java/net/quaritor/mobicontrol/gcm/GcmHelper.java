package net.quaritor.mobicontrol.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * Utility class to check for GCM registration.
 */

@Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
public class GcmHelper implements MessageListener {
    
    public static final String GCM_SENDER_ID = "<GCM_SENDER_ID>";
    
    public static final StorageKey FULL_MSG_SERVICE_NAME = StorageKey.forSectionAndKey("GCM", "RegId");

    private final Context context;
    private final Logger logger;

    private final SettingsStorage settingsStorage;

    @Inject
    public GcmHelper(final Context context,final Logger logger, final SettingsStorage settingsStorage) {
        this.context = context;
        this.logger = logger;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public void receive(final Message msg) {
        try {
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);

            final String regId = GCMRegistrar.getRegistrationId(context);
            if (GCMRegistrar.isRegistered(context)) {
                logger.info("[GCM][onCreate] - gcm already registered. regId: %s", regId);
            } else {
                GCMRegistrar.register(context, GCM_SENDER_ID);
                settingsStorage.setValue(FULL_MSG_SERVICE_NAME, StorageValue.fromInt(GcmIntentService.CODE_SERVICE_NOT_AVAILABLE));
            }
        } catch(final Exception exception) {            
            settingsStorage.setValue(FULL_MSG_SERVICE_NAME, StorageValue.fromInt(GcmIntentService.CODE_PHONE_NOT_SUPPORTED));
        }
    }
}
