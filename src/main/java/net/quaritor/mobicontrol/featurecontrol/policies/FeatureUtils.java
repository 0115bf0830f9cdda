package net.quaritor.mobicontrol.featurecontrol.policies;

public final class FeatureUtils {
	
	/**
	 * Hidden constructor
	 */
	private FeatureUtils() {
		// Utility class
	}
	
	/**
	 * Checks if both flags are equal - serves to resolve (in) equality between two boolean vars
	 */
	public static boolean isInputFlagMatchingRequired(final boolean flagInputValue, final boolean physicalFlagStateValue) {
		// XNOR. It is true when both values are equal: (true,true) and (false,false) give true,
		// (true,false) gives false.
		return !(flagInputValue ^ physicalFlagStateValue);
	}
}
