/*
 * Shows and edits the call-forward-no-answer setting. onCreate builds a presenter over the shared
 * data repository and fills the switch, number field and ring-count spinner from the stored
 * service model, greying out the number and spinner while forwarding is off. Toggling the switch
 * flips those two fields' enabled state. The Done menu item validates the input and passes the
 * active flag, number and ring count to the presenter, which then calls back into
 * showLoadingIndicator, hideLoadingIndicator, showError and setResult. Most methods catch every
 * exception and only log it.
 */
package com.ralmerix.unity.mobile.android.ui.service.callforwardnoanswer;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.cfna.CfnaModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.Arrays;
import java.util.Objects;

public class CallForwardNoAnswerActivity extends BaseActivity implements CallForwardNoAnswerContract.View {

    private String TAG = "CallForwardNoAnswerActivity";

    @BindView(R.id.cfnaSwitch)
    Switch cfnaSwitch;
    @BindView(R.id.phoneNumberEt)
    TextInputEditText phoneNumberEt;
    @BindView(R.id.cfnaSpinner)
    Spinner cfnaSpinner;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Created in onCreate and returned by getPresenter; it stays null if its construction throws.
     */
    private CallForwardNoAnswerPresenter presenter;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.toolbarSubTitle)
    TextView toolbarSubTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_forward_no_answer);
        // Binding must follow setContentView so the @BindView lookups find the inflated views;
        // until it runs every bound field is null.
        ButterKnife.bind(this);
        try {
            // If presenter creation throws, the catch also skips the toolbar setup and value
            // loading, leaving the screen with its inflated defaults.
            presenter = new CallForwardNoAnswerPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(this), PreferenceManager.getInstance()), this);
            setToolBar();
            setCFNAValuesToUI();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    private void setToolBar() {
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The built-in title is hidden so that only the custom toolbarTitle text view
                // shows the screen name.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbarTitle.setText(R.string.Settings_Services_CallForwardNoAnswer);
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                toolbarSubTitle.setVisibility(View.GONE);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorWindowBg)));
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setToolBar: " + e);
        }
    }

    private void setCFNAValuesToUI() {
        try {
            // The model is looked up by this exact service name and cast, so a different model
            // type stored under that name would throw into the catch.
            CfnaModel cfnaModel = (CfnaModel) presenter.retrieveServiceModel("Call Forwarding No Answer");
            if (cfnaModel != null) {
                // parseBoolean gives true only for "true" in any letter case; null or any other
                // text leaves the switch off.
                boolean isActive = Boolean.parseBoolean(cfnaModel.getActive());
                cfnaSwitch.setChecked(isActive);
                phoneNumberEt.setText(cfnaModel.getForwardToPhoneNumber());

                String[] strings = getResources().getStringArray(R.array.Settings_Services_NumberOfRings);
                // A stored "0" maps to the first entry, which is the "None" choice that setCFNA
                // turns back into "0". Any other value is searched for in the array; a value not
                // in it yields -1, and the array access on the next line then throws into the
                // catch.
                int index = cfnaModel.getNumberOfRings().equals("0") ? 0 : Arrays.asList(strings).indexOf(cfnaModel.getNumberOfRings());
                AppLogger.d(TAG, "Selected value: " + strings[index]);
                cfnaSpinner.setSelection(index);

                // Fields are only disabled here; when forwarding is active they keep whatever
                // state they already have, and later changes come from the switch handler.
                if (!isActive){
                    phoneNumberEt.setEnabled(false);
                    cfnaSpinner.setEnabled(false);
                }

            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCFNAValuesToUI: " + e);
        }
    }

    @OnClick(R.id.cfnaSwitch)
    public void onViewClicked(View view) {
        try {
            if (view.getId() == R.id.cfnaSwitch) {
                // A Switch has already toggled when its click fires, so isChecked reports the new
                // state: unchecked locks the number and spinner, checked unlocks them.
                if (!cfnaSwitch.isChecked()) {
                    phoneNumberEt.setEnabled(false);
                    cfnaSpinner.setEnabled(false);
                } else {
                    phoneNumberEt.setEnabled(true);
                    cfnaSpinner.setEnabled(true);
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewClicked: " + e);
        }
    }

    private void setCFNA() {
        try {
            // All three views are bound in onCreate; the guard skips the save silently if binding
            // did not happen.
            if ((cfnaSwitch != null) && (phoneNumberEt != null) && (cfnaSpinner != null)) {
                boolean isActive = cfnaSwitch.isChecked();
                String forwardNumber = phoneNumberEt.getText().toString();
                String tempNumberOfRings = cfnaSpinner.getSelectedItem().toString();
                AppLogger.d(TAG, "Selected number of rings: " + tempNumberOfRings);
                // The "None" spinner entry is sent to the server as zero rings
                String numberOfRings = tempNumberOfRings.equals("None") ? "0" : tempNumberOfRings;

                // Only an active setting needs a number. For example, active with "7" has length 1
                // and shows the missing-number error, while inactive with an empty field passes
                // straight through.
                if (((isActive) && (forwardNumber.isEmpty())) || ((isActive) && (forwardNumber.length() < 2))) {
                    showError(getResources().getString(R.string.Settings_Services_CallForwardNoAnswer_Number_Missing));
                } else {
                    // A number the presenter rejects gets the same missing-number message.
                    // Inactive requests skip this check, so switching forwarding off sends
                    // whatever is in the field, even an empty string.
                    if ((isActive) && (!presenter.isValidServiceNumber(forwardNumber))) {
                        showError(getResources().getString(R.string.Settings_Services_CallForwardNoAnswer_Number_Missing));
                    } else {
                        AppLogger.d(TAG, "isCfna: " + isActive + "  number: " + forwardNumber + "  number of rings: " + numberOfRings);
                        presenter.setCFNARequest(isActive, forwardNumber, numberOfRings);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCFNA: " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_done, menu);
            // The first item of menu_done is taken to be the Done action; its whole title is
            // recolored with colorPrimary.
            MenuItem menuItem = menu.getItem(0);
            SpannableString spannableString = new SpannableString(menu.getItem(0).getTitle().toString());
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, spannableString.length(), 0);
            menuItem.setTitle(spannableString);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateOptionsMenu: " + e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setResult() {
        try {
            // Result code 212 goes to the calling activity before the screen closes; the presenter
            // calls this only after a 200 or 201 reply.
            setResult(212);
            finish();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setResult: " + e);
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            // Plays the slide-in transition whenever the activity becomes visible.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onStart: " + e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The reverse slide is set before the back handling closes the activity.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            super.onBackPressed();
            // This call goes through the finish override below, so the task is removed too.
            finish();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBackPressed: " + e);
        }
    }

    @Override
    public void finish() {
        try {
            // Every finish call, including the one from setResult, removes the whole task instead
            // of only finishing this activity.
            super.finishAndRemoveTask();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in finish: " + e);
        }
    }

    @OnClick(R.id.cfnaSwitch)
    public void onViewClicked() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar's up arrow behaves like the back button, while Done starts validation
            // and the save.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_done) {
                setCFNA();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onOptionsItemSelected: " + e);
        }
        // Returning true marks every item as handled, including ones matched by neither branch.
        return true;
    }

    @Override
    public void showLoadingIndicator() {
        try {
            // The null check covers calls that arrive before binding has happened.
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showLoadingIndicator: " + e);
        }
    }

    @Override
    public void hideLoadingIndicator() {
        try {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideLoadingIndicator: " + e);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }
}
