/*
 * Runs the login screen: it collects a server address, login id and password, hands them to a
 * LoginPresenter, and lets the presenter call back through the LoginContract.View methods to fill
 * fields, show progress, status or alerts, and move to another screen. onCreate builds the
 * presenter from the DataRepository, DbManager and PreferenceManager singletons before inflating
 * the layout and binding views, then asks the presenter to fill in saved values. A sign-in tap
 * runs onViewClicked, then getInputs, then presenter validation. The presenter then decides the
 * next screen through startServiceConfigurationActivity. initializeDb tears down the three
 * singletons and replaces the presenter, so later calls go to a presenter built after that
 * teardown.
 */
package com.ralmerix.unity.mobile.android.ui.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.AppDataBase;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.main.contacts.ContactsSyncWorker;
import com.ralmerix.unity.mobile.android.ui.serviceconfiguration.ServiceConfigurationActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DialogPattern;
import com.ralmerix.unity.mobile.android.utils.PicassoUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class LoginActivity extends BaseActivity implements LoginContract.View {

    private static final String TAG = "LoginActivity";

    @BindView(R.id.logoIv)
    ImageView logoIv;
    @BindView(R.id.serverAddressEt)
    TextInputEditText serverAddressEt;
    @BindView(R.id.loginIdEt)
    TextInputEditText loginIdEt;
    @BindView(R.id.passwordEt)
    TextInputEditText passwordEt;
    @BindView(R.id.rememberPasswordCb)
    Switch rememberPasswordCb;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.signInBtn)
    Button signInBtn;
    @BindView(R.id.statusTv)
    TextView statusTv;

    /**
     * getPresenter returns whatever instance this field holds at the time, including the one
     * initializeDb replaces it with.
     */
    private LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception here is only logged and skips the rest of the block, so the screen can
        // stay up with some steps not done.
        try {
            presenter = new LoginPresenter(DataRepository.getInstance(
                    ApiManger.getInstance(),
                    DbManager.getInstance(this),
                    PreferenceManager.getInstance()
            ), this);

            // The presenter must exist before populateData below, and populateData needs bound
            // views, so this order of presenter, layout, bind and populate matters.
            setContentView(R.layout.activity_login);
            // Fills the @BindView fields through LoginActivity_ViewBinding; before this call every
            // view field is null.
            ButterKnife.bind(this);
            populateData();

            // Registered after populateData, so a setChecked done synchronously while loading
            // saved values is not forwarded back to the presenter.
            rememberPasswordCb.setOnCheckedChangeListener((buttonView, isChecked) ->
                    presenter.setRememberPassword(isChecked));

            String url = presenter.getLogoPath();

            // An empty path selects the bundled default drawable, and any other value is loaded as
            // a URL; both are scaled to fit the view and centered inside it.
            if (url.isEmpty()) {
                PicassoUtil.get().getPicasso()
                        .load(R.drawable.ic_default_logo)
                        .fit()
                        .centerInside()
                        .into(logoIv);
            } else {
                PicassoUtil.get().getPicasso()
                        .load(url)
                        .fit()
                        .centerInside()
                        .into(logoIv);
            }

        } catch (Exception e){
            AppLogger.d(TAG,"Exception in onCreate:" + e);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public String getAppVersion() {
        return getVersionName();
    }

    @Override
    public void getInputs() {
        try {
            // The normalized address is written back into the field with the cursor at its end, so
            // the user sees the exact value that gets validated.
            String mServerAddress = presenter.manageServerAddressInput(serverAddressEt.getText().toString().trim());
            serverAddressEt.setText(mServerAddress);
            serverAddressEt.setSelection(mServerAddress.length());

            String mLoginId = loginIdEt.getText().toString().trim();
            // Both values are trimmed, so leading or trailing spaces typed in a password are
            // dropped before validateInputs sees it.
            String mPassword = passwordEt.getText().toString().trim();
            presenter.validateInputs(mServerAddress, mLoginId, mPassword);
        } catch (Exception e){
            AppLogger.d(TAG,"Exception in getInputs:" + e);
        }
    }

    @Override
    public void populateData() {
        presenter.getData();
    }

    @Override
    public void setServerAddress(String serverAddress) {
        serverAddressEt.setText(serverAddress);
    }

    @Override
    public void setLoginId(String userId) {
        loginIdEt.setText(userId);
    }

    @Override
    public void setRememberPassword(boolean isRememberPassword) {
        rememberPasswordCb.setChecked(isRememberPassword);
    }

    @Override
    public void setPassword(String password) {
        passwordEt.setText(password);
    }

    /**
     * Wired to the sign-in button through a debouncing listener in LoginActivity_ViewBinding. The
     * keyboard is hidden before input is read.
     */
    @OnClick(R.id.signInBtn)
    public void onViewClicked() {
        hideKeyboard(LoginActivity.this);
        getInputs();
    }

    @Override
    public void showLoadingIndicator() {
        // The null check covers calls that arrive before binding or after unbind has cleared the
        // field.
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingIndicator() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    /**
     * Opens the service configuration screen only when isConfigurationComplete is false. When it
     * is true, the app goes to MainActivity if isNot_BWAUser returns true; otherwise it calls the
     * presenter's activeBroadWorksAnyWhereRequest and stays on this screen.
     */
    @Override
    public void startServiceConfigurationActivity() {
        try {
            if (presenter.isConfigurationComplete()) {
                if (presenter.isNot_BWAUser()) {
                    startMainActivity();
                } else {
                    presenter.activeBroadWorksAnyWhereRequest();
                }
            } else {
                redirectToServiceConfigurationActivity();
            }
        } catch (Exception e){
            AppLogger.d(TAG, "Exception in startServiceConfigurationActivity: " + e);
        }
    }

    @Override
    public void redirectToServiceConfigurationActivity() {
        AppLogger.d(TAG,"Starting Service Configuration Activity");
        startActivity(new Intent(this, ServiceConfigurationActivity.class));
        // finish removes this screen, so Back from the next screen does not return to login.
        this.finish();
    }

    @Override
    public void startMainActivity() {
        AppLogger.d(TAG,"Starting Main Activity");
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    @Override
    public void startContactsFetchService() {
        AppLogger.d(TAG, "In startContactsFetchService");
        try {
            // The tag and the unique work name use the same string, so the job can be found by
            // either one.
            OneTimeWorkRequest contactsSyncWorker =
                    new OneTimeWorkRequest.Builder(ContactsSyncWorker.class)
                            .addTag("syncContacts").build();
            WorkManager.getInstance(this)
                    .enqueueUniqueWork(
                            "syncContacts",
                            ExistingWorkPolicy.KEEP,
                            contactsSyncWorker
                    );
        } catch (Exception e){
            AppLogger.d(TAG, "Exception in startContactsFetchService:" + e);
        }
    }

    @Override
    public void initializeDb() {
        try {
            // The repository, database and DB manager singletons are destroyed in that order, and
            // the presenter is then rebuilt so it holds a repository obtained afterwards. Objects
            // that still hold the old instances are not updated here.
            DataRepository.destroyInstance();
            AppDataBase.destroyInstance();
            DbManager.destroyInstance();

            presenter = new LoginPresenter(DataRepository.getInstance(
                    ApiManger.getInstance(),
                    DbManager.getInstance(this),
                    PreferenceManager.getInstance()
            ), this);
        } catch (Exception e){
            AppLogger.d(TAG, "Exception in initializeDb:" + e);
        }
    }

    @Override
    public void showLicenseErrorAlert() {
        String message = presenter.getLicenseErrorMsg();
        // Non-cancelable dialog showing the presenter's license error text; its only action calls
        // clearCrm, and the negative callback is empty.
        showAlertDialog(new DialogPattern.Builder()
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveText(getString(R.string.CallButtonShowing_OK))
                .setListener(new DialogPattern.Callback() {
                    @Override
                    public void onPositiveButtonClick() {
                        presenter.clearCrm();
                    }

                    @Override
                    public void onNegativeButtonClick() {

                    }
                })
                .build());
    }

    @Override
    public void setStatus(String status) {
        // Guarded like the progress bar, because the presenter may report status when the view is
        // not bound.
        if (statusTv != null) statusTv.setText(status);
    }

    private void exitApplication(){
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
            this.finishAffinity();
        }catch (Exception e){
            AppLogger.d(TAG, "Exit application exception: " + e);
        }
    }

    private void checkPermission(){
        try {
            Thread permissionCheckingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Requests READ_CONTACTS through Dexter from a new thread. onSameThread has
                    // Dexter deliver callbacks on the calling thread, which is this new thread,
                    // and grant or denial is only logged.
                    Dexter.withActivity(LoginActivity.this)
                            .withPermission(Manifest.permission.READ_CONTACTS)
                            .withListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    AppLogger.d(TAG,response.getPermissionName() + " "
                                            + getString(R.string.permission_granted_feedback));
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {
                                    AppLogger.d(TAG,response.getPermissionName() + " "
                                            + getString(R.string.permission_permanently_denied_feedback));
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                    // When a rationale is due, OK continues the pending request,
                                    // while Cancel or dismissing the dialog cancels it through the
                                    // same token.
                                    new AlertDialog.Builder(LoginActivity.this)
                                            .setTitle(R.string.permission_rationale_title)
                                            .setMessage(R.string.permission_rationale_message)
                                            .setNegativeButton(android.R.string.cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            token.cancelPermissionRequest();
                                                        }
                                                    })
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    token.continuePermissionRequest();
                                                }
                                            })
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    token.cancelPermissionRequest();
                                                }
                                            })
                                            .show();
                                }
                            }).onSameThread().check();
                }
            });
            permissionCheckingThread.start();
        } catch (Exception e){
            AppLogger.d(TAG, "Exception in checkPermission:" + e);
        }
    }
}
