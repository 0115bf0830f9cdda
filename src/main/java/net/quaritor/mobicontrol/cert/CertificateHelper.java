/*
 * Static helpers for certificate handling: parsing distinguished-name strings, building aliases
 * from a subject common name plus a hex serial, turning raw bytes into certificates either as
 * plain X.509 or as a PKCS12 keystore, and comparing common-name lists. fromRawData chains
 * getCertificate and createAlias into a CertificateMetadata marked Origin.MANAGED. Most parsing
 * failures are logged and turned into null, absent or false. createCertificate instead throws
 * SecurityException.
 */
package net.quaritor.mobicontrol.cert;

import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CertificateHelper {
	public static final String CN = "CN";
	
	public static final String X509 = "X.509";
	public static final String PKCS12 = "PKCS12";
	public static final String CERT = "CERT";
	public static final String CA_CERTIFICATE = "CACERT_";
	
	private static final Pattern LIST_DELIMITER = Pattern.compile(",");
	private static final Pattern KEY_VALUE_DELIMITER = Pattern.compile("=");
    private static final Pattern MARK_THAT_IT_IS_NOT_COMMON_NAME = Pattern.compile("C=|O=");
    private static final Pattern ALIAS_PATTERN = Pattern.compile("[^A-Za-z0-9]");

    private CertificateHelper() {
		// utility class should not be instantiated
	}

	public static String getCommonName(String subjectDN) {
		return getValue(subjectDN, CN);
	}
	
	/**
	 * Splits the DN on commas, splits each part on '=', and collects the value of every part whose
	 * trimmed key equals tag. Example: "CN=b, O=x, CN=a" yields "b" and "a", which are joined as
	 * "a,b". Values are not trimmed, and a missing tag gives "".
	 */
	public static String getValue(String subjectDN, String tag) {
		List<String> list = new ArrayList<String>();
		
		final String[] components = LIST_DELIMITER.split(subjectDN);
		
		for (String component : components) {
			final String[] tokens = KEY_VALUE_DELIMITER.split(component);
			
			if (tag.equals(tokens[0].trim())) {
				list.add(tokens[1]);
			}
		}
		// Sorting makes a DN with several values for the same tag produce one string whatever
		// order the values appear in.
		Collections.sort(list);
		
		StringBuilder sb = new StringBuilder();
		
		for (String value : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			
			sb.append(value);
		}
		
		return sb.toString();
	}
	
	/**
	 * BigInteger.toByteArray is two's complement, so 128 gives the bytes 00 80 and its hex keeps
	 * the leading zero byte.
	 */
	public static String serialNumberAsString(BigInteger serialNumber) {
		return StringUtils.byteArrayToHex(serialNumber.toByteArray());
	}
	
	public static byte[] getCertificateDigest(byte[] cert) throws NoSuchAlgorithmException {
		final MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(cert);
		return md.digest();
	}
	
	/**
	 * Alias is subject CN plus serial hex, with every non-alphanumeric character removed.
	 */
	public static String createAlias(X509Certificate certificate) {
		final String commonName = CertificateHelper.getCommonName(certificate.getSubjectDN().getName());
		final String serialNumber = CertificateHelper.serialNumberAsString(certificate.getSerialNumber());
		return createAlias(commonName, serialNumber);
	}
	
	/**
	 * Example: commonName "My Device" and serialNumber "0A1B" give "MyDevice0A1B".
	 */
	public static String createAlias(@NotNull String commonName, @NotNull String serialNumber) {
		final StringBuilder buf = new StringBuilder(commonName);
		buf.append(serialNumber);
		final Matcher matcher = ALIAS_PATTERN.matcher(buf);
		return matcher.replaceAll("");
	}
	
	/**
	 * Tries plain X.509 parsing first and falls back to a PKCS12 keystore with the password only
	 * when that yields no certificate.
	 */
	public static Certificate getCertificate(byte[] certificate, String password) {
		final ByteArrayInputStream bais = new ByteArrayInputStream(certificate);
		
		Certificate cert = null;

		try {
			bais.reset();
			final CertificateFactory cf = CertificateFactory.getInstance(X509);
			cert = cf.generateCertificate(bais);
		} catch (CertificateException err) {
			Log.e("soti", String.format("\tFailed resolving CERT from factory, err=%s", err));
		}

		if (cert == null) {
			// The factory may already have consumed bytes, so the stream is rewound to position 0
			// before the keystore reads it.
			bais.reset();
			cert = getCertificate(password, PKCS12, bais);
		}
		
		return cert;
	}
	
	
	public static Optional<CertificateMetadata> fromRawData(byte[] certificate, String password) {
		Certificate cert = getCertificate(certificate, password);
		
		X509Certificate x509Certificate = null;
		if (cert != null && cert instanceof X509Certificate) {
			x509Certificate = (X509Certificate) cert;
			Log.i("soti", "CERT raw data determined to be X509 type");
		}
		
		if (x509Certificate == null) {
			return Optional.absent();
		}
		return Optional.of(new CertificateMetadata(createAlias(x509Certificate), x509Certificate, Origin.MANAGED));
	}
	
	/**
	 * Loads the keystore, using the platform default type when keyStoreType is null, and reads
	 * only the first alias. Any failure, including an empty store or a non-X509 entry, is logged
	 * and gives null.
	 */
	public static X509Certificate getCertificate(@NotNull String password, @Nullable String keyStoreType,
			@NotNull ByteArrayInputStream certStream) {
		X509Certificate certificate = null;
		
		try {
			final KeyStore ks = KeyStore.getInstance(keyStoreType == null ? KeyStore.getDefaultType() : keyStoreType);
			ks.load(certStream, password.toCharArray());
			final String alias = ks.aliases().nextElement();
			certificate = (X509Certificate) ks.getCertificate(alias);
		} catch (Exception err) {
			Log.e("soti", String.format("%nFailed resolving CERT from keyStore, err=%s", err));
		}
		
		return certificate;
	}
	
	/**
	 * Returns "PKCS12" when the bytes open as a PKCS12 store with the password, otherwise "CERT".
	 * The "CERT" case does not check the bytes for X.509 validity.
	 */
	public static String getCertificateType(byte[] certificateData, String certificatePassword) {
		String certType = "PKCS12";
		
		X509Certificate certificate = getCertificate(certificatePassword, PKCS12, new ByteArrayInputStream(certificateData));
	
		if (certificate == null) {
			certType = "CERT";
		}
		
		return certType;
	}
	
	/**
	 * True only if CertificateFactory parses a certificate. Any exception is logged and gives
	 * false.
	 */
	public static boolean isX509(@NotNull byte[] certificateData) {
		boolean result = true;
		
		final ByteArrayInputStream bais = new ByteArrayInputStream(certificateData);
		
		try {
			bais.reset();
			final CertificateFactory cf = CertificateFactory.getInstance(X509);
			cf.generateCertificate(bais);
		} catch (Exception err) {
			Log.e("soti", String.format("CertificateFactory failure, err=%s", err));
			result = false;
		}
		
		return result;
	}

	/**
	 * Both null or empty gives true, and exactly one empty gives false. Otherwise the
	 * comma-separated names are compared as sets without trimming, so "a,b" equals "b,a" but not
	 * "b, a".
	 */
	public static boolean isEqualCN(String cn1, String cn2) {
		boolean isEqual = false;
		if (Strings.isNullOrEmpty(cn1) && Strings.isNullOrEmpty(cn2)) {
			isEqual = true;
		} else if (Strings.isNullOrEmpty(cn1) || Strings.isNullOrEmpty(cn2)) {
			isEqual = false;
		} else {
			// Split and compare via set equality so that the order of the names is ignored
			final Set<String> set1 = new HashSet<>(Arrays.asList(LIST_DELIMITER.split(cn1)));
			final Set<String> set2 = new HashSet<>(Arrays.asList(LIST_DELIMITER.split(cn2)));
			isEqual = set1.equals(set2);
		}
		return isEqual;
	}
	
	public static boolean isCA(X509Certificate certificate) {
		// getBasicConstraints returns -1 for certificates that are not CAs, and otherwise the
		// allowed path length.
		return certificate.getBasicConstraints() != -1;
	}
	
	public static boolean needToBeParsed(String issuerCN) {
		// True when the string contains "C=" or "O=" anywhere.
		Matcher matcher = MARK_THAT_IT_IS_NOT_COMMON_NAME.matcher(issuerCN);
		return matcher.find();
	}

	/**
	 * Unlike the other parsers, this one throws, wrapping a parse failure in an unchecked
	 * SecurityException.
	 */
	public static X509Certificate createCertificate(final byte[] bytes) {
		try {
			final CertificateFactory cf = CertificateFactory.getInstance("X.509");
			final ByteArrayInputStream is = new ByteArrayInputStream(bytes);
			return (X509Certificate) cf.generateCertificate(is);
		} catch (CertificateException e) {
			throw new SecurityException(e);
		}
	}
}
