/*
 * Factory contract that builds a RemoteControlEngine from a transport, an agent configuration, a
 * logger and settings storage.
 */
package net.quaritor.remotecontrol;

import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public interface RemoteControlEngineFactory {
    RemoteControlEngine get(RemoteControlTransport transport, AgentConfiguration configuration,
                            Logger logger, SettingsStorage settingsStorage);
}
