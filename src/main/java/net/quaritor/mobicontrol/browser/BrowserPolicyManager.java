/*
 * Pushes BrowserSettings onto one container, or resets that container's browser policy through
 * wipe.
 */
package net.quaritor.mobicontrol.browser;

import net.quaritor.mobicontrol.container.Container;

public interface BrowserPolicyManager {

	void apply(Container container, BrowserSettings settings);

	void wipe(Container container);
}
