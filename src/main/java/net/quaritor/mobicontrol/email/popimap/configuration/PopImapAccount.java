/*
 * Holds the settings of one mail account and carries them across Android parcels: its identity,
 * sync and notification choices, signature, incoming and outgoing server connections, forwarding
 * and CAC flags, and owning container. Values come in through the setters, or through create,
 * which makes an empty instance and reads the fields in exactly the order writeToParcel wrote
 * them. getContainer turns the stored container id into a device or container target. toString
 * gives a multi-line dump for logs with both passwords masked.
 */
package net.quaritor.mobicontrol.email.popimap.configuration;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.util.StringUtils;

public class PopImapAccount extends EmailConfiguration implements Parcelable {

    /**
     * Android needs this field to rebuild instances from a parcel. Each call to createFromParcel
     * delegates to create, and newArray only allocates an array of nulls of the requested size.
     */
    public static final Creator<PopImapAccount> CREATOR = new Creator<PopImapAccount>() {
        @Override
        public PopImapAccount createFromParcel(final Parcel in) {
            return PopImapAccount.create(in);
        }

        @Override
        public PopImapAccount[] newArray(final int size) {
            return new PopImapAccount[size];
        }
    };

    /**
     * Parceled first, ahead of the type code inherited from EmailConfiguration.
     */
    private String id;

    /**
     * Stored as a raw int, with no unit or range checked here, and carried through the parcel
     * unchanged.
     */
    private int syncInterval;

    private int emailNotification;

    private String signature;

    /**
     * Declared near the top, but parceled after the whole outgoing group, just before containerId
     * and the CAC flag; readFromParcel must follow the parcel order, not the field order.
     */
    private boolean allowForwarding;

    /**
     * Stored as isDefaultFlag but exposed through setIsDefault and isDefault; parceled as 1 or 0.
     */
    private boolean isDefaultFlag;

    private String address;

    /**
     * The incoming and outgoing groups have the same eight fields in the same order and are
     * parceled group by group, incoming first.
     */
    private int inAuthType;

    /**
     * Only stored and parceled in this class, which never acts on it; the same holds for
     * outAcceptAllCert.
     */
    private boolean inAcceptAllCert;

    private String inHost;

    /**
     * Ports are plain ints with no range check; a port that was never set stays 0.
     */
    private int inPort;

    private String inUser;

    /**
     * Kept as given and written to the parcel as is; only toString hides it.
     */
    private String inPassword;

    private boolean inUseSSL;

    private String inPrefix;

    private int outAuthType;

    private boolean outAcceptAllCert;

    private String outHost;

    private int outPort;

    private String outUser;

    private String outPassword;

    private boolean outUseSSL;

    private String outPrefix;

    /**
     * Null or empty means the account belongs to the device rather than a container; see
     * getContainer.
     */
    private String containerId;

    private boolean enableCacAuthentication;

    /**
     * Uses the implicit no-argument constructor and then reads every field, so the parcel must
     * come from this class's writeToParcel; any other layout shifts every later read.
     */
    public static PopImapAccount create(final Parcel in) {
        PopImapAccount settings = new PopImapAccount();
        settings.readFromParcel(in);
        return settings;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setSyncInterval(final int syncInterval) {
        this.syncInterval = syncInterval;
    }

    public void setEmailNotification(final int emailNotification) {
        this.emailNotification = emailNotification;
    }

    public void setSignature(final String signature) {
        this.signature = signature;
    }

    public void setIsDefault(final boolean isDefault) {
        this.isDefaultFlag = isDefault;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setInAuthType(final int inAuthType) {
        this.inAuthType = inAuthType;
    }

    public void setInAcceptAllCert(final boolean inAcceptAllCert) {
        this.inAcceptAllCert = inAcceptAllCert;
    }

    public void setInHost(final String inHost) {
        this.inHost = inHost;
    }

    public void setInPort(final int inPort) {
        this.inPort = inPort;
    }

    public void setInUser(final String inUser) {
        this.inUser = inUser;
    }

    public void setInPassword(final String inPassword) {
        this.inPassword = inPassword;
    }

    public void setInUseSSL(final boolean inUseSSL) {
        this.inUseSSL = inUseSSL;
    }

    public void setInPrefix(final String inPrefix) {
        this.inPrefix = inPrefix;
    }

    public void setOutAuthType(final int outAuthType) {
        this.outAuthType = outAuthType;
    }

    public void setOutAcceptAllCert(final boolean outAcceptAllCert) {
        this.outAcceptAllCert = outAcceptAllCert;
    }

    public void setOutHost(final String outHost) {
        this.outHost = outHost;
    }

    public void setOutPort(final int outPort) {
        this.outPort = outPort;
    }

    public void setOutUser(final String outUser) {
        this.outUser = outUser;
    }

    public void setOutPassword(final String outPassword) {
        this.outPassword = outPassword;
    }

    public void setOutUseSSL(final boolean outUseSSL) {
        this.outUseSSL = outUseSSL;
    }

    public void setOutPrefix(final String outPrefix) {
        this.outPrefix = outPrefix;
    }

    public String getId() {
        return id;
    }

    public int getSyncInterval() {
        return syncInterval;
    }

    public int getEmailNotification() {
        return emailNotification;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isDefault() {
        return isDefaultFlag;
    }

    public String getAddress() {
        return address;
    }

    public int getInAuthType() {
        return inAuthType;
    }

    public boolean isInAcceptAllCert() {
        return inAcceptAllCert;
    }

    public String getInHost() {
        return inHost;
    }

    public int getInPort() {
        return inPort;
    }

    public String getInUser() {
        return inUser;
    }

    public String getInPassword() {
        return inPassword;
    }

    public boolean isInUseSSL() {
        return inUseSSL;
    }

    public String getInPrefix() {
        return inPrefix;
    }

    public int getOutAuthType() {
        return outAuthType;
    }

    public boolean isOutAcceptAllCert() {
        return outAcceptAllCert;
    }

    public String getOutHost() {
        return outHost;
    }

    public int getOutPort() {
        return outPort;
    }

    public String getOutUser() {
        return outUser;
    }

    public String getOutPassword() {
        return outPassword;
    }

    public boolean isOutUseSSL() {
        return outUseSSL;
    }

    public String getOutPrefix() {
        return outPrefix;
    }

    /**
     * Resolved on each call, not cached. For example, a null or empty containerId gives
     * Container.forDevice(), while a set id is passed to Container.fromId.
     */
    public Container getContainer() {
        return TextUtils.isEmpty(containerId)
                ? Container.forDevice()
                : Container.fromId(containerId);
    }

    public void setContainerId(final String containerId) {
        this.containerId = containerId;
    }

    public boolean isCacAuthenticationEnabled() {
        return enableCacAuthentication;
    }

    public void setCacAuthenticationEnabled(final boolean cacAuthenticationEnabled) {
        this.enableCacAuthentication = cacAuthenticationEnabled;
    }

    public void setAllowForwarding(final boolean allowForwarding) {
        this.allowForwarding = allowForwarding;
    }

    public boolean isAllowForwarding() {
        return allowForwarding;
    }

    /* Parcelable implementation */

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Reads the 26 values in exactly the order writeToParcel writes them, with the same int or
     * string kind for each; adding or moving a field in only one of the two methods corrupts every
     * value after it.
     */
    protected void readFromParcel(final Parcel in) {
        id = in.readString();
        // The type field comes from EmailConfiguration; it travels as its int code and
        // EmailType.fromInt maps it back.
        type = EmailType.fromInt(in.readInt());
        syncInterval = in.readInt();
        emailNotification = in.readInt();
        signature = in.readString();
        // Booleans travel as ints: only 1 reads as true, and any other value reads as false.
        isDefaultFlag = in.readInt() == 1;
        address = in.readString();

        inAuthType = in.readInt();
        inAcceptAllCert = in.readInt() == 1;
        inHost = in.readString();
        inPort = in.readInt();
        inUser = in.readString();
        inPassword = in.readString();
        inUseSSL = in.readInt() == 1;
        inPrefix = in.readString();

        outAuthType = in.readInt();
        outAcceptAllCert = in.readInt() == 1;
        outHost = in.readString();
        outPort = in.readInt();
        outUser = in.readString();
        outPassword = in.readString();
        outUseSSL = in.readInt() == 1;
        outPrefix = in.readString();

        // Read after the outgoing group to match the write order.
        allowForwarding = in.readInt() == 1;
        containerId = in.readString();
        enableCacAuthentication = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(final Parcel in, final int flags) {
        in.writeString(id);
        // type must be set before writing, since getCode is called on it directly; a null type
        // throws here.
        in.writeInt(type.getCode());
        in.writeInt(syncInterval);
        in.writeInt(emailNotification);
        in.writeString(signature);
        // Booleans are written as 1 or 0, the form the read side compares against 1.
        in.writeInt(isDefaultFlag ? 1 : 0);
        in.writeString(address);

        in.writeInt(inAuthType);
        in.writeInt(inAcceptAllCert ? 1 : 0);
        in.writeString(inHost);
        in.writeInt(inPort);
        in.writeString(inUser);
        in.writeString(inPassword);
        in.writeInt(inUseSSL ? 1 : 0);
        in.writeString(inPrefix);

        in.writeInt(outAuthType);
        in.writeInt(outAcceptAllCert ? 1 : 0);
        in.writeString(outHost);
        in.writeInt(outPort);
        in.writeString(outUser);
        in.writeString(outPassword);
        in.writeInt(outUseSSL ? 1 : 0);
        in.writeString(outPrefix);

        in.writeInt(allowForwarding ? 1 : 0);
        // Only this string goes through StringUtils.fixNull before writing; getContainer later
        // treats null and empty ids alike as the device.
        in.writeString(StringUtils.fixNull(containerId));
        in.writeInt(enableCacAuthentication ? 1 : 0);
    }

    @SuppressWarnings("squid:S134")
    @Override
    public String toString() {
        StringBuilder configDescription = new StringBuilder();

        // Each field goes on its own tab-indented line. The order here differs from the parcel
        // order at the end, with the CAC flag before forwarding.
        configDescription.append("EmailAccountSettings {\n");
        configDescription.append("\t id=").append(id).append('\n');
        configDescription.append("\t type=").append(type).append('\n');
        configDescription.append("\t syncInterval=").append(syncInterval).append('\n');
        configDescription.append("\t emailNotification=").append(emailNotification).append('\n');
        configDescription.append("\t signature=").append(signature).append('\n');
        configDescription.append("\t isDefaultFlag=").append(isDefaultFlag).append('\n');
        configDescription.append("\t address=").append(address).append('\n');
        configDescription.append("\t inAuthType=").append(inAuthType).append('\n');
        configDescription.append("\t inAcceptAllCert=").append(inAcceptAllCert).append('\n');
        configDescription.append("\t inHost=").append(inHost).append('\n');
        configDescription.append("\t inPort=").append(inPort).append('\n');
        configDescription.append("\t inUser=").append(inUser).append('\n');
        // The password never appears in the dump: a non-empty value prints as a single *, and null
        // or empty prints <empty>.
        configDescription.append("\t inPassword=").append(((inPassword != null) && (inPassword.length() > 0)) ? "*" : "<empty>").append('\n');
        configDescription.append("\t inUseSSL=").append(inUseSSL).append('\n');
        configDescription.append("\t inPrefix=").append(inPrefix).append('\n');

        configDescription.append("\t outAuthType=").append(outAuthType).append('\n');
        configDescription.append("\t outAcceptAllCert=").append(outAcceptAllCert).append('\n');
        configDescription.append("\t outHost=").append(outHost).append('\n');
        configDescription.append("\t outPort=").append(outPort).append('\n');
        configDescription.append("\t outUser=").append(outUser).append('\n');
        // Masked the same way as the incoming password.
        configDescription.append("\t outPassword=").append(((outPassword != null) && (outPassword.length() > 0)) ? "*" : "<empty>").append('\n');
        configDescription.append("\t outUseSSL=").append(outUseSSL).append('\n');
        configDescription.append("\t outPrefix=").append(outPrefix).append('\n');
        configDescription.append("\t cacAuth=").append(enableCacAuthentication).append('\n');
        configDescription.append("\t allowForwarding=").append(allowForwarding).append('\n');
        configDescription.append("\t containerId=").append(containerId).append('\n');
        configDescription.append("}\n");

        return configDescription.toString();
    }
}
