/*
 * Wraps one nullable string as the unit stored in settings storage, with typed factories that
 * write numbers, booleans, dates and Gson JSON as text. Typed getters parse that text back through
 * ParseUtils and return Optional results. A null string marks an empty value, and a single shared
 * instance is returned for empty().
 */
package net.quaritor.mobicontrol.settings;

import com.google.common.base.Optional;
import com.google.gson.Gson;

import java.util.Date;

import net.quaritor.mobicontrol.util.ParseUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * String value that is stored in settings storage. Use static methods to create a StorageValue object. The main reason for restricting creating of StorageValue objects is possibility to convert it into
 * primitive types.
 */
public class StorageValue {
    /**
     * Shared instance returned by empty(); equals compares content, so other values holding null
     * still equal it.
     */
    private static final StorageValue EMPTY_VALUE = new StorageValue(null);

    private final String value;

    StorageValue(@Nullable String value) {
        this.value = value;
    }

    /**
     * @return StorageValue object that does not contain any data.
     */
    public static StorageValue empty() {
        return EMPTY_VALUE;
    }

    public static StorageValue fromString(@Nullable String value) {
        return new StorageValue(value);
    }

    public static StorageValue fromBoolean(boolean value) {
        // Booleans are stored as "1" or "0", so they read back through getInteger as well.
        return fromInt(value ? 1 : 0);
    }

    public static StorageValue fromLong(long value) {
        return new StorageValue(String.valueOf(value));
    }

    public static StorageValue fromInt(int value) {
        return new StorageValue(String.valueOf(value));
    }

    public static StorageValue fromDate(Date value) {
        // Dates are stored as epoch milliseconds in text form.
        return new StorageValue(String.valueOf(value.getTime()));
    }

    public static <T> StorageValue fromStorageValueSerializable(T value) {
        Gson gson = new Gson();
        // A new Gson instance writes the object as JSON, which getStorageValueSerializable later
        // parses back into a given class.
        return new StorageValue(gson.toJson(value));
    }

    @NotNull
    public Optional<String> getString() {
        return Optional.fromNullable(value);
    }

    @NotNull
    public Optional<Integer> getInteger() {
        return ParseUtils.parseInteger(value);
    }

    @NotNull
    public Optional<Boolean> getBoolean() {
        Optional<Integer> integer = getInteger();
        // Any non-zero integer counts as true: "2" reads as true and "0" as false, while text that
        // is not an integer gives an absent result.
        return integer.isPresent()
                ? Optional.of(integer.get() != 0)
                : Optional.absent();
    }

    @NotNull
    public Optional<Long> getLong() {
        return ParseUtils.parseLong(value);
    }

    @NotNull
    public Optional<Float> getFloat() {
        return ParseUtils.parseFloat(value);
    }

    @NotNull
    public Optional<Date> getDate() {
        return ParseUtils.parseDate(value);
    }

    @NotNull
    public <T> Optional<T> getStorageValueSerializable(Class<T> clazz) {
        return ParseUtils.parseJson(clazz, value);
    }

    public boolean isEmpty() {
        // Only null counts as empty; an empty string is a stored value.
        return this.value == null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("StorageValue");
        sb.append("{value='").append(value).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final StorageValue that = (StorageValue) o;

        // Two values are equal when both hold null or both hold equal strings.
        return !(value != null ? !value.equals(that.value) : that.value != null);
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
