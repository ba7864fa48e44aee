package com.fenletia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Utility class for file copy operations.
 */
public final class FileCopyUtils {

    private static final int BUFFER_SIZE = 64 * 1024; // bytes

    private FileCopyUtils() {
        // Prevent instantiation.
    }

    /**
     * Copy a file to an arbitrary stream and close it.
     * @param src File to read data from.
     * @param outputStream Output stream to write from file to.
     * @throws IOException In case of I/O errors.
     */
    public static void copyToStream(File src, OutputStream outputStream) throws IOException {
        try (InputStream fis = new FileInputStream(src);) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = fis.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            outputStream.flush();
            outputStream.close();
        }
    }

    /**
     * Copy a file to another file using file channels, in chunks of BUFFER_SIZE bytes.
     * @param src Input file.
     * @param dest Output file.
     * @throws IOException In case of I/O errors.
     */
    public static void bufferedCopy(File src, File dest) throws IOException {

        // Make sure that all parent folders exist.
        ensureParent(dest);

        FileChannel inChannel = new FileInputStream(src).getChannel();
        try (FileChannel outChannel = new FileOutputStream(dest).getChannel();) {
            long size = inChannel.size();
            long copied = 0;
            long outCopied;
            while (copied < size) {
                outCopied = inChannel.transferTo(copied, BUFFER_SIZE, outChannel);
                if (outCopied <= 0) {
                    break;
                }
                copied += outCopied;
            }
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
        }
    }

    private static void ensureParent(File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Unable to create parent directory for " + dest.getAbsolutePath());
        }
    }
}
