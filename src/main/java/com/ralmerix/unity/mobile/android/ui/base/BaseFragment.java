/*
 * Base class for the app's fragments. It implements most BaseView callbacks by forwarding them to
 * the hosting BaseActivity, and adds small helpers for the keyboard, telephony, email, SMS, date
 * formatting and window touch state. The host reference is captured in onAttach and cleared in
 * onDetach. The forwarding methods check it for null, so they do nothing while the fragment is
 * detached or hosted by another activity type. Helpers that call requireActivity throw
 * IllegalStateException when detached, so they must run only between onAttach and onDetach.
 */
package com.ralmerix.unity.mobile.android.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DialogPattern;
import com.ralmerix.unity.mobile.android.utils.NetworkHelper;
import com.ralmerix.unity.mobile.android.utils.TLUtils;

import java.util.Date;
import java.util.Objects;

public abstract class BaseFragment extends Fragment implements BaseView {

    private static final String TAG = "BaseFragment";

    /*
    mActivity: This helps us to  check whether the Activity is set or not
    */
    private BaseActivity mActivity;

    /*
    Communicate with the attached activity
     */
    @Override
    public void onAttach(
        @NonNull
        Context context
    ) {
        super.onAttach(context);
        // The host is kept only when it is a BaseActivity; under any other host mActivity stays
        // null and every null-checked delegate below becomes a no-op.
        if (context instanceof BaseActivity) {
            this.mActivity = (BaseActivity) context;
        }
    }

    /*
    reset the Activity
    */
    @Override
    public void onDetach() {
        // Cleared before super.onDetach, so calls that arrive after detachment fall through the
        // null checks instead of reaching the old activity.
        this.mActivity = null;
        super.onDetach();
    }

    /*
    set the show progress
    */
    @Override
    public void showProgressDialog(
        DialogPattern dialogPattern
    ) {
        if (mActivity != null) {
            mActivity.showProgressDialog(
                dialogPattern
            );
        }
    }

    /**
     * getPackageGids throws when the package named in the call is not installed; the catch turns
     * that into false. It also returns false when there is no BaseActivity host.
     */
    protected boolean isPackageInstalled() {
        try {
            if (mActivity != null) {
                mActivity.getPackageManager().getPackageGids("com.salesforce.chatter");
                return true;
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "SalesForce application not found: " + e);
            return false;
        }
        return false;
    }

    protected boolean isNetworkAvailable() {
        return NetworkHelper.getInstance().isNetworkAvailable();
    }

    protected void showKeyboard(){
        // Throws if the fragment is not attached. toggleSoftInput switches the keyboard state
        // rather than only opening it.
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    protected String getServerDateTime(Date date) {
        // Uses the shared formatter from AppConstants, so the output pattern is set there; date
        // must be non-null.
        return AppConstants.sdfServerDateTime.format(date.getTime());
    }

    protected String getServerDate(Date date) {
        return AppConstants.sdfServerDate.format(date.getTime());
    }

    protected void emailCompose(
        @NonNull
        String email,
        @NonNull
        String subject,
        @NonNull
        String body
    ) {
        // requireActivity makes this throw when detached, unlike the null-checked delegates.
        TLUtils.getUtils().emailCompose(
            requireActivity(),
            email,
            subject,
            body
        );
    }

    protected void sendSms(
        @NonNull
        String toNumber
    ) {
        TLUtils.getUtils().sendSms(
            requireActivity(),
            toNumber
        );
    }

    protected boolean isNativeCall() {
        // CALL_STATE_OFFHOOK means a call is dialing, active or on hold, so true only in that
        // state; ringing or idle gives false.
        TelephonyManager mTelephonyManager = (TelephonyManager) Objects.requireNonNull(requireActivity().getSystemService(Context.TELEPHONY_SERVICE));
        int callState = mTelephonyManager.getCallState();
        AppLogger.d(TAG, "Call state: " + callState);
        return (callState == TelephonyManager.CALL_STATE_OFFHOOK);
    }

    protected void openDialpad(
        @NonNull
        String number
    ) {
        // Uses the nullable host instead of requireActivity, so when detached the call is skipped
        // silently rather than throwing.
        if (mActivity != null) { // activity can be null
            TLUtils.getUtils().openDialPad(
                mActivity, number
            );
        }
    }

    protected String getVersionName() {
        PackageInfo mPackageInfo = null;
        try {
            // Looks up the app's own package with flags 0, which is enough to read versionName.
            mPackageInfo = requireActivity().getPackageManager()
                .getPackageInfo(
                    getActivity().getPackageName(),
                    0
                );
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.d(TAG, "Exception in getVersionName");
        }
        return mPackageInfo.versionName;
    }

    /*
    dismiss the progress dialog
    */
    @Override
    public void hideProgressDialog() {
        if (mActivity != null) {
            mActivity.hideProgressDialog();
        }
    }

    /*
    show error
    */
    @Override
    public void showError(
        @StringRes
        int resId
    ) {
        // Fragment.getString needs an attached context, so this overload throws when detached even
        // though the String overload would just do nothing.
        showError(getString(resId));
    }

    /*
    show error
    */
    @Override
    public void showError(
        @NonNull
        String errorMessage
    ) {
        if (mActivity != null) {
            mActivity.showError(errorMessage);
        }
    }

    public String getDayString(
        int whichDay
    ) {
        // Returns an empty string, not null, when there is no host.
        String dayString = "";
        if (mActivity != null) {
            dayString = mActivity.getDayString(whichDay);
        }
        return dayString;
    }


    /*
    show message
    */
    @Override
    public void showMessage(
        @NonNull
        String errorMessage
    ) {
        if (mActivity != null) {
            mActivity.showMessage(errorMessage);
        }
    }

    /*
    show message
    */
    @Override
    public void showMessage(int resId) {
        if (mActivity != null) {
            mActivity.showMessage(resId);
        }
    }

    public void showAlertDialog(DialogPattern dialogPattern) {
        if (mActivity != null) {
            mActivity.showAlertDialog(dialogPattern);
        }
    }

    /*
    show toast message
    */
    @Override
    public void showToastMessage(
        @StringRes
        int resId
    ) {
        if (mActivity != null) {
            mActivity.showToastMessage(resId);
        }
    }

    public void showToastMessage(String message) {
        if (mActivity != null) {
            mActivity.showToastMessage(message);
        }
    }

    /*
    show loading indicator
    */
    @Override
    public void showLoadingIndicator() {
        if (mActivity != null) {
            mActivity.showLoadingIndicator();
        }
    }

    protected void setTouchable(boolean isTouchable) {
        if (isTouchable) {
            // FLAG_NOT_TOUCHABLE applies to the whole activity window, so after
            // setTouchable(false) every touch is ignored until setTouchable(true) clears it.
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        else {
            requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }


    /*
    do not show loading indicator
    */
    @Override
    public void hideLoadingIndicator() {
        if (mActivity != null) {
            mActivity.hideLoadingIndicator();
        }
    }

    /*
    hide keyboard
    */
    protected void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = requireActivity().getCurrentFocus();
        if (currentFocusedView == null) {
            // With nothing focused, a throwaway View gives getWindowToken a receiver so the hide
            // request can still be made.
            currentFocusedView = new View(requireActivity());
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    /*
    show crm password expired dialog
    */
    @Override
    public void showCrmPasswordExpiryAlertDialog(
        ApiFault apiFault
    ) {
        if (mActivity != null) {
            mActivity.showCrmPasswordExpiryAlertDialog(apiFault);
        }
    }

    /*
    get string value from resource id
     */
    @Override
    public String getStringfromId(
        int nId
    ) {
        // Returns an empty string when detached, so callers cannot tell a missing host from an
        // empty resource.
        String template = "";
        if (mActivity != null) {
            template = mActivity.getString(nId);
        }
        return template;
    }

    public int getAppCompatColorId(
        int color_id
    ) {
        // Detached, the input id is returned unchanged, so callers get a resource id back instead
        // of a resolved color.
        return (mActivity != null) ? mActivity.getAppCompatColorId(color_id) : color_id;
    }

    public void openInSalesForce(
        String crmContactId
    ) {
        if (mActivity != null) {
            mActivity.openInSalesForce(
                crmContactId
            );
        }
    }

    @Override
    public String getCrmTypeLanguageTag(
        String crmValue
    ) {
        // Case-insensitive match: "contact", "ACCOUNT" or "Lead" map to localized strings, and any
        // other value is returned as given. When detached the input is always returned. crmValue
        // must be non-null when a host is present, or equalsIgnoreCase throws.
        String languageTag = crmValue;
        if (mActivity != null) {
            if (crmValue.equalsIgnoreCase("Contact")) {
                languageTag = mActivity.getString(R.string.Misc_Contact);
            }
            else if (crmValue.equalsIgnoreCase("Account")) {
                languageTag = mActivity.getString(R.string.Misc_Account);
            }
            else if (crmValue.equalsIgnoreCase("Lead")) {
                languageTag = mActivity.getString(R.string.Misc_Lead);
            }
        }
        return languageTag;
    }
}
