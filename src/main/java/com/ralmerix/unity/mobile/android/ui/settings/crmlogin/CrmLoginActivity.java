/*
 * Collects a login id, password, security token and three include switches for contacts, leads and
 * accounts, and hands them to CrmLoginPresenter. onCreate asks the presenter to fill in stored
 * credentials, which it does through populateData. The Done menu action sets a login-in-progress
 * flag that blocks back navigation, then passes the trimmed inputs to presenter.validateInputs.
 * The presenter ends the flow through setResult(), which clears the flag, returns result code 210
 * to the caller and finishes, or through setLoginInProcess(false). The Delete action asks the
 * presenter to clear the stored credentials.
 */
package com.ralmerix.unity.mobile.android.ui.settings.crmlogin;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.main.NotificationUpdateWorker;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.Objects;

public class CrmLoginActivity extends BaseActivity implements CrmLoginContract.View {

    private static String TAG = CrmLoginActivity.class.getSimpleName();

    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.toolbarSubTitle)
    TextView toolbarSubTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.passwordEt)
    EditText passwordEt;
    @BindView(R.id.loginIdEt)
    EditText loginIdEt;
    @BindView(R.id.securityTokenEt)
    EditText securityTokenEt;

    @BindView(R.id.enabledCRMContacts)
    Switch enabledCRMContacts;
    @BindView(R.id.enabledCRMLeads)
    Switch enabledCRMLeads;
    @BindView(R.id.enabledCRMAccounts)
    Switch enabledCRMAccounts;


    private CrmLoginPresenter presenter;
    /**
     * True from the Done tap until the presenter calls setResult() or setLoginInProcess(false);
     * while true, the back button and the home arrow are ignored.
     */
    private boolean isCrmLoginInProcess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_login);
        ButterKnife.bind(this);
        presenter = new CrmLoginPresenter(DataRepository.getInstance(ApiManger.getInstance(),
                DbManager.getInstance(this), PreferenceManager.getInstance()), this);
        setToolBar();
        // Prefills the form from stored values through the populateData callback.
        presenter.fillCrmLoginCredentials();

    }


    /**
     * Method to set application Toolbar
     */
    private void setToolBar() {
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbarTitle.setText(R.string.Settings_Cti_Crm_Salesforce);
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                toolbarSubTitle.setVisibility(View.GONE);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,
                        R.color.colorWindowBg)));
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setting toolbar: " + e);
        }
    }

    /**
     * Method to show the loading indicator
     */
    @Override
    public void showLoadingIndicator() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showLoadingIndicator: " + e);
        }
    }

    @Override
    public void hideLoadingIndicator() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideLoadingIndicator: " + e);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }


    /**
     * Method to override on Back press functionality
     */
    @Override
    public void onBackPressed() {
        try {
            // While a login is running, back presses are dropped silently, so the screen cannot
            // close mid-request.
            if (!isCrmLoginInProcess) {
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                super.onBackPressed();
                finish();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBackPressed: " + e);
        }
    }

    /**
     * Method to set Menu Option
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the delete and done actions handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_crm_login, menu);

        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Method to setup callback for menu item click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, so the in-progress guard applies to it as
        // well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        } else if (item.getItemId() == R.id.action_delete) {
            AppLogger.d(TAG, "Clearing CRM credentials and data");
            presenter.clearCrmCredentialsfromView();

        } else if (item.getItemId() == R.id.action_done) {
            AppLogger.d(TAG, "CRM login clicked");
            // Set before validation starts; the presenter must clear it through
            // setLoginInProcess(false) or setResult(), otherwise back navigation stays blocked.
            isCrmLoginInProcess = true;
            hideKeyboard(this);
            boolean isIncludeContacts = enabledCRMContacts.isChecked();
            boolean isIncludeLeads = enabledCRMLeads.isChecked();
            boolean isIncludeAccounts = enabledCRMAccounts.isChecked();
            // All three text fields are trimmed, including the password, so " abc " is sent as
            // "abc".
            String loginId = loginIdEt.getText().toString().trim();
            String password = passwordEt.getText().toString().trim();
            String securityToken = securityTokenEt.getText().toString().trim();
            presenter.validateInputs(loginId, password, securityToken,
                    isIncludeContacts, isIncludeLeads, isIncludeAccounts);
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
    }

    /**
     * The no-argument setResult() is the contract method; the setResult(int) call inside it is the
     * Activity method that records the result code.
     */
    @Override
    public void setResult() {
        try {
            // The flag is cleared before finish() so the in-progress guard never blocks this exit.
            setLoginInProcess(false);
            // 210 is the value CrmConfigurationActivity.onActivityResult checks before re-reading
            // the login state.
            setResult(210);
            finish();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setResult: " + e);
        }
    }

    /**
     * The parameter order puts the token before the login id and password, unlike validateInputs,
     * which takes loginId, password, then token.
     */
    @Override
    public void populateData(String crmSecurityToken, String crmLoginId, String crmLoginPassword,
                             boolean isIncludeContacts, boolean isIncludeLeads, boolean isIncludeAccounts) {
        loginIdEt.setText(crmLoginId);
        passwordEt.setText(crmLoginPassword);
        securityTokenEt.setText(crmSecurityToken);
        enabledCRMContacts.setChecked(isIncludeContacts);
        enabledCRMLeads.setChecked(isIncludeLeads);
        enabledCRMAccounts.setChecked(isIncludeAccounts);
    }

    @Override
    public void startNotificationUpdateService() {
        try {
            // Same worker setup as in CrmConfigurationActivity: the skip flag is reset, then a
            // one-time request is queued that waits for a connected network.
            UnityApplication.getContext().setSkipOneTimeWork(false);
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            OneTimeWorkRequest notificationUpdateWork =
                    new OneTimeWorkRequest.Builder(NotificationUpdateWorker.class)
                            .setConstraints(constraints)
                            .build();
            WorkManager.getInstance(CrmLoginActivity.this).beginWith(notificationUpdateWork).enqueue();
        } catch (Exception e) {
            AppLogger.d(TAG, "startNotificationUpdateService Exception: " + e);
        }
    }

    @Override
    public void setLoginInProcess(boolean isInProcess) {
        try {
            isCrmLoginInProcess = isInProcess;
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setLoginInProcess: " + e);
        }
    }
}
