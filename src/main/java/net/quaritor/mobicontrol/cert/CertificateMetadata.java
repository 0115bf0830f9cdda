package net.quaritor.mobicontrol.cert;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CertificateMetadata {

	static final String SNAPSHOT_FIELD_SEPARATOR = "@@";

	private static final String UNICODE_ZERO = "\\u0000";

	@VisibleForTesting
	public static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

	private String alias;
	private final String serialNumber;
	private final String subjectDN;
	private final String issuerDN;
	private final java.util.Date notBefore;
	private final java.util.Date notAfter;
	private final Origin origin;

	public CertificateMetadata(final String alias, final X509Certificate certificate, final Origin origin) {
		this(alias, certificate.getSerialNumber(), certificate.getSubjectDN().getName(), certificate.getIssuerDN().getName(), (Date) certificate.getNotBefore()
				.clone(), (Date) certificate.getNotAfter().clone(), origin);
	}

	public CertificateMetadata(final String alias, final BigInteger serialNumber, final String subjectDN, final String issuerDN, final java.util.Date notBefore,
			final java.util.Date notAfter, final Origin origin) {
		this.alias = alias;
		this.serialNumber = CertificateHelper.serialNumberAsString(serialNumber);
		this.subjectDN = subjectDN;
		this.issuerDN = issuerDN;
		this.notBefore = (java.util.Date) notBefore.clone();
		this.notAfter = (java.util.Date) notAfter.clone();
		this.origin = origin;
	}

	public CertificateMetadata(final String alias, final String serialNumber, final String subjectDN, final String issuerDN, final java.util.Date notBefore,
			final java.util.Date notAfter, final Origin origin) {
		this.alias = alias;
		this.serialNumber = serialNumber;
		this.subjectDN = subjectDN;
		this.issuerDN = issuerDN;
		this.notBefore = (java.util.Date) notBefore.clone();
		this.notAfter = (java.util.Date) notAfter.clone();
		this.origin = origin;
	}

	public String getAlias() {
		return alias;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getSubjectDN() {
		return subjectDN;
	}

	public String getIssuerDN() {
		return issuerDN;
	}

	public java.util.Date getNotBefore() {
		return (java.util.Date) notBefore.clone();
	}

	public java.util.Date getNotAfter() {
		return (java.util.Date) notAfter.clone();
	}

	public Origin getOrigin() {
		return origin;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		CertificateMetadata that = (CertificateMetadata) o;

		final boolean result;
		if (serialNumber == null && that.serialNumber == null) {
			result = CertificateHelper.isEqualCN(CertificateHelper.getCommonName(issuerDN), CertificateHelper.getCommonName(that.issuerDN));
        } else if (serialNumber != null) {
			result = serialNumber.equals(that.serialNumber)
					&& CertificateHelper.isEqualCN(CertificateHelper.getCommonName(issuerDN), CertificateHelper.getCommonName(that.issuerDN));
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = serialNumber != null ? serialNumber.hashCode() : 0;
		result = 31 * result + (issuerDN != null ? issuerDN.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("CertificateMetadata{");
		sb.append("alias='").append(alias).append('\'');
		sb.append(", serialNumber=").append(serialNumber);
		sb.append(", subjectDN='").append(subjectDN).append('\'');
		sb.append(", issuerDN='").append(issuerDN).append('\'');
		sb.append(", notBefore=").append(notBefore);
		sb.append(", notAfter=").append(notAfter);
		sb.append(", origin=").append(origin);
		sb.append('}');
		return sb.toString();
	}

	public String toSnapshotString() {
		StringBuilder sb = new StringBuilder();
		final String dnSubject = getSubjectDN().replaceAll(UNICODE_ZERO,"");
		sb.append(dnSubject).append(SNAPSHOT_FIELD_SEPARATOR).append(getSerialNumber().toUpperCase()).append(SNAPSHOT_FIELD_SEPARATOR);
		sb.append(getIssuerDN()).append(SNAPSHOT_FIELD_SEPARATOR).append(DATE_FORMAT.print(new DateTime(getNotBefore())));
		sb.append(SNAPSHOT_FIELD_SEPARATOR).append(DATE_FORMAT.print(new DateTime(getNotAfter())));
		return sb.toString();
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
