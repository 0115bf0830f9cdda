/*
 * Catalogues each kind of pending action with fixed attributes: a numeric priority, whether it
 * blocks, how it behaves immediately, whether it is restrictive, and whether it buzzes on refresh.
 * Each constant's values are set once in the constructor and exposed only through read-only
 * getters. The two immediate-related queries delegate to the ImmediatePendingActionType held by
 * each constant. forName resolves a constant from its name through EnumUtils and returns an
 * Optional.
 */
package net.quaritor.mobicontrol.pendingaction;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum PendingActionType{

	/**
	 * Arguments in order are priority, blocking, immediate behaviour, restrictive and buzz on
	 * refresh. Priorities are not unique: ELM_ACTIVATE_LICENSE, ELM_INVALID_LICENSE and
	 * KLMS_ACTIVATE_LICENSE share 7, and six constants share 25, so ordering by priority alone
	 * leaves those ties unresolved.
	 */
	DS_AUTH(0, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
	TC_TYPE(3, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
	DEVICE_ADMIN(5, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
	ELM_ACTIVATE_LICENSE(7, true, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
	ELM_INVALID_LICENSE(7, false, ImmediatePendingActionType.DISPLAY_PANEL, false, false),
	KLMS_ACTIVATE_LICENSE(7, true, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
	PASSWORD_POLICY(11, true, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
	PASSWORD_EXPIRED(12, false, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
	PASSWORD_EXPIRING(13, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, true),
	ENCRYPTION(15, true, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
	GENERIC_LOCKDOWN(20, true, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
	CREDENTIAL_STORAGE_UNLOCK(22, true, ImmediatePendingActionType.DISPLAY_ITEM, false, true),
	EMAIL(25, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, true),
	EAS(25, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, true),
	INSTALL_CERTIFICATE(25, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, true),
	MALWARE_QUARANTINE(25, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, true),
	APPLICATION_UNINSTALL(25, true, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
	MALWARE_RESTORE(25, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, true);


	private final int priority;
	private final boolean blockingFlag;
	/**
	 * Both isImmediate and isImmediateItem derive their answers from this one value, so no
	 * separate booleans are stored for them.
	 */
	private final ImmediatePendingActionType immediateFlag;
	private final boolean restrictiveFlag;
	private final boolean buzzOnRefresh;


	PendingActionType(final int priority,
					  final boolean blockingFlag,
					  final ImmediatePendingActionType immediateFlag,
					  final boolean restrictiveFlag,
					  final boolean buzzOnRefresh) {
		this.priority = priority;
		this.blockingFlag = blockingFlag;
		this.buzzOnRefresh = buzzOnRefresh;
		this.immediateFlag = immediateFlag;
		this.restrictiveFlag = restrictiveFlag;
	}


	/**
	 * EnumUtils does the lookup, and the annotation promises a non-null Optional; a missing match
	 * is expressed as absence rather than null.
	 */
	@NotNull
	public static Optional<PendingActionType> forName(@Nullable final String name) {
		return EnumUtils.forName(PendingActionType.class, name);
	}

	public int getPriority() {
		return priority;
	}

	public boolean isBlocking() {
		return blockingFlag;
	}

	public boolean isImmediate() {
		return immediateFlag.isImmediate();
	}

	public boolean isImmediateItem() {
		return immediateFlag.shouldDisplayItem();
	}

	public boolean isRestrictive() {
		return restrictiveFlag;
	}

	public boolean isBuzzOnRefresh() {
		return buzzOnRefresh;
	}
}
