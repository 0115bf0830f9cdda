package net.quaritor.mobicontrol.settingscontrol;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.EnumMap;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps one observer per settings table, so that the observer registered by "watchsettings on"
 * is the one "watchsettings off" unregisters.
 */
@Singleton
public class SettingsObserverProvider {

    public enum SettingsType {
        SYSTEM(Settings.System.CONTENT_URI),
        SECURE(Settings.Secure.CONTENT_URI);

        private final Uri contentUri;

        SettingsType(final Uri contentUri) {
            this.contentUri = contentUri;
        }
    }

    private final Context context;
    private final Logger logger;
    private final MessageBus messageBus;
    private final Map<SettingsType, SettingsObserver> observers = new EnumMap<>(SettingsType.class);

    @Inject
    public SettingsObserverProvider(@NotNull final Context context, @NotNull final Logger logger, @NotNull final MessageBus messageBus) {
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
        this.logger = logger;
        this.messageBus = messageBus;
    }

    public synchronized SettingsObserver getSettingsObserver(@NotNull final SettingsType type) {
        SettingsObserver observer = observers.get(type);
        if (observer == null) {
            observer = new SettingsObserver(context.getContentResolver(), logger, messageBus, type.contentUri);
            observer.loadLastConfig();
            observers.put(type, observer);
        }
        return observer;
    }
}
