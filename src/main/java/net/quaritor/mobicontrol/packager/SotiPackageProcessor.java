/*
 * Declares package operations that take a file path and return an int result: install, manual
 * install and uninstall, plus processing of a PackageDescriptor.
 */
package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.MobiControlException;

public interface SotiPackageProcessor {
    public int install(String path) throws MobiControlException;

    public int installManually(String path) throws MobiControlException;

    public int uninstallPackage(String path) throws MobiControlException;

    public void processPackage(PackageDescriptor pack);
}
