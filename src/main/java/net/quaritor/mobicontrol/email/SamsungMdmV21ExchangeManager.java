/*
 * Forwards Exchange account work for a given container to the platform's ExchangeAccountPolicy:
 * creating an account, reading the device id, and adjusting sync schedules, peak timings and data
 * sync switches. Each method first asks the inherited getExchangeAccountPolicy for that
 * container's policy, then makes one policy call and returns its result unchanged. The policy is
 * looked up again on every call, and nothing is kept between calls.
 */
package net.quaritor.mobicontrol.email;

import android.app.enterprise.ExchangeAccountPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.email.exchange.ExchangeManagerException;

import org.jetbrains.annotations.NotNull;

/**
 * Samsung MDM v2.1 impl class for exchange manager.
 * Use this class only for Samsung MDM v2.1
 */
public class SamsungMdmV21ExchangeManager extends SamsungMdmV2ExchangeManager {
    @Inject
    public SamsungMdmV21ExchangeManager(@NotNull ContainerManager containerManager) {
        super(containerManager);
    }

    public long createAccount(
            final Container container,
            final String displayName,
            final String emailAddress,
            final String easUser,
            final String easDomain,
            final int syncLookback,
            final int syncInterval,
            final boolean isDefault,
            final String senderName,
            final String protocolVersion,
            final String signature,
            final boolean emailNotificationVibrateAlways,
            final boolean emailNotificationVibrateWhenSilent,
            final String serverAddress,
            final boolean useSSL,
            final boolean useTLS,
            final boolean acceptAllCertificates,
            final String serverPassword,
            final String serverPathPrefix,
            final int peakStartTime,
            final int peakEndTime,
            final int peakDays,
            final int offPeakSyncSchedule,
            final int roamingSyncSchedule,
            final int reserved,
            final int retrivalSize,
            final int periodCalendar,
            final boolean isNotify,
            final int syncContacts,
            final int syncCalendar,
            final byte[] certificate_data,
            final String certificate_password
    ) throws ExchangeManagerException {
        ExchangeAccountPolicy exchangeAccountPolicy = getExchangeAccountPolicy(container);
        // Arguments go to addNewAccount in exactly the order received. Many neighbours share a
        // type (twelve ints, several booleans and several Strings), so swapping two of them still
        // compiles but puts a value in the wrong slot.
        return exchangeAccountPolicy.addNewAccount(
                displayName,
                emailAddress,
                easUser,
                easDomain,
                syncLookback,
                syncInterval,
                isDefault,
                senderName,
                protocolVersion,
                signature,
                emailNotificationVibrateAlways,
                emailNotificationVibrateWhenSilent,
                serverAddress,
                useSSL,
                useTLS,
                acceptAllCertificates,
                serverPassword,
                serverPathPrefix,
                peakStartTime,
                peakEndTime,
                peakDays,
                offPeakSyncSchedule,
                roamingSyncSchedule,
                reserved,
                retrivalSize,
                periodCalendar,
                isNotify,
                syncContacts,
                syncCalendar,
                certificate_data,
                certificate_password);
    }

    /**
     * The id comes from the policy of the given container, so each container is queried on its
     * own.
     */
    public String getDeviceId(Container container) throws ExchangeManagerException {
        ExchangeAccountPolicy exchangeAccountPolicy = getExchangeAccountPolicy(container);
        return exchangeAccountPolicy.getDeviceId();
    }

    /**
     * peakSyncSchedule has no counterpart in createAccount, which takes only the off-peak and
     * roaming schedules.
     */
    public boolean setSyncSchedules(Container container, int peakSyncSchedule, int offPeakSyncSchedule, int roamingSyncSchedule, long accId) throws ExchangeManagerException {
        ExchangeAccountPolicy exchangeAccountPolicy = getExchangeAccountPolicy(container);
        return exchangeAccountPolicy.setSyncSchedules(peakSyncSchedule, offPeakSyncSchedule, roamingSyncSchedule, accId);
    }

    /**
     * The order differs from createAccount: here peak days come first, then the start and end
     * minutes, whereas createAccount takes start, end, then days.
     */
    public boolean setSyncPeakTimings(Container container, int peakDays, int peakStartMinute, int peakEndMinute, long accId) throws ExchangeManagerException {
        ExchangeAccountPolicy exchangeAccountPolicy = getExchangeAccountPolicy(container);
        return exchangeAccountPolicy.setSyncPeakTimings(peakDays, peakStartMinute, peakEndMinute, accId);
    }

    /**
     * createAccount takes syncContacts and syncCalendar as ints with contacts first; here they are
     * booleans with calendar first, so values cannot be passed across positionally.
     */
    public boolean setDataSyncs(Container container, boolean syncCalendar, boolean syncContacts, boolean syncTasks, boolean syncNotes, long accId) throws ExchangeManagerException {
        ExchangeAccountPolicy exchangeAccountPolicy = getExchangeAccountPolicy(container);
        return exchangeAccountPolicy.setDataSyncs(syncCalendar, syncContacts, syncTasks, syncNotes, accId);
    }
}
