package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static org.robolectric.Shadows.shadowOf;

/**
 * A minimal unsigned APK of package {@link #PACKAGE} (its manifest only, made with aapt); kept as text
 * since test resources are filtered.
 */
public final class SampleApk {
    public static final String PACKAGE = "net.quaritor.sample";

    private static final String APK = "UEsDBBQAAgAIAAAAIQApMPBBngEAAOADAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJWTvVICMRSFT1jBVVDxp/D/ASwAHQu11N5CZyzsVgFlBERAaytrawufwYew9hEcK19Dv4SsrOs4owmH3Jyce3Nvkg0U6i2QjJbVz0gzGrZqwl4Em+AY3INH8ARCIxXAKjgAd+ABPIMX8AregYid141q6qqnhi7V1h7/VZifK/uK1HIr0zqFaanDShPmEI8LHX1TSwt/UMW7tb9iZ9FGOsFuMhvFbqPoomu42td0rj69ox2V6T12OUfdQtlTKaUv+RzK8B12L7NSQ1f+EVdutw78KbpIZy6beRibT191lF0i7era1VP9pZL/+AxPNHT5t+HrLr8+3CzzGlZJV/hH+DWY2YglFJE72abzDrQOV8HKYVWcPZhntKFtd5e2fqtvUJ/NLb6lHPeSjHVrQl6dtJQxZhl0s8b0gJH9FanOPRt90LLOnzn8U4K3LY89Rx/1Z5vzo10LpaLxnB0n3AkomIjjJXQrnuNz0KTXTQ7XVfBcwXNjjFMDzvlabjzla/Pd8jHjfIs+X5PId8S99YGfHQNff9ov5kdS9ZsUH5/XJ1BLAQIXAxQAAgAIAAAAIQApMPBBngEAAOADAAATAAAAAAAAAAAAIAC2gQAAAABBbmRyb2lkTWFuaWZlc3QueG1sUEsFBgAAAAABAAEAQQAAAM8BAAAAAA==";

    private SampleApk() {
    }

    /**
     * Gives the platform package the device start installed an application info, as every installed
     * package has on a device.
     */
    public static void completePlatformPackage() {
        final PackageInfo platform = shadowOf(application().getPackageManager()).getInternalMutablePackageInfo("android");
        platform.applicationInfo = new ApplicationInfo();
        platform.applicationInfo.packageName = "android";
        platform.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
    }

    public static byte[] bytes() {
        return Base64.getDecoder().decode(APK);
    }

    public static File write(final File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes());
        return file;
    }
}
