package net.r401.mediawiki.browser.database;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.r401.android.common.AppLog;

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * Writes the text as UTF-8 into the app's files folder, where getFileStreamPath(name) finds it.
     */
    public static void writeFile(Context context, String name, String text) {
        // MODE_PRIVATE replaces any earlier file of that name. A failure is only logged, and the
        // caller is not told.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            AppLog.log(TAG, "write failed: " + name);
        }
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDirectory(File directory) {
        // listFiles gives null when the path is not a folder or cannot be read; then only the path
        // itself is deleted.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
        // Returns false if any child remained, because only an empty folder can be deleted.
        // Failures on children are not reported otherwise.
        return directory.delete();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(File file) {
        if (file.isDirectory()) {
            return deleteDirectory(file);
        }
        return file.delete();
    }
}
