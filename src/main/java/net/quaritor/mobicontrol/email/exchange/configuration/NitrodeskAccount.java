/*
 * Holds the Nitrodesk-specific Exchange settings on top of the base account: two size limits, a
 * license key and a suppressed-feature string. These travel between components through Android's
 * Parcel. CREATOR builds an empty instance and calls readFromParcel, which must read the fields in
 * exactly the order writeToParcel writes them, base fields first. isMatchedWith requires a defined
 * server and user that equal the given ones. The domain and e-mail checks go through
 * checkSettings, where an empty stored value accepts any input.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Exchange settings for Nitrodesk
 */
public class NitrodeskAccount extends BaseExchangeAccount {
	/**
	 * Android looks up this public static field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<NitrodeskAccount> CREATOR = new Parcelable.Creator<NitrodeskAccount>() {

		@Override
		public NitrodeskAccount createFromParcel(final android.os.Parcel in) {
			final NitrodeskAccount settings = new NitrodeskAccount();
			settings.readFromParcel(in);
			return settings;
		}

		@Override
		public NitrodeskAccount[] newArray(final int size) {
			return new NitrodeskAccount[size];
		}
	};
	
	
	private int fileAttachmentSize;
	private int htmlEmailSize;
	private String licenseKey;
	private String suppressedFeature;

	public int getFileAttachmentSize() {
		return fileAttachmentSize;
	}

	public int getHtmlEmailSize() {
		return htmlEmailSize;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public String getSuppressedFeature() {
		return suppressedFeature;
	}

	public void setFileAttachmentSize(final int fileAttachmentSize) {
		this.fileAttachmentSize = fileAttachmentSize;
	}

	public void setHtmlEmailSize(final int htmlEmailSize) {
		this.htmlEmailSize = htmlEmailSize;
	}

	public void setLicenseKey(final String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public void setSuppressedFeature(final String suppressedFeature) {
		this.suppressedFeature = suppressedFeature;
	}
	
	public boolean isMatchedWith(final String server, final String userId, final String domain, final String email){
		return isServerMatched(server) && isUserMatched(userId) && isDomainMatched(domain) && isEmailMatched(email);
	}
	
	private boolean isServerMatched(final String server) {
		return isServerDefined() && getServer().equals(server);
	}

	private boolean isUserMatched(final String user) {
		return isUserDefined() && getUser().equals(user);
	}

	private boolean isDomainMatched(final String domain) {
		return isDomainDefined() && checkSettings(domain, getDomain());
	}

	private boolean isEmailMatched(final String email) {
		return isDomainDefined() && checkSettings(email, getEmailAddress());
	}

	/**
	 * Base fields are written first, then the four fields here; readFromParcel mirrors this order,
	 * so changing either method alone shifts every later value.
	 */
	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(fileAttachmentSize);
		dest.writeInt(htmlEmailSize);
		dest.writeString(licenseKey);
		dest.writeString(suppressedFeature);
	}

	@Override
	protected void readFromParcel(android.os.Parcel in) {
		super.readFromParcel(in);
		fileAttachmentSize = in.readInt();
		htmlEmailSize = in.readInt();
		licenseKey = in.readString();
		suppressedFeature = in.readString();
	}

	/**
	 * getClass() rather than instanceof keeps the comparison symmetric with the base class and
	 * other subclasses: a base account never equals a NitrodeskAccount.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		if (!super.equals(o)) {
			return false;
		}
		
		final NitrodeskAccount that = (NitrodeskAccount) o;

		return fileAttachmentSize == that.fileAttachmentSize && htmlEmailSize == that.htmlEmailSize
				&& (licenseKey == null ? that.licenseKey == null : licenseKey.equals(that.licenseKey))
				&& (suppressedFeature == null ? that.suppressedFeature == null : suppressedFeature.equals(that.suppressedFeature));
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, combined with the usual 31 multiplier, so equal accounts
		// give equal hashes.
		int result = super.hashCode();
		result = 31 * result + fileAttachmentSize;
		result = 31 * result + htmlEmailSize;
		result = 31 * result + (licenseKey != null ? licenseKey.hashCode() : 0);
		result = 31 * result + (suppressedFeature != null ? suppressedFeature.hashCode() : 0);
		return result;
	}

	/**
	 * An empty or null stored value matches anything; otherwise the comparison is exact and
	 * case-sensitive. For example, stored "CORP" against "corp" gives false. nitrodeskValue must
	 * be non-null whenever the stored value is non-empty.
	 */
	private static boolean checkSettings(final String nitrodeskValue, final String settingsValue) {
		return TextUtils.isEmpty(settingsValue) || nitrodeskValue.equals(settingsValue);
	}

}
