/*
 * Reports, as a boolean under "PasscodeIsCompliantWithProfiles", whether PasswordPolicyProcessor
 * judges the active password sufficient; the item is used in full snapshots only.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.util.KeyValueString;

public class PasscodeIsCompliantWithProfiles implements SnapshotItem {
	public static final String NAME = "PasscodeIsCompliantWithProfiles";

	private final PasswordPolicyProcessor passwordPolicyProcessor;

	@Inject
	public PasscodeIsCompliantWithProfiles(PasswordPolicyProcessor passwordPolicyProcessor) {
		this.passwordPolicyProcessor = passwordPolicyProcessor;
	}

	@Override
	public void add(KeyValueString items) throws SnapshotItemException {
		// The key is written every time add runs and holds the processor's true or false answer.
		items.addBoolean(NAME, passwordPolicyProcessor.isActivePasswordSufficient());
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
