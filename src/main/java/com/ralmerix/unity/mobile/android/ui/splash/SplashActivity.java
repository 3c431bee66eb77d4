/*
 * Shows an animated splash image, then lets the person into the app only once the phone-state and
 * call permissions are held and enough internal storage is free. It then routes them to login,
 * service configuration, a license or authorization alert, or the main screen. Control runs from
 * onCreate to animateImage, then to a delayed background thread, checkPermission,
 * isStorageAvailable and proceed; each stage calls the next only when its condition holds. A stage
 * that sends the person to system settings clears isCheckingPermission, so the next onResume
 * repeats that stage. The presenter answers every login, configuration and license question.
 */
package com.ralmerix.unity.mobile.android.ui.splash;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.login.LoginActivity;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.main.NotificationUpdateWorker;
import com.ralmerix.unity.mobile.android.ui.serviceconfiguration.ServiceConfigurationActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DialogPattern;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * Passes itself to the presenter it creates, so the SplashContract.View methods below are the
 * navigation and cleanup calls available to that presenter.
 */
public class SplashActivity extends BaseActivity implements SplashContract.View {

    private static final String TAG = "SplashActivity";
    /**
     * Assigned by ButterKnife.bind in onCreate and null before it, so animateImage must run after
     * binding.
     */
    @BindView(R.id.splashIv)
    ImageView splashIv;

    /**
     * Built in onCreate from the repository singletons and returned by getPresenter; every routing
     * decision in proceed reads from it.
     */
    private SplashPresenter presenter;

    /**
     * Written from the permission threads and read in onResume on the main thread, hence volatile.
     * hasNecessassaryPermission turns true once READ_PHONE_STATE and CALL_PHONE are granted, or
     * when only READ_CONTACTS needs a rationale. isFirstTime lets onResume ignore the resume that
     * directly follows onCreate.
     */
    private volatile boolean hasNecessassaryPermission = false, isFirstTime = true;
    // a permission check is due or under way until the person is sent to the settings: returning from its dialog starts no other
    private volatile boolean isCheckingPermission = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       getWindow().setFormat(PixelFormat.RGBA_8888);
        // requestWindowFeature must come before setContentView or Android throws, so the window
        // setup precedes the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        // The repository is assembled from the API, database and preference singletons; the
        // database manager receives this activity as its context.
        presenter = new SplashPresenter(DataRepository.getInstance(
                ApiManger.getInstance(), DbManager.getInstance(SplashActivity.this),
                PreferenceManager.getInstance()),SplashActivity.this);

        try {

            // If animateImage throws before its thread starts, the error is only logged and no
            // permission check begins: onResume keeps returning early while isCheckingPermission
            // still has its initial true.
            splashIv.setVisibility(View.INVISIBLE);
            animateImage();

        }catch (Exception e){
            AppLogger.d(TAG, "Oncreate exception: " + e);
        }
    }

    /**
     * Fades in and shrinks the splash image, then starts the permission check from a background
     * thread after a fixed pause.
     */
    private void animateImage(){
        try{
            // The default display's width and height in pixels; half of each becomes the scale
            // pivot.
            Display display = getWindowManager().getDefaultDisplay();

            int width = display.getWidth();
            int height = display.getHeight();

            splashIv.setVisibility(View.INVISIBLE);

            AnimationSet anim = new AnimationSet(true);

            // Scales from 60% to 50% around the pivot (width/2, height/2), given in the view's own
            // pixel coordinates; on a 1080×1920 display that pivot is (540, 960).
            ScaleAnimation scale = new ScaleAnimation(0.6f, 0.5f, 0.6f, 0.5f, width/2, height/2);
            scale.setDuration(2000);
            // Both parts wait 1000 ms and then run for 2000 ms, so the image reaches full opacity
            // about 3 s after the animation starts.
            scale.setStartOffset(1000);
            anim.addAnimation(scale);

            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(2000);
            alpha.setStartOffset(1000);
            anim.addAnimation(alpha);

            // Fill-after keeps the final 50% scale and full opacity once the set ends, instead of
            // snapping back to the unanimated image.
            anim.setFillEnabled(true);
            anim.setFillAfter(true);
            anim.setInterpolator(new DecelerateInterpolator());

            anim.setStartTime(1000);
            splashIv.startAnimation(anim);
            // Made visible only after the animation is attached, so its first drawn frame already
            // uses the starting alpha of 0.
            splashIv.setVisibility(View.VISIBLE);

            // The sleep runs on its own thread so the main thread keeps drawing the animation;
            // after 2000 ms, while the fade is still running, checkPermission is called from this
            // thread.
            Runnable runnable = () -> {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in animateImage: " + e);
                }
                checkPermission();
            };

            new Thread(runnable).start();

        }catch (Exception e){
            AppLogger.d(TAG, "animateImage Exception: " + e);
        }
    }

    /**
     * Opens the login screen and finishes the splash so that Back does not return to it.
     */
    @Override
    public void startLoginActivity() {
        try {
            AppLogger.d(TAG, "Starting Login Activity");
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            exitActivity();
        }
        catch (Exception e){
            AppLogger.d(TAG, "startLoginActivity Exception: "+e);
        }
    }

    /**
     * Same pattern as startLoginActivity, for the main screen; both proceed and the CRM expiry
     * dialog end here.
     */
    @Override
    public void startMainActivity() {
        try {
            AppLogger.d(TAG, "Starting Main Activity");
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            exitActivity();
        }
        catch (Exception e){
            AppLogger.d(TAG, "startMainActivity Exception: "+e);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * A stage reruns only when the person returns here from a settings screen. The first resume
     * after onCreate is skipped because animateImage already schedules the check, and resumes
     * while a check is due or pending are skipped. If permission is already held, only storage is
     * checked again; otherwise the whole permission request runs again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.d(TAG, "onResume");

        if(isFirstTime) {
            isFirstTime = false;
            return;
        }

        if(isCheckingPermission){
            return;
        }

        if(hasNecessassaryPermission){
            isStorageAvailable();
        }else {
            checkPermission();
        }
    }

    /**
     * Marks a check as under way, then asks Dexter for phone-state, call and contacts permissions.
     * The request uses onSameThread on a newly started thread, so the listener callbacks below run
     * on that thread, not on the main one.
     */
    private void checkPermission(){
        AppLogger.d(TAG, "In checkPermission");
        isCheckingPermission = true;

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Dexter.withActivity(SplashActivity.this)
                            .withPermissions(
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.CALL_PHONE,
                                    Manifest.permission.READ_CONTACTS
                            ).withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // Permanently denied permissions cannot be requested again here. The
                            // result is accepted if READ_PHONE_STATE and CALL_PHONE are among the
                            // granted ones; otherwise the settings dialog is shown. READ_CONTACTS
                            // is never required. Example: phone state and call granted, contacts
                            // permanently denied: both flags are true, so the storage check
                            // follows.
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                AppLogger.d(TAG, "isAnyPermissionPermanentlyDenied");

                                boolean readPhoneStateGranted = false, callPhoneGranted = false;

                                for(PermissionGrantedResponse perm: report.getGrantedPermissionResponses()){
                                    AppLogger.d(TAG, "Granted persmission: " + perm.getPermissionName());
                                    if(perm.getPermissionName().contains(Manifest.permission.READ_PHONE_STATE)){
                                        readPhoneStateGranted = true;
                                    }
                                    if(perm.getPermissionName().contains(Manifest.permission.CALL_PHONE)){
                                        callPhoneGranted = true;
                                    }
                                }

                                if(readPhoneStateGranted && callPhoneGranted){
                                    hasNecessassaryPermission = true;
                                    isStorageAvailable();
                                }else{
                                    showSettingsDialog();
                                }

                            }else if(report.areAllPermissionsGranted()){
                                // All three are granted, so the granted list needs no inspection.
                                AppLogger.d(TAG, "All " + getString(R.string.permission_granted_feedback));
                                hasNecessassaryPermission = true;
                                isStorageAvailable();

                            }else{
                                // Reached when some permission was denied, but none permanently.
                                // The same two-permission rule as the permanent-denial branch
                                // chooses between the storage check and the settings dialog.
                                AppLogger.d(TAG, "!isAnyPermissionPermanentlyDenied & !areAllPermissionsGranted");

                                boolean readPhoneStateGranted = false, callPhoneGranted = false;

                                for(PermissionGrantedResponse perm: report.getGrantedPermissionResponses()){
                                    AppLogger.d(TAG, "Granted persmission: " + perm.getPermissionName());
                                    if(perm.getPermissionName().contains(Manifest.permission.READ_PHONE_STATE)){
                                        readPhoneStateGranted = true;
                                    }
                                    if(perm.getPermissionName().contains(Manifest.permission.CALL_PHONE)){
                                        callPhoneGranted = true;
                                    }
                                }

                                if(readPhoneStateGranted && callPhoneGranted){
                                    hasNecessassaryPermission = true;
                                    isStorageAvailable();
                                }else{
                                    showSettingsDialog();
                                }
                            }
                        }
                        // Called when the system reports that a permission was denied before. If
                        // READ_CONTACTS is the only such permission, the flow skips to the storage
                        // check without resuming the request. Otherwise the token resumes the
                        // pending request, and its outcome then arrives in onPermissionsChecked.
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            AppLogger.d(TAG, "Contact permission " + getString(R.string.permission_denied_feedback));

                            if (permissions.size() == 1 && permissions.get(0).getName().contains(Manifest.permission.READ_CONTACTS)) {
                                hasNecessassaryPermission = true;
                                isStorageAvailable();
                            }else{
                                for(PermissionRequest perm:permissions){
                                    AppLogger.d(TAG, "onPermissionRationaleShouldBeShown: "+perm.getName());
                                    token.continuePermissionRequest();
                                }
                            }
                        }
                    }).onSameThread().check();
                }
            }).start();
        }
        catch (Exception e){
            AppLogger.d(TAG, "checkPermission Exception: "+e);
        }
    }

    /**
     * Gates on free internal storage: 20 MB or more calls proceed, and less shows the blocking
     * storage dialog. Because checkPhoneStorage returns 0 on failure, a failed measurement also
     * leads to the dialog.
     */
    private void isStorageAvailable(){
        try{
            long size = checkPhoneStorage();
            if(size >= 20){
                AppLogger.d(TAG, "Storage space available. Free Space: "+size + "mb. Proceeding to app.");
                proceed();

            }else{
                AppLogger.d(TAG, "Not enough storage space available. Free Space: "+size + "mb. Leaving app.");
                storageAvailabilityDialog();

            }
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in isStorageAvailable: "+e);
        }
    }

    /**
     * The dialog cannot be cancelled, and autoDismiss is off, so it closes only through the
     * explicit dismiss when its single button opens internal storage settings. Permission is
     * always held when this dialog appears, so clearing isCheckingPermission makes the next
     * onResume rerun only isStorageAvailable.
     */
    private void storageAvailabilityDialog(){
        try{
            new MaterialDialog.Builder(SplashActivity.this)
                    .title(getResources().getString(R.string.storage_not_available))
                    .backgroundColor(getResources().getColor(R.color.colorDialogBg))
                    .titleColorRes(R.color.colorPrimaryText)
                    .positiveText(android.R.string.ok)
                    .cancelable(false)
                    .autoDismiss(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            isCheckingPermission = false;
                            startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
                        }
                    }).build().show();

        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in storageAvailabilityDialog: "+e);
        }
    }

    /**
     * Returns free space on the data partition in whole megabytes: block size times available
     * blocks gives bytes, and integer division by 1024×1024 rounds down. Example: 4096-byte blocks
     * × 10,000 free = 40,960,000 bytes → 39 MB, which passes the 20 MB gate. Any exception yields
     * 0.
     */
    private long checkPhoneStorage(){
        try{
            StatFs stat =  new StatFs(Environment.getDataDirectory().getPath());
            long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

            long size = bytesAvailable / (1024 * 1024);         //calculation to fetch size in MB

            AppLogger.d(TAG, "Size in MB: " + size);
            AppLogger.d(TAG, "Available Bytes : " + stat.getAvailableBytes());
            return size;
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in checkPhoneStorage: "+e);
            return 0;
        }
    }
    
    /**
     * Picks the next screen from presenter state in this order: not logged in leads to login;
     * incomplete configuration leads to service configuration; an invalid license leads to the
     * license alert; a failed license procedure leads to clearAllUserCredentials; unauthorized
     * leads to its alert; the CRM expiry flag leads to that alert. Otherwise the main screen opens
     * when isNot_BWAUser holds, else presenter.activeBroadWorksAnyWhereRequest runs. Each check is
     * reached only when every earlier one has passed.
     */
    private void proceed(){
        try {

            if (!presenter.checkIfLoggedIn()) {
                startLoginActivity();
            } else {

                if (!presenter.isConfigurationComplete()) {
                    startServiceConfigurationActivity();
                } else {

                    if(presenter.haveValidLicense()){
                        if(!presenter.isLicenseProcedureFailed()){
                            if(!presenter.isUnAuthorized()){
                                if(presenter.isToShowCrmLicenseExpiry()){
                                    showCrmLicenseExpiryAlert();
                                }else{
                                    if(presenter.isNot_BWAUser()) {
                                        startMainActivity();
                                    }else{
                                        presenter.activeBroadWorksAnyWhereRequest();
                                    }
                                }
                            }else{
                                showUnauthorizedAlert();
                            }
                        }else{
                            clearAllUserCredentials();
                        }
                    }
                    else{
                        showLicenseAlert();
                    }
                }
            }
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in proceed : "+e);
        }
    }

    /**
     * Reports that the CRM license has lapsed. OK first resets the flag that proceed reads, then
     * calls clearCrm, then opens the main screen. The dialog cannot be cancelled, so OK is its
     * only exit.
     */
    private void showCrmLicenseExpiryAlert(){
        showAlertDialog(
                new DialogPattern.Builder().setTitle(getString(R.string.app_name))
                        .setMessage(getString(R.string.Prompt_Crm_NoLongerLicensed))
                        .setCancelable(false)
                        .setPositiveText(getString(R.string.CallButtonShowing_OK))
                        .setListener(new DialogPattern.Callback() {
                            @Override
                            public void onPositiveButtonClick() {
                                presenter.setIsToShowCrmLicenseExpiry(false);
                                presenter.clearCrm();
                                startMainActivity();
                            }

                            @Override
                            public void onNegativeButtonClick() {

                            }
                        })
                        .build());
    }

    /**
     * Shows the license error text supplied by the presenter; OK, the only exit, runs
     * clearAllUserCredentials. Being part of SplashContract.View, it is reachable from outside
     * proceed too.
     */
    @Override
    public void showLicenseAlert(){
        try {
            AppLogger.d(TAG, "Showing license alert");

            String message = presenter.getLicenseErrorMsg();

            AppLogger.d(TAG, "Invalid license: "+message);

            showAlertDialog(
                    new DialogPattern.Builder().setTitle(getString(R.string.app_name))
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveText(getString(R.string.CallButtonShowing_OK))
                            .setListener(new DialogPattern.Callback() {
                                @Override
                                public void onPositiveButtonClick() {
                                    clearAllUserCredentials();
                                }

                                @Override
                                public void onNegativeButtonClick() {

                                }
                            })
                            .build());
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in showLicenseAlert: "+e);
        }
    }

    /**
     * Works like the license alert but with a fixed login-failed message. OK runs
     * clearUserCredentials, which leaves out clearCrm.
     */
    private void showUnauthorizedAlert(){
        try {
            AppLogger.d(TAG, "Showing unauthorized alert");

            showAlertDialog(
                    new DialogPattern.Builder().setTitle(getString(R.string.app_name))
                            .setMessage(R.string.Login_Failed)
                            .setCancelable(false)
                            .setPositiveText(getString(R.string.CallButtonShowing_OK))
                            .setListener(new DialogPattern.Callback() {
                                @Override
                                public void onPositiveButtonClick() {
                                    clearUserCredentials();
                                }

                                @Override
                                public void onNegativeButtonClick() {

                                }
                            })
                            .build());
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in showUnauthorizedAlert: "+e);
        }
    }

    /**
     * Adds clearCrm ahead of the shared logout steps; used for a failed license procedure and
     * after the license alert.
     */
    private void clearAllUserCredentials(){
        try {
            AppLogger.d(TAG, "Clearing user credentials and CRM");
            presenter.clearCrm();
            clearUserCredentials();
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in clearAllUserCredentials: "+e);
        }
    }

    /**
     * Runs deleteAdvanceCallSubscriptionRequest, logOutRequest and logOutActities in that order.
     * An exception in one step skips the remaining steps and is only logged.
     */
    private void clearUserCredentials(){
        try {
            AppLogger.d(TAG, "Clearing user credentialu");
            presenter.deleteAdvanceCallSubscriptionRequest();
            presenter.logOutRequest();
            presenter.logOutActities();
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in clearUserCredentials: "+e);
        }
    }

    /**
     * Ends this app's process using its own pid.
     */
    @Override
    public void exitApplication() {
        try{
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
        finishAffinity();
        }
        catch (Exception e){
            AppLogger.d(TAG, "exitApplication Exception: "+e);
        }
    }

    /**
     * Finishing the splash is the last step of every start method here.
     */
    @Override
    public void exitActivity() {
        finish();
    }

    @Override
    public String getAppVersion() {
        return getVersionName();
    }

    /**
     * Reached from proceed when the person is logged in but configuration is incomplete.
     */
    @Override
    public void startServiceConfigurationActivity() {
        try {
            AppLogger.d(TAG, "Starting Service Configuration Activity");
            startActivity(new Intent(SplashActivity.this, ServiceConfigurationActivity.class));
            exitActivity();
        }
        catch (Exception e){
            AppLogger.d(TAG, "startServiceConfigurationActivity Exception: "+e);
        }
    }

    /**
     * NotificationManager.cancelAll removes every notification this app has posted.
     */
    @Override
    public void cancellAllNotifications() {
        try{
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in cancellAllNotifications: "+e);
        }
    }

    /**
     * WorkManager.getInstance returns the app-wide instance, so this cancellation also covers work
     * enqueued elsewhere, including the notification update work below.
     */
    @Override
    public void cancelAllWorkers() {
        try {
            AppLogger.d(TAG, "Cancelling all Work Requests");

            WorkManager workManager =  WorkManager.getInstance(this);
            workManager.cancelAllWork();
            workManager.cancelAllWorkByTag("tag_network_connectivity");
            workManager.cancelAllWorkByTag("tag_keep_alive");
            workManager.cancelAllWorkByTag("tag_license_check");
        }
        catch (Exception e){
            AppLogger.d(TAG,"cancelAllWorkRequests Exception: "+e);
        }
    }

    /**
     * Stops the service only indirectly: it sends a broadcast with the action
     * stopNetworkConnectivity, and any receiver registered for that action reacts to it.
     */
    @Override
    public void stopNetworkConnectivityService() {
        AppLogger.d(TAG,"Stopping network connectivity service");
        try {
            Intent i = new Intent("stopNetworkConnectivity");
            sendBroadcast(i);
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in stopNetworkConnectivityService: "+e);
        }
    }

    /**
     * Sets the application's skip-one-time-work flag to false, then enqueues a single
     * NotificationUpdateWorker run that WorkManager holds until a network connection exists.
     */
    @Override
    public void startNotificationUpdateService(){
        try{
            UnityApplication.getContext().setSkipOneTimeWork(false);

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            OneTimeWorkRequest myWork = new OneTimeWorkRequest.Builder(NotificationUpdateWorker.class)
                            .setConstraints(constraints)
                            .build();

            WorkManager.getInstance(this)
                    .beginWith(myWork)
                    .enqueue();

        }
        catch (Exception e){
            AppLogger.d(TAG, "startUpdateService Exception: "+e);
        }
    }

    /**
     * Offers only a GO TO SETTINGS button. Clearing isCheckingPermission before leaving means the
     * next onResume, with hasNecessassaryPermission still false, runs checkPermission again.
     */
    private void showSettingsDialog(){
        try {
            AppLogger.d(TAG, "Showing permission needed alert");

            showAlertDialog(
                    new DialogPattern.Builder().setTitle(getString(R.string.app_name))
                            .setMessage("This app needs Telephone permission to work fine. You can grant it in app settings.")
                            .setCancelable(false)
                            .setPositiveText("GO TO SETTINGS")
                            .setListener(new DialogPattern.Callback() {
                                @Override
                                public void onPositiveButtonClick() {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The package URI selects this app's own details page in
                                    // system settings.
                                    Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                                    intent.setData(uri);
                                    isCheckingPermission = false;
                                    startActivityForResult(intent, 101);
                                }

                                @Override
                                public void onNegativeButtonClick() {

                                }
                            })
                            .build());
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in showSettingsDialog: "+e);
        }
    }
}
