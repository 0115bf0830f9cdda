/*
 * Reads one custom data value from a parsed configuration; implementations are looked up by URI
 * scheme.
 */
package net.quaritor.mobicontrol.customdata;

public interface CustomDataReader {
    CustomData read(CustomDataConfig config) throws CustomDataReaderException;
}
