package net.quaritor.comm.misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AlgSHA1
{
	public static final String ALGORITHM_NAME = "SHA1";
    public byte[] getHash(byte[] baseData) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(ALGORITHM_NAME);
        md.reset();
        md.update(baseData);
        byte digest[] = md.digest();
        byte hashKey[] = digest;
        return hashKey;
    }    
}
