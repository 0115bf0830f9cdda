package net.quaritor.mobicontrol.shield;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.common.hash.Hashing;
import com.obdator.engine.AppPreferencesEngine;
import com.obdator.engine.Definitions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static org.robolectric.Shadows.shadowOf;

/**
 * The antivirus side of the Robolectric device: infected files and applications, and the
 * definitions listing them that the engine reads.
 */
public final class ShieldDevice {

    private ShieldDevice() {
    }

    public static File file(final File folder, final String name, final String content) throws IOException {
        folder.mkdirs();
        final File file = new File(folder, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Installs a package whose file holds the content, and returns that file.
     */
    public static File installApp(final String packageName, final String content) throws IOException {
        final File apk = file(application().getCacheDir(), packageName + ".apk", content);
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(application().getPackageManager()).installPackage(info);
        return apk;
    }

    /**
     * Points the engine at definitions of the version that list the files' MD5 hashes.
     */
    @SuppressWarnings("deprecation")
    public static void definitions(final int version, final File... infected) throws IOException {
        final StringBuilder text = new StringBuilder().append(version).append('\n');
        for (int i = 0; i < infected.length; i++) {
            text.append(100 + i).append(";0;Test.Malware.").append(i).append(';')
                    .append(com.google.common.io.Files.asByteSource(infected[i]).hash(Hashing.md5())).append('\n');
        }
        final File file = File.createTempFile("definitions", ".txt");
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        AppPreferencesEngine.setStringPreference(application(), Definitions.PREF_DEFINITIONS_URL, file.toURI().toString());
    }
}
