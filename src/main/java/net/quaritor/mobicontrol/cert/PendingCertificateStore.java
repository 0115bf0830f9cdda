/*
 * Keeps a queue of certificates waiting to be installed in the settings storage section
 * "PendingCerts". Each certificate is one record: its nine fields are joined with '|', and the
 * UTF-8 bytes of that string are written as hex under a key numbered from 1 up to the value of
 * "Count". Adding writes the record first and updates the count after it. Removing deletes the
 * matching record and shifts the later ones down so that keys 1..Count stay contiguous. Reading
 * walks 1..Count and decodes each record into an immutable PendingCertificate.
 */
package net.quaritor.mobicontrol.cert;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.ArrayUtils;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.Nullable;

@Singleton
public class PendingCertificateStore {

    /**
     * Joins the fields of a record; PIPE_PATTERN splits records on the same character.
     */
    public static final char SEPARATOR = '|';

    /**
     * Positions of the fields inside a decoded record, in the order addPendingCertificate appends
     * them. Records with fewer fields are read with defaults for the missing ones.
     */
    public static final int INDEX_ISSUER = 0;
    public static final int INDEX_SERIAL = 1;
    public static final int INDEX_DATA = 2;
    public static final int INDEX_CERT_TYPE = 3;
    public static final int INDEX_PASSWORD = 4;
    private static final int INDEX_ALIAS_KEY = 5;
    private static final int INDEX_PUBLIC_KEY = 6;
    private static final int INDEX_PRIVATE_KEY = 7;
    private static final int INDEX_INSTALL_TYPE = 8;

    public static final String UI_INSTALL_TYPE = "ui";
    public static final String SILENT_INSTALL_TYPE = "silent";


    // section name under which we keep all pending certs
    @VisibleForTesting
    static final String PENDING_CERT_SECTION = "PendingCerts";
    @VisibleForTesting
    static final StorageKey KEY_COUNT = StorageKey.forSectionAndKey(PENDING_CERT_SECTION, "Count");
    @VisibleForTesting
    static final StorageKey KEY_CERT_PREFIX = StorageKey.forSectionAndKey(PENDING_CERT_SECTION, "Cert");
    @VisibleForTesting
    static final StorageKey KEY_CERT_INFO_CID = StorageKey.forSectionAndKey("Info", "CId");
    public static final String UTF_8 = "UTF-8";

    private static final Pattern PIPE_PATTERN = Pattern.compile("\\|");
    private final SettingsStorage storage;
    private final Logger logger;

    @Inject
    public PendingCertificateStore(final SettingsStorage storage, final Logger logger) {
        Assert.notNull(storage, "storage parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.storage = storage;
        this.logger = logger;
    }

    /**
     * When needToBeParsed reports true for the given issuer, only the serial has to match.
     * Otherwise both the stored issuer field and the serial have to equal the arguments exactly.
     */
    private static boolean certificateMatches(final String[] splitedCert, final String issuerCN,
            final String serial) {
        boolean needToBeParsed = CertificateHelper.needToBeParsed(issuerCN);
        String issuerCNInHex = splitedCert[INDEX_ISSUER];

        return (!needToBeParsed && issuerCN.equals(issuerCNInHex) && serial.equals(splitedCert[INDEX_SERIAL])) ||
                (needToBeParsed && serial.equals(splitedCert[INDEX_SERIAL]));
    }

    /**
     * True only when the "CId" value in the "Info" section is present and non-empty.
     */
    public boolean isCertificatePolicyEnabled() {
        String certificatePolicyId = storage.getValue(KEY_CERT_INFO_CID).getString().orNull();
        return !TextUtils.isEmpty(certificatePolicyId);
    }

    /**
     * A record with the same issuer and serial, matched exactly by isTheSame, is removed first, so
     * the store holds one entry per pair. Null public or private keys are stored as empty fields.
     * Example: with Count 2, the new record goes to key 3 and Count becomes 3.
     */
    public synchronized void addPendingCertificate(final String issuerCN, final String serial,
            final byte[] data, final String certType, final String password,
            final String alias, @Nullable final byte[] publicKey, @Nullable final byte[] privateKey,
            final String installationType) {
        PendingCertificate certInfo = findPendingCertificate(issuerCN, serial);
        if (certInfo != null) {
            this.removePendingCertificate(issuerCN, serial);
        }

        // A missing count reads as 0, so the first record added to an empty section lands at key
        // 1.
        int cnt = this.storage.getValue(KEY_COUNT).getInteger().or(0) + 1;
        String strData = StringUtils.byteArrayToHex(data);
        StringBuilder sb = new StringBuilder();
        // The data and key bytes are hex-encoded inside the record, and the whole joined string is
        // hex-encoded again below.
        sb.append(issuerCN).append(SEPARATOR)
                .append(serial).append(SEPARATOR)
                .append(strData).append(SEPARATOR)
                .append(certType)
                .append(SEPARATOR).append(password).append(SEPARATOR)
                .append(alias).append(SEPARATOR)
                .append(publicKey == null ? "" : StringUtils.byteArrayToHex(publicKey))
                .append(SEPARATOR)
                .append(privateKey == null ? "" : StringUtils.byteArrayToHex(privateKey)).append(SEPARATOR)
                .append(installationType);

        // Store the string in HEX format
        try {
            String value = StringUtils.byteArrayToHex(sb.toString().getBytes(UTF_8));
            // The record is written before the count. If the count were updated first, readers
            // could see a key with no record behind it.
            this.storage.setValue(KEY_CERT_PREFIX.at(cnt), StorageValue.fromString(value));
            // finally update the count
            this.storage.setValue(KEY_COUNT, StorageValue.fromInt(cnt));
        } catch (UnsupportedEncodingException e) {
            logger.error("UTF-8 is not supported. That's strange", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Goes through the decoded list from getPendingCertificates and returns the first entry whose
     * issuer and serial equal the arguments exactly. Returns null when nothing matches.
     */
    public PendingCertificate findPendingCertificate(final String issuerDn, final String serial) {
        List<PendingCertificate> certList = this.getPendingCertificates();
        for (PendingCertificate cCheck : certList) {
            if (cCheck.isTheSame(issuerDn, serial)) {
                return cCheck;
            }
        }
        return null;
    }

    /**
     * Removes only the first matching record, using the looser certificateMatches rule. Example:
     * with Count 4 and a match at key 2, key 2 is deleted, Count becomes 3, and keys 3 and 4 move
     * to 2 and 3.
     */
    public synchronized void removePendingCertificate(final String issuerCN, final String serial) {
        final int certCount = this.storage.getValue(KEY_COUNT).getInteger().or(0);
        for (int i = 1; i <= certCount; i++) {
            String sRecordValue = this.storage.getValue(KEY_CERT_PREFIX.at(i)).getString().orNull();
            // Empty slots are skipped, but they still count toward the loop bound.
            if (sRecordValue == null) {
                continue;
            }

            try {
                // When hexToByteArray yields no value, decoding falls back to an empty array,
                // which gives an empty string.
                String sDecodedValue = new String(StringUtils.hexToByteArray(sRecordValue).or(new byte[0]), UTF_8);
                String[] splitedCert = PIPE_PATTERN.split(sDecodedValue);
                if (certificateMatches(splitedCert, issuerCN, serial)) {
                    this.storage.deleteKey(KEY_CERT_PREFIX.at(i));
                    this.storage.setValue(KEY_COUNT, StorageValue.fromInt(certCount - 1));
                    renumberPendingCertificateKeys(i, certCount);
                    logger.debug("Pending CERT with alias '%s-%s' removed!", issuerCN, serial);
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                logger.error("[PendingCertificateStore][removePendingCertificate] " +
                        "We don't support UTF8???", e);
            }
        }
    }

    /**
     * Shifts each record after deletedIndex down by one key, working upward so that no record is
     * overwritten before it has been moved.
     */
    private void renumberPendingCertificateKeys(final int deletedIndex, final int certCount) {
        for (int i = deletedIndex + 1; i <= certCount; i++) {
            StorageValue value = this.storage.getValue(KEY_CERT_PREFIX.at(i));
            this.storage.deleteKey(KEY_CERT_PREFIX.at(i));
            this.storage.setValue(KEY_CERT_PREFIX.at(i - 1), value);
        }
    }

    /**
     * Deletes the whole section, the count included, so the next add starts again at key 1.
     */
    public synchronized void clearPendingCertificates() {
        this.storage.deleteSection(PENDING_CERT_SECTION);
    }

    /**
     * Returns the hex field at index decoded to bytes. When the field is absent or cannot be
     * decoded, it returns an empty array.
     */
    private static byte[] getByteArrayByIndex(final String[] split, final int index) {
        String valueAsHex = null;
        if (split.length > index) {
            valueAsHex = split[index];
        }
        return StringUtils.hexToByteArray(valueAsHex).or(new byte[0]);
    }

    /**
     * Records that are missing are left out, so the list can be shorter than Count. The order
     * follows the key numbers.
     */
    public synchronized List<PendingCertificate> getPendingCertificates() {
        int certCount = this.storage.getValue(KEY_COUNT).getInteger().or(0);
        List<PendingCertificate> result = new ArrayList<>();
        for (int i = 1; i <= certCount; i++) {
            String sRecordValue = this.storage.getValue(KEY_CERT_PREFIX.at(i)).getString().orNull();
            PendingCertificate pendingCertificate = parseData(sRecordValue);
            if (pendingCertificate != null) {
                result.add(pendingCertificate);
            }
        }

        return result;
    }

    /**
     * Returns null only for a missing record. A record needs at least the issuer, serial, data and
     * type fields, because those are read without a length check.
     */
    private PendingCertificate parseData(final String sRecordValue) {
        if (sRecordValue == null) {
            return null;
        }

        try {
            String sDecodedValue = new String(StringUtils.hexToByteArray(sRecordValue).or(new byte[0]), UTF_8);
            // Pattern.split drops trailing empty strings, so a record that ends in empty fields
            // (for example no keys and an empty install type) splits into fewer fields. The length
            // checks below allow for that.
            String[] splitedCert = PIPE_PATTERN.split(sDecodedValue);
            int splitLen = splitedCert.length;

            byte[] publicKeyByteArray = getByteArrayByIndex(splitedCert, INDEX_PUBLIC_KEY);
            byte[] privateKeyByteArray = getByteArrayByIndex(splitedCert, INDEX_PRIVATE_KEY);
            byte[] dataByteArray = getByteArrayByIndex(splitedCert, INDEX_DATA);
            String alias = null;
            if (splitLen > INDEX_ALIAS_KEY) {
                alias = splitedCert[INDEX_ALIAS_KEY];
            }
            // A missing alias stays null, a missing password becomes an empty string, and a
            // missing install type becomes SILENT_INSTALL_TYPE.
            String password = "";
            if (splitLen > INDEX_PASSWORD) {
                password = splitedCert[INDEX_PASSWORD];
            }

            String installationType = SILENT_INSTALL_TYPE;
            if (splitLen > INDEX_INSTALL_TYPE) {
                installationType = splitedCert[INDEX_INSTALL_TYPE];
            }

            return new PendingCertificate(splitedCert[INDEX_ISSUER], splitedCert[INDEX_SERIAL], dataByteArray, splitedCert[INDEX_CERT_TYPE], password, publicKeyByteArray, privateKeyByteArray, alias, installationType);
        } catch (UnsupportedEncodingException e) {
            logger.error("UTF-8 is not supported. That's strange", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * A decoded queue entry. Issuer, serial, certificate bytes and type are required not to be
     * null. Password, alias, keys and install type may be null.
     */
    public final static class PendingCertificate {
        private final String alias;
        private final String issuerDn;
        private final String serialNumber;
        private final String certificateType;
        private final String password;
        private final byte[] certificate;
        private final byte[] publicKey;
        private final byte[] privateKey;
        private final String installType;

        @VisibleForTesting
        /* package */ PendingCertificate(final String issuerDn, final String serialNumber,
                final byte[] certificate, final String certificateType, final String password,
                final byte[] publicKey, final byte[] privateKey, final String alias, final String installType) {
            Assert.notNull(issuerDn, "issuerDn should not be null");
            Assert.notNull(serialNumber, "serialNumber should not be null");
            Assert.notNull(certificate, "certificate should not be null");
            Assert.notNull(certificateType, "certificateType should not be null");

            this.issuerDn = issuerDn;
            this.serialNumber = serialNumber;
            this.certificate = ArrayUtils.copyByteArray(certificate);
            this.certificateType = certificateType;
            this.password = password;
            this.publicKey = ArrayUtils.copyByteArray(publicKey);
            this.privateKey = ArrayUtils.copyByteArray(privateKey);
            this.alias = alias;

            this.installType = installType;
        }

        public String getIssuerDn() {
            return this.issuerDn;
        }

        public String getSerialNumber() {
            return this.serialNumber;
        }

        public byte[] getCertificate() {
            return ArrayUtils.copyByteArray(certificate);
        }

        public String getCertificateType() {
            return this.certificateType;
        }

        public String getPassword() {
            return password;
        }

        /**
         * Compares exactly, with case and full strings, and throws if either argument is null.
         */
        public boolean isTheSame(final String issuerCN, final String serial) {
            return issuerCN.equals(this.issuerDn) && serial.equals(this.serialNumber);
        }

        /**
         * Equality covers the certificate bytes, type, issuer, password and serial, and ignores
         * alias, keys and install type. hashCode uses the same five fields, so the two stay
         * consistent.
         */
        @Override
        public boolean equals(final Object o) {
            boolean result = true;

            if (this != o) {
                result = o != null && getClass() == o.getClass();
                if (result) {
                    final PendingCertificate that = (PendingCertificate) o;
                    result = Arrays.equals(certificate, that.certificate);
                    final boolean needToCheckFurther = result;
                    if (needToCheckFurther) {
                        result = (certificateType != null ? certificateType.equals(that.certificateType)
                                : that.certificateType == null);
                        if (result) {
                            result = (issuerDn != null ? issuerDn.equals(that.issuerDn) : that.issuerDn == null);
                            if (result) {
                                result = (password != null ? password.equals(that.password) : that.password == null);
                                if (result) {
                                    result = (serialNumber != null ? serialNumber.equals(that.serialNumber)
                                            : that.serialNumber == null);
                                }
                            }
                        }
                    }
                }
            }

            return result;
        }

        @Override
        public int hashCode() {
            int result = issuerDn != null ? issuerDn.hashCode() : 0;
            result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
            result = 31 * result + (certificate != null ? Arrays.hashCode(certificate) : 0);
            result = 31 * result + (certificateType != null ? certificateType.hashCode() : 0);
            result = 31 * result + (password != null ? password.hashCode() : 0);
            return result;
        }

        public byte[] getPrivateKey() {
            return ArrayUtils.copyByteArray(privateKey);
        }

        public byte[] getPublicKey() {
            return ArrayUtils.copyByteArray(publicKey);
        }

        public String getAlias() {
            return alias;
        }

        /**
         * Entries read from storage without a private key hold an empty array, which this reports
         * as false.
         */
        public boolean hasPrivateKey() {
            return privateKey != null && privateKey.length > 0;
        }

        public String getInstallationType() {
            return installType;
        }

        /**
         * Compares case-insensitively. A null install type counts as not silent.
         */
        public boolean isNotSilent() {
            return !SILENT_INSTALL_TYPE.equalsIgnoreCase(installType);
        }
    }
}
