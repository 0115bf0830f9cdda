package android.app.enterprise;

/** Stand-in for the maker's Bluetooth policy (android.app.enterprise.BluetoothPolicy), its switches kept in {@link EnterpriseState}. */
public class BluetoothPolicy {
    private final EnterpriseState state;

    BluetoothPolicy(final EnterpriseState state) {
        this.state = state;
    }

    public boolean allowOutgoingCalls(final boolean value) {
        return state.put("bt.outgoingCalls", value);
    }

    public boolean isOutgoingCallsAllowed() {
        return state.flag("bt.outgoingCalls", true);
    }

    public boolean setAllowBluetoothDataTransfer(final boolean value) {
        return state.put("bt.dataTransfer", value);
    }

    public boolean getAllowBluetoothDataTransfer() {
        return state.flag("bt.dataTransfer", true);
    }

    public boolean setDesktopConnectivityState(final boolean value) {
        return state.put("bt.desktopConnectivity", value);
    }

    public boolean isDesktopConnectivityEnabled() {
        return state.flag("bt.desktopConnectivity", true);
    }

    public boolean setDiscoverableState(final boolean value) {
        return state.put("bt.discoverable", value);
    }

    public boolean isDiscoverableEnabled() {
        return state.flag("bt.discoverable", true);
    }

    public boolean setLimitedDiscoverableState(final boolean value) {
        return state.put("bt.limitedDiscoverable", value);
    }

    public boolean isLimitedDiscoverableEnabled() {
        return state.flag("bt.limitedDiscoverable", true);
    }

    public boolean setPairingState(final boolean value) {
        return state.put("bt.pairing", value);
    }

    public boolean isPairingEnabled() {
        return state.flag("bt.pairing", true);
    }

    public boolean setRequiredPasswordForEnable(final boolean value) {
        return state.put("bt.passwordForEnable", value);
    }

    public boolean isRequiredPasswordForEnable() {
        return state.flag("bt.passwordForEnable", false);
    }
}
