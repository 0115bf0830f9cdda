package android.app.enterprise;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's e-mail account record (android.app.enterprise.Account). The accounts of
 * the device are kept by id in {@link EnterpriseState}; {@link #settings} holds what the account
 * policies set on them.
 */
public class Account {
    public static final String ACTION_ACCOUNTS_CHANGED = "android.app.enterprise.action.ACCOUNTS_CHANGED";

    public long mId;
    public String mDisplayName;
    public String mEmailAddress;
    public HostAuth mHostAuthRecv = new HostAuth();
    public HostAuth mHostAuthSend = new HostAuth();
    final Map<String, Object> settings = new HashMap<>();

    static Map<Long, Account> all(final EnterpriseState state) {
        return state.map("accounts");
    }

    static long add(final EnterpriseState state, final Account account) {
        account.mId = state.nextId();
        all(state).put(account.mId, account);
        return account.mId;
    }

    /** Keeps a setting of an existing account. */
    static boolean set(final EnterpriseState state, final long id, final String name, final Object value) {
        final Account account = all(state).get(id);
        if (account == null) {
            return false;
        }
        account.settings.put(name, value);
        return true;
    }

    static void sendChanged(final EnterpriseState state) {
        state.getContext().sendBroadcast(new Intent(ACTION_ACCOUNTS_CHANGED));
    }
}
