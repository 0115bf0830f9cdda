package net.quaritor.mobicontrol.agent;

import com.google.common.base.Optional;
import com.google.inject.Provider;

import org.jetbrains.annotations.NotNull;

/**
 * A base {@link AgentVersion} provider which can be used for preparing variant {@link AgentVersion} for Android application.
 */
public abstract class BaseAgentVersionProvider implements Provider<AgentVersion> {

	@NotNull
	@Override
	public AgentVersion get() {
		// The version is fixed at 11.0 build 19991, revision 0. Subclasses can change only the
		// info text.
		return new AgentVersion(19991, 11, 0, createVersionInfo());
	}

	/**
	 * Creates {@link Optional} version info string to show in About agent UI.
	 *
	 * @return version info string.
	 */
	protected Optional<String> createVersionInfo() {
		// Absent by default, so the display string is just the version number.
		return Optional.absent();
	}
}
