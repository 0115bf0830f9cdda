/*
 * Carries the Exchange ActiveSync settings on top of the base account: sender, sync interval,
 * protocol version, signature, vibration, transport flags, server path prefix and forwarding.
 * Instances are filled through setters, as ExchangeConfigurationReader does, and can cross process
 * boundaries as Parcelables. For that, CREATOR, writeToParcel and readFromParcel must keep the
 * same field sequence. equals and hashCode cover the same fields as the parcel, on top of what the
 * base class compares.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extended class for Exchange ActiveSync configuration
 * 
 */
public class ExchangeAccount extends BaseExchangeAccount {

	private String senderName;
	/**
	 * Stored and parcelled as a raw int, with no unit or range check in this class.
	 */
	private int syncInterval;
	private String protocolVersion;
	private boolean isDefaultFlag;
	private String signature;
	private boolean vibrateAlways;
	private boolean vibrateWhenSilent;
	/**
	 * useSSL and useTLS are independent booleans; nothing in this class keeps them exclusive.
	 */
	private boolean useSSL;
	private boolean useTLS;
	private boolean acceptAllCertificates;
	private String serverPathPrefix;
	private boolean allowForwarding;

	/**
	 * Sets only the e-mail address and container ID; every other field keeps its Java default
	 * (null, 0 or false) until a setter changes it.
	 */
	public static final ExchangeAccount create(final String email, final String container) {
		final ExchangeAccount settings = new ExchangeAccount();
		settings.setEmailAddress(email);
        settings.setContainerId(container);
		return settings;
	}

	public String getSenderName() {
		return senderName;
	}

	public int getSyncInterval() {
		return syncInterval;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public boolean isDefault() {
		return isDefaultFlag;
	}

    public String getSignature() {
		return signature;
	}

	public boolean isVibrateAlways() {
		return vibrateAlways;
	}

	public boolean isVibrateWhenSilent() {
		return vibrateWhenSilent;
	}

	public boolean shouldUseSsl() {
		return useSSL;
	}

	public boolean shouldUseTls() {
		return useTLS;
	}

	public boolean shouldAcceptAllCertificates() {
		return acceptAllCertificates;
	}

	public String getServerPathPrefix() {
		return serverPathPrefix;
	}

	public void setSenderName(final String senderName) {
		this.senderName = senderName;
	}

	public void setSyncInterval(final int syncInterval) {
		this.syncInterval = syncInterval;
	}

	public void setProtocolVersion(final String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public void setDefault(final boolean aDefault) {
		this.isDefaultFlag = aDefault;
	}

    public void setSignature(final String signature) {
		this.signature = signature;
	}

	public void setVibrateAlways(final boolean vibrateAlways) {
		this.vibrateAlways = vibrateAlways;
	}

	public void setVibrateWhenSilent(final boolean vibrateWhenSilent) {
		this.vibrateWhenSilent = vibrateWhenSilent;
	}

	public void setUseSsl(final boolean useSSL) {
		this.useSSL = useSSL;
	}

	public void setUseTls(final boolean useTLS) {
		this.useTLS = useTLS;
	}

	public void setAcceptAllCertificates(final boolean acceptAllCertificates) {
		this.acceptAllCertificates = acceptAllCertificates;
	}

	public void setServerPathPrefix(final String serverPathPrefix) {
		this.serverPathPrefix = serverPathPrefix;
	}

	public void setAllowForwarding(final boolean allowForwarding) {
		this.allowForwarding = allowForwarding;
	}

	public boolean isAllowForwarding() {
		return allowForwarding;
	}

	/**
	 * Builds an empty account with the no-arg constructor and lets readFromParcel fill it, so base
	 * and subclass fields are restored in one pass.
	 */
	public static final Parcelable.Creator<ExchangeAccount> CREATOR = new Parcelable.Creator<ExchangeAccount>() {

		@Override
		public ExchangeAccount createFromParcel(Parcel in) {
			ExchangeAccount settings = new ExchangeAccount();
			settings.readFromParcel(in);
			return settings;
		}

		@Override
		public ExchangeAccount[] newArray(int size) {
			// Only allocates the array; its slots stay null.
			return new ExchangeAccount[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first, and readFromParcel also calls super first, so both sides agree on
		// where these fields start.
		super.writeToParcel(dest, flags);
		dest.writeString(this.senderName);
		dest.writeInt(this.syncInterval);
		dest.writeString(this.protocolVersion);
		// Each flag is written as the int 1 or 0, and readFromParcel treats only 1 as true.
		dest.writeInt(this.isDefaultFlag ? 1 : 0);
		dest.writeString(this.signature);
		dest.writeInt(this.vibrateAlways ? 1 : 0);
		dest.writeInt(this.vibrateWhenSilent ? 1 : 0);
		dest.writeInt(this.useSSL ? 1 : 0);
		dest.writeInt(this.useTLS ? 1 : 0);
		dest.writeInt(this.acceptAllCertificates ? 1 : 0);
		dest.writeString(this.serverPathPrefix);
		// A new field must be added at the same position here and in readFromParcel; putting it
		// anywhere else shifts every later read.
		dest.writeInt(this.allowForwarding ? 1 : 0);
	}

	/**
	 * Reads the fields in the order written by {@link #writeToParcel(Parcel, int)}.
	 * 
	 * @param in
	 *            source parcel.
	 */
	@Override
	protected void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		this.senderName = in.readString();
		this.syncInterval = in.readInt();
		this.protocolVersion = in.readString();
		this.isDefaultFlag = (in.readInt() == 1);
		this.signature = in.readString();
		this.vibrateAlways = (in.readInt() == 1);
		this.vibrateWhenSilent = (in.readInt() == 1);
		this.useSSL = (in.readInt() == 1);
		this.useTLS = (in.readInt() == 1);
		this.acceptAllCertificates = (in.readInt() == 1);
		this.serverPathPrefix = in.readString();
		this.allowForwarding = (in.readInt() == 1);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// plain ExchangeAccount, which keeps equals symmetric.
		if (o == null || getClass() != o.getClass()) return false;
		// Base fields are compared first, then each field of this class; strings compare
		// null-safely, and two nulls count as equal.
		if (!super.equals(o)) return false;

		final ExchangeAccount settings = (ExchangeAccount) o;

		return acceptAllCertificates == settings.acceptAllCertificates
				&& isDefaultFlag == settings.isDefaultFlag
				&& syncInterval == settings.syncInterval
				&& useSSL == settings.useSSL
				&& useTLS == settings.useTLS
				&& vibrateAlways == settings.vibrateAlways
				&& vibrateWhenSilent == settings.vibrateWhenSilent
				&& !(protocolVersion != null ? !protocolVersion.equals(settings.protocolVersion) : settings.protocolVersion != null)
				&& !(senderName != null ? !senderName.equals(settings.senderName) : settings.senderName != null)
				&& !(serverPathPrefix != null ? !serverPathPrefix.equals(settings.serverPathPrefix) : settings.serverPathPrefix != null)
				&& !(signature != null ? !signature.equals(settings.signature) : settings.signature != null)
				&& allowForwarding == settings.allowForwarding;
	}

	@Override
	public int hashCode() {
		// Starts from the base hash and folds in each field with the multiply-by-31 step, booleans
		// as 1 or 0 and null strings as 0, so accounts that are equal hash equally.
		int result = super.hashCode();
		result = 31 * result + (senderName != null ? senderName.hashCode() : 0);
		result = 31 * result + syncInterval;
		result = 31 * result + (protocolVersion != null ? protocolVersion.hashCode() : 0);
		result = 31 * result + (isDefaultFlag ? 1 : 0);
		result = 31 * result + (signature != null ? signature.hashCode() : 0);
		result = 31 * result + (vibrateAlways ? 1 : 0);
		result = 31 * result + (vibrateWhenSilent ? 1 : 0);
		result = 31 * result + (useSSL ? 1 : 0);
		result = 31 * result + (useTLS ? 1 : 0);
		result = 31 * result + (acceptAllCertificates ? 1 : 0);
		result = 31 * result + (serverPathPrefix != null ? serverPathPrefix.hashCode() : 0);
		result = 31 * result + (allowForwarding ? 1: 0);
		return result;
	}
}
