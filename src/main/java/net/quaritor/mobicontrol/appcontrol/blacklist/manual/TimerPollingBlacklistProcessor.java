/*
 * Keeps an in-memory set of blacklist profiles in step with storage and merges them into one
 * policy for TimerPollingBlacklistManager. Each apply or remove changes both the set and storage,
 * then recomputes the blocked and allowed collections. Message-bus events reload the set after
 * startup, clear it on wipe, and reapply or roll back the policy on feature messages. The set
 * starts empty and is filled only by onAgentStarted or applyProfile.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.common.base.Optional;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class TimerPollingBlacklistProcessor implements PollingBlacklistProcessor {

	private final PollingBlacklistStorage storage;
	private final TimerPollingBlacklistManager manager;
	/**
	 * A plain HashSet that is searched by name with a linear scan. The methods here are not
	 * synchronized.
	 */
	private final Collection<BlackListProfile> profiles = new HashSet<>();

	
	@Inject
	public TimerPollingBlacklistProcessor(
			@NotNull PollingBlacklistStorage storage,
			@NotNull TimerPollingBlacklistManager manager) {
		this.storage = storage;
		this.manager = manager;
	}


	@Override
	public void reset() {
		storage.reset();
		manager.reset();
	}


	@Override
	public void applyProfile(BlackListProfile profile) {
		// Removing any profile with the same name first keeps at most one profile per name, both
		// here and in storage, whatever BlackListProfile equality does.
		removeIfExists(profile.name());
		profiles.add(profile);
		storage.storeProfile(profile);

		applyPolicy();		
	}
	
	@Override
	public void removeProfile(String profileName) {
		removeIfExists(profileName);
		
		applyPolicy();		
	}


	@Override
	public boolean isPackageBlocked(String profileName,  String packageName) {
		// Reads from storage, not from the in-memory set, and does not check whether the profile
		// is enabled.
		BlackListProfile profile = storage.readProfileByName(profileName);
		Set<String> blockedComponents = profile.getBlockedComponents();
		
		return blockedComponents.contains(packageName);
	}

	@Override
	@NotNull
	public BlackListProfile getProfile(String name) {
		return storage.readProfileByName(name);
	}

	@Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
	public void onAgentStarted(final Message unused) {
		// Replaces the set with the stored profiles but applies no policy. The next apply, remove
		// or feature message does that.
		profiles.clear();
		profiles.addAll(storage.getAllProfiles());
	}
	
	@Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
	public void onAgentWipe(final Message unused) {
		profiles.clear();
		// Clears storage as well and stops polling through the manager's empty-list path.
		reset();
	}
	
	@Subscribe(@To("net.quaritor.mobicontrol.feature"))
	public void onFeatureChanged(final Message message) {
		String action = message.getAction();
		if ("rollback".equals(action)) {
			// Rollback stops polling with empty sets but keeps the profiles, so a later "apply"
			// brings them back. Any other action is ignored.
			applyPolicy(Collections.<String>emptySet(), Collections.<String>emptySet());
		} else if ("apply".equals(action)) {
			applyPolicy();
		}
	}


	private Collection<String> getAllAllowedPackages() {
		final Set<String> allPackages = new HashSet<>();
		for (final BlackListProfile profile : profiles) {
			// Allowed components come from every profile, enabled or not.
			allPackages.addAll(profile.getAllowedComponents());
		}
		return allPackages;
	}
	
	private Collection<String> getAllBlockedPackages() {
		Collection<String> allPackages = new HashSet<>();
		for (final BlackListProfile profile : profiles) {
			// Only enabled profiles block. If none is enabled the blocked set is empty, so the
			// manager stops.
			if (profile.isEnabled()) {
				allPackages.addAll(profile.getBlockedComponents());
			}
		}
		return allPackages;
	}

	private void applyPolicy() {
		applyPolicy(getAllBlockedPackages(), getAllAllowedPackages());
	}

	private void applyPolicy(final Collection<String> pkgnames, final Collection<String> keepRunningActivities) {
		manager.applyBlacklistSettings(pkgnames, keepRunningActivities);
	}

	private void removeIfExists(String profileName) {
		Optional<BlackListProfile> storedProfile = findProfileByName(profileName);
		if (storedProfile.isPresent()) {
			profiles.remove(storedProfile.get());
			storage.removeByProfileName(storedProfile.get().name());
		}
	}
	
	private Optional<BlackListProfile> findProfileByName(String profileName) {
		for (BlackListProfile profile : profiles) {
			if (profile.name().equals(profileName)) {
				return Optional.of(profile);
			}
		}
		
		return Optional.absent();
	}

}
