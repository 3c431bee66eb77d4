/*
 * Gives request callbacks default handling for no network, no data, CRM faults and unauthorized
 * responses, leaving success and API errors to subclasses. An optional BaseView receives progress
 * and error UI updates. With the no-argument constructor the view is null, so those UI steps are
 * skipped and only logging happens. An unauthorized response sets a shared flag once and restarts
 * the app at the splash screen.
 */
package com.ralmerix.unity.mobile.android.data;

import android.content.Intent;

import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;
import com.ralmerix.unity.mobile.android.ui.splash.SplashActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public abstract class ResponseCallback<T> implements BaseResponseCallback<T> {
    private static String TAG = "ResponseCallback";
    private BaseView baseView;

    public ResponseCallback(BaseView baseView) {
        this.baseView = baseView;
    }

    public ResponseCallback() {
    }

    @Override
    public void onNetworkNotAvailable(RequestInfo requestInfo) {
        AppLogger.d(TAG, "No Network");
        // Hides both progress UIs before showing the error, so the error is not left behind a
        // spinner.
        if (baseView != null) {
            baseView.hideProgressDialog();
            baseView.hideLoadingIndicator();
            baseView.showError("Network not Available");
        }
    }

    @Override
    public void onDataNotAvailable(RequestInfo requestInfo) {
        if (baseView != null) {
            baseView.hideProgressDialog();
            baseView.hideLoadingIndicator();
        }
        AppLogger.d(TAG, "No Data Available");
    }

    @Override
    public void onErrorCrm(RequestInfo requestInfo, ApiFault response) {
        AppLogger.d(TAG, "onError");
    }

    @Override
    public void onUnAuthorized(RequestInfo requestInfo) {
        // Reads the URL from requestInfo, so a null requestInfo fails here.
        AppLogger.d(TAG, "UnAuthorized request; Url: " + requestInfo.getUrl());
        // Checking the flag before setting it means only the first unauthorized response launches
        // the splash. Later ones only log until the flag is set back to false.
        if (!PreferenceManager.getInstance().isUnauthorized()) {
            PreferenceManager.getInstance().setIsUnauthorized(true);
            startSplashActivity();
        }
    }

    private static void startSplashActivity() {
        try {
            AppLogger.d(TAG, "Starting splash activity");
            // Uses the application instance because no activity is at hand. NEW_TASK is needed to
            // start an activity from a non-activity context, and together with CLEAR_TASK it
            // removes the existing task so the splash starts fresh.
            Intent intent = new Intent(UnityApplication.getContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startSplashActivity: " + e);
        }
    }

    public BaseView getBaseView() {
        return this.baseView;
    }
}
