/*
 * Uploads the app's stored log files one at a time to a SOAP upload endpoint, running as a
 * foreground service with a notification. onStartCommand creates the channel and notification and
 * calls startForeground, then readLog lists and sorts the log directory and hands the first file
 * to sendLogRequest. The next file is only requested from the previous request's callback, so
 * uploads run strictly one after another. Each callback either moves on by index or goes through
 * retrySendLogs. The files array, retryCount and failedLogList are shared across these chained
 * calls. After the last index, statusUpdate broadcasts 100 percent, clears isSending and stops the
 * service.
 */
package com.ralmerix.unity.mobile.android.ui.main.about;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.util.Xml;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.sendLog.SendLogModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.xmlpull.v1.XmlSerializer;

public class SendLogService extends Service {
    private PendingIntent pendingIntent;
    private Notification notification;
    private String TAG = "SendLogService";
    private NotificationCompat.Builder builder;
    /**
     * Static, so other classes can read it without a service instance; set true when a run starts
     * and false in statusUpdate.
     */
    public static boolean isSending;
    /**
     * Log files sorted oldest first; the flag and index values passed between methods are
     * zero-based positions in this array.
     */
    private File[] files;
    /**
     * Retries made for the file currently being sent; reset to 0 after a confirmed upload or when
     * moving past a file that failed.
     */
    private int retryCount = 0;
    /**
     * Raw text of each file given up on after retries; only its size is used, to report how many
     * files were sent.
     */
    List<String> failedLogList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Text shown as the notification's content.
            String input = intent.getStringExtra("inputExtra");
            createNotificationChannel();

            Intent notificationIntent = new Intent(this, AboutUnityFragment.class);
            pendingIntent = null;
            // Android 12 (S) and later require an explicit mutability flag on a PendingIntent, so
            // only those versions pass FLAG_IMMUTABLE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            }

            // Progress is passed as 0 but the bar is set indeterminate, so it animates rather than
            // showing a value.
            createNotification(input, 0);

            isSending = true;
            // Notification id 5 is the same id that clearNotification cancels.
            startForeground(5, notification);
            readLog();
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in onStartCommand:" + ex);
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated, so an
        // interrupted run does not resume.
        return Service.START_NOT_STICKY;
    }


    /**
     * Replaces the builder and notification fields; it builds the Notification object but does not
     * post it itself.
     */
    private void createNotification(String input, int progress) {
        try {
            builder = new NotificationCompat.Builder(this, "SendLogChannelId")
                    .setContentText(input)
                    .setSmallIcon(R.drawable.ic_bwnotification)
                    .setColor(Color.parseColor("#00bcd4"))
                    .setAutoCancel(true)
                    .setProgress(100, progress, true)
                    .setContentIntent(pendingIntent);
            notification = builder.build();
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in createNotification:" + ex);
        }
    }

    private void readLog() {
        AppLogger.d(TAG, "Reading logs");
        try {
            String fPath = UnityApplication.getContext().getFilesDir().toString() + "/UnityFiles/Logs";
            File directory = new File(fPath);

            // Creating the directory first means listFiles returns an empty array, not null, for a
            // missing directory.
            directory.mkdirs();
            files = directory.listFiles();
            int fileLength = files.length;
            AppLogger.d(TAG, "FileLength: " + fileLength);
            // The comparator sorts by last-modified time ascending, so files[0] is the oldest log.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            // With no files, the user gets a toast and the service stops without any request.
            if (fileLength == 0) {
                Toast.makeText(this, "No files to send", Toast.LENGTH_LONG).show();
                stopForeground(true);
                stopSelf();
            } else if (files.length > 0) {
                // Only the first file is read here; later files are read from the callbacks as
                // their index comes up.
                String pathFile = readFile(files[0]);
                sendLogRequest(pathFile, 0, fileLength);
            }
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in reading log files: " + ex.getMessage());
        }
    }

    /**
     * Lines are joined with '\n', so CRLF endings become LF and a final newline is always added.
     * On a read error inside the inner try, the text read so far is returned; the outer catch
     * returns an error message in place of the log text.
     */
    public String readFile(File fl) {
        AppLogger.d(TAG, "Reading log file");

        try {
            StringBuilder text = new StringBuilder();
            try (FileInputStream inputStream = new FileInputStream(fl); Scanner sc = new Scanner(inputStream, "UTF-8")) {
                while (sc.hasNextLine()) {
                    text.append(sc.nextLine());
                    text.append('\n');
                }
                // Scanner swallows I/O errors; rethrowing one sends it to the inner catch, which
                // logs it and keeps the partial text.
                if (sc.ioException() != null) {
                    throw sc.ioException();
                }
            } catch (Exception ex) {
                AppLogger.d(TAG, "Exception while reading log file: " + ex);
            }
            return text.toString();
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in readFile:" + ex);
            return "Exception while reading log file: " + ex;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void createNotificationChannel() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Low importance keeps the notification silent; creating a channel that already
                // exists with this id changes nothing.
                NotificationChannel serviceChannel = new NotificationChannel("SendLogChannelId", "Send Log Channel", NotificationManager.IMPORTANCE_LOW);
                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(serviceChannel);
            }
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in createNotificationChannel: " + ex);
        }
    }

    private String getVersionName() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.d(TAG, "Exception in getVersionName: " + e);
        }
        return packageInfo.versionName;
    }

    /**
     * Takes the raw text of the file at index flag (zero-based) out of fileLength files. It adds a
     * device header, Base64-encodes the result, wraps it with a key and checksum in a SOAP
     * envelope and posts it. The callback then advances, retries or finishes. Example: flag 1,
     * fileLength 3 logs "2 file of 3".
     */
    public void sendLogRequest(String bytesLog, final int flag, final int fileLength) {
        try {
            // Kept unwrapped so a retry can rebuild the request from the raw log
            String originalLog = bytesLog;
            // Picks a Build.VERSION_CODES field by position SDK_INT; its name is used only as the
            // label in brackets in the header. An index past the array throws into the outer
            // catch, and then no request is sent.
            String fieldName = Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();
            // The header line carries the timestamp, tag, brand, model, release and app version,
            // followed by a blank line before the log text.
            bytesLog = AppConstants.sdfNormalDateTime.format(new Date()) + ": " + TAG + ": " + "BRAND NAME: " + Build.BRAND + "  MODEL: " + Build.MODEL + "  DEVICE VERSION:" + Build.VERSION.RELEASE + "(" + fieldName + ")  APP VERSION: " + getVersionName() + "\n\n" + bytesLog;
            createNotification("Sending logs", 0);
            try {
                // Base64.DEFAULT wraps the output with line breaks every 76 characters; if
                // encoding throws, the plain text goes into the envelope instead.
                bytesLog = Base64.encodeToString(bytesLog.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Base64 conversion of log file: " + e);
            }
            Date now = new Date();
            String date = AppConstants.sdfCheckSumDate.format(now);
            // The key is the first ten characters of the formatted date, and the checksum is its
            // DESCodec encryption. Both are recomputed on each attempt.
            String myKey = date.substring(0, 10);

            String myCheckSum;
            DESCodec codec = new DESCodec();

            myCheckSum = codec.desEncrypt(myKey);
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);

                // Prefixed names are written literally with an empty namespace, and the prefixes
                // are declared as plain xmlns attributes below.
                serializer.startTag("", "soap:Envelope");

                serializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
                serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                serializer.startTag("", "soap:Body");
                serializer.startTag("", "UploadFileForUser");
                // A default namespace on the operation element also puts its unprefixed child
                // elements in that namespace.
                serializer.attribute("", "xmlns", "http://logservice.example");
                serializer.startTag("", "userGuid");
                serializer.text(String.valueOf(PreferenceManager.getInstance().getUserGuid()));
                serializer.endTag("", "userGuid");
                serializer.startTag("", "byteArray");
                serializer.text(bytesLog);
                serializer.endTag("", "byteArray");
                serializer.startTag("", "fileType");
                serializer.text("mobile");
                serializer.endTag("", "fileType");
                serializer.startTag("", "key");
                serializer.text(myKey);
                serializer.endTag("", "key");
                serializer.startTag("", "checksum");
                serializer.text(myCheckSum);
                serializer.endTag("", "checksum");
                serializer.endTag("", "UploadFileForUser");
                serializer.endTag("", "soap:Body");
                serializer.endTag("", "soap:Envelope");
                serializer.endDocument();
            } catch (Exception ex) {
                AppLogger.d(TAG, "Exception while making request xml");
            }


            AppLogger.d(TAG, "CLIENT --> SERVER Sending log: " + (flag + 1) + " file of " + fileLength);

            HashMap<String, String> urlMap = new HashMap<>();
            urlMap.put("url", "https://portal.logservice.example/Provision/FileUpload.asmx?op=UploadFileForUser");
            HashMap<String, String> mHeaderMap = new HashMap<>();
            mHeaderMap.put("SOAPAction", "http://logservice.example/UploadFileForUser");
            // HTTP Basic credentials are built from the stored user id and password.
            mHeaderMap.put("Authorization", Credentials.basic(PreferenceManager.getInstance().getUserId(), PreferenceManager.getInstance().getPassword()));
            MediaType mediaType = MediaType.parse("text/xml; charset=utf-8");
            RequestBody requestBody = RequestBody.create(mediaType, writer.toString());
            RequestPattern pattern = new RequestPattern.RequestBuilder()
                    .setHeaderMap(mHeaderMap)
                    .setRequestBody(requestBody)
                    .setParamsMap(urlMap)
                    .build();

            // Retries get the raw log rather than the encoded string, so each attempt adds a fresh
            // header and checksum.
            String finalBytesLog = originalLog;
            ApiManger.getInstance().sendLog(pattern, new ResponseCallback<SendLogModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, SendLogModel sendLogModel) {
                    try {
                        clearNotification();
                        // Only a non-null success value that parses as "true" counts; null,
                        // "false" or any other text triggers a retry of the same file.
                        if (sendLogModel.getUploadFileForUserResult().getSuccess() != null && Boolean.parseBoolean(sendLogModel.getUploadFileForUserResult().getSuccess())) {
                            retryCount = 0;
                            AppLogger.d(TAG, "SendLogModel: " + sendLogModel.getUploadFileForUserResult().getSuccess());
                            final int index = flag + 1;
                            // This was the last file. Example: 5 files with 1 in failedLogList
                            // reports "4 out of 5 files sent".
                            if (index == fileLength) {
                               statusUpdate();
                                int sentLog = fileLength - failedLogList.size();
                                AppLogger.d(TAG, sentLog + " out of " + fileLength + " files sent" );
                            } else {
                                // Example: index 2 of 5 gives (2/5)*100 = 40, broadcast as the
                                // string "40".
                                int progress = (int) (((double) (index) / fileLength) * 100);
                                AppLogger.d(TAG, "Progress: " + progress + "  flag: " + index + "  fileLength: " + fileLength);
                                Intent broadcastIntent = new Intent("log_broadcast").putExtra("log_upload_progress", progress + "");
                                sendBroadcast(broadcastIntent);
                                // The next file is read only now, so a file's content is taken at
                                // the moment its turn comes.
                                String fileLog = readFile(files[index]);
                                clearNotification();
                                sendLogRequest(fileLog, index, fileLength);
                            }
                        } else {
                            retrySendLogs(finalBytesLog, flag, fileLength);
                        }
                    } catch (Exception ex) {
                        AppLogger.d(TAG, "Exception in SendLogs onSuccess: " + ex);
                    }

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError errorObject) {
                    AppLogger.d(TAG, "Sending log onError: " + requestInfo.getResponseCode());
                    // Transport errors and missing data are both retried the same way as a
                    // rejected upload.
                    retrySendLogs(finalBytesLog, flag, fileLength);


                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    AppLogger.d(TAG, "Sending log onDataNotAvailable: " + requestInfo.getResponseCode());
                    retrySendLogs(finalBytesLog, flag, fileLength);


                }
            });
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in sendLogRequest: " + ex);
        }
    }

    private void clearNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(5);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in clearNotification: " + ex);
        }
    }

    /**
     * Example trace: the first failure moves retryCount from 0 to 1 and resends, up to 3. A fourth
     * failure finds retryCount at 3, so the file is sent at most four times before being recorded
     * as failed.
     */
    private void retrySendLogs(String finalBytesLog, int flag, int fileLength) {
        try {
            clearNotification();
            final int index = flag + 1;
            // Up to three retries per file, then it is counted as failed and the next file is sent
            if (retryCount < 3) {
                retryCount++;
                AppLogger.d(TAG, "Sending file: " + index + " retry attempt: " + retryCount);
                sendLogRequest(finalBytesLog, flag, fileLength);

            } else {
                failedLogList.add(finalBytesLog);
                AppLogger.d(TAG, "Adding File: " + index + " in failed list");
                AppLogger.d(TAG, "Failed array Size: " + failedLogList.size());
                // If the failed file was the last one, the run ends here, just as it does after a
                // successful upload.
                if (index==fileLength){
                    statusUpdate();
                    int sentLog = fileLength - failedLogList.size();
                    AppLogger.d(TAG, sentLog + " out of " + fileLength + " files sent" );
                }
                else{
                    // Reset so the next file gets its own full set of retries; flag + 2 in the log
                    // is that file's one-based number.
                    retryCount = 0;
                    AppLogger.d(TAG, "Retry failure. Sending next file: " + (flag + 2));
                    sendLogRequest(readFile(files[index]), index, fileLength);
                    }
            }
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in retrySendLogs: " + ex);
        }
    }

    /**
     * Broadcasts "100" so listeners see completion, then removes the foreground notification and
     * stops the service.
     */
    private void statusUpdate() {
        try {
            Intent broadcastIntent = new Intent("log_broadcast").putExtra("log_upload_progress", "100");
            sendBroadcast(broadcastIntent);
            AppLogger.d(TAG, "Logs sent successfully");
            isSending = false;
            stopForeground(true);
            stopSelf();
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in statusUpdate: " + ex);
        }
    }

}
