package net.quaritor.mobicontrol.tnc;

/**
 * This enum used to hold exact TC state.
 * 
 */
public enum AgentTcState {
	/**
	 * Don't know what happened in the past
	 */
	BEFORE_TC_STATUS_KNOWN(0),

	/**
	 * Rejected the first enrollment T&C
	 */
	FIRST_ENROLLMENT_TC_REJECTED(1),

	/**
	 * Accepted the first enrollment T&C
	 */
	FIRST_ENROLLMENT_TC_ACCEPTED(2),

	/**
	 * Pending for first enrollment TC acceptance
	 */
	FIRST_ENROLLMENT_TC_PENDING(3),

	/**
	 * Rejected the post enrollment TC
	 */
	POST_ENROLLMENT_TC_REJECTED(4),

	/**
	 * Accepted the post enrollment TC
	 */
	POST_ENROLLMENT_TC_ACCEPTED(5),

	/**
	 * Pending for post enrollment TC acceptance
	 */
	POST_ENROLLMENT_TC_PENDING(6);


	private final int intValue;

	private AgentTcState(final int intValue) {
		this.intValue = intValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public static AgentTcState fromIntOrDefault(final int intValue, final AgentTcState defaultValue) {
		// values() is indexed by position, so each intValue must equal its declaration order. For
		// example, 3 gives FIRST_ENROLLMENT_TC_PENDING, while -1 or 7 give defaultValue.
		if (intValue > -1 && intValue < AgentTcState.values().length) {
			return AgentTcState.values()[intValue];
		}
		return defaultValue;
	}
}
