/*
 * Adds and removes home-screen shortcuts through the Samsung ApplicationPolicy. Each call passes
 * the package and the target package to the policy and logs the outcome. On failure it also posts
 * an asynchronous custom-message event on the message bus with a localized error naming the
 * package. The boolean from the policy is returned to the caller in every case.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

public class SamsungV3HomeShortcutManager implements HomeShortcutManager
{
    private final ApplicationPolicy applicationPolicy;
	private final MessageBus messageBus;
	private final Context context;
	private final Logger logger;

	@Inject
	public SamsungV3HomeShortcutManager(@NotNull Context context,
            @NotNull ApplicationPolicy applicationPolicy,
            @NotNull MessageBus messageBus,
            @NotNull Logger logger)
	{
        this.applicationPolicy = applicationPolicy;
		this.messageBus = messageBus;
		this.context = context;
		this.logger = logger;
	}

	@Override
	public boolean addHomeShortcut(@NotNull String packageName, @NotNull String targetPackage)
	{
        // The policy result is returned as is; the user-facing error below is only a side effect.
        boolean result = applicationPolicy.addHomeShortcut(packageName, targetPackage);

		logger.debug("[HomeShortcutCommand] Add '%s' shortcut on to '%s', result=%s", packageName, targetPackage, result);

		if (!result)
		{
            // Sent asynchronously, so the caller does not wait for delivery; the text is the
            // error-adding-shortcut string with the package name filled in.
            messageBus.sendMessageAsync(DsMessage.make(context.getString(R.string.str_error_adding_shortcut, packageName),
					McEvent.CUSTOM_MESSAGE));
		}

		return result;
	}

	@Override
	public boolean removeHomeShortcut(@NotNull String packageName, @NotNull String targetPackage)
	{
        // Removal goes through the policy's deleteHomeShortcut and follows the same log, notify
        // and return steps as adding.
        boolean result = applicationPolicy.deleteHomeShortcut(packageName, targetPackage);

		logger.debug("[HomeShortcutCommand] Delete '%s' shortcut from '%s', result=%s", packageName, targetPackage, result);

		if (!result)
		{
			// Uses the removing-shortcut error string, again with the package name filled in.
			messageBus.sendMessageAsync(DsMessage.make(context.getString(R.string.str_error_removing_shortcut, packageName),
					McEvent.CUSTOM_MESSAGE));
		}

		return result;
	}
}
