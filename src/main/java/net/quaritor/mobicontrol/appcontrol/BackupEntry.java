/*
 * Immutable pair of a package name and a file name, one item that BackupApplicationDataProcessor
 * backs up or restores.
 */
package net.quaritor.mobicontrol.appcontrol;

class BackupEntry {
	private final  String packageName;
	private final String fileName;
	BackupEntry(final String packageName, final String fileName) {
		this.packageName = packageName;
		this.fileName = fileName ;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getFileName() {
		return fileName;
	}
	

}
