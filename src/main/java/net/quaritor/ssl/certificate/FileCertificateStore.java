/*
 * Keeps certificates in a KeyStore that is read from one file on first use, cached in memory, and
 * written back whole after each insertion. Certificates arrive as hex text, encoded bytes or
 * X509Certificate objects, and each form is converted and passed to the alias-and-certificate
 * overload, which adds the entry and saves. The password passed in unlocks the file on the first
 * load and protects it on each save. An absent or unreadable file, or a missing password, leaves
 * an empty store.
 */
package net.quaritor.ssl.certificate;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import net.quaritor.mobicontrol.MobiControlRuntimeException;
import net.quaritor.mobicontrol.cert.CertificateHelper;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public class FileCertificateStore implements CertificateStore {

	private static final String EXCEPTION_MESSAGE = "Exception:";

	private final File keyStoreFile;

	/**
	 * Null until the first getKeyStore or resetKeyStore call loads it, and replaced on reset.
	 */
	private KeyStore keyStore;
	private final Logger logger;



	@Inject
	public FileCertificateStore(@NotNull final Logger logger, @NotNull final File keyStoreFile) {
		this.logger = logger;
		this.keyStoreFile = keyStoreFile;
	}

	@Override
	public synchronized int size() {
		// Reports 0 while the store has not been loaded, and does not load it.
		int result = 0;
		if (this.keyStore != null) {
			try {
				result = this.keyStore.size();
			} catch (KeyStoreException e) {
				throw new MobiControlRuntimeException(String.format("[%s] Error getting key store size.", getSimpleClass()), e);
			}
		}
		return result;
	}

	@Override
	public void storeCertificates(final List<String> entCerts, char[] keyStorePassword) throws CertificateException {
		// Stops at the first certificate that fails; earlier ones stay stored and saved, and the
		// file is rewritten once per certificate.
		for (String cert : entCerts) {
			storeCertificate(cert, keyStorePassword);
		}
	}

	@Override
	public synchronized KeyStore getKeyStore(char[] password) {
		// Only the first call's password is used to load; later calls get the cached store
		// whatever password they pass.
		if (this.keyStore == null) {
			readFromFile(password);
		}
		return this.keyStore;
	}

	@Override
	public void storeCertificate(final String alias, char[] password, X509Certificate certificate) throws KeyStoreException {
		final KeyStore keyStore = getKeyStore(password);
		keyStore.setCertificateEntry(alias, certificate);
		// Saving is best effort: writeToFile logs failures instead of throwing, so an entry can
		// exist in memory without reaching the file.
		writeToFile(password);
	}

	@Override
	public void storeCertificate(final String rootCert, char[] password) throws CertificateException {

		try {
			final MessageDigest md = MessageDigest.getInstance("SHA1");
			md.reset();
			md.update(rootCert.getBytes());
			// The alias is the hex SHA-1 digest of the hex text itself, not of the decoded bytes,
			// so storing the same string again replaces the same entry.
			final String alias = StringUtils.byteArrayToHex(md.digest());

			final Optional<byte[]> optional = StringUtils.hexToByteArray(rootCert);
			if (!optional.isPresent()) {
				throw new CertificateException("Can't convert root certificate from string.");
			}
			storeCertificate(alias, optional.get(), password);
		} catch (final KeyStoreException e) {
			logger.error(EXCEPTION_MESSAGE, e);
			throw new CertificateException(e);
		} catch (final NoSuchAlgorithmException e) {
			logger.error(EXCEPTION_MESSAGE, e);
			throw new CertificateException(e);
		}

	}



	private void deleteFile(File keyStoreFile) {
		if (keyStoreFile.exists() && !keyStoreFile.delete()) {
			logger.debug("[FileCertificateStore] unable to delete the file");
		}
	}

	@Override
	public synchronized void resetKeyStore(char[] password) {
		logger.debug("[FileCertificateStore] resetting Key Store");
		// With the file gone, readFromFile has nothing to read and installs an empty store.
		deleteFile(getFile());
		readFromFile(password);
	}

	@Override
	public void storeCertificate(final String alias, final byte[] data, char[] password) throws KeyStoreException {
		final X509Certificate certificate = CertificateHelper.createCertificate(data);
		storeCertificate(alias, password, certificate);
	}

	private void readFromFile(char[] password) {
		boolean open = false;
		KeyStore localKeyStore = null;
		InputStream is = null;
		try {
			localKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			File keyStoreFile = getFile();
			// The file is read only when it exists and a non-empty password is given; otherwise
			// load(null, null) starts an empty store.
			if (keyStoreFile.exists() && password != null && password.length > 0) {
				is = new FileInputStream(getFile());
				localKeyStore.load(is, password);
			} else {
				localKeyStore.load(null, null);
			}
			open = true;
		} catch (FileNotFoundException e) {
			logger.error(EXCEPTION_MESSAGE, e);
		} catch (NoSuchAlgorithmException e) {
			logger.error(EXCEPTION_MESSAGE, e);
		} catch (CertificateException e) {
			logger.error(EXCEPTION_MESSAGE, e);
		} catch (IOException e) {
			logger.error(EXCEPTION_MESSAGE, e);
		} catch (KeyStoreException e) {
			logger.error(EXCEPTION_MESSAGE, e);
			// Only KeyStore.getInstance throws KeyStoreException here, so it is rethrown; each
			// other caught failure happens after localKeyStore is assigned, which
			// deleteAndCreateNew relies on.
			throw new IllegalStateException(e);
		} finally {
			IOUtils.closeQuietly(is);
		}
		// A key store that failed to load is replaced by a fresh, empty one
		if (!open) {
			keyStore = deleteAndCreateNew(localKeyStore);
		} else {
			keyStore = localKeyStore;
		}
		// size() reads the field assigned just above, so it reports the loaded count.
		logger.debug("[%s][readFromFile] Keystore Opened. KeyStore[%s] Size: %s", getSimpleClass(), getFile().getPath(), size());
	}

	/**
	 * Deletes the unreadable file and reinitializes the same KeyStore instance as empty; any
	 * failure here ends in IllegalStateException.
	 */
	private KeyStore deleteAndCreateNew(KeyStore localKeyStore) {
		logger.debug("[%s][readFromFile] keystore not initialized, creating new.", getSimpleClass());
		try {
			deleteFile(getFile());

			localKeyStore.load(null, null);
			return localKeyStore;
		} catch (IOException e) {
			logger.error(EXCEPTION_MESSAGE, e);
			throw new IllegalStateException(e);
		} catch (NoSuchAlgorithmException e) {
			logger.error(EXCEPTION_MESSAGE, e);
			throw new IllegalStateException(e);
		} catch (CertificateException e) {
			logger.error(EXCEPTION_MESSAGE, e);
			throw new IllegalStateException(e);
		} catch (Throwable e) {
			logger.error(EXCEPTION_MESSAGE, e);
			throw new IllegalStateException(e);
		}
	}

	private synchronized void writeToFile(final char[] password) {
		OutputStream os = null;
		try {
			// Opening the stream truncates the file, and the whole store is then written with the
			// given password.
			os = new FileOutputStream(getFile());
			this.keyStore.store(os, password);
		} catch (CertificateException e) {
			logger.error(EXCEPTION_MESSAGE, e);
		} catch (NoSuchAlgorithmException e) {
			logger.error(EXCEPTION_MESSAGE, e);
		} catch (KeyStoreException e) {
			logger.error(EXCEPTION_MESSAGE, e);
		} catch (FileNotFoundException e) {
			logger.error(EXCEPTION_MESSAGE, e);
		} catch (IOException e) {
			logger.error(EXCEPTION_MESSAGE, e);
		} finally {
			IOUtils.closeQuietly(os);
		}
		logger.debug("[%s][writeToFile] keystore[%s] closed size in mem: %s", getSimpleClass(), getKeyStoreFile().getPath(), size());
	}

    private File getFile() {
        final File filesDir = getKeyStoreFile().getParentFile();
        // A missing parent directory is created on demand; if that fails, only a debug line is
        // logged and the path is still returned.
        if (filesDir != null && !filesDir.exists() && !filesDir.mkdirs()) {
            logger.debug("[FileCertificateStore][getFile] unable to create directory[%s] closed size in mem: %s", getKeyStoreFile().getPath(), size
                    ());
        }
        return getKeyStoreFile();
    }

	private File getKeyStoreFile() {
		return keyStoreFile;
	}

	private String getSimpleClass() {
		return getClass().getSimpleName();
	}
}
