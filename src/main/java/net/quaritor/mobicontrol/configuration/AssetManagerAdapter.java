package net.quaritor.mobicontrol.configuration;

import android.app.Application;
import android.content.res.AssetManager;

import java.io.IOException;

import net.quaritor.mobicontrol.util.IOUtils;

/**
 * Light-weight adapter to simplify access to assets.
 *
 */
public class AssetManagerAdapter {
    private final AssetManager assetManager;

    /**
     * Creates an adapter.
     *
     * @param application application
     */
    public AssetManagerAdapter(final Application application) {
        this.assetManager = application.getAssets();
    }

    /**
     * Reads, decodes and returns a UTF-8 encoded text file from application assets.
     *
     * @param assetName name of the asset to read
     * @return string content of the asset
     * @throws IOException in case of IO failures
     */
    public String getAssetAsString(final String assetName) throws IOException {
        // The stream comes straight from AssetManager.open, which throws IOException when the
        // asset does not exist; decoding is fixed to UTF-8.
        return IOUtils.readToString(assetManager.open(assetName), "UTF-8");
    }
}
