/*
 * Holds one queued package's settings and pending action, and travels between components as a
 * Parcelable. It is built either from a key/value description (fromKeyString) or from a bare file
 * path (fromFilePath). The state field moves between PackageAction values through the mark
 * methods. isTimeToInstall converts the stored install date with DateTimeUtils and corrects it for
 * the local time zone unless useUTC is set. Dependencies are kept as a list of PackageDependency
 * and written to a parcel as JSON. Identity rests on id alone: equals and hashCode ignore every
 * other field.
 */
package net.quaritor.mobicontrol.packager;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Package queue descriptor.
 */
@SuppressWarnings("CPD-START")
public class PackageDescriptor implements Parcelable {

    /**
     * Keys that fromKeyString reads from the package's key/value description; dependency keys are
     * read by PackageDependency.
     */
    private static final String KEY_CMD = "Cmd";
    private static final String KEY_PKG_ID = "PkgId";
    private static final String KEY_TIME = "Time";
    private static final String USE_UCT = "UseUTC";
    private static final String KEY_VER = "Ver";
    private static final String KEY_NO_UNINSTALL = "NoUninst";
    private static final String KEY_CONTAINER = "ContainerId";
    private static final String KEY_BACK_UP = "Bck";

    /**
     * Id given to descriptors built from a bare file path; because equality uses only the id, all
     * such descriptors compare equal.
     */
    public static final Long      TEMP_ID    = 0xFFFFL;

    /**
     * Left null by fromKeyString; writeToParcel and getInstallSchedule unbox it, so it must be set
     * before either is called.
     */
    private Long id;

    private final String name;         //!< Package name
    private PackageAction state;       //!< Package status
    private final String packageInfoVersion;
    /**
     * Null after fromKeyString and fromFilePath; setPackageVersion fills it from the package
     * content during installation.
     */
    private String packageVersion;  //!< Package version - versionInfo from content
    /**
     * A value of 0 makes the package due immediately in isTimeToInstall.
     */
    private final Long installDate;    //!< The date and time of the installation in Windows FILETIME format
    private final String packageId;    //!< Package id
    private int dsStatus;
    /**
     * 0 means the stored install time is local wall-clock time; any other value means it is
     * already UTC.
     */
    private final int useUTC;          //!< Identifies if the date/time in InstallDate includes the local offset from UTC
    private final boolean noUninstall;
    private boolean backup;
    private final int installOrder;

    private final List<PackageDependency> dependencies;   //!< Package dependencies
    private final String packageLocation;
    private final Container container;

    private boolean contentDownloaded;

    public PackageDescriptor(@Nullable Long id, @NotNull final String packageName, @NotNull final PackageAction action,
                             @Nullable final String packageInfoVersion, @Nullable final String packageVersion, @NotNull final Long installDate,
                             @Nullable final String packageId, final int dsStatus, final int useUTC,
                             final boolean noUninstall, final boolean isBackup, final int installOrder,
                             @NotNull final List<PackageDependency> dependencies, @NotNull final String packageLocation, final boolean isContentDownloaded,
                             @Nullable final String containerId) {
        this.id = id;
        this.name = packageName;
        this.state = action;
        this.packageInfoVersion = packageInfoVersion;
        this.packageVersion = packageVersion;
        this.installDate = installDate;
        this.packageId = packageId;
        this.dsStatus = dsStatus;
        this.useUTC = useUTC;
        this.noUninstall = noUninstall;
        this.backup = isBackup;
        this.installOrder = installOrder;
        this.dependencies = dependencies;
        this.packageLocation = packageLocation;
        this.contentDownloaded = isContentDownloaded;
        // A null container id selects the device container.
        this.container = (containerId == null) ? Container.forDevice() : Container.fromId(containerId);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * only one side shifts every later value.
     */
    private PackageDescriptor(final Parcel source) {
        id = source.readLong();
        name = source.readString();
        // The empty string written for a null state reads back as NoAction.
        state = PackageAction.fromCommandString(source.readString());
        packageInfoVersion = source.readString();
        // Null versions were written as empty strings, so they come back as empty strings, not
        // null.
        packageVersion = source.readString();
        installDate = source.readLong();
        packageId = source.readString();
        dsStatus = source.readInt();
        useUTC = source.readInt();
        noUninstall = source.readInt() > 0;
        backup = source.readInt() > 0;
        installOrder = source.readInt();
        // Dependency JSON that fails to parse gives an empty list.
        dependencies = PackageDependency.fromGson(source.readString());
        packageLocation = source.readString();
        contentDownloaded = source.readByte() == 0 ? false : true;
        // Unlike the public constructor, this does no null-to-device mapping; the id read here is
        // the one writeToParcel took from container.getId().
        container = Container.fromId(source.readString());
    }

    public static PackageDescriptor fromKeyString(final String packageName, final KeyValueString desc, final int order, final Environment environment) {
        PackageAction action = PackageAction.fromCommandString(desc.getString(KEY_CMD));
        String packageId = desc.getString(KEY_PKG_ID);
        Long installTime = desc.getLong(KEY_TIME, 0L);
        int useUtc = desc.getInt(USE_UCT, 0);
        String packageInfoVersion = desc.getString(KEY_VER);
        boolean noUninstall = desc.getBoolean(KEY_NO_UNINSTALL, false);
        String containerId = desc.getString(KEY_CONTAINER);
        boolean isBackup = desc.getBoolean(KEY_BACK_UP, false);

        List<PackageDependency> dependencies = PackageDependency.fromKeyString(desc);

        // Only a pending install still has content to fetch: Cmd "U" maps to PendingUninstall,
        // which gives true, while Cmd "I" gives false.
        final boolean isContentDownloaded = (action != PackageAction.PendingInstall);

        // The location is the app data package folder and the package name joined by plain
        // concatenation; dsStatus starts at 0.
        return new PackageDescriptor(null, packageName, action, packageInfoVersion, null, installTime, packageId, 0, useUtc,
                noUninstall, isBackup, order, dependencies, environment.getAppDataPkgFolder() + packageName, isContentDownloaded, containerId);
    }

    /**
     * Builds a descriptor for one local file: id TEMP_ID, the file name as its name, a pending
     * install, package id "1", no dependencies, the device container, and content already marked
     * as downloaded because the file is at hand.
     */
    public static PackageDescriptor fromFilePath(final String pathToPackageFile) {
        final File file = new File(pathToPackageFile);
        return new PackageDescriptor(TEMP_ID, file.getName(), PackageAction.PendingInstall, null, null,
                System.currentTimeMillis(), "1", 0, 0,
                false, false, 0, Collections.<PackageDependency>emptyList(), pathToPackageFile, true, null);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Field order here must match the Parcel constructor exactly.
        dest.writeLong(id);
        dest.writeString(name);
        // A null state is written as an empty string, which fromCommandString reads back as
        // NoAction.
        dest.writeString(state == null ? "" : state.getCommand());
        dest.writeString(packageInfoVersion == null ? "" : packageInfoVersion);
        dest.writeString(packageVersion == null ? "" : packageVersion);
        dest.writeLong(installDate);
        dest.writeString(packageId);
        dest.writeInt(dsStatus);
        dest.writeInt(useUTC);
        dest.writeInt(noUninstall ? 1 : 0);
        dest.writeInt(backup ? 1 : 0);
        dest.writeInt(installOrder);
        // Dependencies travel as JSON text; if serialization fails, an empty string is written and
        // later reads back as an empty list.
        dest.writeString(PackageDependency.toGson(dependencies));
        dest.writeString(packageLocation);
        dest.writeByte((byte)(contentDownloaded ? 1 : 0));
        dest.writeString(container.getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PackageDescriptor> CREATOR = new Parcelable.Creator<PackageDescriptor>() {
        @Override
        public PackageDescriptor createFromParcel(final Parcel source) {
            return new PackageDescriptor(source);
        }

        @Override
        public PackageDescriptor[] newArray(final int size) {
            return new PackageDescriptor[size];
        }
    };

    public int getUseUTC() {
        return useUTC;
    }


    public Long getId() {
        return id;
    }

    public void setId(@Nullable Long id) {
        this.id = id;
    }

    public String getPackageInfoVersion() {
        return packageInfoVersion;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getName() {
        return name;
    }

    public boolean isContentDownloaded() {
        return contentDownloaded;
    }

    @NotNull
    public PackageAction getAction() {
        return state;
    }

    public Long getInstallDate() {
        return installDate;
    }

    public int getDsStatus() {
        return dsStatus;
    }

    public void setDsStatus(int dsStatus) {
        this.dsStatus = dsStatus;
    }

    public String getPackageId() {
        return packageId;
    }

    public Container getContainer() {
        return container;
    }

    /**
     * Each mark method overwrites state whatever its current value, so no transition order is
     * enforced.
     */
    public void markToBeUninstalled() {
        state = PackageAction.PendingUninstall;
    }

    public void markAsDownloaded() {
        state = PackageAction.Downloaded;
    }

    public void markToBeInstalled() {
        state = PackageAction.PendingInstall;
    }

    public void markAsProcessed() {
        state = PackageAction.NoAction;
    }

    @NotNull
    public PackageInstallSchedule getInstallSchedule() {
        // Requires a non-null id, because getId() is unboxed for Long.toString(long); a null id
        // throws NullPointerException.
        return new PackageInstallSchedule(Long.toString(getId()), getDeviceInstallTime());
    }

    public boolean needToUninstall() {
        return !noUninstall;
    }

    public boolean noUninstall() {
        return noUninstall;
    }

    public void setIsBackup(final boolean isBackup) {
        this.backup = isBackup;
    }

    public boolean isBackup() {
        return backup;
    }

    public int getInstallOrder() {
        return installOrder;
    }

    public List<PackageDependency> getDependencies() {
        return dependencies;
    }

    public String getPackageLocation() {
        return packageLocation;
    }

    public void setContentDownloaded(final boolean isContentDownloaded) {
        this.contentDownloaded = isContentDownloaded;
    }

    public boolean isTimeToInstall(long currentTime) {
        long deviceInstallationDate = getDeviceInstallTime();
        // An install date of 0 means no scheduled time, so the package is due at once; otherwise
        // it is due once currentTime reaches the zone-corrected time.
        return installDate == 0L || currentTime >= deviceInstallationDate; // install ASAP
    }

    private long getDeviceInstallTime() {
        long installTime = DateTimeUtils.convertWindowsTimeToUnixTime(installDate);
        // When useUTC is 0, the zone's offset at that instant, daylight saving included, is
        // subtracted: with a +2 h offset, 10:00 local becomes 08:00 UTC, 7,200,000 ms less. Any
        // non-zero useUTC leaves the converted value as it is.
        return installTime - ((useUTC == 0) ? TimeZone.getDefault().getOffset(installTime) : 0L);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PackageDescriptor");
        sb.append("{id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", state=").append(state);
        sb.append(", version='").append(packageVersion).append('\'');
        sb.append(", installDate=").append(installDate);
        sb.append(", packageId=").append(packageId);
        sb.append(", dsStatus=").append(dsStatus);
        sb.append(", useUTC=").append(useUTC);
        sb.append(", noUninstall=").append(noUninstall);
        sb.append(", backup=").append(backup);
        sb.append(", order=").append(installOrder);
        sb.append(", dep=").append(dependencies);
        sb.append(", loc=").append(packageLocation);
        sb.append(", container=").append(container);
        sb.append(", contentDownloaded=").append(contentDownloaded);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof PackageDescriptor)) return false;

        final PackageDescriptor that = (PackageDescriptor) o;

        // Only ids are compared: two descriptors whose ids are both null, or both TEMP_ID, are
        // equal whatever their names.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the id only, with 0 for a null id, so equal descriptors always share a hash.
        return id == null ? 0 : id.hashCode();
    }
}
