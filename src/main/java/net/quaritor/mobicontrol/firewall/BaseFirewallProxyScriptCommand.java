/*
 * Holds the dependencies shared by the firewall proxy script commands. The constructor stores them
 * and the getters expose them, while each subclass supplies execute and decides which of these it
 * uses.
 */
package net.quaritor.mobicontrol.firewall;

import android.content.Context;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.ScriptCommand;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract, so only subclasses such as FirewallProxyCommand create it; all five references are
 * final and set once.
 */
public abstract class BaseFirewallProxyScriptCommand implements ScriptCommand{
	private final ContainerManager containerManager;
	private final MessageBus messageBus;
	private final AdminContext adminContext;
	private final Context context;
	private final Logger logger;

	protected BaseFirewallProxyScriptCommand(@NotNull final ContainerManager containerManager, @NotNull final MessageBus messageBus,
			@NotNull final AdminContext adminContext, @NotNull final Context context, @NotNull final Logger logger) {
		this.containerManager = containerManager;
		this.messageBus = messageBus;
		this.adminContext = adminContext;
		this.context = context;
		this.logger = logger;
	}

	public ContainerManager getContainerManager() {
		return containerManager;
	}

	public MessageBus getMessageBus() {
		return messageBus;
	}

	public AdminContext getAdminContext() {
		return adminContext;
	}

	public Context getContext() {
		return context;
	}

	public Logger getLogger() {
		return logger;
	}
}
