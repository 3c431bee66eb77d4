/*
 * Shows and edits the call forwarding busy setting. onCreate builds the presenter over the
 * repository singletons and fills the switch and number field from the stored model. The switch
 * turns editing of the number field on or off. The done menu item checks the input and hands it to
 * the presenter, which sends the request. On success the presenter calls setResult, which returns
 * result code 211 and closes the screen. Each callback catches and logs its own exceptions, so a
 * failure leaves the screen open rather than crashing it.
 */
package com.ralmerix.unity.mobile.android.ui.service.callforwadbusy;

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
import com.ralmerix.unity.mobile.android.data.model.cfb.CfbModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.Objects;

public class CallForwardBusyActivity extends BaseActivity implements CallForwardBusyContract.View {

  /**
   * Log tag passed to AppLogger by every catch block in this class.
   */
  private String TAG = "CallForwardBusyActivity";
  /**
   * Created in onCreate and handed to the base class through getPresenter; it stays null if
   * construction throws.
   */
  private CallForwardBusyPresenter presenter;

  @BindView(R.id.progressBar) ProgressBar progressBar;
  @BindView(R.id.cfbSwitch) Switch cfbSwitch;
  @BindView(R.id.phoneNumberEt) TextInputEditText phoneNumberEt;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.toolbarTitle) TextView toolbarTitle;
  @BindView(R.id.toolbarSubTitle) TextView toolbarSubTitle;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_call_forward_busy);
    // Must run after setContentView so the layout's views exist to bind into the annotated fields.
    ButterKnife.bind(this);
    try {
      // The presenter must exist before setCfbValuesToUI, which reads the stored model through it.
      presenter = new CallForwardBusyPresenter(
          DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(this),
              PreferenceManager.getInstance()), this);

      setToolBar();
      setCfbValuesToUI();
    } catch (Exception ex) {
      AppLogger.d(TAG, "Exception in onCreate: " + ex);
    }
  }

  /**
   * Method to set up activity's toolbar.
   */
  private void setToolBar() {
    try {
      setSupportActionBar(toolbar);
      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle.setText(R.string.Settings_Services_CallForwardBusy);
        // The enclosing null check already guarantees the action bar exists here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbarSubTitle.setVisibility(View.GONE);

        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(this, R.color.colorWindowBg)));
      }
    } catch (Exception ex) {
      AppLogger.d(TAG, "Exception in setToolBar: " + ex);
    }
  }

  /**
   * Set the current call forwarding busy values to UI, from the stored service model.
   */
  private void setCfbValuesToUI() {
    try {
      // Looks up the stored model by its service name string; if the result is not a CfbModel, the
      // ClassCastException is caught and logged below.
      CfbModel cfb = ((CfbModel)
          presenter.retrieveServiceModel("Call Forwarding Busy"));
      if (cfb != null) {
        // parseBoolean is true only for "true" in any case, so null or any other text leaves the
        // switch off.
        boolean active = Boolean.parseBoolean(cfb.getActive());
        if (cfbSwitch != null) cfbSwitch.setChecked(active);
        if (phoneNumberEt != null) {
          phoneNumberEt.setText(cfb.getForwardToPhoneNumber());
          // The field is only ever disabled here; when active, its enabled state is left as the
          // layout set it.
          if (!active) phoneNumberEt.setEnabled(false);
        }
      }
    } catch (Exception ex) {
      AppLogger.d(TAG, "Exception in setCfbValuesToUI: " + ex);
    }
  }

  @Override
  protected BasePresenter getPresenter() {
    // Null if presenter construction failed in onCreate.
    return presenter;
  }

  @OnClick({R.id.cfbSwitch})
  public void onViewClicked(View view) {
    try {
      if (view.getId() == R.id.cfbSwitch) {
        // A Switch toggles before its click listener runs, so isChecked already holds the new
        // state and the field's enabled state follows it.
        if (!cfbSwitch.isChecked()) {
          phoneNumberEt.setEnabled(false);
        } else {
          phoneNumberEt.setEnabled(true);
        }
      }
    } catch (Exception ex) {
      AppLogger.d(TAG, "Exception in onViewClicked: " + ex);
    }
  }

  /**
   * Get the values in the UI to prepare for request.
   */
  private void setCFB() {
    try {
      // If either view failed to bind, nothing is sent and no error is shown.
      if (cfbSwitch != null && phoneNumberEt != null) {
        boolean isCfb = cfbSwitch.isChecked();
        String number = phoneNumberEt.getText().toString();

        /**
         * When forwarding is enabled, require a valid forwarding number.
         */
        if ((isCfb && number.isEmpty()) || (isCfb && number.length() < 2) ||
                (isCfb && !presenter.isValidServiceNumber(number))) {
          showError(getResources().getString(R.string.Settings_Services_CallForwardBusy_Number_Missing));
        } else {
          AppLogger.d(TAG, "isCfb: " + isCfb + "  number: " + number);
          // The presenter reports the outcome back through setResult or showError.
          presenter.setCFBRequest(isCfb, number);
        }
      }
    } catch (Exception ex) {
      AppLogger.d(TAG, "Exception in setCFB: " + ex);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    try {
      // Recolors the whole title of the menu's first item in colorPrimary; this relies on
      // menu_done having at least one item.
      getMenuInflater().inflate(R.menu.menu_done, menu);
      MenuItem item = menu.getItem(0);

      SpannableString s = new SpannableString(menu.getItem(0).getTitle().toString());
      s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, s.length(), 0);

      item.setTitle(s);

    } catch (Exception ex) {
      AppLogger.d(TAG, "Exception in onCreateOptionsMenu: " + ex);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void setResult() {
    try {
      // Returns result code 211 to the calling activity before closing.
      setResult(211);
      finish();
    } catch (Exception ex) {
      AppLogger.d(TAG, "Exception in setResult: " + ex);
    }
  }

  @Override
  protected void onStart() {
    try {
      super.onStart();
      overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    } catch (Exception ex) {
      AppLogger.d(TAG, "Exception in onStart: " + ex);
    }
  }

  @Override
  public void onBackPressed() {
    try {
      // The exit animation is set before going back, and finish then goes through the override
      // below.
      overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
      super.onBackPressed();
      finish();
    } catch (Exception ex) {
      AppLogger.d(TAG, "Exception in onBackPressed: " + ex);
    }
  }

  @Override
  public void finish() {
    try {
      // Every finish call, including the one from setResult, closes the activity and also removes
      // its task.
      super.finishAndRemoveTask();
    } catch (Exception ex) {
      AppLogger.d(TAG, "Exception in finish: " + ex);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    try {
      // Home acts like the back button, and done starts validation; returning true marks every
      // item as handled.
      if (item.getItemId() == android.R.id.home) {
        onBackPressed();
      } else if (item.getItemId() == R.id.action_done) {
        setCFB();
      }
    } catch (Exception ex) {
      AppLogger.d(TAG, "Exception in onOptionsItemSelected: " + ex);
    }
    return true;
  }

  @Override
  public void showLoadingIndicator() {
    try {
      // Shown by the presenter when a request starts and hidden in both of its callbacks.
      if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    } catch (Exception ex) {
      AppLogger.d(TAG, "Exception in showLoadingIndicator: " + ex);
    }
  }

  @Override
  public void hideLoadingIndicator() {
    try {
      if (progressBar != null) progressBar.setVisibility(View.GONE);
    } catch (Exception ex) {
      AppLogger.d(TAG, "Exception in hideLoadingIndicator: " + ex);
    }
  }
}
