/*
 * Singleton manager that keeps a one-way initialized flag and a temp folder under the external
 * cache directory, which it empties when the manager is created. The folder path is worked out
 * again on each call from the storage state, so the temp helpers return null when external storage
 * is not mounted or the folder cannot be made.
 */
package com.welvibex.app.application.manager;

import android.app.Application;
import android.os.Environment;

import com.welvibex.core.application.BaseManager;

import java.io.File;

public class ApplicationManager extends BaseManager {

    private static final ApplicationManager DEFAULT = new ApplicationManager();

    private boolean mInitialized;

    public static ApplicationManager getDefault() {
        return DEFAULT;
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        // Remove temporary files
        clearExternalTempDir();
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void notifyInitialized() {
        // Nothing in this class ever sets the flag back to false.
        mInitialized = true;
    }

    public File generateExternalTempDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        final File tempDir = new File(getApplication().getExternalCacheDir(), "temp/");

        // A failed mkdirs yields null, so callers must handle a missing folder.
        return (tempDir.exists() || tempDir.mkdirs()) ? tempDir : null;
    }

    public File generateExternalTempFile(final String filePrefix, final String fileSuffix) {
        final File tempDir = generateExternalTempDir();

        // The name is prefix, current milliseconds, then suffix, so "q_" and ".txt" at 1234 ms
        // give q_1234.txt.
        return (tempDir != null) ? new File(tempDir, filePrefix + System.currentTimeMillis() + fileSuffix) : null;
    }

    public void clearExternalTempDir() {
        final File tempDir = generateExternalTempDir();
        if (tempDir != null) {
            // Only direct children are deleted, and File.delete does not remove a subfolder that
            // still has contents.
            for (File file : tempDir.listFiles()) {
                file.delete();
            }
        }
    }

}
