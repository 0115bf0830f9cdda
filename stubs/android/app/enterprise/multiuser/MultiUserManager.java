package android.app.enterprise.multiuser;

import android.app.enterprise.EnterpriseState;
import android.content.Context;
import android.os.UserManager;

/** Stand-in for the maker's multi-user manager (android.app.enterprise.multiuser.MultiUserManager), its switch kept in {@link EnterpriseState}. */
public class MultiUserManager {
    private final EnterpriseState state;

    private MultiUserManager(final EnterpriseState state) {
        this.state = state;
    }
    public static MultiUserManager getInstance(final Context context) {
        return new MultiUserManager(EnterpriseState.of(context));
    }
    public boolean multipleUsersSupported() {
        return UserManager.supportsMultipleUsers();
    }
    public boolean allowMultipleUsers(final boolean value) {
        return state.put("multiuser.allowed", value);
    }

    public boolean multipleUsersAllowed() {
        return state.flag("multiuser.allowed", true);
    }
}
