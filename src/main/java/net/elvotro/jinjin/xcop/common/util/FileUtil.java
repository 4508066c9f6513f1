/*
 * makeDirectory does nothing to a folder that already exists. appendLog makes sure the storage
 * root exists, then opens the log in append mode, writes one line and closes the file on each
 * call.
 */
package net.elvotro.jinjin.xcop.common.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.elvotro.jinjin.xcop.common.Constants;

/**
 * Folder creation and the file copy of the debug log.
 */
public class FileUtil {
    /**
     * DLog writes each log line to this file while storage permission is granted.
     */
    private static final String LOG_FILE = Constants.PATH_ROOT + "/log.txt";

    /**
     * Creates the folder and any missing parents. Returns whether the folder exists afterwards.
     */
    public static boolean makeDirectory(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists; a plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void appendLog(String text) {
        makeDirectory(Constants.PATH_ROOT);
        try {
            // The second argument true appends, so earlier lines stay.
            FileWriter writer = new FileWriter(LOG_FILE, true);
            writer.write(text + "\n");
            writer.close();
        } catch (IOException e) {
            // A failed write is only printed, and that line is lost.
            e.printStackTrace();
        }
    }
}
