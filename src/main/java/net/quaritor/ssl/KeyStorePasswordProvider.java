/*
 * Derives the key store password from the site name and device class in ConnectionSettings. Both
 * values must be present, otherwise getPassword returns null; hasPassword reports the same
 * condition without hashing. The settings are read on every call, so a change to either value
 * changes the password used for later key store opens.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Password to the SSL certificate key stores.
 * The password is the hex SHA1 digest of SiteName and DeviceClass bytes, fed alternately (SiteName three times, DeviceClass twice).
 */
public class KeyStorePasswordProvider {

    private final ConnectionSettings connectionSettings;
    private final Logger logger;

    @Inject
    public KeyStorePasswordProvider(@NotNull ConnectionSettings connectionSettings,
                                    @NotNull Logger logger) {
        this.connectionSettings = connectionSettings;
        this.logger = logger;

    }

    @Nullable
    public char[] getPassword() {
        Optional<String> password = Optional.fromNullable(getKeyStorePassword());
        return (password.isPresent()) ? password.get().toCharArray() : null;
    }

    public boolean hasPassword() {
        Optional<String> siteName = connectionSettings.getSiteName();
        Optional<String> deviceClass = connectionSettings.getDeviceClass();

        return siteName.isPresent() && deviceClass.isPresent();
    }

    @Nullable
    private String getKeyStorePassword() {
        String result = null;

        Optional<String> siteName = connectionSettings.getSiteName();
        Optional<String> deviceClass = connectionSettings.getDeviceClass();

        if ((siteName.isPresent()) && (deviceClass.isPresent())) {

            try {
                result = doCalculatePassword(siteName.get(), deviceClass.get());
            } catch (NoSuchAlgorithmException e) {
                logger.error("Error calculating ssl store password:", e);
            }
        }

        return result;
    }

    /**
     * String.getBytes uses the platform default charset, so non-ASCII names depend on it. For
     * siteName "A" and deviceClass "B", the digest input is "ABABA", and the 20-byte SHA1 result
     * is then hex-encoded.
     */
    private static String doCalculatePassword(String siteName, String deviceClass) throws NoSuchAlgorithmException {
        byte[] bytesBlock1 = siteName.getBytes();
        byte[] bytesBlock2 = deviceClass.getBytes();

        // "SHA1" is looked up by algorithm name; if no provider offers it,
        // NoSuchAlgorithmException is thrown, and the caller logs it and returns null.
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.reset();
        // block1 + block2 + block1 + block2 + block1
        md.update(bytesBlock1);
        md.update(bytesBlock2);
        md.update(bytesBlock1);
        md.update(bytesBlock2);
        md.update(bytesBlock1);
        byte[] hashKey = md.digest();

        return StringUtils.byteArrayToHex(hashKey);
    }
}
