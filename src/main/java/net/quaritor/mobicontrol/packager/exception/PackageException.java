/*
 * Checked exception for package processing errors, carrying a message, a cause, or both.
 */
package net.quaritor.mobicontrol.packager.exception;

public class PackageException extends Exception {

	private static final long serialVersionUID = 1L;

	public PackageException(String message) {
		super(message);
	}

	public PackageException(Throwable e) {
		super(e);
	}

	public PackageException(String s, Throwable e) {
		super(s, e);
	}

}
