package android.app.enterprise;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.ParcelFileDescriptor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's application policy (android.app.enterprise.ApplicationPolicy). Packages
 * installed through it are kept as managed packages in {@link EnterpriseState}; other facts come
 * from the package and activity managers.
 */
public class ApplicationPolicy {
    private final EnterpriseState state;

    ApplicationPolicy(final EnterpriseState state) {
        this.state = state;
    }

    private Map<String, ManagedAppInfo> managed() {
        return state.map("app.managed");
    }

    private synchronized ManagedAppInfo info(final String packageName) {
        ManagedAppInfo info = managed().get(packageName);
        if (info == null) {
            info = new ManagedAppInfo();
            info.mAppPkg = packageName;
            managed().put(packageName, info);
        }
        return info;
    }

    private PackageManager packageManager() {
        return state.getContext().getPackageManager();
    }

    private ActivityManager activityManager() {
        return (ActivityManager) state.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    private ApplicationInfo applicationInfo(final String packageName) {
        try {
            return packageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isApplicationInstalled(final String packageName) {
        final ManagedAppInfo info = managed().get(packageName);
        return applicationInfo(packageName) != null || info != null && info.installed;
    }

    public String getApplicationName(final String packageName) {
        final ApplicationInfo info = applicationInfo(packageName);
        return info == null ? null : packageManager().getApplicationLabel(info).toString();
    }

    public boolean installApplication(final String apkPath, final boolean installOnSdCard) {
        final PackageInfo archive = packageManager().getPackageArchiveInfo(apkPath, 0);
        if (archive == null || getApplicationInstallationMode() == 0
                || info(archive.packageName).mAppInstallationDisabled != 0) {
            return false;
        }
        final ManagedAppInfo info = info(archive.packageName);
        info.installed = true;
        info.mIsInstallSourceMDM = 1;
        info.mAppInstallCount++;
        return true;
    }

    public boolean updateApplication(final String apkPath) {
        final PackageInfo archive = packageManager().getPackageArchiveInfo(apkPath, 0);
        return archive != null && isApplicationInstalled(archive.packageName) && installApplication(apkPath, false);
    }

    public boolean uninstallApplication(final String packageName, final boolean keepData) {
        final ManagedAppInfo info = managed().get(packageName);
        if (info == null || !info.installed || info.mAppUninstallationDisabled != 0) {
            return false;
        }
        info.installed = false;
        info.mAppUninstallCount++;
        return true;
    }

    public ManagedAppInfo[] getManagedApplicationStatus(final String packageName) {
        final ManagedAppInfo info = managed().get(packageName);
        return info == null ? new ManagedAppInfo[0] : new ManagedAppInfo[] { info };
    }

    public boolean deleteManagedAppInfo(final String packageName) {
        return managed().remove(packageName) != null;
    }

    public boolean setDisableApplication(final String packageName) {
        info(packageName).mAppDisabled = 1;
        return isApplicationInstalled(packageName);
    }

    public boolean setEnableApplication(final String packageName) {
        info(packageName).mAppDisabled = 0;
        return isApplicationInstalled(packageName);
    }

    public boolean getApplicationStateEnabled(final String packageName) {
        final ManagedAppInfo info = managed().get(packageName);
        return info == null || info.mAppDisabled == 0;
    }

    public void setApplicationInstallationDisabled(final String packageName) {
        info(packageName).mAppInstallationDisabled = 1;
    }

    public void setApplicationInstallationEnabled(final String packageName) {
        info(packageName).mAppInstallationDisabled = 0;
    }

    public void setApplicationUninstallationDisabled(final String packageName) {
        info(packageName).mAppUninstallationDisabled = 1;
    }

    public void setApplicationUninstallationEnabled(final String packageName) {
        info(packageName).mAppUninstallationDisabled = 0;
    }

    /** 0: installation of any application is blocked, 1: allowed. */
    public int getApplicationInstallationMode() {
        return state.number("app.installationMode", 1);
    }

    public boolean setApplicationInstallationMode(final int mode) {
        return state.put("app.installationMode", mode);
    }

    public boolean isApplicationRunning(final String packageName) {
        return pidOf(packageName) != 0;
    }

    private int pidOf(final String packageName) {
        final List<ActivityManager.RunningAppProcessInfo> processes = activityManager().getRunningAppProcesses();
        if (processes != null) {
            for (final ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)) {
                    return process.pid;
                }
            }
        }
        return 0;
    }

    public boolean stopApp(final String packageName) {
        activityManager().killBackgroundProcesses(packageName);
        return isApplicationInstalled(packageName);
    }

    public boolean wipeApplicationData(final String packageName) {
        final ApplicationInfo info = applicationInfo(packageName);
        return info != null && info.dataDir != null && deleteChildren(new File(info.dataDir));
    }

    private static boolean deleteChildren(final File dir) {
        final File[] children = dir.listFiles();
        boolean result = true;
        if (children != null) {
            for (final File child : children) {
                result &= (!child.isDirectory() || deleteChildren(child)) && child.delete();
            }
        }
        return result;
    }

    private static long sizeOf(final File file) {
        final File[] children = file.listFiles();
        long size = file.isFile() ? file.length() : 0;
        if (children != null) {
            for (final File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    public long getApplicationCodeSize(final String packageName) {
        final ApplicationInfo info = applicationInfo(packageName);
        return info == null || info.sourceDir == null ? -1 : sizeOf(new File(info.sourceDir));
    }

    public long getApplicationDataSize(final String packageName) {
        final ApplicationInfo info = applicationInfo(packageName);
        return info == null || info.dataDir == null ? -1 : sizeOf(new File(info.dataDir));
    }

    public long getApplicationCacheSize(final String packageName) {
        final ApplicationInfo info = applicationInfo(packageName);
        return info == null || info.dataDir == null ? -1 : sizeOf(new File(info.dataDir, "cache"));
    }

    public long getApplicationMemoryUsage(final String packageName) {
        final int pid = pidOf(packageName);
        if (pid == 0) {
            return 0;
        }
        final Debug.MemoryInfo[] memory = activityManager().getProcessMemoryInfo(new int[] { pid });
        return memory == null || memory.length == 0 || memory[0] == null ? 0 : memory[0].getTotalPss() * 1024L;
    }

    /** The stand-in keeps no processor statistics: every running application reports 0. */
    public long getApplicationCpuUsage(final String packageName) {
        return 0;
    }

    public List<AppInfo> getMostCpuUsageApps(final int count, final boolean showAllApps) {
        final List<AppInfo> result = new ArrayList<>();
        final List<ActivityManager.RunningAppProcessInfo> processes = activityManager().getRunningAppProcesses();
        if (processes != null) {
            for (final ActivityManager.RunningAppProcessInfo process : processes) {
                if (count <= 0 || result.size() < count) {
                    final AppInfo info = new AppInfo();
                    info.mPackageName = process.processName;
                    info.mUsage = getApplicationCpuUsage(process.processName);
                    result.add(info);
                }
            }
        }
        return result;
    }

    /**
     * Writes the package name and its data size; restoring checks that the backup is this package's.
     * Results: 0 success, -1 not installed or not this package's backup, -2 I/O error.
     */
    public int backupApplicationData(final String packageName, final ParcelFileDescriptor destination) {
        if (!isApplicationInstalled(packageName)) {
            return -1;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(destination.getFileDescriptor()))) {
            out.writeUTF(packageName);
            out.writeLong(getApplicationDataSize(packageName));
            return 0;
        } catch (IOException e) {
            return -2;
        }
    }

    public int restoreApplicationData(final String packageName, final ParcelFileDescriptor source) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(source.getFileDescriptor()))) {
            return packageName.equals(in.readUTF()) && isApplicationInstalled(packageName) ? 0 : -1;
        } catch (IOException e) {
            return -2;
        }
    }

    public boolean addAppPackageNameToBlackList(final String packageName) {
        return addTo("app.blacklist", packageName);
    }

    public boolean removeAppPackageNameFromBlackList(final String packageName) {
        return state.list("app.blacklist").remove(packageName);
    }

    public boolean addAppPackageNameToWhiteList(final String packageName) {
        return addTo("app.whitelist", packageName);
    }

    public boolean removeAppPackageNameFromWhiteList(final String packageName) {
        return state.list("app.whitelist").remove(packageName);
    }

    public List<AppControlInfo> getAppPackageNamesAllWhiteLists() {
        final List<AppControlInfo> result = new ArrayList<>();
        final List<String> entries = state.list("app.whitelist");
        if (!entries.isEmpty()) {
            final AppControlInfo info = new AppControlInfo();
            info.adminPackageName = state.getContext().getPackageName();
            info.entries = new ArrayList<>(entries);
            result.add(info);
        }
        return result;
    }

    public boolean addAppPermissionToBlackList(final String permission) {
        return addTo("app.permissionBlacklist", permission);
    }

    public boolean removeAppPermissionFromBlackList(final String permission) {
        return state.list("app.permissionBlacklist").remove(permission);
    }

    public boolean addAppSignatureToBlackList(final String signature) {
        return addTo("app.signatureBlacklist", signature);
    }

    public boolean removeAppSignatureFromBlackList(final String signature) {
        return state.list("app.signatureBlacklist").remove(signature);
    }

    public boolean addHomeShortcut(final String packageName, final String launcherPackage) {
        return isApplicationInstalled(packageName) && addTo("app.homeShortcuts", launcherPackage + "/" + packageName);
    }

    public boolean deleteHomeShortcut(final String packageName, final String launcherPackage) {
        return state.list("app.homeShortcuts").remove(launcherPackage + "/" + packageName);
    }

    public boolean disableVoiceDialer() {
        return state.put("app.voiceDialer", false);
    }

    public boolean enableVoiceDialer() {
        return state.put("app.voiceDialer", true);
    }

    private boolean addTo(final String key, final String value) {
        final List<String> list = state.list(key);
        return list.contains(value) || list.add(value);
    }
}
