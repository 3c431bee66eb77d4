/*
 * Shows the always-forward-calls setting screen. On creation it binds the views, builds a
 * presenter over the shared DataRepository, styles the toolbar and fills the main switch, the
 * number field and the ring-splash switch from the stored service model. The main switch enables
 * or disables the other two inputs. Tapping the done item checks the input and hands it to the
 * presenter, which then calls back the loading-indicator methods and setResult. Most methods catch
 * and log their own exceptions instead of letting them propagate.
 */
package com.ralmerix.unity.mobile.android.ui.service.cfa;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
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
import com.ralmerix.unity.mobile.android.data.model.cfa.CfaModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.Objects;

public class CallForwardAlwaysActivity extends BaseActivity implements CallForwardAlwaysContract.View {

    /**
     * Created in onCreate, so it is null until then; setCFA and setCfaValuesToUI both read through
     * it.
     */
    private CallForwardAlwaysPresenter presenter;
    private String TAG = "CallForwardAlwaysActivity";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;

    @BindView(R.id.toolbarSubTitle)
    TextView toolbarSubTitle;

    @BindView(R.id.cfaSwitch)
    Switch cfaSwitch;

    @BindView(R.id.phoneNumberEt)
    TextInputEditText phoneNumberEt;

    @BindView(R.id.ringSplashSwitch)
    Switch ringSplashSwitch ;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfa);
        ButterKnife.bind(this);
        // Views are bound before this block because setToolBar and setCfaValuesToUI touch them; an
        // exception in any step skips the rest and is only logged.
        try {
            // The presenter must exist before setCfaValuesToUI, which loads the stored model
            // through it.
            presenter = new CallForwardAlwaysPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(this), PreferenceManager.getInstance()), this);
            setToolBar();
            setCfaValuesToUI();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }
    /**
     * Enables the number field and the ring-splash switch only while forwarding is on. The click
     * arrives after the switch has toggled, so isChecked already reflects the new state.
     */
    @OnClick({R.id.cfaSwitch})
    public void onViewClicked(View view) {
        try {
            switch (view.getId()) {
                case R.id.cfaSwitch:
                    if (!cfaSwitch.isChecked()) {
                        phoneNumberEt.setEnabled(false);
                        ringSplashSwitch.setClickable(false);
                        ringSplashSwitch.setEnabled(false);
                    }else {
                        phoneNumberEt.setEnabled(true);
                        ringSplashSwitch.setClickable(true);
                        ringSplashSwitch.setEnabled(true);
                    }
                    break;
                default:
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewClicked: " + e);
        }

    }

    /**
     * Validation applies only when forwarding is on: the number must have at least two characters
     * and pass presenter.isValidServiceNumber, or an error message is shown and nothing is sent.
     * For example, on with "5" fails the length check, while off with an empty field skips every
     * check and sends the request, which the presenter encodes as a nil number.
     */
    private void setCFA(){
        try {
            boolean isCfa = cfaSwitch.isChecked();
            String number = phoneNumberEt.getText().toString();
            boolean isRing = ringSplashSwitch.isChecked();
            if ((isCfa && number.isEmpty()) || (isCfa && number.length() < 2) || (isCfa && !presenter.isValidServiceNumber(number))) {
                showError(getResources().getString(R.string.Services_Nonumber_Error));
            } else {
                AppLogger.d(TAG, "isCfa: " + isCfa + "  number: " + number + "  isRing: " + isRing);
                presenter.setCfaRequest(isCfa, number, isRing);
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCFA: " + e);
        }

    }

    /**
     * Colors the title of the first item of the done menu with the primary color by placing a
     * ForegroundColorSpan over the whole title, from 0 to its length.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
        getMenuInflater().inflate(R.menu.menu_done, menu);

            MenuItem item = menu.getItem(0);
            SpannableString s = new SpannableString(menu.getItem(0).getTitle().toString());
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, s.length(), 0);
            item.setTitle(s);

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateOptionsMenu: " + e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called by the presenter once the server answers 200 or 201; passes result code 207 to the
     * caller and closes the screen.
     */
    @Override
    public void setResult() {
        try {
            setResult(207);
            finish();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setResult: " + e);
        }
    }

    /**
     *    gets call forward always saved service on device and displays it
     *    on the UI
     */
    private void setCfaValuesToUI() {
        // The active and ring-splash flags are stored as strings. Boolean.parseBoolean gives true
        // only for "true", ignoring case, so null or any other text leaves a switch off. If no
        // model is stored, the layout defaults stay untouched.
        try {
            CfaModel cfaModel = (CfaModel) presenter.retrieveServiceModel("Call Forward Always");
            if (cfaModel != null) {
                boolean isCfa = Boolean.parseBoolean(cfaModel.getActive());
                cfaSwitch.setChecked(isCfa);
                phoneNumberEt.setText(cfaModel.getForwardToPhoneNumber());
                // The stored number is still shown when forwarding is inactive, but both dependent
                // inputs are disabled, matching what onViewClicked does.
                if (!isCfa){
                    phoneNumberEt.setEnabled(false);
                    ringSplashSwitch.setClickable(false);
                    ringSplashSwitch.setEnabled(false);
                }
                ringSplashSwitch.setChecked(Boolean.parseBoolean(cfaModel.getRingSplash()));
            }
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in setCfaValuesToUI: "+e);
        }
    }

    /**
     * Hides the default action-bar title in favour of the layout's own title view, shows the up
     * arrow and hides the subtitle; all of this is skipped if no action bar is set.
     */
    private void setToolBar() {
        try {
            setSupportActionBar(toolbar);
            if(getSupportActionBar() !=null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbarTitle.setText(R.string.Settings_Services_CallForwardAlways);
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                toolbarSubTitle.setVisibility(View.GONE);

                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorWindowBg)));
            }

        }catch (Exception e){
            AppLogger.d(TAG, "Exception in setToolBar: "+e);
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            // Slide-in animation for opening the screen; onBackPressed uses the reverse pair.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onStart: " + e);
        }
    }
    @Override
    public void onBackPressed() {
        try {
            // The reverse transition is set before the back press closes the activity.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            super.onBackPressed();
            finish();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBackPressed: " + e);
        }
    }
    /**
     * Every finish, including those from setResult and onBackPressed, goes through
     * finishAndRemoveTask, which also removes the activity's task.
     */
    @Override
    public void finish() {
        try {
            super.finishAndRemoveTask();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in finish: " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow acts as back and the done item runs validation and submit; every item
            // is reported as handled by returning true.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_done) {
                setCFA();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onOptionsItemSelected: " + e);

        }
        return true;
    }

    @Override
    public void showLoadingIndicator() {
        try {
            // The null check covers calls that arrive before the views are bound.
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

}
