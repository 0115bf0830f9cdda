/*
 * Reports the managed apps installed on the device. The installation info service supplies the
 * list, which is joined into a localized str_managed_list_info message and sent on the message bus
 * as a CUSTOM_MESSAGE event. Arguments are ignored. A service failure is not returned as a failed
 * result but rethrown as ScriptCommandException.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.content.Context;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.jetbrains.annotations.NotNull;

/**
 * Lists all managed apps installed on device.
 */
public class ManagedAppsListCommand implements ScriptCommand {

	public static final String NAME = "__list_managed_apps";

	private final Context context;
	private final ApplicationInstallationInfoService applicationInstallationInfoService;
	private final MessageBus messageBus;
	private final Logger logger;

	@Inject
    public ManagedAppsListCommand(
            @NotNull final Context context,
			@NotNull final ApplicationInstallationInfoService applicationInstallationInfoService,
			@NotNull final MessageBus messageBus,
			@NotNull final Logger logger) {
		this.context = context;
		this.applicationInstallationInfoService = applicationInstallationInfoService;
		this.messageBus = messageBus;
		this.logger = logger;
	}

	@Override
	public CommandResult execute(final String[] arguments) throws ScriptCommandException {
		try {
			final List<String> appList = applicationInstallationInfoService.getManagedInstalledList();
			// Entries are joined with a comma and no space, e.g. [a.b, c.d] gives "a.b,c.d".
			final String str = Joiner.on(",").join(appList);
			messageBus.sendMessageAsync(DsMessage.make(context.getString(R.string.str_managed_list_info, str), McEvent.CUSTOM_MESSAGE));
			logger.debug("[ManagedAppsListCommand][execute] Managed Apps: %s", str);
			return CommandResult.ok();
		} catch (ApplicationServiceException ex) {
			// Wrapping keeps the cause attached and passes the failure to the caller instead of
			// returning a failed result.
			throw new ScriptCommandException(ex);
		}

	}

}
