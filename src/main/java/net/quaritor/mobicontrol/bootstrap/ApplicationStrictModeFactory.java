/*
 * Builds an ApplicationStrictMode with HoneycombStrictModeWrapper only when androidSdkVersion is
 * strictly above the version HONEYCOMB reports, and with the log-only NullStrictModeWrapper
 * otherwise, so an equal version gets the null wrapper.
 */
package net.quaritor.mobicontrol.bootstrap;

import android.content.Context;

import net.quaritor.mobicontrol.device.AndroidPlatform;

public final class ApplicationStrictModeFactory {

    private ApplicationStrictModeFactory() {}

    public static ApplicationStrictMode create(final Context context, final int androidSdkVersion) {
        return (androidSdkVersion > AndroidPlatform.HONEYCOMB.getVersion()) ?
                new ApplicationStrictMode(new ApplicationMetaDataReader(context), new HoneycombStrictModeWrapper()) :
                new ApplicationStrictMode(new ApplicationMetaDataReader(context), new NullStrictModeWrapper());
    }
}
