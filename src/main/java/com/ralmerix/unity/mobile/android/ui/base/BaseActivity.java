/*
 * Abstract base activity that implements the BaseView contract, so a presenter can ask any screen
 * to show snackbars, toasts, progress and alert dialogs, or to resolve strings and colors, without
 * knowing the concrete screen. Error and success feedback goes through showError and showMessage
 * into showSnackBar on the content root. Dialogs are built from a DialogPattern. Subclasses supply
 * their presenter through getPresenter, which is read again in onDestroy so the presenter can
 * release itself before the activity is torn down. Other helpers wrap utility singletons and
 * system services for email checks, sharing, SMS, dialing, keyboard control and opening CRM
 * records.
 */
package com.ralmerix.unity.mobile.android.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.ui.settings.crmlogin.CrmLoginActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DialogPattern;
import com.ralmerix.unity.mobile.android.utils.NetworkHelper;
import com.ralmerix.unity.mobile.android.utils.SnackType;
import com.ralmerix.unity.mobile.android.utils.TLUtils;
import com.ralmerix.unity.mobile.android.utils.ViewUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Private, so every log line written by this class carries this tag, even when the running
     * instance is a subclass.
     */
    private String TAG = "BaseActivity";
    private Menu menu;

    private Executor taskExecutor = null;
    /**
     * Created lazily by the first showProgressDialog call and reused for the life of the activity;
     * hideProgressDialog only dismisses it and never sets it back to null.
     */
    private ProgressDialog progressDialog;

    //----------------------------------------------------------------------------------------------------
    // <editor-fold desc="Abstract Methods">
    //----------------------------------------------------------------------------------------------------

    abstract protected BasePresenter getPresenter();

    // </editor-fold>

    //----------------------------------------------------------------------------------------------------
    // <editor-fold desc="Utility Methods">
    //----------------------------------------------------------------------------------------------------

    protected boolean isValidEmail(CharSequence email) {
        return TLUtils.getUtils().isValidEmail(email);
    }

    protected void showSnackBar(@NonNull String message, SnackType snackType) {
        // Anchors the snackbar to the activity's content root, so it works whatever layout the
        // subclass has set.
        ViewUtils.getInstance().showSnackBar(message, snackType, findViewById(android.R.id.content));
    }

    protected boolean isNetworkAvailable() {
        return NetworkHelper.getInstance().isNetworkAvailable();
    }

    protected String getServerDate(Date calendar) {
        // Formats with the shared server formatter in AppConstants; a null date throws a
        // NullPointerException here.
        return AppConstants.sdfServerDateTime.format(calendar.getTime());
    }

    protected void shareData(String text, String subject) {
        TLUtils.getUtils().shareData(this, text, subject);
    }

    protected void sendSms(String number) {
        TLUtils.getUtils().sendSms(this, number);
    }

    protected void openWebPage(String urlStr) {
        TLUtils.getUtils().openWebPage(this, urlStr);
    }

    protected void openDialpad(String number) {
        TLUtils.getUtils().openDialPad(this, number);
    }

    protected boolean isNativeCall() {
        // requireNonNull turns a missing telephony service into an immediate NullPointerException.
        int callState = ((TelephonyManager) Objects.requireNonNull(getSystemService(Context.TELEPHONY_SERVICE)))
                .getCallState();
        AppLogger.d(TAG, "Call state: " + callState);
        // Returns true only when the raw state equals 2; every other state returns false. The
        // state is logged first so it can be checked.
        return callState == 2;
    }

    protected boolean isPackageInstalled() {
        try {
            // getPackageGids throws when the package is absent, so reaching the return means it is
            // installed; any exception is treated as not installed.
            getPackageManager().getPackageGids("com.salesforce.chatter");
            return true;
        } catch (Exception e) {
            AppLogger.d(TAG, "SalesForce application not found: " + e);
            return false;
        }
    }

    protected String getVersionName() {
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for basic package info only, which is enough to read versionName.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.d(TAG, "Exception in getVersionName: " + e);
        }
        return packageInfo.versionName;
    }

    /**
     * Passing false sets FLAG_NOT_TOUCHABLE so the window ignores all touches; it stays set until
     * a later call passes true, so the two calls must be paired.
     */
    protected void setTouchable(boolean isTouchable) {
        if (isTouchable) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    // </editor-fold>

    //----------------------------------------------------------------------------------------------------
    // <editor-fold desc="Base View Methods">
    //----------------------------------------------------------------------------------------------------

    @Override
    public void showToastMessage(String message) {
        // Uses the application context, so the toast does not hold a reference to this activity.
        ViewUtils.getInstance().showToast(UnityApplication.getContext(), message);
    }

    @Override
    public void showToastMessage(int message) {
        showToastMessage(getString(message));
    }

    @Override
    public String getStringfromId(int stringResID) {
        return getString(stringResID);
    }

    @Override
    public void showProgressDialog(DialogPattern dialogPattern) {
        // The same dialog is reused, and title and message are only replaced when non-null. For
        // example, a call with title "Sync" and then a call with a null title still shows "Sync".
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(BaseActivity.this);
        }
        if (dialogPattern.getTitle() != null) {
            progressDialog.setTitle(dialogPattern.getTitle());
        }

        if (dialogPattern.getMessage() != null) {
            progressDialog.setMessage(dialogPattern.getMessage());
        }

        progressDialog.setCancelable(dialogPattern.isCancelable());

        progressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden, so extra calls have
        // no effect.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Both loading-indicator methods are no-ops here; nothing appears unless a subclass overrides
     * them.
     */
    @Override
    public void showLoadingIndicator() {
    }

    @Override
    public void hideLoadingIndicator() {
    }

    @Override
    public void showError(int errorID) {
        showError(getString(errorID));
    }

    @Override
    public void showError(String errorMessage) {
        // A null message falls back to the generic some_error string, so showError(null) still
        // shows a failure snackbar.
        if (errorMessage != null) {
            showSnackBar(errorMessage, SnackType.SNACKTYPE_FAILED);
        } else {
            showSnackBar(getString(R.string.some_error), SnackType.SNACKTYPE_FAILED);
        }
    }

    @Override
    public void showMessage(String message) {
        showSnackBar(message, SnackType.SNACKTYPE_SUCCESS);
    }

    @Override
    public void showMessage(int message) {
        showMessage(getString(message));
    }

    @Override
    public String getDayString(int dayID) {
        // Zero means no day and gives an empty string. Otherwise the resolved string gets a
        // trailing separator: an id that resolves to "Mon" gives "Mon, ", ready to prefix a time.
        return dayID == 0 ? "" : getString(dayID) + ", ";
    }

    // </editor-fold>

    //----------------------------------------------------------------------------------------------------
    // <editor-fold desc="Activity Life Cycle Overridden Methods">
    //----------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        getOverflowMenu();
    }

    /**
     * Forces the action bar to show its overflow button by setting the platform's private
     * permanent-menu-key flag to false on the shared ViewConfiguration through reflection.
     */
    private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            // Reflection failures are only logged; the activity still works with the platform's
            // default menu behaviour.
            Log.e(TAG, "Exception while getting overflow menu", e);
        }
    }

    @Override
    public void showAlertDialog(final DialogPattern dialogPattern) {
        // A null pattern shows nothing and raises no error.
        if (dialogPattern == null) {
            return;
        }

        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // For both title and message, literal text takes precedence over the resource id; if
        // neither is set, the dialog has no title or no message.
        if (dialogPattern.getTitle() != null) {
            dialog.setTitle(dialogPattern.getTitle());
        } else if (dialogPattern.getTitleResId() != null) {
            dialog.setTitle(dialogPattern.getTitleResId());
        }

        if (dialogPattern.getMessage() != null) {
            dialog.setMessage(dialogPattern.getMessage());
        } else if (dialogPattern.getMessageResId() != null) {
            dialog.setMessage(dialogPattern.getMessageResId());
        }

        if (dialogPattern.getIcon() != null) {
            dialog.setIcon(dialogPattern.getIcon());
        }
        dialog.setCancelable(dialogPattern.isCancelable());

        // A button is added only when its text is set. The listener is optional, and a missing
        // listener makes the button just close the dialog.
        if (dialogPattern.getPositiveText() != null) {
            dialog.setPositiveButton(dialogPattern.getPositiveText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogPattern.getListener() != null) {
                        dialogPattern.getListener().onPositiveButtonClick();
                    }
                }
            });
        }
        if (dialogPattern.getNegativeText() != null) {
            dialog.setNegativeButton(dialogPattern.getNegativeText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogPattern.getListener() != null) {
                        dialogPattern.getListener().onNegativeButtonClick();
                    }
                    // Dismisses after the callback runs, so the callback sees the dialog still
                    // open.
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    @Override
    public void showCrmPasswordExpiryAlertDialog(ApiFault apiError) {
        // Shows the fault code as the title and the fault string as the message, with only an OK
        // button. OK opens CrmLoginActivity, and because no negative text is set, no cancel button
        // appears.
        showAlertDialog(new DialogPattern.Builder()
                .setTitle(apiError.getFaultcode())
                .setMessage(apiError.getFaultstring())
                .setCancelable(true)
                .setPositiveText(getString(R.string.CallButtonShowing_OK))
                .setListener(new DialogPattern.Callback() {
                    @Override
                    public void onPositiveButtonClick() {
                        startActivity(new Intent(BaseActivity.this, CrmLoginActivity.class));
                    }

                    @Override
                    public void onNegativeButtonClick() {
                    }
                })
                .build());
    }

    public int getIndexofStringArray(@NonNull String[] translateArray,String translateTo) {
        // indexOf compares with equals and returns the first match, or -1 when the value is
        // absent. For example, {"en","de","en"} with "en" gives 0.
        List<String> translationList = Arrays.asList(translateArray);
        return translationList.indexOf(translateTo);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter before the activity's own teardown. getPresenter is called twice,
        // so it must return the same instance each time.
        if (getPresenter() != null) {
            getPresenter().onDestroy();
        }
        super.onDestroy();
    }

    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInputFromWindow(windowToken, showFlags, hideFlags)
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        // This toggles rather than shows: if the keyboard is already visible, the call can hide
        // it. Without a focused view, the decor view's window token is used.
        inputMethodManager.toggleSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideKeyboard(Activity activity) {

        InputMethodManager inputManager = (InputMethodManager) ((activity).getSystemService(Activity.INPUT_METHOD_SERVICE));
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // Falls back to a fresh view when nothing has focus, so the hide call can still be
            // made.
            focus = new View(activity);
        }
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private void switchActivity(Class destinationClass) {
        // Logs the destination class before starting it, with no extras and no flags on the
        // intent.
        AppLogger.d(TAG, "Starting " + destinationClass);
        Intent intent = new Intent(this, destinationClass);
        startActivity(intent);
    }

    // </editor-fold>

    // <editor-fold desc="Overwrite Methods">

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public int getAppCompatColorId(int colorId) {
        return ContextCompat.getColor(this, colorId);
    }
    // </editor-fold>

    // <editor-fold desc="SalesForce Methods">

    @Override
    public void openInSalesForce(String contactId) {
        String url;
        try {
            // Uses the app deep link when isPackageInstalled finds the app, and a browser URL
            // otherwise. Both are opened with ACTION_VIEW.
            if (isPackageInstalled()) {
                //Salesforce Application is installed so open record
                url = "salesforce1://sObject/" + contactId + "/view";
            } else {
                //Application is not installed so open in browser
                url = "https://um7.salesforce.com/?ec=302&startURL=%2F" + contactId;
            }

            AppLogger.d(TAG, "openInSalesForce Url: " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);

        } catch (Exception e) {
            // Any failure, such as no activity able to handle the URL, is logged and otherwise
            // ignored.
            AppLogger.d(TAG, "Exception in openInSalesForce: " + e);
        }
    }

    // </editor-fold>

    @Override
    public String getCrmTypeLanguageTag(String placeholder) {
        String result = placeholder;

        // Matching ignores case, so "contact" and "CONTACT" both map to Misc_Contact. Other values
        // are returned unchanged, and a null placeholder throws.
        if (placeholder.equalsIgnoreCase("Contact")) {
            result = getString(R.string.Misc_Contact);
        } else if (placeholder.equalsIgnoreCase("Account")) {
            result = getString(R.string.Misc_Account);
        } else if (placeholder.equalsIgnoreCase("Lead")) {
            result = getString(R.string.Misc_Lead);
        }

        return result;
    }
}
