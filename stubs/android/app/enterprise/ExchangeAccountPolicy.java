package android.app.enterprise;

import android.provider.Settings;
import android.text.TextUtils;

import java.util.Map;

/** Stand-in for the maker's Exchange account policy (android.app.enterprise.ExchangeAccountPolicy): accounts kept as {@link Account}s. */
public class ExchangeAccountPolicy {
    private final EnterpriseState state;

    ExchangeAccountPolicy(final EnterpriseState state) {
        this.state = state;
    }

    public long addNewAccount(final String displayName, final String emailAddress, final String user, final String domain,
                              final int syncLookback, final int syncInterval, final boolean isDefault, final String senderName,
                              final String protocolVersion, final String signature, final boolean vibrateAlways,
                              final boolean vibrateWhenSilent, final String serverAddress, final boolean useSsl, final boolean useTls,
                              final boolean acceptAllCertificates, final String serverPassword, final String serverPathPrefix) {
        if (TextUtils.isEmpty(emailAddress) || TextUtils.isEmpty(serverAddress) || getAccountId(domain, user, serverAddress) != -1) {
            return -1;
        }
        final Account account = new Account();
        account.mDisplayName = displayName;
        account.mEmailAddress = emailAddress;
        account.mHostAuthRecv.mProtocol = "eas";
        account.mHostAuthRecv.mLogin = user;
        account.mHostAuthRecv.mDomain = domain;
        account.mHostAuthRecv.mAddress = serverAddress;
        account.mHostAuthRecv.mPassword = serverPassword;
        final long id = Account.add(state, account);
        setPastDaysToSync(syncLookback, id);
        setSyncInterval(syncInterval, id);
        setSenderName(senderName, id);
        setSignature(signature, id);
        setAlwaysVibrateOnEmailNotification(vibrateAlways, id);
        setSilentVibrateOnEmailNotification(vibrateWhenSilent, id);
        setSSL(useSsl || useTls, id);
        setAcceptAllCertificates(acceptAllCertificates, id);
        Account.set(state, id, "protocolVersion", protocolVersion);
        Account.set(state, id, "pathPrefix", serverPathPrefix);
        Account.set(state, id, "default", isDefault);
        return id;
    }

    public long addNewAccount(final String displayName, final String emailAddress, final String user, final String domain,
                              final int syncLookback, final int syncInterval, final boolean isDefault, final String senderName,
                              final String protocolVersion, final String signature, final boolean vibrateAlways,
                              final boolean vibrateWhenSilent, final String serverAddress, final boolean useSsl, final boolean useTls,
                              final boolean acceptAllCertificates, final String serverPassword, final String serverPathPrefix,
                              final int peakStartTime, final int peakEndTime, final int peakDays, final int offPeakSyncSchedule,
                              final int roamingSyncSchedule, final int reserved, final int retrievalSize, final int periodCalendar,
                              final boolean isNotify, final int syncContacts, final int syncCalendar, final byte[] certificateData,
                              final String certificatePassword) {
        final long id = addNewAccount(displayName, emailAddress, user, domain, syncLookback, syncInterval, isDefault, senderName,
                protocolVersion, signature, vibrateAlways, vibrateWhenSilent, serverAddress, useSsl, useTls, acceptAllCertificates,
                serverPassword, serverPathPrefix);
        if (id != -1) {
            setSyncPeakTimings(peakDays, peakStartTime, peakEndTime, id);
            setSyncSchedules(0, offPeakSyncSchedule, roamingSyncSchedule, id);
            setDataSyncs(syncCalendar != 0, syncContacts != 0, false, false, id);
            Account.set(state, id, "retrievalSize", retrievalSize);
            Account.set(state, id, "periodCalendar", periodCalendar);
            Account.set(state, id, "notify", isNotify);
            Account.set(state, id, "certificate", certificateData);
        }
        return id;
    }

    public long getAccountId(final String domain, final String user, final String serverAddress) {
        for (final Map.Entry<Long, Account> entry : Account.all(state).entrySet()) {
            final HostAuth auth = entry.getValue().mHostAuthRecv;
            if ("eas".equals(auth.mProtocol) && TextUtils.equals(domain, auth.mDomain) && TextUtils.equals(user, auth.mLogin)
                    && TextUtils.equals(serverAddress, auth.mAddress)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public Account getAccountDetails(final long id) {
        return Account.all(state).get(id);
    }

    public boolean deleteAccount(final long id) {
        return Account.all(state).remove(id) != null;
    }

    public long setAccountBaseParameters(final String user, final String domain, final String emailAddress, final String serverAddress,
                                         final long id) {
        final Account account = Account.all(state).get(id);
        if (account == null) {
            return -1;
        }
        account.mHostAuthRecv.mLogin = user;
        account.mHostAuthRecv.mDomain = domain;
        account.mHostAuthRecv.mAddress = serverAddress;
        account.mEmailAddress = emailAddress;
        return id;
    }

    /** The device's Exchange id: its Android id. */
    public String getDeviceId() {
        return Settings.Secure.getString(state.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void removePendingAccount(final String emailAddress, final String user, final String domain, final String serverAddress) {
        final long id = getAccountId(domain, user, serverAddress);
        final Account account = Account.all(state).get(id);
        if (account != null && TextUtils.equals(account.mEmailAddress, emailAddress) && TextUtils.isEmpty(account.mHostAuthRecv.mPassword)) {
            deleteAccount(id);
        }
    }

    public void sendAccountsChangedBroadcast() {
        Account.sendChanged(state);
    }

    public boolean setAccountName(final String name, final long id) {
        final Account account = Account.all(state).get(id);
        if (account == null) {
            return false;
        }
        account.mDisplayName = name;
        return true;
    }

    public boolean setPassword(final String password, final long id) {
        final Account account = Account.all(state).get(id);
        if (account == null) {
            return false;
        }
        account.mHostAuthRecv.mPassword = password;
        return true;
    }

    public boolean setSSL(final boolean enable, final long id) {
        return Account.set(state, id, "ssl", enable);
    }

    public boolean setAcceptAllCertificates(final boolean enable, final long id) {
        return Account.set(state, id, "acceptAllCertificates", enable);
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

    public boolean setSenderName(final String senderName, final long id) {
        return Account.set(state, id, "senderName", senderName);
    }

    public boolean setPastDaysToSync(final int days, final long id) {
        return Account.set(state, id, "pastDaysToSync", days);
    }

    public boolean setSyncInterval(final int minutes, final long id) {
        return Account.set(state, id, "syncInterval", minutes);
    }

    public boolean setSyncPeakTimings(final int peakDays, final int peakStartMinute, final int peakEndMinute, final long id) {
        return Account.set(state, id, "peakTimings", new int[] { peakDays, peakStartMinute, peakEndMinute });
    }

    public boolean setSyncSchedules(final int peak, final int offPeak, final int roaming, final long id) {
        return Account.set(state, id, "syncSchedules", new int[] { peak, offPeak, roaming });
    }

    public boolean setDataSyncs(final boolean calendar, final boolean contacts, final boolean tasks, final boolean notes, final long id) {
        return Account.set(state, id, "dataSyncs", new boolean[] { calendar, contacts, tasks, notes });
    }
}
