/*
 * Shows the remote-office setting as a switch and a phone number field, and sends both through the
 * presenter when the done action is pressed. When the screen opens, both are filled from a stored
 * service model. The number field is editable only while the switch is on. A number is checked
 * only when remote office is being turned on, and a failed check shows an error instead of
 * sending. The presenter calls back to show or hide the progress bar and to close the screen with
 * a result code, and most steps catch and log their own exceptions.
 */
package com.ralmerix.unity.mobile.android.ui.service.remoteoffice;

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
import com.ralmerix.unity.mobile.android.data.model.remoteoffice.RemoteOfficeModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.Objects;

public class RemoteOfficeActivity extends BaseActivity implements RemoteOfficeContract.View {

    private String TAG = "RemoteOfficeActivity";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.toolbarSubTitle)
    TextView toolbarSubTitle;
    @BindView(R.id.phoneNumberEt)
    TextInputEditText phoneNumberEt;
    @BindView(R.id.roSwitch)
    Switch roSwitch;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    private RemoteOfficePresenter presenter;

    /**
     * Gives the base activity the presenter created in onCreate; it is null until onCreate has
     * built it.
     */
    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_office);
        // Binding sits outside the try below, so a binding failure is not caught here.
        ButterKnife.bind(this);
        try {
            // The presenter is created before setROValuesToUI, which reads the stored model
            // through it.
            presenter = new RemoteOfficePresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(this)
                    , PreferenceManager.getInstance()), this);
            setToolBar();
            setROValuesToUI();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    /**
     * Get value of active and remoteOfficeNumber from the stored service model, then set it to the UI
     */
    private void setROValuesToUI() {
        try {
            // The lookup result is cast to RemoteOfficeModel; a model of another type throws
            // ClassCastException, which is caught below and leaves the fields at their layout
            // defaults.
            RemoteOfficeModel remoteOfficeModel = (RemoteOfficeModel) presenter.retrieveServiceModel("Remote Office");
            if (remoteOfficeModel != null) {
                // Boolean.parseBoolean reads only "true", in any letter case, as on; null and all
                // other strings read as off.
                boolean isActive = Boolean.parseBoolean(remoteOfficeModel.getActive());
                if (roSwitch != null) {
                    roSwitch.setChecked(isActive);
                }
                if (phoneNumberEt != null) {
                    // The stored number is shown even when the switch is off, but the field is
                    // then disabled; onViewClicked enables it again.
                    phoneNumberEt.setText(remoteOfficeModel.getRemoteOfficeNumber());
                    if (!isActive) {
                        phoneNumberEt.setEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setROValuesToUI: " + e);
        }
    }

    /**
     * set toolbar data
     */
    private void setToolBar() {
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbarTitle.setText(R.string.Settings_Services_RemoteOffice);
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                toolbarSubTitle.setVisibility(View.GONE);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorWindowBg)));
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setToolBar: " + e);
        }
    }

    /**
     * Get the new values of active and remoteOfficeNumber from UI then
     * validate it and call the presenter to send request
     */
    @SuppressWarnings({"SimplifiableIfStatement"})
    private void setRemoteOffice() {
        try {
            boolean isRemoteOffice = roSwitch.isChecked();
            if (phoneNumberEt != null) {
                String number = phoneNumberEt.getText().toString();
                // Because && binds tighter than ||, every check applies only when the switch is
                // on. For example, with the switch on, the text "5" fails the length check and
                // shows the error, while with the switch off the field text is sent as it is, even
                // when empty. isValidServiceNumber is reached only for text of at least two
                // characters.
                if (isRemoteOffice && number.isEmpty() || isRemoteOffice && number.length() < 2
                        || isRemoteOffice && !presenter.isValidServiceNumber(number)) {
                    // Nothing is sent in this case, and the screen stays open for correction.
                    showError(getResources().getString(R.string.Services_Nonumber_Error));
                } else {
                    AppLogger.d(TAG, "isRemoteOffice: " + isRemoteOffice + "  number: " + number);
                    // Returns at once; the outcome comes back later through setResult or through
                    // the presenter.
                    presenter.setRemoteOfficeRequest(isRemoteOffice, number);
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setRemoteOffice: " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_done, menu);
            // Colours the whole title of the first menu item with the primary colour; clicks on
            // the item are handled in onOptionsItemSelected.
            MenuItem item = menu.getItem(0);
            SpannableString spannableString = new SpannableString(menu.getItem(0).getTitle().toString());
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, spannableString.length(), 0);
            item.setTitle(spannableString);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateOptionsMenu: " + e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Finish current activity after Requesting to set Remote Office is successfully done
     */
    @Override
    public void setResult() {
        try {
            // Hands the code 214 back to the activity that started this screen; it is set before
            // finish so that the caller receives it.
            setResult(214);
            finish();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setResult: " + e);
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            // Called after super.onStart so that the slide-in animation replaces the default enter
            // transition.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onStart: " + e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The slide-out transition is set before going back so that it applies to this
            // screen's exit.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            super.onBackPressed();
            // super.onBackPressed already finishes the activity; this extra call also goes through
            // the finish override below.
            finish();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBackPressed: " + e);
        }
    }

    @Override
    public void finish() {
        try {
            // finishAndRemoveTask ends the activity and removes its task, so closing from back, up
            // or setResult leaves no entry in recent apps; a failure is only logged.
            super.finishAndRemoveTask();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in finish: " + e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow enabled in setToolBar arrives as android.R.id.home and is handled the
            // same way as back.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_done) {
                setRemoteOffice();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onOptionsItemSelected: " + e);
        }
        // Returns true for every item, so no selection is passed on to other handlers.
        return true;
    }

    @Override
    public void showLoadingIndicator() {
        try {
            // The null check covers calls that arrive after binding has failed.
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

    /**
     * Only the switch is wired to this handler, so the single case covers every call.
     */
    @OnClick(R.id.roSwitch)
    public void onViewClicked(View view) {
        try {
            switch (view.getId()) {
                case R.id.roSwitch:
                    boolean isChecked = roSwitch.isChecked();
                    // Makes the field follow the switch after each tap: editable while on,
                    // disabled while off, with the text kept either way.
                    phoneNumberEt.setEnabled(isChecked);
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewClicked: " + e);
        }
    }
}
