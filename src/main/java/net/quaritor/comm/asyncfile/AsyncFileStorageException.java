/*
 * Checked exception wrapping the cause of a failed file-block store together with a numeric error
 * code.
 */
package net.quaritor.comm.asyncfile;

public class AsyncFileStorageException extends Exception {
	private final int errorCode;

	public AsyncFileStorageException(Throwable throwable, int errorCode) {
		super(throwable);
		this.errorCode = errorCode;
	}

	public int getDSError() {
		return errorCode;
	}
}
