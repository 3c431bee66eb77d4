/*
 * Shows the do-not-disturb setting as two switches and sends their checked states through the
 * presenter when the done menu action is pressed. When the screen is created, the switches are
 * filled from a stored service model that is fetched through the presenter. The ring-splash switch
 * is enabled only while the do-not-disturb switch is on, both when the screen loads and on each
 * tap of the main switch. The presenter calls back into this activity to show or hide the progress
 * bar and, after a successful request, to close the screen with a result code. Each step catches
 * and logs its own exceptions, so a failure leaves the screen in whatever state it had reached.
 */
package com.ralmerix.unity.mobile.android.ui.service.donotdisturb;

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

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dnd.DndModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.Objects;

public class DoNotDisturbActivity extends BaseActivity implements DoNotDisturbContract.View {

    private String TAG = "DoNotDisturbActivity";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.toolbarSubTitle)
    TextView toolbarSubTitle;
    @BindView(R.id.dndIsActiveSwitch)
    Switch dndIsActiveSwitch;
    @BindView(R.id.ringSplashSwitch)
    Switch ringSplashSwitch;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Created in onCreate and used by both the load and the save paths; it holds this activity as
     * its view for the progress and result callbacks.
     */
    private DoNotDisturbPresenter presenter;

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, because ButterKnife looks up the annotated views
        // in it.
        setContentView(R.layout.activity_dnd);
        try {
            ButterKnife.bind(this);
            // The presenter is built before setDNDValuesToUI runs, because that method reads the
            // stored model through it. If anything in this block throws, the remaining steps are
            // skipped and only a log line is written.
            presenter = new DoNotDisturbPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(this),
                    PreferenceManager.getInstance()), this);
            setToolBar();
            setDNDValuesToUI();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_done, menu);
            // Colours the whole title of the first menu item with the primary colour, with the
            // span running from 0 to the title's length; clicks on the item are handled in
            // onOptionsItemSelected.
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
     * Retrieve dnd model to get isActive and ringSplash status
     * then set value to the UI
     */
    private void setDNDValuesToUI() {
        try {
            // The model is looked up by service name and then cast; a model of another type throws
            // ClassCastException, which is caught below and leaves the switches at their layout
            // defaults.
            DndModel dndModel = (DndModel) presenter.retrieveServiceModel("Do Not Disturb");
            if (dndModel != null) {
                // Boolean.parseBoolean gives true only for "true" in any letter case, so null or
                // any other string, such as "yes", reads as off.
                boolean isActive = Boolean.parseBoolean(dndModel.getActive());
                dndIsActiveSwitch.setChecked(isActive);

                // This only disables the switch; it is enabled again in onViewClicked when the
                // user turns the main switch back on. The ring-splash checked state is still
                // loaded even when the switch ends up disabled.
                if (!isActive) {
                    ringSplashSwitch.setEnabled(false);
                }
                boolean isRingSplashEnabled = Boolean.parseBoolean(dndModel.getRingSplash());
                ringSplashSwitch.setChecked(isRingSplashEnabled);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setDNDValuesToUI: " + e);
        }
    }

    /**
     * set toolbar data
     */
    private void setToolBar() {
        try {
            // The toolbar must be installed as the support action bar before getSupportActionBar
            // can return it for the settings below.
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The default title is hidden so that only the custom title view from the layout
                // shows the screen name.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbarTitle.setText(R.string.Settings_Services_DoNotDisturb);
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                toolbarSubTitle.setVisibility(View.GONE);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorWindowBg)));
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setToolBar: " + e);
        }
    }

    /**
     * Only a tap on the main switch changes anything here; a tap on the ring-splash switch matches
     * no case and is left to the switch's own toggling.
     */
    @OnClick({R.id.dndIsActiveSwitch, R.id.ringSplashSwitch})
    public void onViewClicked(View view) {
        try {
            switch (view.getId()) {
                case R.id.dndIsActiveSwitch:
                    // Keeps ring splash usable only while do not disturb is on; its checked state
                    // is left unchanged either way.
                    if (!dndIsActiveSwitch.isChecked()) {
                        ringSplashSwitch.setEnabled(false);
                    } else {
                        ringSplashSwitch.setEnabled(true);
                    }
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewClicked: " + e);
        }
    }

    /**
     * Get the new values of isActive and ringSplash from UI then
     * send request to set DND
     */
    private void setDND() {
        try {
            // Both values are read as currently checked, so a disabled ring-splash switch still
            // sends whatever checked state it holds.
            boolean isActive = dndIsActiveSwitch.isChecked();
            boolean isRingSplash = ringSplashSwitch.isChecked();
            // Returns at once; the outcome arrives later through setResult or through the
            // presenter's error message.
            presenter.setDNDRequest(isActive, isRingSplash);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setDND: " + e);
        }
    }

    /**
     * Finish current activity after Requesting to set dnd is successfully done
     */
    @Override
    public void setResult() {
        try {
            // Hands the code 208 back to the activity that started this screen; it is set before
            // finish so that the caller receives it.
            setResult(208);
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
        // Every close of this screen, whether from back, the up button or setResult, finishes the
        // activity and also removes its task from the recent apps list.
        super.finishAndRemoveTask();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow enabled in setToolBar arrives as android.R.id.home and is handled the
            // same way as back.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_done) {
                setDND();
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
            // The null check covers calls that arrive after binding has failed in onCreate.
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
                // Uses GONE rather than INVISIBLE so the bar takes no layout space while hidden.
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideLoadingIndicator: " + e);
        }
    }
}
