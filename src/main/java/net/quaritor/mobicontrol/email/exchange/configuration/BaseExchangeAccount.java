/*
 * Holds the settings of one Exchange ActiveSync account and moves them across Android process
 * boundaries as a Parcelable. Values arrive through setters and the parse helpers, which turn
 * packed hour/minute times and comma-separated day lists into minutes since midnight and a set of
 * day strings. writeToParcel and readFromParcel must handle the fields in exactly the same order,
 * with a presence flag before each of the three nullable trailing strings. equals and hashCode use
 * the same 21 fields, so equal accounts hash alike, and the two policy hashes and the container id
 * take no part in either.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.jetbrains.annotations.Nullable;

/**
 * Base configuration settings
 * for EAS related accounts.
 */
public class BaseExchangeAccount extends EmailConfiguration implements Parcelable {

    public static final int MINUTES_IN_HOUR = 60;
    /**
     * Works out to 23*60 + 60 - 1 = 1439, the last minute of a day counted in minutes from
     * midnight.
     */
    public static final int HRS_2400 = 23 * MINUTES_IN_HOUR + MINUTES_IN_HOUR - 1;
    public static final int BITS_IN_2_BYTES = 16;
    public static final int HEXADECIMAL_FFFF = 0xFFFF;

    private String server;
    private String domain;
    private String user;
    private String password;
    private String displayName;
    private String emailAddress;
    private int emailSyncPeriod;
    private boolean htmlEnabled;
    private int emailSize;
    private boolean simpleSync;
    private boolean calendarSyncEnabled;
    /**
     * The set is final and is refilled in place by parsePeakDays, so views returned by getPeakDays
     * show later changes.
     */
    private final Set<String> peakDays = new HashSet<>();
    private int peakSyncSchedule;
    private int offPeakSyncSchedule;
    private boolean syncInRoaming;
    /**
     * peakStartTime and peakEndTime hold minutes since midnight when they are set through
     * parsePeakStartTime and parsePeakEndTime, but raw values when set through the plain setters.
     */
    private int peakStartTime;
    private int peakEndTime;
    private int calendarSyncPeriod;
    private String certificateIssuer;
    private String certificateSn;
    private String id;
    /**
     * Splits the stored day list on commas. Pattern.split keeps a leading empty piece and drops
     * trailing ones, so ",a" gives "" and "a", while "a," gives only "a".
     */
    private static final Pattern DAY_SPLITTER = Pattern.compile(",");
    /**
     * The two policy hashes are filled by the configuration reader: one is computed from the
     * current storage section and the other is read back from storage.
     */
    private String calculatedPolicyHash;
    private String storedPolicyHash;
    /**
     * A null or empty id means the account belongs to the device container; see getContainer.
     */
    private String containerId;

    /**
     * Parse time represented in WinMo format. Time is represented in upper 2 bytes that denote hours
     * and lower 2 bytes that denote minutes.
     *
     * @param time encoded WinMo time
     * @return time in minutes
     */
    private static int parseWinMoTime(int time) {
        // The high 16 bits are hours and the low 16 bits are minutes. For example, 0x0009001E
        // gives 9 hours and 30 minutes, which is 9*60+30 = 570. Each part is masked to 0..65535
        // before it is combined.
        int hrs = (time >> BITS_IN_2_BYTES) & HEXADECIMAL_FFFF;
        int min = time & HEXADECIMAL_FFFF;
        return hrs * MINUTES_IN_HOUR + min;
    }

    protected static BaseExchangeAccount createInstance() {
        return new BaseExchangeAccount();
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public boolean isServerDefined() {
        return server != null;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isDomainDefined() {
        return domain != null;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean isUserDefined() {
        return user != null;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public int getEmailSyncPeriod() {
        return emailSyncPeriod;
    }

    public void setEmailSyncPeriod(int emailSyncPeriod) {
        this.emailSyncPeriod = emailSyncPeriod;
    }

    /**
     * Clears first, so a null or empty argument leaves no peak days. Duplicates collapse because
     * the target is a set, so "a,b,a" gives {a, b}.
     */
    public void parsePeakDays(String sPeakDays) {
        peakDays.clear();
        if (!TextUtils.isEmpty(sPeakDays)) {
            peakDays.addAll(Arrays.asList(DAY_SPLITTER.split(sPeakDays)));
        }
    }

    public Set<String> getPeakDays() {
        // Returns a read-only live view, not a snapshot.
        return Collections.unmodifiableSet(peakDays);
    }

    public int getPeakSyncSchedule() {
        return peakSyncSchedule;
    }

    public void setPeakSyncSchedule(int peakSyncSchedule) {
        this.peakSyncSchedule = peakSyncSchedule;
    }

    public int getOffPeakSyncSchedule() {
        return offPeakSyncSchedule;
    }

    public void setOffPeakSyncSchedule(int offPeakSyncSchedule) {
        this.offPeakSyncSchedule = offPeakSyncSchedule;
    }

    public int getPeakStartTime() {
        return peakStartTime;
    }

    public void setPeakStartTime(int peakStartTime) {
        this.peakStartTime = peakStartTime;
    }

    public int getPeakEndTime() {
        return peakEndTime;
    }

    public void setPeakEndTime(int peakEndTime) {
        this.peakEndTime = peakEndTime;
    }

    public String getCertificateIssuer() {
        return certificateIssuer;
    }

    public void setCertificateIssuer(String certificateIssuer) {
        this.certificateIssuer = certificateIssuer;
    }

    public String getCertificateSn() {
        return certificateSn;
    }

    public void setCertificateSn(@Nullable String certificateSn) {
        this.certificateSn = certificateSn;
    }

    public Container getContainer() {
        // Falls back to the device container when no container id is set, so callers never have to
        // handle a missing container.
        return TextUtils.isEmpty(containerId) ? Container.forDevice() : Container.fromId(containerId);
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format. readFromParcel reads fields back by position,
        // so adding, removing or reordering a write needs the same change there.
        dest.writeString(id);
        dest.writeString(type.getInternCode());
        dest.writeString(server);
        dest.writeString(domain);
        dest.writeString(user);
        dest.writeString(password);
        dest.writeString(displayName);
        dest.writeString(emailAddress);
        dest.writeInt(emailSyncPeriod);
        // Booleans are written as 1 or 0 ints. The reader treats only 1 as true.
        dest.writeInt(syncInRoaming ? 1 : 0);
        dest.writeInt(simpleSync ? 1 : 0);
        dest.writeInt(peakSyncSchedule);
        dest.writeInt(peakStartTime);
        dest.writeInt(peakEndTime);
        dest.writeInt(offPeakSyncSchedule);
        // The set is sent as one comma-joined string and rebuilt by parsePeakDays on the reading
        // side.
        dest.writeString(Joiner.on(",").join(peakDays));
        dest.writeInt(calendarSyncEnabled ? 1 : 0);
        dest.writeInt(getCalendarSyncPeriod());
        dest.writeInt(htmlEnabled ? 1 : 0);
        dest.writeInt(emailSize);
        dest.writeString(storedPolicyHash);
        dest.writeString(calculatedPolicyHash);
        // Each nullable trailing string is preceded by a 1/0 presence flag, so a null is written
        // as the flag alone with no string after it.
        dest.writeInt(certificateIssuer == null ? 0 : 1);
        if (certificateIssuer != null) {
            dest.writeString(certificateIssuer);
        }
        dest.writeInt(certificateSn == null ? 0 : 1);
        if (certificateSn != null) {
            dest.writeString(certificateSn);
        }
        dest.writeInt(containerId != null ? 1 : 0);
        if (containerId != null) {
            dest.writeString(containerId);
        }
    }

    /**
     * Mirrors writeToParcel field by field. Fields whose presence flag is 0 keep whatever value
     * the instance already had.
     */
    protected void readFromParcel(Parcel in) {
        id = in.readString();
        type = EmailType.fromString(in.readString());
        server = in.readString();
        domain = in.readString();
        user = in.readString();
        password = in.readString();
        displayName = in.readString();
        emailAddress = in.readString();
        emailSyncPeriod = in.readInt();
        syncInRoaming = in.readInt() == 1;
        simpleSync = in.readInt() == 1;
        peakSyncSchedule = in.readInt();
        peakStartTime = in.readInt();
        peakEndTime = in.readInt();
        offPeakSyncSchedule = in.readInt();
        // Goes through parsePeakDays so that the existing set is cleared before it is refilled.
        parsePeakDays(in.readString());
        calendarSyncEnabled = in.readInt() == 1;
        setCalendarSyncPeriod(in.readInt());
        htmlEnabled = in.readInt() == 1;
        emailSize = in.readInt();
        storedPolicyHash = in.readString();
        calculatedPolicyHash = in.readString();
        // Each flag must be consumed even when it is 0, or the next read would be misaligned.
        if (in.readInt() == 1) {
            certificateIssuer = in.readString();
        }
        if (in.readInt() == 1) {
            certificateSn = in.readString();
        }
        if (in.readInt() == 1) {
            containerId = in.readString();
        }
    }

    public static final Parcelable.Creator<BaseExchangeAccount> CREATOR = new Parcelable.Creator<BaseExchangeAccount>() {

        @Override
        public BaseExchangeAccount createFromParcel(Parcel in) {
            // Always builds a plain BaseExchangeAccount, whatever type was written.
            BaseExchangeAccount settings = new BaseExchangeAccount();
            settings.readFromParcel(in);
            return settings;
        }

        @Override
        public BaseExchangeAccount[] newArray(int size) {
            return new BaseExchangeAccount[size];
        }
    };

    /**
     * Requires the exact same runtime class. It then compares the 11 primitive fields and the 10
     * reference fields with null-aware equality, and returns false at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BaseExchangeAccount settings = (BaseExchangeAccount) o;

        if (calendarSyncEnabled != settings.calendarSyncEnabled) {
            return false;
        } else if (calendarSyncPeriod != settings.calendarSyncPeriod) {
            return false;
        } else if (emailSize != settings.emailSize) {
            return false;
        } else if (emailSyncPeriod != settings.emailSyncPeriod) {
            return false;
        } else if (htmlEnabled != settings.htmlEnabled) {
            return false;
        } else if (offPeakSyncSchedule != settings.offPeakSyncSchedule) {
            return false;
        } else if (peakEndTime != settings.peakEndTime) {
            return false;
        } else if (peakStartTime != settings.peakStartTime) {
            return false;
        } else if (peakSyncSchedule != settings.peakSyncSchedule) {
            return false;
        } else if (simpleSync != settings.simpleSync) {
            return false;
        } else if (syncInRoaming != settings.syncInRoaming) {
            return false;
        } else if (certificateIssuer != null ? !certificateIssuer.equals(settings.certificateIssuer) :
                settings.certificateIssuer != null) {
            return false;
        } else if (certificateSn != null ? !certificateSn.equals(settings.certificateSn) :
                settings.certificateSn != null) {
            return false;
        } else if (displayName != null ? !displayName.equals(settings.displayName) : settings.displayName != null) {
            return false;
        } else if (domain != null ? !domain.equals(settings.domain) : settings.domain != null) {
            return false;
        } else if (emailAddress != null ? !emailAddress.equals(settings.emailAddress) :
                settings.emailAddress != null) {
            return false;
        } else if (id != null ? !id.equals(settings.id) : settings.id != null) {
            return false;
        } else if (password != null ? !password.equals(settings.password) : settings.password != null) {
            return false;
        } else if (peakDays != null ? !peakDays.equals(settings.peakDays) : settings.peakDays != null) {
            return false;
        } else if (server != null ? !server.equals(settings.server) : settings.server != null) {
            return false;
        } else {
            return user != null ? user.equals(settings.user) : settings.user == null;
        }

    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares with the usual 31-multiplier scheme, starting
        // from the id's hash or 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (server != null ? server.hashCode() : 0);
        result = 31 * result + (domain != null ? domain.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (emailAddress != null ? emailAddress.hashCode() : 0);
        result = 31 * result + emailSyncPeriod;
        result = 31 * result + (htmlEnabled ? 1 : 0);
        result = 31 * result + emailSize;
        result = 31 * result + (simpleSync ? 1 : 0);
        result = 31 * result + (calendarSyncEnabled ? 1 : 0);
        result = 31 * result + (peakDays != null ? peakDays.hashCode() : 0);
        result = 31 * result + peakSyncSchedule;
        result = 31 * result + offPeakSyncSchedule;
        result = 31 * result + peakStartTime;
        result = 31 * result + peakEndTime;
        result = 31 * result + (syncInRoaming ? 1 : 0);
        result = 31 * result + calendarSyncPeriod;
        result = 31 * result + (certificateIssuer != null ? certificateIssuer.hashCode() : 0);
        result = 31 * result + (certificateSn != null ? certificateSn.hashCode() : 0);
        return result;
    }

    public void parsePeakStartTime(int time) {
        // For example, 0x00080000 decodes to 8*60 = 480, which is 08:00.
        int temp = parseWinMoTime(time);
        if (temp < 0) {
            temp = 0;
        }
        peakStartTime = temp;
    }

    public void parsePeakEndTime(int time) {
        // The reader passes 24<<16 for simple sync, which decodes to 24*60 = 1440 minutes.
        int temp = parseWinMoTime(time);
        if (temp < 0) {
            temp = HRS_2400;
        }
        peakEndTime = temp;
    }

    public boolean isSyncInRoaming() {
        return syncInRoaming;
    }

    public void setSyncInRoaming(boolean syncInRoaming) {
        this.syncInRoaming = syncInRoaming;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSimpleSync() {
        return simpleSync;
    }

    public void setSimpleSync(boolean simpleSync) {
        this.simpleSync = simpleSync;
    }

    public String getCalculatedPolicyHash() {
        return calculatedPolicyHash;
    }

    public void setCalculatedPolicyHash(String calculatedPolicyHash) {
        this.calculatedPolicyHash = calculatedPolicyHash;
    }

    public String getStoredPolicyHash() {
        return storedPolicyHash;
    }

    public void setStoredPolicyHash(String storedPolicyHash) {
        this.storedPolicyHash = storedPolicyHash;
    }

    public boolean isCalendarSyncEnabled() {
        return calendarSyncEnabled;
    }

    public void setCalendarSyncEnabled(boolean calendarSyncEnabled) {
        this.calendarSyncEnabled = calendarSyncEnabled;
    }

    public int getEmailSize() {
        return emailSize;
    }

    public void setEmailSize(int emailSize) {
        this.emailSize = emailSize;
    }

    public boolean isHtmlEnabled() {
        return htmlEnabled;
    }

    public void setHtmlEnabled(boolean htmlEnabled) {
        this.htmlEnabled = htmlEnabled;
    }

    /**
     * Copies only the id, email address, user, domain and server, and leaves the password and sync
     * settings at their defaults. createInstance is static, so the copy is a BaseExchangeAccount
     * even when this method is called on a subclass.
     */
    public BaseExchangeAccount getCredentialsCopy() {
        BaseExchangeAccount baseExchangeAccount = createInstance();
        baseExchangeAccount.setId(getId());
        baseExchangeAccount.setEmailAddress(getEmailAddress());
        baseExchangeAccount.setUser(getUser());
        baseExchangeAccount.setDomain(getDomain());
        baseExchangeAccount.setServer(getServer());
        return baseExchangeAccount;
    }

    public int getCalendarSyncPeriod() {
        return calendarSyncPeriod;
    }

    public void setCalendarSyncPeriod(int calendarSyncPeriod) {
        this.calendarSyncPeriod = calendarSyncPeriod;
    }
}
