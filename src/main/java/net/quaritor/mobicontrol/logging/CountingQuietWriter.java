/*
 * Keeps a running total of the characters passed through the array write of a QuietWriter.
 */
package net.quaritor.mobicontrol.logging;

import java.io.Writer;

class CountingQuietWriter extends QuietWriter {
    private int writtenCount;

    public CountingQuietWriter(final Writer writer) {
        super(writer);
    }

    public int getWrittenCount() {
        return writtenCount;
    }

    @Override
    public void write(final char[] chars, final int offset, final int count) {
        super.write(chars, offset, count);

        // Adds the requested count, not the array length: writing 5 characters at offset 2 of a
        // 10-character array adds 5.
        writtenCount += count;
    }
}
