package net.quaritor.mobicontrol.featurecontrol.policies;

/**
 * Per-feature state shared between a policy and its async callbacks. The constructor is
 * package-private, so params are created only inside this package.
 */
public final class PolicyParam {
	private final PolicyParamEnum type;
	/**
	 * Defaults to false until a policy sets it.
	 */
	private boolean shouldReEnablePhysical;

	/**
	 * Should always reflect most up-to-date physical value of setting or the value that matches
	 * the TRUE runtime physical value
	 */
	private boolean isEnabledFlag;
	
	/**
	 * Should always reflect user preference supported from native ui; can be changed async
	 * from system settings, hence volatile
	 */
	private volatile boolean isSettingsEnabledFlag = true;
	
	/**
	 * Should always reflect API desired state
	 */
	private boolean isAPIContextFlag;
	
	private boolean neverDisabled = true;
	
	/**
	 * Because the flags are updated async, synchronize on this lock when updating them.
	 * Keep the locked section as short as possible.
	 */
	private final Object syncLock = new Object();

	/**
	 * Constructor accepting type as parameter
	 */
	PolicyParam(final PolicyParamEnum type) {
		this.type = type;
	}

	public PolicyParamEnum getType() {
		return this.type;
	}

	private static String typeToString(final PolicyParamEnum type) {
		return type.toString();
	}
	
	@Override
	public String toString() {
		// Reads the flags without the lock, so a logged line may mix values from concurrent
		// updates.
		return String.format("param info: type=%s, shouldReEnablePhysical=%s, isEnabledFlag=%s, "
				+ "isSettingsEnabledFlag=%s, isAPIContextFlag=%s, neverDisabled=%s",
				String.valueOf(typeToString(getType())), 
				String.valueOf(isShouldReEnablePhysical()),
				String.valueOf(isEnabled()), 
				String.valueOf(isSettingsEnabled()),
				String.valueOf(isAPIContext()),
				String.valueOf(isNeverDisabled()));
	}
	
	public boolean isShouldReEnablePhysical() {
		return this.shouldReEnablePhysical;
	}

	public void setShouldReEnablePhysical(final boolean shouldReEnablePhysical) {
		this.shouldReEnablePhysical = shouldReEnablePhysical;
	}

	public boolean isEnabled() {
		return this.isEnabledFlag;
	}

	public void setEnabled(final boolean enabled) {
		this.isEnabledFlag = enabled;
	}

	public boolean isSettingsEnabled() {
		return this.isSettingsEnabledFlag;
	}

	public void setSettingsEnabled(final boolean settingsEnabled) {
		this.isSettingsEnabledFlag = settingsEnabled;
	}

	public boolean isAPIContext() {
		return isAPIContextFlag;
	}

	public void setAPIContext(final boolean apiContext) {
		this.isAPIContextFlag = apiContext;
	}

	public boolean isNeverDisabled() {
		return neverDisabled;
	}

	public void setNeverDisabled(final boolean neverDisabled) {
		this.neverDisabled = neverDisabled;
	}

	/**
	 * The getters and setters here do not take this lock. Callers that update several flags
	 * together must hold it themselves.
	 */
	public Object getSyncLock() {
		return syncLock;
	}
}
