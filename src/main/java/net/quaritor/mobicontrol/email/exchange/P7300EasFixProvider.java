/*
 * Guice provider that builds the settings-backed listener and registers it with the platform
 * AccountManager before returning it. Each get() call creates and registers a new instance.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.accounts.AccountManager;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a {@link P7300EasFix} and registers it as an accounts update listener.
 */
public class P7300EasFixProvider implements Provider<P7300EasFix> {
    private final Context context;
    private final SettingsStorage settingsStorage;

    @Inject
    public P7300EasFixProvider(@NotNull final Context context, @NotNull final SettingsStorage settingsStorage) {
        this.context = context;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public P7300EasFix get() {
        P7300EasFix result = new P7300EasFix(settingsStorage);

        AccountManager accountManager = AccountManager.get(context);
        // A null handler delivers callbacks on the main thread. false skips an immediate call with
        // the current accounts, so only later changes reach the listener.
        accountManager.addOnAccountsUpdatedListener(result, null, false);

        return result;
    }

}
