/*
 * Stream helpers used by the other utility classes. They copy bytes or characters through fixed
 * buffers, read a stream into one string (dropping a byte-order-mark character) or into ASCII
 * pieces split by a regex, copy files, and close streams while logging failures instead of
 * throwing. copy, copyStream and readToStrings leave their streams open for the caller to close.
 * readToString and copyFile close what they read from or open.
 */
package net.quaritor.mobicontrol.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.util.EncodingUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IOUtils {
    /**
     * 8 KB buffer for bulk copies; BUFFER_SIZE_SMALL is used for reading into strings.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    private static final int BUFFER_SIZE_SMALL = 1024;

    public static final String UTF_16_BE = "UTF-16BE";
    public static final String UTF_16_LE = "UTF-16LE";
    public static final String UTF_8 = "UTF-8";
    /**
     * U+FEFF, the byte-order mark as it appears after decoding. It is the same character for all
     * three encodings named above.
     */
    private static final char UTF_8_PREFIX = '\uFEFF';

    /**
     * Shared empty array; readToStrings hands out clones of it.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    private IOUtils() {
    }

    /**
     * A null argument is allowed and does nothing. A close failure is only logged, so cleanup in
     * finally blocks cannot hide the original exception.
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                Log.e("soti", "Trying to close opened stream." +  ex.getMessage() );
            }
        }
    }

    /**
     * Copies all the content from the input stream to the writer
     *
     * @param input  input stream
     * @param output output writer
     * @return number of characters that were copied
     * @throws IOException
     */
    public static long copy(@NotNull InputStream input, @NotNull Writer output) throws IOException {
        // The reader uses the platform default charset, and neither stream is closed or flushed
        // here.
        Reader in = new InputStreamReader(input);

        char[] buffer = new char[BUFFER_SIZE];
        long count = 0;
        int n;
        while (-1 != (n = in.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * copies data from the input stream to the output stream
     *
     * @param source input stream to read data from
     * @param dest   output stream to write data to
     * @throws IOException
     */
    public static void copyStream(final InputStream source, final OutputStream dest) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;

        // Bytes are written exactly as read until end of stream. Neither stream is closed or
        // flushed, so the caller owns both.
        while ((read = source.read(buffer)) != -1) {
            dest.write(buffer, 0, read);
        }
    }

    /**
     * Retrieves stream data to a string
     *
     * @param is       input stream
     * @param encoding encoding to use
     * @return string containing the data
     * @throws IOException
     */
    public static String readToString(final InputStream is, final String encoding) throws IOException {
        // A null stream yields an empty string rather than an exception.
        if (is == null) {
            return "";
        }

        Writer writer = new StringWriter();
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, encoding));

            char[] buffer = new char[BUFFER_SIZE_SMALL];
            for (int n; (n = reader.read(buffer)) != -1; ) {
                int offset = 0;

                // The check runs on every chunk read, so a U+FEFF at the start of any
                // 1,024-character chunk is dropped, not only one at the start of the stream.
                if (hasPrefix(encoding, buffer)) {
                    offset = 1;
                    n -= 1;
                }

                writer.write(buffer, offset, n);
            }
        } finally {
            // Only the input is closed. The StringWriter holds no resources.
            closeQuietly(is);
        }

        return writer.toString();
    }

    @NotNull
    public static String[] readToStrings(@Nullable InputStream input, @NotNull String splitter) throws IOException {
        if (input == null) {
            // The clone means each caller gets its own array.
            return EMPTY_STRING_ARRAY.clone();
        }

        final StringBuilder buffer = new StringBuilder();

        final byte[] block = new byte[BUFFER_SIZE_SMALL];
        // Each block is decoded as ASCII on its own, which is possible because ASCII needs one
        // byte per character. The loop stops when read returns 0 or -1.
        for (int readBytes = input.read(block); readBytes > 0; readBytes = input.read(block)) {
            buffer.append(EncodingUtils.getAsciiString(block, 0, readBytes));
        }

        // splitter is a regular expression, and String.split drops trailing empty strings: "a;b;;"
        // with ";" gives ["a", "b"].
        return buffer.toString().split(splitter);
    }

    public static void copyFile(@NotNull final File source, @NotNull final File destination) throws IOException {
        FileInputStream sourceStream = null;
        FileOutputStream destStream = null;
        try {
            sourceStream = new FileInputStream(source);
            // FileOutputStream creates the destination or overwrites it from the start.
            destStream = new FileOutputStream(destination);

            copyStream(sourceStream, destStream);
        } finally {
            // Both streams are closed quietly even if the copy throws. Close errors are only
            // logged.
            closeQuietly(destStream);
            closeQuietly(sourceStream);
        }
    }

    public static void copyFile(@NotNull final String srcFilePath, @NotNull final String dstFilePath) throws IOException {
        copyFile(new File(srcFilePath), new File(dstFilePath));
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private static boolean hasPrefix(final String encoding, final char[] buffer) {
        // Encoding names are compared case-sensitively, so "utf-8" in lower case keeps its mark.
        return (encoding.equals(UTF_16_BE) || encoding.equals(UTF_16_LE) ||
                encoding.equals(UTF_8)) && buffer[0] == UTF_8_PREFIX;
    }

}
