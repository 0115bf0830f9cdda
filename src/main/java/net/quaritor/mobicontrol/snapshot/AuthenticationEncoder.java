/*
 * Encrypts a list of strings with a key derived from the site name and a random salt. encrypt
 * packs the strings into a SotiDataBuffer, derives fresh key material, hands it to the injected
 * SymmetricAlgorithm and returns the ciphertext. The salt is drawn once in the constructor, so
 * every call on one instance uses the same salt. getSalt hands out a copy so the salt can travel
 * beside the ciphertext.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.misc.AlgSHA1;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.comm.misc.SymmetricAlgorithm;
import net.quaritor.mobicontrol.encryption.EncryptionException;
import net.quaritor.mobicontrol.util.ByteUtils;

import org.jetbrains.annotations.NotNull;

public class AuthenticationEncoder {

    public static final int SALT_LIMIT_VALUE = 256;

    private static final int KEY_LENGTH = 32;

    private static final int SALT_LENGTH = 8;

    /**
     * 16 bytes in total: the first half holds site name bytes and the second half holds the salt.
     */
    private static final int BASE_PASSWORD_DATA = SALT_LENGTH * 2;

    private final ConnectionSettings connectionSettings;

    private final SymmetricAlgorithm algorithm;

    private final byte[] salt;

    @Inject
    AuthenticationEncoder(@NotNull final ConnectionSettings connectionSettings,
                          @NotNull final SymmetricAlgorithm algorithm) {

        this.connectionSettings = connectionSettings;
        this.algorithm = algorithm;
        this.salt = generateSalt();
    }

    public byte[] encrypt(final String[] strings)
            throws IOException, EncryptionException, NoSuchAlgorithmException {

        final SotiDataBuffer binaryData = new SotiDataBuffer();

        for (final String it : strings) {
            binaryData.writeString(it);
        }

        // The key is set on the algorithm before every encrypt, so it follows whatever site name
        // connectionSettings reports at that moment.
        algorithm.setBaseData(initBasePassData());

        return algorithm.encrypt(binaryData);
    }

    private byte[] initBasePassData() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final String strSiteName = connectionSettings.getSiteName().orNull();
        // Upper-casing with a fixed locale keeps the key the same across device locales. UTF-16LE
        // gives two bytes per character, so for a name like ACMECORP only the first four
        // characters reach the key, and a shorter name leaves trailing zero bytes.
        final byte[] buffer = strSiteName.toUpperCase(Locale.ENGLISH).getBytes("UTF-16LE");
        final byte[] baseData = new byte[BASE_PASSWORD_DATA];

        System.arraycopy(buffer, 0, baseData, 0, (buffer.length > SALT_LENGTH) ? SALT_LENGTH : buffer.length);
        System.arraycopy(salt, 0, baseData, SALT_LENGTH, SALT_LENGTH);

        return transformPasswordForAes(baseData);
    }

    private static byte[] transformPasswordForAes(final byte[] baseData) throws NoSuchAlgorithmException {
        final byte[] hashDigest = new AlgSHA1().getHash(baseData);
        final byte[] keyMaterial = new byte[KEY_LENGTH];

        // For a 20-byte SHA-1 digest, bytes 0..19 take the digest, then its first 12 bytes repeat
        // into 20..31 to fill the 32-byte key.
        System.arraycopy(hashDigest, 0, keyMaterial, 0, hashDigest.length);

        if (hashDigest.length < keyMaterial.length) {
            System.arraycopy(hashDigest, 0, keyMaterial, hashDigest.length, keyMaterial.length - hashDigest.length);
        }

        return keyMaterial;
    }

    private byte[] generateSalt() {
        final byte[] generatedSalt = new byte[SALT_LENGTH];

        final Random random = new Random();
        for (int i = 0; i < generatedSalt.length; i++) {
            generatedSalt[i] = (byte) random.nextInt(SALT_LIMIT_VALUE);
        }

        return generatedSalt;
    }

    public byte[] getSalt() {
        return ByteUtils.copy(salt);
    }

}
