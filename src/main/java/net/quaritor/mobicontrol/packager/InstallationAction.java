/*
 * One installation step, given a package descriptor and its file path; BaseInstaller implements
 * it.
 */
package net.quaritor.mobicontrol.packager;

public interface InstallationAction {
    void execute(final PackageDescriptor descriptor, final String pathToFile);
}
