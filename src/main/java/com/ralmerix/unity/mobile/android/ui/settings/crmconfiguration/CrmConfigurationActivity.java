/*
 * Runs the CRM settings screen, where the user either picks "none" or opens a separate CRM login
 * screen. onCreate builds a CrmConfigurationPresenter from the repository singletons, sets up the
 * toolbar, then asks the presenter for the stored login state, which comes back through setData to
 * tick the radio button and show the status text. Tapping the "none" row while logged in calls
 * presenter.crmLogout(), which clears the flag, refreshes the view and calls back
 * startNotificationUpdateService(). Tapping the other row launches CrmLoginActivity, and a
 * returned result code of 210 makes the screen re-read the login state.
 */
package com.ralmerix.unity.mobile.android.ui.settings.crmconfiguration;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.main.NotificationUpdateWorker;
import com.ralmerix.unity.mobile.android.ui.settings.crmlogin.CrmLoginActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.Objects;

public class CrmConfigurationActivity extends BaseActivity implements CrmConfigurationContract.View {

    private static String TAG = CrmConfigurationActivity.class.getSimpleName();

    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.toolbarSubTitle)
    TextView toolbarSubTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.crmNoneRb)
    RadioButton crmNoneRb;
    @BindView(R.id.crmStatusTv)
    TextView crmStatusTv;

    @BindView(R.id.crmNoneSelectionlayout)
    ConstraintLayout crmNoneSelectionlayout;
    @BindView(R.id.crmSalesforceSelection)
    ConstraintLayout crmSalesforceSelection;


    /**
     * Created in onCreate and returned by getPresenter(); it is null before onCreate runs.
     */
    private CrmConfigurationPresenter presenter;
    /**
     * Request code passed when launching the login screen; onActivityResult decides on the result
     * code alone.
     */
    private static final int CRMLOGIN_REQUESTCODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_configuration);
        // Binding has to follow setContentView so the annotated views exist; setToolBar and the
        // presenter's setData callback below use them.
        ButterKnife.bind(this);
        presenter = new CrmConfigurationPresenter(DataRepository.getInstance(ApiManger.getInstance(),
                DbManager.getInstance(this), PreferenceManager.getInstance()), this);
        setToolBar();
        // The presenter answers synchronously through setData, so the radio button and status text
        // are correct before the first frame.
        presenter.checkIfCrmLoggedIn();

    }


    /**
     * Method to set application Toolbar
     */
    private void setToolBar() {
        // Any failure in toolbar setup is only logged, so the screen still opens with a default
        // bar.
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The built-in title is hidden because the custom toolbarTitle view shows the text
                // instead.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbarTitle.setText(R.string.Settings_Crm_Platform);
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
            // Guards against a call before ButterKnife has bound the view.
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
     * Both selection rows share this handler and are told apart by view id.
     */
    @OnClick({R.id.crmNoneSelectionlayout, R.id.crmSalesforceSelection})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.crmNoneSelectionlayout:
                // The radio button is checked only when not logged in (see setData), so logout
                // runs only on a real change; tapping "none" again does nothing and queues no
                // extra work request.
                if (!crmNoneRb.isChecked()) {
                    presenter.crmLogout();
                }
                break;
            case R.id.crmSalesforceSelection:
                // This row always opens the login screen, even when a CRM login already exists.
                startCrmLoginActivity();
                break;
        }
    }

    private void startCrmLoginActivity() {
        try {
            AppLogger.d(TAG, "Starting crm login Activity");
            Intent intent = new Intent(this, CrmLoginActivity.class);
            startActivityForResult(intent, CRMLOGIN_REQUESTCODE);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startCrmLoginActivity: " + e);
        }
    }

    @Override
    public void setData(boolean isCrmLoggedIn) {
        // The radio button means "no CRM", so it takes the inverse of the flag; for example, true
        // leaves it unchecked and shows crmStatusTv, while false checks it and hides the text.
        crmNoneRb.setChecked(!isCrmLoggedIn);
        crmStatusTv.setVisibility(isCrmLoggedIn ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CrmLoginActivity.setResult() sends 210 after its login flow completes; any other result,
        // including a plain back press, leaves the displayed state unchanged.
        if (resultCode == 210) {
            presenter.checkIfCrmLoggedIn();
            AppLogger.d(TAG, "CRM Login Successful");
        }

    }

    /**
     * Method to override on Back press functionality
     */
    @Override
    public void onBackPressed() {
        try {
            // The slide animation is set before the activity leaves, and finish() makes sure it
            // closes after the superclass handling.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            super.onBackPressed();
            finish();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBackPressed: " + e);
        }
    }

    /**
     * Method to set Menu Option
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        super.onCreateOptionsMenu(menu);
        // No items are inflated here; returning true still lets the menu be displayed.
        return true;
    }

    /**
     * Method to setup callback for menu item click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed so it uses the same exit animation; every item
        // is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void startNotificationUpdateService() {
        try {
            // Resets the application-wide skip flag to false before queuing the worker;
            // CrmLoginActivity does the same before its own request.
            UnityApplication.getContext().setSkipOneTimeWork(false);
            // WorkManager holds the request until the device has a connected network.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            OneTimeWorkRequest notificationUpdateWork =
                    new OneTimeWorkRequest.Builder(NotificationUpdateWorker.class)
                            .setConstraints(constraints)
                            .build();
            // The work is queued with WorkManager rather than run on this activity, so it can
            // still run after the screen finishes.
            WorkManager.getInstance(CrmConfigurationActivity.this).beginWith(notificationUpdateWork).enqueue();
        } catch (Exception e) {
            AppLogger.d(TAG, "startNotificationUpdateService Exception: " + e);
        }
    }

}
