/*
 * Measures and clears directories on local storage: getDirSizeInfo totals file lengths through the
 * recursive size walk and turns the byte count into a short text, while emptyDir removes a
 * directory's contents depth first.
 */
package com.ixtanix.library.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    /**
     * listFiles gives null for anything that is not a readable directory, so such an entry counts
     * its own length, and an empty directory counts 0.
     */
    private static long size(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += size(f);
        }
        return size;
    }

    /** The total size of the directory as e.g. "1.5MB", or emptyText when it holds nothing. */
    public static String getDirSizeInfo(String dirPath, String emptyText) {
        double size = size(new File(dirPath));
        if (size <= 0) {
            return emptyText;
        }
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Divides by 1024 until the value drops below it, never past GB; e.g. 1536 bytes gives 1.5
        // with i = 1, so "1.5KB", while 1023 stays "1023B".
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return new DecimalFormat("#.##").format(size) + units[i];
    }

    /** Deletes everything inside the directory, keeping the directory itself. */
    public static void emptyDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are emptied first because File.delete does not remove a directory that
            // still has entries.
            emptyDir(f);
            f.delete();
        }
    }
}
