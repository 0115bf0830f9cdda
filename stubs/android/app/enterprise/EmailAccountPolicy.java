package android.app.enterprise;

import android.text.TextUtils;

import java.util.Map;

/** Stand-in for the maker's POP/IMAP account policy (android.app.enterprise.EmailAccountPolicy): accounts kept as {@link Account}s. */
public class EmailAccountPolicy {
    private final EnterpriseState state;

    EmailAccountPolicy(final EnterpriseState state) {
        this.state = state;
    }

    public long addNewAccount(final String emailAddress, final String inProtocol, final String inServer, final int inPort,
                              final String inLogin, final String inPassword, final String outProtocol, final String outServer,
                              final int outPort, final String outLogin, final String outPassword) {
        if (TextUtils.isEmpty(emailAddress) || TextUtils.isEmpty(inServer) || getAccountId(emailAddress, inServer, inProtocol) != -1) {
            return -1;
        }
        final Account account = new Account();
        account.mEmailAddress = emailAddress;
        account.mDisplayName = emailAddress;
        fill(account.mHostAuthRecv, inProtocol, inServer, inPort, inLogin, inPassword);
        fill(account.mHostAuthSend, outProtocol, outServer, outPort, outLogin, outPassword);
        return Account.add(state, account);
    }

    public long addNewAccount(final String emailAddress, final String inProtocol, final String inServer, final int inPort,
                              final String inLogin, final String inPassword, final String outProtocol, final String outServer,
                              final int outPort, final String outLogin, final String outPassword, final boolean outUseSsl,
                              final boolean outUseTls, final boolean outAcceptAllCertificates, final boolean inUseSsl,
                              final boolean inUseTls, final boolean inAcceptAllCertificates, final String signature,
                              final boolean isNotify) {
        final long id = addNewAccount(emailAddress, inProtocol, inServer, inPort, inLogin, inPassword, outProtocol, outServer,
                outPort, outLogin, outPassword);
        if (id != -1) {
            setOutGoingServerSSL(outUseSsl || outUseTls, id);
            setOutGoingServerAcceptAllCertificates(outAcceptAllCertificates, id);
            setInComingServerSSL(inUseSsl || inUseTls, id);
            setInComingServerAcceptAllCertificates(inAcceptAllCertificates, id);
            setSignature(signature, id);
            Account.set(state, id, "notify", isNotify);
        }
        return id;
    }

    private static void fill(final HostAuth auth, final String protocol, final String server, final int port, final String login,
                             final String password) {
        auth.mProtocol = protocol;
        auth.mAddress = server;
        auth.mPort = port;
        auth.mLogin = login;
        auth.mPassword = password;
    }

    public long getAccountId(final String emailAddress, final String inServer, final String inProtocol) {
        for (final Map.Entry<Long, Account> entry : Account.all(state).entrySet()) {
            final Account account = entry.getValue();
            if (TextUtils.equals(emailAddress, account.mEmailAddress) && TextUtils.equals(inServer, account.mHostAuthRecv.mAddress)
                    && inProtocol != null && inProtocol.equalsIgnoreCase(account.mHostAuthRecv.mProtocol)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public boolean deleteAccount(final long id) {
        return Account.all(state).remove(id) != null;
    }

    public void removePendingAccount(final String emailAddress, final String inProtocol, final String inServer) {
        final long id = getAccountId(emailAddress, inServer, inProtocol);
        final Account account = Account.all(state).get(id);
        if (account != null && TextUtils.isEmpty(account.mHostAuthRecv.mPassword)) {
            deleteAccount(id);
        }
    }

    public void sendAccountsChangedBroadcast() {
        Account.sendChanged(state);
    }

    public boolean setSyncInterval(final int minutes, final long id) {
        return Account.set(state, id, "syncInterval", minutes);
    }

    public boolean setAlwaysVibrateOnEmailNotification(final boolean enable, final long id) {
        return Account.set(state, id, "vibrateAlways", enable);
    }

    public boolean setSilentVibrateOnEmailNotification(final boolean enable, final long id) {
        return Account.set(state, id, "vibrateWhenSilent", enable);
    }

    public boolean setSignature(final String signature, final long id) {
        return Account.set(state, id, "signature", signature);
    }

    public boolean setInComingServerAcceptAllCertificates(final boolean enable, final long id) {
        return Account.set(state, id, "in.acceptAllCertificates", enable);
    }

    public boolean setInComingServerSSL(final boolean enable, final long id) {
        return Account.set(state, id, "in.ssl", enable);
    }

    public boolean setInComingServerPathPrefix(final String prefix, final long id) {
        return Account.set(state, id, "in.pathPrefix", prefix);
    }

    public boolean setOutGoingServerAcceptAllCertificates(final boolean enable, final long id) {
        return Account.set(state, id, "out.acceptAllCertificates", enable);
    }

    public boolean setOutGoingServerSSL(final boolean enable, final long id) {
        return Account.set(state, id, "out.ssl", enable);
    }

    public boolean setOutGoingServerPathPrefix(final String prefix, final long id) {
        return Account.set(state, id, "out.pathPrefix", prefix);
    }
}
