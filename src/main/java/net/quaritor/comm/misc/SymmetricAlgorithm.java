package net.quaritor.comm.misc;

import net.quaritor.mobicontrol.encryption.EncryptionException;

/**
 * Classes implementing this interface are responsible to provide symmetric
 * encryption of data blocks. The base data (encryption key) is set with
 * setBaseData method.
 * 
 */
public interface SymmetricAlgorithm
{
	/**
	 * Sets the key that later encrypt and decrypt calls use, so it is called before either of
	 * them.
	 */
	void setBaseData(byte[] baseData);

	/**
	 * Data is encrypted and returned
	 */
	byte[] encrypt(byte[] data) throws EncryptionException;

    /**
     * Same as the array form, but takes its input from a SotiDataBuffer.
     */
    byte[] encrypt(SotiDataBuffer in) throws EncryptionException;

	/**
	 * Data is decrypted and returned
	 */
	byte[] decrypt(byte[] data) throws EncryptionException;

}
