/*
 * Static helpers for local files and path strings. They trim a file to its tail, format byte
 * counts with localized unit names, normalize and join paths, read whole files, guess a text
 * encoding from the first two bytes, and delete files or directory trees. The methods do not
 * depend on each other's state: they share only the size, byte-order-mark and slash-pattern
 * constants. Stream copying, quiet closing and the encoding name constants come from IOUtils.
 */
package net.quaritor.mobicontrol.util;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.common.R;

import org.jetbrains.annotations.NotNull;

/**
 * The suppressed FindBugs pattern covers the boolean results of File.delete and File.renameTo,
 * which this class ignores, so failed deletes or renames are not reported to callers.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
public final class FileUtils
{
    /**
     * Binary units: 1024 bytes per kilobyte, so BYTES_IN_MEGABYTE is 1,048,576.
     */
    private static final long BYTES_IN_KILIOBYTE = 1024;
    private static final long BYTES_IN_MEGABYTE = BYTES_IN_KILIOBYTE * BYTES_IN_KILIOBYTE;

    /**
     * With UTF_BOM_MARK2 these are the two bytes of the UTF-16 byte-order mark. FF FE as the first
     * two bytes means little-endian and FE FF means big-endian.
     */
    private static final int UTF_BOM_MARK1 = 0xFF;
    private static final int UTF_BOM_MARK2 = 0xFE;

    /**
     * Matches one literal backslash; the regex needs it escaped once and the Java literal escapes
     * it again.
     */
    private  static final Pattern BACK_SLASH_PATTERN = Pattern.compile("\\\\");
    private static final Pattern DOUBLE_SLASH = Pattern.compile("//");

    private FileUtils()
    {
    }

    /**
     * Keeps only the last lowWaterMark bytes of the file. They are copied into a sibling ".tml"
     * file, which is then renamed over the original. For example, a 10,000-byte file with
     * lowWaterMark 4,000 keeps bytes 6,000 to 9,999.
     */
    public static void truncateFile(String fileNameAndPath, int lowWaterMark) throws IOException
    {
        FileChannel moveFrom = null;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try
        {
            File inFile = new File(fileNameAndPath);
            inStream = new FileInputStream(inFile);

            // The count of bytes available from the fresh stream is used as the file length here.
            final int channelSize = inStream.available();
            final int lengthToMove = channelSize - lowWaterMark;
            // A file shorter than lowWaterMark is left untouched. When the length equals
            // lowWaterMark, lengthToMove is 0 and the whole file is still copied and renamed.
            if (lengthToMove < 0) {
                return;
            }

            moveFrom = inStream.getChannel();

            // Any leftover temp file from an earlier call is removed before the new copy is
            // written.
            File outFile = new File(fileNameAndPath + ".tml");
            if (outFile.exists())
            {
                outFile.delete();
            }

            outStream = new FileOutputStream(outFile);
            FileChannel moveTo = outStream.getChannel();

            // transferTo takes (position, count, target), so this copies lowWaterMark bytes
            // starting at offset lengthToMove, which is the file's tail.
            moveFrom.transferTo(lengthToMove, lowWaterMark, moveTo);

            // The rename replaces the original with the trimmed copy while the streams are still
            // open; they are closed only in the finally block.
            outFile.renameTo(inFile);
        }
        finally
        {
            IOUtils.closeQuietly(moveFrom);
            IOUtils.closeQuietly(inStream);
            IOUtils.closeQuietly(outStream);
        }
    }

    public static String getFileSizeString(Resources res, long size)
    {
        // Integer division truncates rather than rounds. 1536 gives "1" plus the kb string, and
        // 1,048,575 gives "1023" plus the kb string.
        if (size < BYTES_IN_KILIOBYTE)
        {
            return String.format("%s %s", size, res.getString(R.string.bytes));
        }
        else if (size < BYTES_IN_MEGABYTE)
        {
            return String.format("%s %s", size / BYTES_IN_KILIOBYTE, res.getString(R.string.kb));
        }
        else
        {
            return String.format("%s %s", size / BYTES_IN_MEGABYTE, res.getString(R.string.mb));
        }
    }

    public static boolean isDirectory(String s)
    {
        File file = new File(s);
        return file.isDirectory();
    }

    public static String addTrailingPathSeparator(String directory)
    {
        // Only the end of the string is checked, so an empty directory string becomes a lone
        // separator.
        if (!directory.endsWith(File.separator))
        {
            directory += File.separatorChar;
        }

        return directory;
    }

    public static String makeProperUnixPath(String path)
    {
        // Backslashes become forward slashes first, so Windows-style paths join the slash
        // collapsing below.
        String result = BACK_SLASH_PATTERN.matcher(path).replaceAll("/");

        // replaceAll works on non-overlapping matches, so "///" only shrinks to "//" per pass, and
        // the loop repeats until no "//" is left. "a\\\\\\b" becomes "a///b", then "a//b", then
        // "a/b".
        while (DOUBLE_SLASH.matcher(result).find())
        {
            result = DOUBLE_SLASH.matcher(result).replaceAll("/");
        }

        return result;
    }

    public static byte[] readFile(String path) throws IOException
    {
        // The whole file is held in memory. Both streams are closed even when the copy throws.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream fis = new FileInputStream(path);
        try
        {
            IOUtils.copyStream(fis, baos);
            return baos.toByteArray();
        }
        finally
        {
            fis.close();
            baos.close();
        }
    }

    /**
     * 
     * Concatenate a list of paths placing a File.separator where needed.<br/>
     * E.g File.separator = "/" <li/>joinPath("/sdcard","Temp","file.txt") should return "/sdcard/Temp/file.txt"
     * 
     * @param paths path parts to join
     * @return joined path
     */
    public static String joinPath(String... paths)
    {
        StringBuilder sb = new StringBuilder();

        // The first part is copied unchanged. At least one part is needed, and it must be
        // non-empty because the loop reads the builder's last character.
        sb.append(paths[0]);

        for (int i = 1, len = paths.length; i < len; i++)
        {
            final String p = paths[i];
            // A separator is added only when neither side already has one. "/sdcard/" plus "Temp"
            // gives "/sdcard/Temp", while a separator on both sides is kept twice.
            if (sb.charAt(sb.length() - 1) != File.separatorChar && !p.startsWith(File.separator))
            {
                sb.append(File.separator);
            }

            sb.append(p);
        }

        return sb.toString();
    }

    public static String getFileExtension(String fileName)
    {
        // Returns the text after the last dot: "a.tar.gz" gives "gz", "name." gives "", and a name
        // with no dot gives "".
        return fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(46) + 1, fileName.length()) : "";
    }
    
    public static void deleteFileByName(String fileName)
    {
        File tmpFile = new File(fileName);
        // A missing file is ignored, and a failed delete is not reported.
        if (tmpFile.exists())
        {
            tmpFile.delete();
        }
    }

    public static String determineFileEncoding(InputStream inputStream) throws IOException
    {
        try
        {
            // Two reads past the end return -1 each, so an empty stream passes neither check and
            // reports UTF-8.
            final int firstByte = inputStream.read();
            final int secondByte = inputStream.read();
            // Without a BOM the zero-byte pattern decides. ASCII text in UTF-16LE starts like 41
            // 00 and gives little-endian; 00 41 gives big-endian. Two non-zero bytes, or two
            // zeros, fall through to UTF-8.
            if (isUtf16LittleEndianEncoding(firstByte, secondByte))
            {
                return IOUtils.UTF_16_LE;
            }
            if (isUtf16BigEndianEncoding(firstByte, secondByte))
            {
                return IOUtils.UTF_16_BE;
            }
            return IOUtils.UTF_8;
        }
        finally
        {
            // The caller's stream is always closed here, so it cannot be read again afterwards.
            IOUtils.closeQuietly(inputStream);
        }
    }

    public static String determineFileEncoding(final String fileName) throws IOException
    {
        // The name is checked by Assert.hasLength before any file is opened.
        Assert.hasLength(fileName, "fileName parameter can't be null or empty.");
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(fileName);
            return determineFileEncoding(fis);
        }
        finally
        {
            // The overload above already closes the stream. This call covers an open that failed,
            // where fis is still null and closeQuietly skips it.
            IOUtils.closeQuietly(fis);
        }
    }

    public static void deleteFileOrFolder(@NotNull final String filePath)
    {
        deleteFileOrFolder(new File(filePath));
    }

    /**
     * Deletes depth-first: children go before their parent, because a directory can only be
     * deleted once it is empty.
     */
    public static void deleteFileOrFolder(@NotNull final File fileOrFolder)
    {
        if (fileOrFolder.isDirectory())
        {
            final File[] files = fileOrFolder.listFiles();

            // listFiles returns null on an I/O error. The children are then skipped, and the
            // delete of the directory itself fails if it still has entries.
            if (files != null)
            {
                for (final File child : files)
                {
                    deleteFileOrFolder(child);
                }
            }
        }
        fileOrFolder.delete();
    }


    /**
     * Big-endian means either a zero byte followed by a non-zero one (ASCII text in UTF-16BE) or
     * the FE FF mark.
     */
    private static boolean isUtf16BigEndianEncoding(final int firstByte, final int secondByte)
    {
        return (0 == firstByte && 0 != secondByte) || (UTF_BOM_MARK2 == firstByte && UTF_BOM_MARK1 == secondByte);

    }

    /**
     * Little-endian is the mirror case: a non-zero byte followed by a zero, or the FF FE mark.
     */
    private static boolean isUtf16LittleEndianEncoding(final int firstByte, final int secondByte)
    {
        return (0 != firstByte && 0 == secondByte) || (UTF_BOM_MARK1 == firstByte && UTF_BOM_MARK2 == secondByte);

    }
    public static String getReceiveTempFile(final String fileName)
    {
        // Name of the temp file a received file is written to, formed as "report.txt" becomes
        // "report.txt.mrx.tmp".
        return fileName + ".mrx.tmp";
    }
    
}
