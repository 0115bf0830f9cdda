/*
 * An insertion-ordered map of string keys to values, mainly strings and integers, with a text form
 * of entries such as key=value; where string values are quoted. deserialize parses that form,
 * storing each value as an Integer when it parses as one and otherwise as a String. serialize
 * writes it back in insertion order. The typed getters convert whatever object is stored: numbers
 * are narrowed, numeric strings are parsed, and unparseable strings turn into 0. merge and append
 * copy another instance's entries over this one's.
 */
package net.quaritor.mobicontrol.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyValueString {

    /**
     * Immutable key/value pair used to build an instance from a list and returned by toList.
     */
    public static class Pair {

        private final String key;

        private final String value;

        public Pair(final String key, final String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * LinkedHashMap keeps insertion order, which serialize, toList and asPipedString follow.
     * Putting an existing key again replaces its value but keeps its original position.
     */
    private final Map<String, Object> keys = new LinkedHashMap<String, Object>();

    private static final String EQUALS = "=";

    /**
     * A value wrapped in this character has it stripped by deserialize before quote stripping.
     */
    private static final String ESCAPE_CHAR = "`";

    public static final char QUOTE = '\"';

    private static final String QUOTE_STR = "\"";

    private static final String SEPARATOR = ";";

    /**
     * The quote string is used both to strip quotes in deserialize and to wrap String values in
     * serialize.
     */
    private final String quote;

    public KeyValueString() {
        quote = QUOTE_STR;
    }

    public KeyValueString(char quote) {
        this.quote = String.valueOf(quote);
    }

    public KeyValueString(String s) {
        // The quote must be set before deserialize runs, because deserialize reads it.
        quote = QUOTE_STR;
        deserialize(s);
    }

    public KeyValueString(String s, char quote) {
        this.quote = String.valueOf(quote);
        deserialize(s);
    }

    public KeyValueString(final List<Pair> pairList) {
        // this() sets the default quote. Pairs with a null key or value are skipped by addString.
        this();
        for (final Pair pair : pairList) {
            addString(pair.getKey(), pair.getValue());
        }
    }

    public void empty() {
        keys.clear();
    }

    public int getCount() {
        return keys.size();
    }
    
    /**
     * Same result as getCount.
     */
    public int size() {
        return keys.size();
    }

    /**
     * Returns the live internal map, not a copy, so changes made through it change this object.
     */
    public Map<String, Object> getHashtable() {
        return keys;
    }

    public Object remove(String strKeyName) {
        return keys.remove(strKeyName);
    }

    public void addKey(String strKeyName, Object o) {
        keys.put(strKeyName, o);
    }

    public Object getKey(String strKeyName) {
        return keys.get(strKeyName);
    }

    public void addString(String strKeyName, String strValue) {
        // Null keys or values are silently dropped, whereas addKey stores whatever it is given.
        if (strKeyName != null && strValue != null) {
            keys.put(strKeyName, strValue);
        }
    }


    @Nullable
    public String getStringIgnoreCase(final String strKeyName) {
        String result = null;

        // Linear scan in insertion order; when keys differ only by case, the first one added wins.
        for (final String key : keys.keySet()) {
            if (key.compareToIgnoreCase(strKeyName) == 0) {
                result = getString(key);
                break;
            }
        }
        return result;
    }

    @Nullable
    public String getString(String strKeyName) {
        final Object obj = keys.get(strKeyName);
        String sObj = null;
        // Non-String values go through String.valueOf: Integer 5 gives "5", and Boolean true gives
        // "true" even though serialize writes it as 1.
        if (obj instanceof String) {
            sObj = (String) obj;
        } else {
            sObj = obj == null ? null : String.valueOf(obj);
        }
        return sObj;
    }

    public void addShort(String strKeyName, short nValue) {
        keys.put(strKeyName, nValue);
    }

    @Nullable
    public Short getShort(String strKeyName) {
        final Object obj = keys.get(strKeyName);

        Short value = null;  //Default value

        // Narrowing keeps the low 16 bits, so a stored 70000 reads as 4464. A non-numeric string
        // reads as 0. null is returned only for a missing key or a type not handled here, such as
        // Boolean.
        if (obj != null) {
            if (obj instanceof Number) {
                value = ((Number) obj).shortValue();
            } else if (obj instanceof Character) {
                value = (short) ((Character) obj).charValue();
            } else if (obj instanceof String) {
                value = (short) fromString((String) obj);
            }
        }

        return value;
    }

    public void addInt(String strKeyName, int nValue) {
        keys.put(strKeyName, nValue);
    }

    @Nullable
    public Integer getInt(final String key) {
        // The key is checked with Assert.hasLength before the lookup.
        Assert.hasLength(key, "key parameter can't be null or empty.");

        final Object obj = keys.get(key);

        Integer value = null;  //Default value

        if (obj != null) {
            if (obj instanceof Number) {
                value = ((Number) obj).intValue();
            } else if (obj instanceof Character) {
                value = (int) ((Character) obj).charValue();
            } else if (obj instanceof String) {
                value = (int) fromString((String) obj);
            }
        }
        return value;
    }

    public int getInt(String key, int defaultValue) {
        Assert.hasLength(key, "key parameter can't be null or empty.");

        final Integer val = getInt(key);
        // The default applies only when getInt returns null, that is, for a missing key or an
        // unhandled type. A non-numeric string still gives 0.
        return val != null ? val : defaultValue;
    }

    public void addLong(String strKeyName, long nValue) {
        keys.put(strKeyName, nValue);
    }

    @Nullable
    public Long getLong(String strKeyName) {
        final Object obj = keys.get(strKeyName);

        Long value = null;  //Default value

        if (obj != null) {
            if (obj instanceof Number) {
                value = ((Number) obj).longValue();
            } else if (obj instanceof Character) {
                value = (long) ((Character) obj).charValue();
            } else if (obj instanceof String) {
                // Strings are parsed as long, so "12345678901" reads back even though deserialize
                // stored it as a String because it overflows int.
                value = fromString((String) obj);
            }
        }

        return value;
    }

    @NotNull
    public Long getLong(String strKeyName, long defaultValue) {
        final Long val = getLong(strKeyName);
        return val != null ? val : defaultValue;
    }

    @Nullable
    public Byte getByte(String strKeyName) {
        final Object obj = keys.get(strKeyName);
        Byte value = null;
        if (obj != null) {
            if (obj instanceof Number) {
                // Narrowing keeps the low 8 bits: a stored 300 reads as 44.
                value = (((Number) obj).byteValue());
            } else if (obj instanceof Character) {
                value = (byte) ((Character) obj).charValue();
            } else if (obj instanceof String) {
                value = (byte) fromString((String) obj);
            }
        }
        return value;
    }

    public void addChar(String strKeyName, char nValue) {
        keys.put(strKeyName, nValue);
    }

    @Nullable
    public Character getChar(String strKeyName) {
        final Object obj = keys.get(strKeyName);
        Character cVal = null;
        // Only a stored Character is returned. A String such as "a", which is how deserialize
        // stores one-letter values, gives null.
        if (obj != null && obj instanceof Character) {
            cVal = (Character) obj;
        }
        return cVal;
    }

    public void addBoolean(String strKeyName, boolean nValue) {
        keys.put(strKeyName, nValue);
    }

    @Nullable
    public Boolean getBoolean(String strKeyName) {

        final Object obj = keys.get(strKeyName);

        Boolean value = null;

        if (obj != null) {
            // Non-zero numbers and characters mean true. Strings must be numeric, so "1" is true
            // but "true" parses to 0 and gives false.
            if (obj instanceof Boolean) {
                value = ((Boolean) obj);
            } else if (obj instanceof Number) {
                value = (((Number) obj).intValue() != 0);
            } else if (obj instanceof Character) {
                value = (((Character) obj).charValue() != 0);
            } else if (obj instanceof String) {
                value = (fromString((String) obj) != 0L);
            }
        }

        return value;
    }

    public boolean getBoolean(String strKeyName, boolean defaultValue) {
        Boolean val = getBoolean(strKeyName);
        return val != null ? val : defaultValue;
    }

    public void deserialize(String source) {
        // Existing entries are cleared first, so the result reflects only the source.
        empty();
        SotiStringTokenizer groupTokenizer = new SotiStringTokenizer(source, ";");
        String[] groups = groupTokenizer.tokenize(false);
        for (String s : groups) {
            //split group by first "=" that present at string
            String[] kvPair = s.split("=",2);
            String keyName = kvPair[0];
            String value = kvPair[1];
            // Backticks are stripped before quotes, so a quoted x inside backticks yields x. A
            // value made of exactly two backticks is kept as is.
            if (value.startsWith(ESCAPE_CHAR) && value.endsWith(ESCAPE_CHAR) && value.length() > 2) {
                value = value.substring(1, value.length() - 1);
            }
            // The length check stops a value made of one quote character from being stripped to
            // nothing.
            if (value.startsWith(quote) && value.endsWith(quote) && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            // Groups with an empty key are skipped. Quotes have already been removed, so "42" and
            // a quoted 42 are both stored as Integer 42. "4.2" and numbers beyond int range stay
            // Strings.
            if (!TextUtils.isEmpty(keyName)) {
                try {
                    addInt(keyName, Integer.parseInt(value));
                } catch (NumberFormatException nfe) {
                    addString(keyName, value);
                }
            }
        }
    }

    public String serialize() {
        // Every entry is followed by the separator, including the last: a=1;b="x";
        return serialize(SEPARATOR);
    }

    public String serialize(String separator) {

        final StringBuilder sb = new StringBuilder();

        for (String key : keys.keySet()) // assuming that our key names have no
        // special chars in them
        {
            Object obj = keys.get(key);
            // An entry with an empty key writes its bare value with no '='.
            if (key.length() == 0) {
                sb.append(obj.toString());
            } else {
                sb.append(key);
                sb.append(EQUALS);

                if (obj instanceof String) {
                    // String values are wrapped in the quote character but not escaped.
                    sb.append(quote).append(obj).append(quote);
                } else if (obj instanceof Boolean) {
                    // Booleans are written as 1 or 0, which deserialize reads back as Integers.
                    // getBoolean then still gives the right answer.
                    sb.append(((Boolean) obj) ? '1' : '0');
                } else {
                    sb.append(obj);
                }
            }
            sb.append(separator);
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return serialize();
    }

    public void append(KeyValueString keys) {
        final Map<String, Object> hashtable = keys.getHashtable();
        // putAll overwrites keys that are already present with the other instance's values.
        this.keys.putAll(hashtable);
    }

    public String asPipedString()
    {
        final StringBuilder buffer = new StringBuilder();
        final Map<String, Object> keyHashtable = getHashtable();

        for (final Map.Entry<String, Object> entry : keyHashtable.entrySet()) {
            final String name = entry.getKey();
            final Object objVal = entry.getValue();

            buffer.append(name);
            buffer.append(':');

            // Values are written without quotes. Any value that is not a String is cast to
            // Integer, so only Strings, Integers and null are accepted here.
            if (objVal instanceof String) {
                final String val = (String) objVal;
                buffer.append(val);
            } else {
                final Integer val = (Integer) objVal;
                buffer.append(String.valueOf(val));
            }
            buffer.append('|');
        }

        return buffer.toString();
    }

    public void merge(KeyValueString other){
        final Map<String, Object> stringKeys = other.getHashtable();
        Iterator<Map.Entry<String, Object>> it = stringKeys.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> pair = it.next();
            String key = pair.getKey();
            Object value = pair.getValue();
            // Same outcome as append, done entry by entry through addKey.
            this.addKey(key,value);
        }
    }

    public List<Pair> toList(){
        List<Pair> keyValues = new ArrayList<>();
        // Works on the serialized text, so values come back in serialized form: a stored Boolean
        // appears as "1".
        List<String> split = StringUtils.split(toString(), ";");
        for (String s : split)
        {
            String trimmedS = s.trim();
            // Splits at the first '='. String values keep their quote chars.
            int pos = trimmedS.indexOf('=');
            // An entry without '=' (an empty-key entry whose value has none) is logged and
            // skipped.
            if(pos == -1){
                Log.d("soti", String.format("Index out of bounds: for [%s] ", s));
                continue;
            }

            String key = trimmedS.substring(0, pos);
            String value = trimmedS.substring(pos + 1, trimmedS.length());
            keyValues.add(new Pair(key, value));
        }
        return keyValues;
    }

    /**
     * Any string that does not parse as a long yields 0, which is why the typed getters give 0
     * rather than null for non-numeric text.
     */
    private static long fromString(final String value) {
        long result = 0;
        try {
            result = Long.parseLong(value);
        } catch (final NumberFormatException ignore) {

        }

        return result;
    }
}
