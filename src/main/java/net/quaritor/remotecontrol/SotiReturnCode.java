package net.quaritor.remotecontrol;

/**
 * Result codes of a connect attempt, one byte each. Each is a fixed number, so renumbering one
 * changes what it means to anything comparing against it.
 */
public final class SotiReturnCode {

	/**
	 * Holds constants only; never instantiated.
	 */
	private SotiReturnCode() {
	}

	public static final byte PCR_OK = (byte) 0;							// Connect succeeded
	public static final byte PCR_ERROR = (byte) 1;						// Error
	public static final byte PCR_TIMEOUT = (byte) 2;					// TIMEOUT
	public static final byte PCR_VER_ERROR = (byte) 3;					// Version mismatch
	public static final byte PCR_LOGIN_REQUIRED = (byte) 4;				// Login required
	public static final byte PCR_LOGIN_FAILED = (byte) 5;				// Login failed
	public static final byte PCR_LOGIN_REJECTED = (byte) 6;				// Login rejected
	public static final byte PCR_MISSING_COMPONENT = (byte) 7;			// Missing component
	public static final byte PCR_CANCELLED = (byte) 8;					// Cancelled
	public static final byte PCR_CORRUPTED_SECURITY = (byte) 9;			// Corrupted security configuration
	public static final byte PCR_ALREADY_CONNECTED = (byte) 10;			// Already in connection
	public static final byte PCR_ALREADY_CONNECTED_WARM_RESET = (byte) 11;	// Already in connection, warm reset
	public static final byte PCR_LOGIN_NOPWDCFG_REQUIRED = (byte) 12;	// Login required (no password configured)
	public static final byte PCR_LOGIN_REQUIRED_USER_CONFIRM = (byte) 13;	// Login required (user confirmation)
}
