/*
 * Enumerates the policy parameter types, each carrying a short label that toString returns in
 * place of the constant name.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

public enum PolicyParamEnum {
	UNKNOWN("UNKNOWN"),
	POLICY_PARAM_CAMERA("CAMERA"),
	POLICY_PARAM_MICROPHONE("MICROPHONE"),
	POLICY_PARAM_ANDROID_MARKET("ANDROID_MARKET"),
	POLICY_PARAM_BLUETOOTH("BLUETOOTH"),
	POLICY_PARAM_WIFI("WIFI"),
	POLICY_PARAM_ROAMING_MOBILE_DATA("ROAMING_DATA"),
	POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC("ROAMING_SYNC"),
	POLICY_PARAM_ROAMING_MOBILE_PUSH("ROAMING_PUSH");
	
	private String stringValue;
	
	private PolicyParamEnum(String stringValue) {
		this.stringValue = stringValue;
	}
	
	@Override
	public String toString() {
		return stringValue;
	}
}
