package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the maker's access point policy (android.app.enterprise.ApnSettingsPolicy): access points by id in {@link EnterpriseState}. */
public class ApnSettingsPolicy {
    private final EnterpriseState state;

    ApnSettingsPolicy(final EnterpriseState state) {
        this.state = state;
    }

    private Map<Long, ApnSettings> apns() {
        return state.map("apn.list");
    }

    /** The new access point's id; -1 without a name or an access point name. */
    public long createApnSettings(final ApnSettings apn) {
        if (apn == null || apn.name == null || apn.apn == null || apn.name.isEmpty() || apn.apn.isEmpty()) {
            return -1;
        }
        apn.id = state.nextId();
        apns().put(apn.id, apn);
        return apn.id;
    }

    public boolean deleteApn(final long id) {
        if (id == preferred()) {
            state.remove("apn.preferred");
        }
        return apns().remove(id) != null;
    }

    public List<ApnSettings> getApnList() {
        return new ArrayList<>(apns().values());
    }

    public boolean setPreferredApn(final long id) {
        return apns().containsKey(id) && state.put("apn.preferred", id);
    }

    private long preferred() {
        final Long id = state.get("apn.preferred");
        return id == null ? -1 : id;
    }
}
