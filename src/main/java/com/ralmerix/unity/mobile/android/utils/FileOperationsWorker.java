/*
 * Runs as a background WorkManager job that keeps an app log file in UnityFiles/Logs under the
 * app's files directory, and appends tagged, timestamped lines to it. The input key fileWork picks
 * the task: 1 only prepares or rolls the log file, and 2 logs a message to logcat and, when
 * storage permissions are granted, appends it to the file. The log file reference is a static
 * field shared by all worker runs in the process, so fileManagement has to run before any write to
 * choose or create it. Rolling starts a new file once the current one passes 1024 KiB and deletes
 * the oldest file when the folder holds more than ten.
 */
package com.ralmerix.unity.mobile.android.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.ui.base.BaseWorker;
import com.ralmerix.unity.mobile.android.utils.permission.PermissionEnum;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class FileOperationsWorker extends BaseWorker {

    private static String TAG = "FileOperationsWorker";
    /**
     * Current log file, shared by every worker run in the process; null until the first
     * fileManagement call picks one.
     */
    private static File logfile;

    public FileOperationsWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        // Indicate whether the work finished successfully with the Result

        int value = getInputData().getInt("fileWork",0 );
        // Any value other than 1 or 2, including the default 0 when the key is missing, does
        // nothing; the worker reports success with empty output data whichever branch ran.
        switch (value) {
            case 1:
                fileManagement();
                break;

            case 2:
                logEvent();
                break;
        }

        return Result.success(new Data.Builder().build());

    }

    private void logEvent() {
        try {
            String logMessage = getInputData().getString("fileMsg");
            String tag = getInputData().getString("fileTag");

            // The message goes to logcat under the caller's tag even when permissions are missing
            // and nothing is written to the file.
            Log.e(tag, logMessage);

            if (UnityApplication.checkPermission(PermissionEnum.READ_EXTERNAL_STORAGE) && UnityApplication.checkPermission(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {

                logMessage = tag + ": " + logMessage;
                // Called here so logfile is set, or moved to a fresh file if the current one has
                // grown too large, before the append below.
                fileManagement();
                // Final line format is time, tag, message, e.g. "<time>: Sync: done" for tag Sync
                // and message done.
                logMessage = AppConstants.sdfViewDateTime.format(new Date()) + ": " + logMessage;

                if (!logfile.exists()) {
                    try {
                        logfile.createNewFile();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in create Log File ", e);
                    }
                }

                try {

                    //BufferedWriter for performance, true to set append to file flag
                    OutputStreamWriter fileWriterStream = new OutputStreamWriter(new FileOutputStream(logfile, true));
                    BufferedWriter buf = new BufferedWriter(fileWriterStream);

                    buf.write(logMessage);
                    buf.newLine();
                    // Closing flushes the buffered line and closes the underlying stream, which
                    // was opened in append mode so earlier lines are kept.
                    buf.close();

                } catch (IOException e) {
                    Log.e(TAG, "Error in write to Log File ", e);
                }

            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in logEvent: " + e);
        }

    }

    private void fileManagement() {

        try {
            if (UnityApplication.checkPermission(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
                // The directory is requested on each call; mkdirs just returns false when it
                // already exists.
                File folderpath = new File(UnityApplication.getContext().getFilesDir().toString() + "/UnityFiles/Logs");
                folderpath.mkdirs();

                // Used only when a new file must be created; the name embeds the current formatted
                // time.
                String logFileName = "UnityAllLog" + AppConstants.sdfViewDateTime.format(new Date()) + ".log";

                // First use in this process resumes the most recently modified existing log
                // instead of starting a new one, so restarts keep appending to the same file.
                if (logfile == null) {

                    File[] files = folderpath.listFiles();
                    if (files != null && files.length > 0) {
                        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE); // get latest modified file
                        logfile = files[0];
                    } else {

                        logfile = new File(folderpath.toString(), logFileName);
                        try {
                            logfile.createNewFile();
                        } catch (IOException e) {
                            Log.e(TAG, "Error in create Log File ", e);
                        }
                    }

                } else {

                    long field = logfile.length() / 1024;
                    field = field / 1024;
                    // Rolls over when the size in whole KiB exceeds 1024: 1,048,576 bytes gives
                    // 1024 and stays, 1,049,600 bytes gives 1025 and starts a new file.
                    if (logfile.length() / 1024 > 1024) {
                        logfile = new File(folderpath.toString(), logFileName);
                        try {
                            logfile.createNewFile();
                        } catch (IOException e) {
                            Log.e(TAG, "Error in create Log File ", e);
                        }

                        // Listed after the new file is created, so it counts toward the limit;
                        // with eleven files the oldest by modification time is deleted, and only
                        // that one per rollover.
                        File[] files = folderpath.listFiles();
                        if (files.length > 10) {
                            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
                            File delFile = files[0];
                            delFile.delete();
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Errors are only logged, so a failed rotation does not fail the work request.
            AppLogger.d(TAG, "Exception in fileManagement: " + e);
        }


    }

}
