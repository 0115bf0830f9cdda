package net.quaritor.mobicontrol.settings;

import com.google.common.base.Optional;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * A named map of keys to StorageValue objects. The primary constructor requires a non-empty name.
 */
public class SettingsStorageSection {
    private final Map<String, StorageValue> pairs;
    private final String name;

    /**
     * Constructs new settings section object.
     *
     * @param sectionName Name of the section.
     */

    public SettingsStorageSection(final String sectionName) {
        Assert.hasLength(sectionName, "Name should not be null or empty");
        this.name = sectionName;
        pairs = new HashMap<String, StorageValue>();
    }

    /**
     * The map is copied, so later puts on either section do not affect the other. The StorageValue
     * objects are shared between them, and the new name is not checked.
     */
    public SettingsStorageSection(final String newSectionName, final SettingsStorageSection settingsStorageSection) {
        Assert.notNull(settingsStorageSection);
        this.name = newSectionName;
        this.pairs = new HashMap<String, StorageValue>(settingsStorageSection.pairs);
    }

    /**
     * Name of the section.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns a copy of current section with the new name.
     */

    public SettingsStorageSection rename(final String newSectionName) {
        return new SettingsStorageSection(newSectionName, this);
    }

    /**
     * Read-only view backed by the map, so it reflects later puts.
     */
    public Set<String> keySet() {
        return Collections.unmodifiableSet(pairs.keySet());
    }

    /**
     * Gets a setting from section based on key.
     *
     * @param key Name of the key
     * @return Value of the key from section. If the key is not found in the section, {@link StorageValue#empty()} is returned.
     */
    @NotNull
    public StorageValue get(String key) {
        // A missing key yields StorageValue.empty() rather than null.
        return pairs.containsKey(key) ? pairs.get(key) : StorageValue.empty();
    }

    public void put(String key, StorageValue value) {
        pairs.put(key, value);
    }

    public int size() {
        return pairs.size();
    }

    /**
     * Keys are sorted so the digest does not depend on HashMap order. Only values are hashed, not
     * keys, and empty values are skipped. For example, {b:"2", a:"1"} hashes "12". Bytes use the
     * platform default charset.
     */
    public String getSha1() {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("sha-1");
            List<String> keys = new ArrayList<String>(pairs.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                StorageValue value = pairs.get(key);
                Optional<String> string = value.getString();
                if (string.isPresent()) {
                    messageDigest.update(string.get().getBytes());
                }
            }
            byte[] digest = messageDigest.digest();
            return StringUtils.byteArrayToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is a standard MessageDigest algorithm on the Java platform.
            throw new IllegalStateException(e);
        }
    }


    public Collection<StorageValue> values() {
        return Collections.unmodifiableCollection(pairs.values());
    }

}
