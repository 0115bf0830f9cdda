package net.quaritor.comm.misc;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.quaritor.mobicontrol.encryption.EncryptionException;
import net.quaritor.mobicontrol.util.ByteUtils;

public class AlgAES implements SymmetricAlgorithm {
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String AES_ALGORYTHM = "AES";
    private byte[] baseData;
    private static final String PROVIDER = "BC";
    private final String provider;

    public AlgAES() {
        this(PROVIDER);
    }

    public AlgAES(String provider) {
        this.provider = provider;
    }

    @Override
    public byte[] encrypt(byte[] data) throws EncryptionException {
        try {
            return encryptDecrypt(Cipher.ENCRYPT_MODE, data);
        } catch (Exception ex) {
            throw new EncryptionException("Encryption failed!", ex);
        }
    }

    @Override
    public byte[] decrypt(byte[] data) throws EncryptionException {
        try {
            return encryptDecrypt(Cipher.DECRYPT_MODE, data);
        } catch (Exception ex) {
            throw new EncryptionException("Decryption failed!", ex);
        }
    }

    private byte[] encryptDecrypt(int direction, byte[] data)
            throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException,
            InvalidKeyException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        byte keyMaterial[] = baseData;
        byte startKey[] = new byte[16];
        IvParameterSpec ivSpec = new IvParameterSpec(startKey);
        SecretKeySpec skeySpec = new SecretKeySpec(keyMaterial, AES_ALGORYTHM);
        Cipher cipher = null;
        if (provider == null) {
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        } else {
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION, provider);
        }
        cipher.init(direction, skeySpec, ivSpec);
        return cipher.doFinal(data);
    }

    @Override
    public byte[] encrypt(SotiDataBuffer aData) throws EncryptionException {
        byte[] data = ByteUtils.copy(aData.getArray());
        return encrypt(data);
    }

    @Override
    public void setBaseData(byte basePassData[]) {
        baseData = ByteUtils.copy(basePassData);
    }
}
