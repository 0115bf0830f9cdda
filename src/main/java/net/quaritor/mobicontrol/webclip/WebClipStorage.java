/*
 * Reads the webclip policy from settings storage and keeps a record there of which clips were last
 * applied. The policy lives in the Webclips section as a Count plus indexed Name, Url and Icon
 * keys. The applied record lives in its own section as indexed id values, each holding a WebClip
 * serialized string. getPolicy and getAppliedIds build new collections on every call, and
 * storeAppliedIds replaces the whole applied section.
 */
package net.quaritor.mobicontrol.webclip;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;

public class WebClipStorage {

    @VisibleForTesting
    static final String APPLIED_SECTION = "Webclips_State";

    @VisibleForTesting
    static final String SECTION = "Webclips";

    @VisibleForTesting
    static final StorageKey KEY_COUNT = StorageKey.forSectionAndKey(SECTION, "Count");

    @VisibleForTesting
    static final StorageKey KEY_NAME = StorageKey.forSectionAndKey(SECTION, "Name");

    @VisibleForTesting
    static final StorageKey KEY_URL = StorageKey.forSectionAndKey(SECTION, "Url");

    @VisibleForTesting
    static final StorageKey KEY_ICON = StorageKey.forSectionAndKey(SECTION, "Icon");

    private final SettingsStorage storage;
    private final Environment environment;

    @Inject
    public WebClipStorage(@NotNull final SettingsStorage storage,
                          @NotNull final Environment environment) {
        this.storage = storage;
        this.environment = environment;
    }


    public void clearPolicy() {
        storage.deleteSection(SECTION);
    }

    public void clearApplied() {
        storage.deleteSection(APPLIED_SECTION);
    }

    public List<WebClip> getPolicy() {
        List<WebClip> result = new ArrayList<WebClip>();
        // A missing or non-integer Count gives 0 and an empty policy. Any missing Name, Url or
        // Icon entry becomes an empty string. For example, Count=2 reads Name, Url and Icon at
        // indexes 0 and 1.
        final int count = storage.getValue(KEY_COUNT).getInteger().or(0);
        for (int index = 0; index < count; ++index) {
            result.add(new WebClip(
                    storage.getValue(KEY_NAME.at(index)).getString().or(""),
                    storage.getValue(KEY_URL.at(index)).getString().or(""),
                    environment.getRealPath(storage.getValue(KEY_ICON.at(index)).getString().or(""))));
        }
        return result;
    }

    /**
     * Entries that decode to fewer than two fields are dropped, and equal entries collapse in the
     * resulting set.
     */
    public Set<WebClip> getAppliedIds() {
        final SettingsStorageSection section = storage.getSection(APPLIED_SECTION);
        return FIterable.of(section.values())
                .map(fromSection())
                .filter(present())
                .map(toValue())
                .toSet();
    }


    /**
     * Clearing first matters: storing fewer ids than last time would otherwise leave old
     * higher-indexed entries that getAppliedIds would still read. The indexes follow the set's
     * iteration order and carry no other meaning.
     */
    public void storeAppliedIds(final Set<WebClip> ids) {
        clearApplied();
        int index = 0;
        for (WebClip id : ids) {
            storage.setValue(StorageKey.forSectionKeyIndex(APPLIED_SECTION, "id", index++), StorageValue.fromString(id.serialized()));
        }
    }

    private static F<Optional<WebClip>, StorageValue> fromSection() {
        return new F<Optional<WebClip>, StorageValue>() {
            @Override
            public Optional<WebClip> f(StorageValue storageValue) {
                // A missing value reads as "", which fromString turns into absent.
                return WebClip.fromString(storageValue.getString().or(""));
            }
        };
    }

    private static F<Boolean, Optional<WebClip>> present() {
        return new F<Boolean, Optional<WebClip>>() {
            @Override
            public Boolean f(Optional<WebClip> webClipOptional) {
                return webClipOptional.isPresent();
            }
        };
    }

    private static F<WebClip, Optional<WebClip>> toValue() {
        return new F<WebClip, Optional<WebClip>>() {
            @Override
            public WebClip f(Optional<WebClip> webClipOptional) {
                // This runs only after the present() filter, so every value reaching get is
                // present.
                return webClipOptional.get();
            }
        };
    }

}
