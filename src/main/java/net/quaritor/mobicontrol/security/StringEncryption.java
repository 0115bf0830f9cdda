package net.quaritor.mobicontrol.security;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public final class StringEncryption {

    private static final int KEY_LENGTH = 8;
    private static final int BYTE = 8;

    private static final int LEN_INDEX1 = 4;
    private static final int LEN_INDEX2 = 5;
    private static final int CHECKSUM_INDEX1 = 6;
    private static final int CHECKSUM_INDEX2 = 7;
    //block size for algorithm
    private static final int BLOCK_SIZE = 8;

    private static final int HEX_RADIX = 16;
    private static final int BYTE_CLIP = 0xff;

    private static final String UTF_8 = "UTF-8";

    private static final byte[] KEY_MAP = {};

    private StringEncryption() {

    }

    /**
     * Decrypt a string
     *
     * @param cipherText - text to decrypt
     * @param enhanced - indicates whether enhanced or legacy encryption was used. Some strings can only be
     * decrypted using one of these modes.
     * @return decrypted text.
     * @throws IllegalArgumentException - if text is not valid cipher text for specified encryption mode
     * @throws IllegalStateException    - if unable to decrypt cipher text
     */
    public static String decrypt(@NotNull final String cipherText, boolean enhanced) {

        Assert.isTrue(cipherText.length() % 2 == 0, "cipherText parameter does not contain valid cipher text.");

        byte[] buffer = new byte[cipherText.length() / 2];

        int addByte = 0;

        for (int idx = 0; idx < buffer.length; idx++) {
            //reverse hex to bytes
            int b = Integer.valueOf(cipherText.substring(idx * 2, idx * 2 + 2), HEX_RADIX);

            //xor with key map and byte index
            b = (byte) (KEY_MAP[idx % KEY_LENGTH] ^ b ^ idx);

            if (idx == 0) {
                //first byte holds the random key
                addByte = b;
            } else {

                //all other bytes are xored with the key from the first byte
                b = b ^ addByte;
            }

            buffer[idx] = (byte) b;
        }

        int dataOffset;
        int decryptedStrLen;
        int checkSum = 0;

        if (enhanced) {
            dataOffset = BLOCK_SIZE;
            decryptedStrLen = (int) ((buffer[LEN_INDEX1] & BYTE_CLIP) << BYTE) + (buffer[LEN_INDEX2] & BYTE_CLIP);
            checkSum = (int) ((buffer[CHECKSUM_INDEX1] & BYTE_CLIP) << BYTE) + (buffer[CHECKSUM_INDEX2] & BYTE_CLIP);
        } else {
            dataOffset = 2;
            decryptedStrLen = buffer[1];
        }


        if (decryptedStrLen > buffer.length - dataOffset) {
            throw new IllegalStateException("String does not contain valid cipher text.");
        }

        String output;
        try {
            output = new String(buffer, dataOffset, decryptedStrLen, UTF_8);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException("UTF-8 encoding is not supported", ex);
        }

        // stored checksum is an unsigned 16-bit value
        if (enhanced && checkSum != (calculateChecksum(output) & 0xffff)) {
            throw new IllegalStateException("String does not contain valid cipher text.");
        }

        return output;
    }

    /**
     * Decrypt a string and swallow exceptions
     *
     * @param cipherText - text to decrypt
     * @param enhanced   - indicates whether enhanced or legacy encryption was used. Some strings can only be
     *                   decrypted using one of these modes.
     * @return decrypted text if successful, otherwise an empty string.
     */
    public static String silentDecrypt(@NotNull final String cipherText, boolean enhanced) {
        String decripted = "";
        try {
            decripted = decrypt(cipherText, enhanced);
        } catch (final Exception ignored) {
        }
        return decripted;
    }

    /**
     * Encrypt a string
     *
     * @param data     - text to encrypt
     * @param enhanced - use enhanced encryption method, supports strings longer than 127 characters.
     * @return encrypted text.
     */
    public static String encrypt(@NotNull final String data, boolean enhanced) {
        if (!enhanced && data.length() > 127) {
            throw new IllegalArgumentException("String is too long for this encryption method.");
        }


        byte[] bytes;
        try {
            bytes = data.getBytes(UTF_8);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException("UTF-8 encoding is not supported", ex);
        }

        int offset;
        if (enhanced) {
            offset = 8;
        } else {
            offset = 2;
        }

        int length = bytes.length + offset;

        if (length % BLOCK_SIZE != 0) {
            length += (BLOCK_SIZE - length % BLOCK_SIZE);
        }

        int addByte = new Random().nextInt(256) & 0xff;
        byte[] byteFinal = new byte[length];

        byteFinal[0] = (byte) addByte;
        if (enhanced) {
            byteFinal[2] = 0;
            byteFinal[LEN_INDEX1] = (byte) (bytes.length >> BYTE);
            byteFinal[LEN_INDEX2] = (byte) bytes.length;

            short checkSum = calculateChecksum(data);
            byteFinal[CHECKSUM_INDEX1] = (byte) (checkSum >> BYTE);
            byteFinal[CHECKSUM_INDEX2] = (byte) checkSum;
        } else {
            byteFinal[1] = (byte) bytes.length;
        }

        System.arraycopy(bytes, 0, byteFinal, offset, bytes.length);

        StringBuilder sb = new StringBuilder(byteFinal.length * 2);
        for (int index = 0; index < byteFinal.length; index++) {
            byte b = (byte) (byteFinal[index] ^ KEY_MAP[index % KEY_LENGTH] ^ index);

            if (index > 0) {
                b = (byte) (b ^ (byte) addByte);
            }

            sb.append(String.format("", b));
        }

        return sb.toString();
    }

    private static short calculateChecksum(String data) {
        short checkSum = 0;
        final char[] charArr = data.toCharArray();
        for (final char element : charArr) {
            checkSum += (short) element;

        }

        return checkSum;
    }
}
