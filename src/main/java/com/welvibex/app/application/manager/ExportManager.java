/*
 * Builds export packages for a project and loads spec files off the main thread. Each export first
 * refreshes the switchboard stats. newExporter then picks a fresh timestamped folder under the
 * external cache export directory, the generators produce text, and attachOutput writes each piece
 * as a UTF-8 file and collects its file Uri. A failure is stored as an error code on the Exporter,
 * which stops later writes, and send turns that code into either a multi-attachment send intent or
 * a toast. When the manager is created, export entries older than thirty days are removed.
 */
package com.welvibex.app.application.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.welvibex.app.R;
import com.welvibex.app.application.manager.generator.SpecGenerator;
import com.welvibex.app.application.manager.generator.SumGenerator;
import com.welvibex.app.bean.Project;
import com.welvibex.app.bean.Quotation;
import com.welvibex.app.bean.Spec;
import com.welvibex.app.bean.SwitchBoards;
import com.welvibex.app.parser.SpecParser;
import com.welvibex.app.util.CommonUtils;
import com.welvibex.core.application.BaseManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ExportManager extends BaseManager {

    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which is above the int maximum of
     * 2,147,483,647, so the leading 30L keeps the arithmetic in long.
     */
    private static final long MAX_AGE = 30L * 24 * 60 * 60 * 1000; // 30 days

    private static final ExportManager DEFAULT = new ExportManager();

    /**
     * Set in onCreate, and newExporter builds every outputs folder under it.
     */
    private File mExportDir;

    public static ExportManager getDefault() {
        return DEFAULT;
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        // Initialize export directory
        initExportDir();
    }

    private void initExportDir() {
        // Get export directory
        mExportDir = new File(getApplication().getExternalCacheDir(), "export");

        // The folder is not created here; generateOutputsDir uses mkdirs, which creates it along
        // with the first outputs folder.
        if (mExportDir.exists()) {
            // Entries last modified at or before this cutoff are removed, and only successful
            // deletions are logged.
            final long expired = System.currentTimeMillis() - MAX_AGE;

            // For each export files and directories...
            for (File file: mExportDir.listFiles()) {
                // Delete if last modified is too old
                if ((file.lastModified() <= expired) && CommonUtils.deleteFile(file)) {
                    Log.d("ExportManager", "Delete - " + file.getPath());
                }
            }
        }
    }

    /**
     * Always returns an Exporter, even on failure. The caller learns the outcome from getError or
     * send rather than from null.
     */
    public Exporter newSpecExporter(Project project, SwitchBoards switchBoards, Quotation quotation) {
        // Update switchboard stats
        if (switchBoards != null) {
            SwitchBoardsManager.updateStats(switchBoards, quotation, true);
        }

        // Prepare
        final Exporter exporter = newExporter(project);
        // The spec is generated only when the storage and folder checks passed, and it is written
        // as id + ".QUO".
        if (exporter.error == Exporter.ERROR_NONE) {
            // Setup spec generator
            final SpecGenerator specGenerator = new SpecGenerator(project, switchBoards);

            // Generate & attach spec
            exporter.attachOutput(exporter.id + ".QUO", specGenerator.generateProject());
        }

        return exporter;
    }

    /**
     * Same flow as newSpecExporter, but it writes three CSV files from the sum generator.
     */
    public Exporter newSumExporter(Project project, SwitchBoards switchBoards, Quotation quotation) {
        // Update switchboard stats
        if (switchBoards != null) {
            SwitchBoardsManager.updateStats(switchBoards, quotation, true);
        }

        // Prepare
        final Exporter exporter = newExporter(project);
        if (exporter.error == Exporter.ERROR_NONE) {
            // Setup sum generator
            final SumGenerator sumGenerator = new SumGenerator(switchBoards, quotation);

            // Generate & attach sum CSVs
            exporter.attachOutput(exporter.id + "_3-1.csv", sumGenerator.generateSum());
            // Each generator call still runs after an earlier attach fails, because the arguments
            // are evaluated first. attachOutput then ignores the result once an error is set.
            exporter.attachOutput(exporter.id + "_3-2.csv", sumGenerator.generateSumOverview());
            exporter.attachOutput(exporter.id + "_3-3.csv", sumGenerator.generateSumTotal());
        }

        return exporter;
    }

    /**
     * Checks storage first. Only with storage mounted is an outputs folder reserved, and each
     * failure leaves its own error code.
     */
    private Exporter newExporter(Project project) {
        // Generate Exporter
        final Exporter exporter = new Exporter(generateExporterId(project));

        // Check external storage
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            exporter.error = Exporter.ERROR_NO_SDCARD;
        } else {
            // Get outputs directory
            exporter.outputsDir = generateOutputsDir(mExportDir, exporter.id);
            if (exporter.outputsDir == null) {
                exporter.error = Exporter.ERROR_FAILED_TO_CREATE_OUTPUTS_DIR;
            }
        }

        return exporter;
    }

    private static String generateExporterId(final Project project) {
        // Gives yyyy-MM-dd_HHmm, an underscore and the project name. Two exports in the same
        // minute share an id, and generateOutputsDir separates them with a numeric suffix.
        return new SimpleDateFormat("yyyy-MM-dd_HHmm", Locale.US).format(new Date()) + '_' + project.name;
    }

    private static File generateOutputsDir(final File exportDir, final String exporterId) {
        // Tries suffixes _00000 to _09999 and takes the first one not on disk. For example, if
        // X_00000 and X_00001 exist, X_00002 is used. If mkdirs fails on that first free name, the
        // loop stops and returns null instead of trying the next suffix.
        for (int idx = 0; idx < 10000; idx++) {
            final File outputsDir = new File(exportDir, String.format("%s_%05d", exporterId, idx));
            if (!outputsDir.exists()) {
                if (outputsDir.mkdirs()) {
                    Log.d("ExportManager", "Output - " + outputsDir.getPath());

                    // Stamps the folder with the current time so the thirty-day cleanup counts
                    // from this export.
                    outputsDir.setLastModified(System.currentTimeMillis());

                    return outputsDir;
                }

                break;
            }
        }

        return null;
    }

    /**
     * Result of one export: an id used as the subject and file-name base, an error code, the
     * folder it writes into, and the Uris of the files written so far.
     */
    public static class Exporter {

        public static final int ERROR_NONE = 0;
        public static final int ERROR_NO_SDCARD = 1;
        public static final int ERROR_FAILED_TO_CREATE_OUTPUTS_DIR = 2;
        public static final int ERROR_FAILED_TO_CREATE_OUTPUTS = 3;

        public final String id;

        /**
         * Package-private so ExportManager can set the error and folder while building the
         * exporter.
         */
        int error;
        File outputsDir;

        /**
         * Created on the first successful write, so it stays null when nothing was attached, and
         * makeIntent then adds no stream extra.
         */
        private ArrayList<Uri> mOutputs;

        Exporter(final String id) {
            this.id = id;
            this.error = ERROR_NONE;
        }

        public int getError() {
            return error;
        }

        /**
         * Sends as text/plain with empty recipient, CC and body, the exporter id as subject, and
         * every written file as a stream.
         */
        public Intent makeIntent() {
            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
            intent.putExtra(Intent.EXTRA_CC, new String[] { "" });
            intent.putExtra(Intent.EXTRA_SUBJECT, id);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            if (mOutputs != null) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mOutputs);
            }

            return intent;
        }

        /**
         * Only ERROR_NONE starts an activity. Each known error shows a short toast, and any other
         * code does nothing.
         */
        public void send(Activity activity) throws IllegalStateException {
            switch (error) {
                case ERROR_NONE:
                    activity.startActivity(makeIntent());
                    break;
                case ERROR_NO_SDCARD:
                    Toast.makeText(activity, R.string.send_email_message_no_sdcard, Toast.LENGTH_SHORT).show();
                    break;
                case ERROR_FAILED_TO_CREATE_OUTPUTS_DIR:
                    Toast.makeText(activity, R.string.send_email_message_failed_to_create_outputs_dir, Toast.LENGTH_SHORT).show();
                    break;
                case ERROR_FAILED_TO_CREATE_OUTPUTS:
                    Toast.makeText(activity, R.string.send_email_message_failed_to_create_outputs, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        /**
         * Does nothing once an error is set. The first write failure sets
         * ERROR_FAILED_TO_CREATE_OUTPUTS, which blocks all later outputs of this exporter.
         */
        void attachOutput(final String output, final String value) {
            if (error == ERROR_NONE) {
                final Uri outputUri = createOutput(new File(outputsDir, output), value);
                if (outputUri != null) {
                    if (mOutputs == null) {
                        mOutputs = new ArrayList<>(4);
                    }
                    mOutputs.add(outputUri);
                } else {
                    error = ERROR_FAILED_TO_CREATE_OUTPUTS;
                }
            }
        }

        private static Uri createOutput(final File outputFile, final String
                outputValue) {
            Uri outputUri = null;

            PrintWriter writer = null;
            try {
                writer = new PrintWriter(outputFile, "UTF-8");
                writer.println(outputValue);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) { // Should not happen
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    // checkError flushes and reports any write failure, so it must run before
                    // close for the Uri to reflect whether the data reached the file.
                    if (!writer.checkError()) {
                        outputUri = Uri.fromFile(outputFile);
                    }

                    writer.close();
                }
            }

            return outputUri;
        }

    }

    /**
     * Parses one spec file at a time on an AsyncTask. execute drops any running parse before
     * starting a new one, onStart and the result callbacks run on the main thread, and cancel
     * triggers onCancel only when a parse was pending.
     */
    public static abstract class SpecLoader {

        private SpecTask mTask;

        public void execute(final String path) {
            // Cancelling first means only the most recent path can report a result.
            cancel();

            mTask = new SpecTask(path);
            mTask.execute();
        }

        public void cancel() {
            if (mTask != null) {
                onCancel();

                mTask.cancel(true);
                mTask = null;
            }
        }

        protected void onStart() {}

        protected void onCancel() {}

        protected abstract void onSuccess(Spec spec, String path);

        protected abstract void onFailed();

        private class SpecTask extends AsyncTask<Void, Void, Spec> {

            private final String mPath;

            SpecTask(final String path) {
                mPath = path;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                onStart();
            }

            @Override
            protected Spec doInBackground(Void... params) {
                // Runs on a background thread, and a null result from the parser is reported as a
                // failure.
                return SpecParser.parse(mPath);
            }

            @Override
            protected void onPostExecute(Spec result) {
                // cancel sets mTask to null, so a result that arrives after a cancel is dropped
                // instead of reported.
                if (mTask != null) {
                    if (result != null) {
                        onSuccess(result, mPath);
                    } else {
                        onFailed();
                    }

                    // Cleared so that a later cancel does not call onCancel for a task that has
                    // already finished.
                    mTask = null;
                }
            }

        }

    }

}
