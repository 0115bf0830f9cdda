/*
 * Base for simulator hooks, each pairing one service method name with a shared configuration;
 * subclasses return that method's canned response from getResult.
 */
package net.quaritor.pocketcontroller.licensing.service.transport.simulator.hook;

import java.io.IOException;

import net.quaritor.pocketcontroller.licensing.service.transport.simulator.configuration.BaseConfiguration;

public abstract class RequestHook {

	private String method;
	
	protected BaseConfiguration configuration;
	
	/**
	 * Package-private, so only hook classes in this package can extend it.
	 */
	RequestHook(String method, BaseConfiguration configuration) {
		this.method = method;
		this.configuration = configuration;
	}

	public String getMethod() {
		return method;
	}

	/**
	 * Returns request result
	 */
	public abstract String getResult() throws IOException;
	
}
