package android.app.enterprise;

/** Stand-in for the maker's roaming policy (android.app.enterprise.RoamingPolicy), its switches kept in {@link EnterpriseState}. */
public class RoamingPolicy {
    private final EnterpriseState state;

    RoamingPolicy(final EnterpriseState state) {
        this.state = state;
    }

    public boolean setRoamingData(final boolean value) {
        return state.put("roaming.data", value);
    }

    public boolean isRoamingDataEnabled() {
        return state.flag("roaming.data", true);
    }

    public boolean setRoamingPush(final boolean value) {
        return state.put("roaming.push", value);
    }

    public boolean isRoamingPushEnabled() {
        return state.flag("roaming.push", true);
    }

    public boolean setRoamingSync(final boolean value) {
        return state.put("roaming.sync", value);
    }

    public boolean isRoamingSyncEnabled() {
        return state.flag("roaming.sync", true);
    }
}
