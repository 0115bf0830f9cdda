package android.app.enterprise;

/** Stand-in for the maker's phone restriction policy (android.app.enterprise.PhoneRestrictionPolicy), its switches and the SIM PIN kept in {@link EnterpriseState}. */
public class PhoneRestrictionPolicy {
    private final EnterpriseState state;

    PhoneRestrictionPolicy(final EnterpriseState state) {
        this.state = state;
    }

    public boolean allowCallerIDDisplay(final boolean value) {
        return state.put("phone.callerId", value);
    }

    public boolean isCallerIDDisplayAllowed() {
        return state.flag("phone.callerId", true);
    }

    public boolean allowIncomingMms(final boolean value) {
        return state.put("phone.incomingMms", value);
    }

    public boolean isIncomingMmsAllowed() {
        return state.flag("phone.incomingMms", true);
    }

    public boolean allowIncomingSms(final boolean value) {
        return state.put("phone.incomingSms", value);
    }

    public boolean isIncomingSmsAllowed() {
        return state.flag("phone.incomingSms", true);
    }

    public boolean allowOutgoingMms(final boolean value) {
        return state.put("phone.outgoingMms", value);
    }

    public boolean isOutgoingMmsAllowed() {
        return state.flag("phone.outgoingMms", true);
    }

    public boolean allowOutgoingSms(final boolean value) {
        return state.put("phone.outgoingSms", value);
    }

    public boolean isOutgoingSmsAllowed() {
        return state.flag("phone.outgoingSms", true);
    }

    public boolean allowWapPush(final boolean value) {
        return state.put("phone.wapPush", value);
    }

    public boolean isWapPushAllowed() {
        return state.flag("phone.wapPush", true);
    }

    public boolean blockMmsWithStorage(final boolean value) {
        return state.put("phone.blockMmsWithStorage", value);
    }

    public boolean isBlockMmsWithStorageEnabled() {
        return state.flag("phone.blockMmsWithStorage", false);
    }

    public boolean blockSmsWithStorage(final boolean value) {
        return state.put("phone.blockSmsWithStorage", value);
    }

    public boolean isBlockSmsWithStorageEnabled() {
        return state.flag("phone.blockSmsWithStorage", false);
    }

    public boolean enableLimitNumberOfCalls(final boolean value) {
        return state.put("phone.limitCalls", value);
    }

    public boolean isLimitNumberOfCallsEnabled() {
        return state.flag("phone.limitCalls", false);
    }

    public boolean enableLimitNumberOfSms(final boolean value) {
        return state.put("phone.limitSms", value);
    }

    public boolean isLimitNumberOfSmsEnabled() {
        return state.flag("phone.limitSms", false);
    }

    public boolean setEmergencyCallOnly(final boolean value) {
        return state.put("phone.emergencyCallOnly", value);
    }

    public boolean getEmergencyCallOnly(final boolean showMessage) {
        return state.flag("phone.emergencyCallOnly", false);
    }

    public static final int SIM_PIN_SUCCESS = 0;
    public static final int SIM_PIN_FAILED = 1;
    public static final int SIM_PIN_INCORRECT_CODE = 3;
    public boolean removeIncomingCallRestriction() {
        return removed("phone.incomingCallRestriction");
    }
    public boolean removeOutgoingCallRestriction() {
        return removed("phone.outgoingCallRestriction");
    }
    public boolean removeIncomingSmsRestriction() {
        return removed("phone.incomingSmsRestriction");
    }
    public boolean removeOutgoingSmsRestriction() {
        return removed("phone.outgoingSmsRestriction");
    }
    public boolean resetCallsCount() {
        return state.put("phone.callsCount", 0);
    }
    public boolean resetSmsCount() {
        return state.put("phone.smsCount", 0);
    }
    public boolean resetDataCallLimitCounter() {
        return state.put("phone.dataCount", 0);
    }
    private boolean removed(final String key) {
        state.remove(key);
        return true;
    }
    /** The SIM's PIN starts as "0000" and unlocked. */
    private String simPin() {
        final String pin = state.text("phone.simPin");
        return pin == null ? "0000" : pin;
    }
    public int enableSimPinLock(final String pin) {
        return simPin().equals(pin) && state.put("phone.simLock", true) ? SIM_PIN_SUCCESS : SIM_PIN_INCORRECT_CODE;
    }
    public int disableSimPinLock(final String pin) {
        return simPin().equals(pin) && state.put("phone.simLock", false) ? SIM_PIN_SUCCESS : SIM_PIN_INCORRECT_CODE;
    }
    public int changeSimPinCode(final String oldPin, final String newPin) {
        if (newPin == null || newPin.length() < 4 || newPin.length() > 8) {
            return SIM_PIN_FAILED;
        }
        return simPin().equals(oldPin) && state.put("phone.simPin", newPin) ? SIM_PIN_SUCCESS : SIM_PIN_INCORRECT_CODE;
    }
    public boolean setIncomingCallRestriction(final String pattern) {
        return state.put("phone.incomingCallRestriction", pattern);
    }
    public String getIncomingCallRestriction(final boolean allAdmins) {
        return state.text("phone.incomingCallRestriction");
    }
    public boolean setOutgoingCallRestriction(final String pattern) {
        return state.put("phone.outgoingCallRestriction", pattern);
    }
    public String getOutgoingCallRestriction(final boolean allAdmins) {
        return state.text("phone.outgoingCallRestriction");
    }
    public boolean setIncomingSmsRestriction(final String pattern) {
        return state.put("phone.incomingSmsRestriction", pattern);
    }
    public String getIncomingSmsRestriction(final boolean allAdmins) {
        return state.text("phone.incomingSmsRestriction");
    }
    public boolean setOutgoingSmsRestriction(final String pattern) {
        return state.put("phone.outgoingSmsRestriction", pattern);
    }
    public String getOutgoingSmsRestriction(final boolean allAdmins) {
        return state.text("phone.outgoingSmsRestriction");
    }
    /** The limits by day, week and month; a limit of 0 is none. */
    public boolean setLimitOfIncomingCalls(final int day, final int week, final int month) {
        return state.put("phone.incomingCallLimits", new long[]{day, week, month});
    }
    public boolean setLimitOfOutgoingCalls(final int day, final int week, final int month) {
        return state.put("phone.outgoingCallLimits", new long[]{day, week, month});
    }
    public boolean setLimitOfIncomingSms(final int day, final int week, final int month) {
        return state.put("phone.incomingSmsLimits", new long[]{day, week, month});
    }
    public boolean setLimitOfOutgoingSms(final int day, final int week, final int month) {
        return state.put("phone.outgoingSmsLimits", new long[]{day, week, month});
    }
    public boolean setLimitOfDataCalls(final long day, final long week, final long month) {
        return state.put("phone.dataCallLimits", new long[]{day, week, month});
    }
    public static final int LIMIT_BY_DAY = 0;
    public static final int LIMIT_BY_WEEK = 1;
    public static final int LIMIT_BY_MONTH = 2;
    public int getLimitOfIncomingCalls(final int period) {
        return (int) limit("phone.incomingCallLimits", period);
    }
    public int getLimitOfOutgoingCalls(final int period) {
        return (int) limit("phone.outgoingCallLimits", period);
    }
    public int getLimitOfIncomingSms(final int period) {
        return (int) limit("phone.incomingSmsLimits", period);
    }
    public int getLimitOfOutgoingSms(final int period) {
        return (int) limit("phone.outgoingSmsLimits", period);
    }
    public long getLimitOfDataCalls(final int period) {
        return limit("phone.dataCallLimits", period);
    }
    private long limit(final String key, final int period) {
        final long[] limits = state.get(key);
        return limits == null ? 0 : limits[period];
    }
    public boolean setDataCallLimitEnabled(final boolean value) {
        return state.put("phone.limitDataCalls", value);
    }
    public boolean getDataCallLimitEnabled() {
        return state.flag("phone.limitDataCalls", false);
    }
}
