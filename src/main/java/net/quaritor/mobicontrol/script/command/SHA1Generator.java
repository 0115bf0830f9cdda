package net.quaritor.mobicontrol.script.command;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Hashes a text: SHA-1 of its UTF-8 bytes, as hex digits (the form the admin password is stored
 * and compared in, ignoring case).
 */
public class SHA1Generator {

    public String generateSHA1Hash(final String text) throws SHA1GeneratorException {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return StringUtils.byteArrayToHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new SHA1GeneratorException(e);
        }
    }
}
