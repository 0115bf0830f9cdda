/*
 * Blocks use of the clipboard while the feature is enabled. setFeatureState replaces any current
 * clip with an empty plain-text clip, records the state in memory, and adds or removes this object
 * as the clipboard's primary-clip listener. While enabled, onPrimaryClipChanged empties each new
 * non-empty text clip and shows a restriction toast. The ClipboardManager is looked up in a
 * runnable posted to the injected Handler, so setFeatureState does nothing at all until that
 * runnable has run.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

public class Enterprise30DisableClipboardFeature extends BooleanBaseFeature implements
        ClipboardManager.OnPrimaryClipChangedListener {
    private static final String TAG = "Enterprise30DisableClipboardFeature";
    private final Context context;
    private final FeatureToaster toaster;
    /**
     * Built once when the class loads and shared by every clearing, both on enable and in the
     * listener.
     */
    private static final ClipData EMPTY_CLIP_TEXT_DATA = createEmptyClipTextData();

    /**
     * Changed only by setFeatureState, and only once clipboardManager exists; a call made before
     * the handler runnable has run leaves it unchanged.
     */
    private boolean featureRestrictionState;
    /**
     * Null until the posted runnable runs on the handler's thread, which is why setFeatureState
     * checks it before every use.
     */
    private ClipboardManager clipboardManager;

    @Inject
    public Enterprise30DisableClipboardFeature(final Context context, SettingsStorage settingsStorage, final FeatureToaster toaster, final Handler handler, Logger logger) {
        super(settingsStorage, createKey("DisableClipboard"), logger);
        this.context = context;

        Assert.notNull(handler, "handler parameter can't be null.");
        Assert.notNull(toaster, "toaster parameter can't be null.");
        this.toaster = toaster;
        // The lookup happens after the constructor returns, on whichever thread the handler
        // belongs to. A null service fails the assertion there rather than here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                Assert.notNull(clipboardManager, "clipboardManager parameter can't be null.");
            }
        });
    }

    @Override
    public boolean isFeatureEnabled() {
        return featureRestrictionState;
    }

    @Override
    protected void setFeatureState(boolean enabled) throws DeviceFeatureException {
        if (clipboardManager != null) {
            // Only an existing clip is replaced; with no clip there is nothing to clear.
            if (enabled && clipboardManager.hasPrimaryClip()) {
                getLogger().debug("[%s] Emptying the clipboard due to server policy ..", TAG);
                clipboardManager.setPrimaryClip(EMPTY_CLIP_TEXT_DATA);
            }

            featureRestrictionState = enabled;
            getLogger().debug("[%s] Updated feature restriction state to %s",
                    TAG, featureRestrictionState);

            // The listener is attached only after the state is stored, so the callback never sees
            // the old state.
            if (isFeatureEnabled()) {
                clipboardManager.addPrimaryClipChangedListener(this);
            } else {
                clipboardManager.removePrimaryClipChangedListener(this);
            }
        }
    }

    @Override
    public String getToastMessage() {
        return context.getString(R.string.str_toast_disable_clipboard);
    }

    /**
     * Callback receives notification from Android that the primary clip has changed.
     */
    @Override
    public void onPrimaryClipChanged() {
        // The empty clip set below fires this callback again, but its text is empty, so the second
        // call does nothing and no loop starts. clipboardManager is non-null here because the
        // listener is added only after it is set.
        if (isFeatureEnabled() && !TextUtils.isEmpty(clipboardManager.getText()) && clipboardManager.hasPrimaryClip()) {
            getLogger().debug("[%s] Emptying the clipboard due to server policy ..", TAG);
            clipboardManager.setPrimaryClip(EMPTY_CLIP_TEXT_DATA);
            toaster.showRestrictionMessage(getToastMessage());
        }
    }

    /**
     * Creates empty clipboard data.
     *
     * @return ClipData - empty clip data of text type.
     */
    private static ClipData createEmptyClipTextData() {
        // An empty label with a single text/plain MIME type, and one item whose text is "".
        final ClipDescription clipDescription = new ClipDescription("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
        final ClipData.Item clipItem = new ClipData.Item("");
        return new ClipData(clipDescription, clipItem);
    }

}
