/*
 * Keeps one process-wide instance of the Application plus in-memory state that other components
 * read and write: a missed-call counter, a map of one-time work ids to finished flags, and several
 * plain flags. It observes the process lifecycle. Each time the app comes to the foreground it
 * writes that to preferences, tells the single visibility listener and enqueues branding and
 * license workers, but only for a logged-in user who is not unauthorized or overridden. onCreate
 * must run before the static accessors work, because they read the instance it stores.
 */
package com.ralmerix.unity.mobile.android.app;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.receivers.CallReceiver;
import com.ralmerix.unity.mobile.android.ui.main.BrandingCheckWorker;
import com.ralmerix.unity.mobile.android.ui.main.LicenseCheckWorker;
import com.ralmerix.unity.mobile.android.ui.main.NotificationUpdateWorker;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.PicassoUtil;
import com.ralmerix.unity.mobile.android.utils.permission.PermissionEnum;
import com.ralmerix.unity.mobile.android.utils.permission.PermissionUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class UnityApplication extends Application implements LifecycleObserver {

    /**
     * Set in onCreate, so getContext and checkPermission see null before that runs.
     */
    private static UnityApplication context;
    private static String TAG = "UnityApplication";
    /**
     * Only one listener is held, and each call to setOnVisibilityChangeListener replaces the
     * previous one.
     */
    private ValueChangeListener visibilityChangeListener;
    private CallReceiver callReceiver;
    /**
     * Starts as an empty string, so the getter returns non-null until a caller stores null.
     */
    private String lastReleasedForbiddenCallId = "";
    /**
     * decrementMissedCallCount keeps this from dropping below zero, while increments have no upper
     * bound.
     */
    private int missedCallCount = 0;
    private boolean isSyncInProgress = false;
    private boolean enableChecker = false;
    /**
     * Maps a work request id to whether it has finished; isOneTimeWorkFinshed treats ids that are
     * absent as finished.
     */
    private HashMap<String, Boolean> oneTimeWork = new HashMap<>();
    private boolean isReplaced;
    /**
     * While true, marking a tracked work finished in updateOneTimeWork starts a new notification
     * update worker.
     */
    private boolean isSkippedOneTimeWork = false;
    private boolean isIMChanged;

    public static String getImUrl() {
        String imServerAddress = PreferenceManager.getInstance().getImServerAddress();
        AppLogger.d(TAG, "imServerAddressInUrl: " + imServerAddress);
        String url;
        url = "https://" + imServerAddress;
        return url;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else in startup, so that code run later can use getContext.
        context = this;
        setPicassoInstance();
        // Observing the process lifecycle makes ON_START and ON_STOP fire for the app as a whole,
        // not once for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    // To detect App Foreground/Background
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        AppLogger.d(TAG, "Foreground");
        // The preference is written before the listener is notified, so the listener can read the
        // new value.
        PreferenceManager.getInstance().setIsAppinForeground(true);
        isAppInBackground(false);
        // Both workers are requested on every foreground, and their KEEP policies turn repeat
        // requests into no-ops while earlier work still exists.
        startBrandingWorker();
        startLicenseCheckWorker();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        AppLogger.d(TAG, "Background");
        PreferenceManager.getInstance().setIsAppinForeground(false);
        isAppInBackground(true);
    }

    /**
     * Receives true when the app goes to the background and false when it comes to the foreground;
     * it does nothing if no listener is set.
     */
    private void isAppInBackground(Boolean isAppInBackground) {
        if (visibilityChangeListener != null) {
            visibilityChangeListener.onChanged(isAppInBackground);
        }
    }


    private void startLicenseCheckWorker() {
        try {
            AppLogger.d(TAG, "Starting license worker");
            // Work is enqueued only when the user is logged in, not flagged unauthorized and not
            // overridden; otherwise the method just logs.
            if (PreferenceManager.getInstance().isLoggedIn() && !PreferenceManager.getInstance().isUnauthorized() && !PreferenceManager.getInstance().isOverridden()) {
                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();
                // 43200 seconds is a 12-hour repeat interval, and each run waits for a connected
                // network.
                PeriodicWorkRequest periodicWorkRequest =
                        new PeriodicWorkRequest.Builder(LicenseCheckWorker.class, 43200L, TimeUnit.SECONDS)
                                .addTag("tag_license_check")
                                .setConstraints(constraints)
                                .build();
                // With KEEP, existing periodic work under this unique name is left alone, so
                // returning to the foreground does not reset its schedule.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork("licenseCheckWork", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "License worker exception: " + e);
        }
    }


    private void startBrandingWorker() {
        try {
            AppLogger.d(TAG, "Starting Branding worker");
            if (PreferenceManager.getInstance().isLoggedIn() && !PreferenceManager.getInstance().isUnauthorized() && !PreferenceManager.getInstance().isOverridden()) {
                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();
                OneTimeWorkRequest oneTimeBrandingWorkRequest =
                        new OneTimeWorkRequest.Builder(BrandingCheckWorker.class)
                                .addTag("tag_imserver_check")
                                .setConstraints(constraints)
                                .build();
                // With KEEP, pending or running "imServerCheckWork" stays in place, and a new run
                // is enqueued only once the earlier one has finished.
                WorkManager.getInstance(context).enqueueUniqueWork("imServerCheckWork", ExistingWorkPolicy.KEEP, oneTimeBrandingWorkRequest);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Branding worker exception: " + e);
        }
    }


    /**
     * Reuses one receiver instance across calls and registers it for the phone-state and
     * outgoing-call actions each time it is called.
     */
    public void registerCallReceiver() {
        try {
            AppLogger.d(TAG, "Registering call receiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            if (callReceiver == null) {
                callReceiver = new CallReceiver();
            }
            // The overload that takes an export flag exists from API 33; earlier versions use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //android 13 and above
                registerReceiver(callReceiver, filter, RECEIVER_EXPORTED);
            } else {
                registerReceiver(callReceiver, filter);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startCallReceiver: " + e);
        }
    }

    /**
     * Floors the count at zero; for example, a count of 0 stays 0.
     */
    public void decrementMissedCallCount() {
        if (missedCallCount > 0) {
            missedCallCount--;
        }
    }

    public void setIsReplaced(boolean isReplaced) {
        this.isReplaced = isReplaced;

    }

    public boolean isReplaced() {
        return isReplaced;

    }

    /**
     * A second call with the same id overwrites the earlier finished flag.
     */
    public void setOneTimeWork(String oneTimeWorkRequestId, boolean isFinished) {
        AppLogger.d(TAG, "oneTimeWorkRequestId: " + oneTimeWorkRequestId + " isFinished: " + isFinished);
        oneTimeWork.put(oneTimeWorkRequestId, isFinished);
    }

    public String getLastReleasedForbiddenCallId() {
        return lastReleasedForbiddenCallId;
    }

    public void setLastReleasedForbiddenCallId(String lastReleasedForbiddenCallId) {
        this.lastReleasedForbiddenCallId = lastReleasedForbiddenCallId;
    }

    public void clearOneTimeWork() {
        oneTimeWork.clear();
    }

    public void setSkipOneTimeWork(Boolean isSkipped) {
        this.isSkippedOneTimeWork = isSkipped;
    }

    public boolean isSkippedOneTimeWork(Boolean isSkipped) {
        return isSkippedOneTimeWork;
    }

    /**
     * An id that was never stored, or was removed by clearOneTimeWork, reads as finished (true).
     */
    public Boolean isOneTimeWorkFinshed(String oneTimeWorkRequestId) {
        return oneTimeWork.getOrDefault(oneTimeWorkRequestId, true);
    }

    /**
     * Only ids already added through setOneTimeWork are marked finished. Unknown ids are ignored
     * and start no worker.
     */
    public void updateOneTimeWork(String oneTimeWorkRequestId) {
        if (oneTimeWork.containsKey(oneTimeWorkRequestId)) {
            setOneTimeWork(oneTimeWorkRequestId, true);
            if (isSkippedOneTimeWork) {
                startNotificationUpdateWorker();
            }
        }
    }

    /**
     * Clears the skip flag before enqueueing, so one skip leads to one restart. The enqueue is not
     * unique, so every call adds a new request.
     */
    private void startNotificationUpdateWorker() {
        try {
            AppLogger.d(TAG, "Restarting startNotificationUpdateWorker");
            setSkipOneTimeWork(false);
            setSkipOneTimeWork(false);
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            OneTimeWorkRequest notificationUpdateRequest = new OneTimeWorkRequest.Builder(NotificationUpdateWorker.class)
                    .setConstraints(constraints)
                    .addTag("notifyWorkerTag")
                    .build();
            WorkManager.getInstance(this).enqueue(notificationUpdateRequest);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startNotificationUpdateWorker: " + e);
        }
    }

    public void setIsIMChanged(boolean isIMChanged) {
        this.isIMChanged = isIMChanged;
    }

    public boolean isIMChanged() {
        return isIMChanged;
    }

    public void setOnVisibilityChangeListener(ValueChangeListener valueChangeListener) {
        this.visibilityChangeListener = valueChangeListener;
    }

    public void incrementMissedCallCount() {
        missedCallCount++;
    }

    public void resetMissedCallCount() {
        missedCallCount = 0;
    }

    public int getMissedCallCount() {
        return missedCallCount;
    }

    // Checks whether the given permission is granted
    public static boolean checkPermission(PermissionEnum permission) {
        // Relies on the static instance, so it must not be called before onCreate.
        return PermissionUtils.isGranted(context, permission);
    }

    public static UnityApplication getContext() {
        return context;
    }

    private void setPicassoInstance() {
        // Called from onCreate, so PicassoUtil.get() runs once at startup.
        PicassoUtil.get();
    }

    public interface ValueChangeListener {
        void onChanged(Boolean value);
    }

    /**
     * Joins the user id with the current epoch milliseconds, so "u1" at 5000 ms gives "u1_5000";
     * two calls in the same millisecond return the same string.
     */
    public String getImMessageNotificationIdFromUserId(String userId) {
        return userId + "_" + Calendar.getInstance().getTimeInMillis();
    }

    public boolean isEnableChecker() {
        return this.enableChecker;
    }

    public void setEnableChecker(boolean enableChecker) {
        this.enableChecker = enableChecker;
    }

    public boolean isSyncInProgress() {
        return this.isSyncInProgress;
    }

    public void setSyncInProgress(boolean isSyncInProgress) {
        this.isSyncInProgress = isSyncInProgress;
    }
}
