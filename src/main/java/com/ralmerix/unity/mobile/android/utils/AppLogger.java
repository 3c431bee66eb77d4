/*
 * Writes every log call to Logcat at error priority and appends it, timestamped, to a file in the
 * app's internal UnityFiles/Logs folder. All level methods funnel into logEvent, which does the
 * work on an AsyncTask; inside it fileManagement picks or rotates the shared static logfile before
 * the line is appended. The first call in a process reuses the most recently modified file in the
 * folder; later calls start a new timestamped file once the current one passes 1024 KB, deleting
 * the oldest file when more than ten exist.
 */
package com.ralmerix.unity.mobile.android.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.app.UnityApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class AppLogger {
    private static final String TAG = AppLogger.class.getSimpleName();
    /**
     * Null until fileManagement first runs; after that it is the file every entry is appended to.
     */
    private static File logfile;
    public AppLogger(){
        // Creating an instance only runs file selection early; the static logging methods run it
        // themselves.
        fileManagement();
    }
    private static void fileManagement() {
        try {
            //Log folder and file in the app's internal files directory
            File folder = new File( UnityApplication.getContext().getFilesDir().toString()+"/UnityFiles/Logs");
            // If the folder already exists this does nothing.
            folder.mkdirs();
            //To get fileName by date and timestamp
            String fileName = "UnityAllLog" + AppConstants.sdfNormalDateTime.format(new Date())+".log";
            //To check whether file already created or not.
            if (logfile == null) {
                // listFiles gives null when the folder is missing or unreadable, which falls
                // through to creating a fresh file.
                File[] fileList = folder.listFiles();
                if (fileList != null && fileList.length > 0) {
                    // Newest first, so after a restart logging continues in the latest file
                    // instead of opening a new one.
                    Arrays.sort(fileList, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                    logfile = fileList[0];
                } else {
                    logfile = new File(folder.toString(), fileName);
                    try {
                        logfile.createNewFile();
                    } catch (IOException ex) {
                        Log.e(TAG, "Error in create Log File ", ex);
                    }
                }
            } else {
                long length = logfile.length() / 1024; // Size in KB
                long finalLength = length / 1024; // Size in MB
                // Compared in KB with integer division: 1,048,576 bytes is 1024 KB and is kept,
                // while 1,049,600 bytes is 1025 KB and triggers a new file.
                if (length > 1024) {
                    logfile = new File(folder.toString(), fileName);
                    try {
                        logfile.createNewFile();
                    } catch (IOException ex) {
                        Log.e(TAG, "Error in create Log File ", ex);
                    }
                    File[] files = folder.listFiles();
                    // The list already includes the file just created; with 11 files the oldest,
                    // first in ascending order, is deleted, leaving ten.
                    if (files.length > 10) {
                        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
                        files[0].delete();
                    }
                }
            }

        }catch (Exception e){
            Log.e(TAG, "Error in create Log File ", e);
        }

    }

    /**
     * v, enhance, d, i and w differ only in name; each goes to logEvent, so every level is written
     * to Logcat and to the file the same way.
     */
    public static void v(final String LOG_TAG, final String strLog) {
        logEvent(LOG_TAG, strLog);
    }

    public static void enhance(final String LOG_TAG, final String strLog) {
        logEvent(LOG_TAG, strLog);
    }

    public static void d(final String LOG_TAG, final String strLog) {
        logEvent(LOG_TAG, strLog);
    }

    public static void i(final String LOG_TAG, final String strLog) {
        logEvent(LOG_TAG, strLog);
    }

    public static void w(final String LOG_TAG, final String strLog) {
        logEvent(LOG_TAG, strLog);
    }

    public static void e(final String LOG_TAG, final String strErrorLog, final Throwable throwable) {
        // Two entries are logged, the stack trace array and then the message. A null throwable
        // throws here, outside logEvent's try.
        logEvent(LOG_TAG, strErrorLog+":"+Arrays.toString(throwable.getStackTrace()));
        logEvent(LOG_TAG, strErrorLog+":"+throwable.getMessage());
    }

    private static void logEvent(String logTag, String strMsg) {
        try {
            // The file I/O runs off the caller's thread; this try only catches failures to create
            // or start the task, not errors inside doInBackground.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    Log.e(logTag, strMsg);
                    // To prepare string
                    String strMsgLog = logTag + ": " + strMsg;
                    // TO check whether file already created or not.
                    fileManagement();
                    // To get log string by date and timestamp
                    String strLog = AppConstants.sdfNormalDateTime.format(new Date()) + ": " + strMsgLog;
                    // To verify whether file exists or not.
                    if (!logfile.exists()) {
                        try {
                            logfile.createNewFile();
                        } catch (Exception ex) {
                            Log.e(TAG, "Error in create Log File ", ex);
                        }
                    }

                    try {
                        // Write Logs in file
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(logfile, true));
                        BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                        bufferedWriter.write(strLog);
                        bufferedWriter.newLine();
                        bufferedWriter.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Error in write to Log File ", e);
                    }
                    return null;
                }
            }.execute();
        }catch (Exception e){
            Log.e(TAG, "Error in logEvent ", e);
        }
    }

}
