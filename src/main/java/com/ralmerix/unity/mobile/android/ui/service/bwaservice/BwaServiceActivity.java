/*
 * Runs a screen that lists Location entries in a RecyclerView, with a checkbox for the
 * alert-all-locations setting. The presenter owns the data: this activity forwards each user
 * action to it, and it pushes state back through setLocations, setAlertAllLocations and the
 * loading-indicator methods. Adding and editing happen in AddBwaActivity. When that activity
 * returns ADDBWA_RESULTCODE, the list is fetched again. Every change made from this screen sets
 * BWASERVICE_RESULTCODE, so the activity that opened it can see that something changed.
 */
package com.ralmerix.unity.mobile.android.ui.service.bwaservice;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.Location;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.service.addbwa.AddBwaActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DialogPattern;

import java.util.List;
import java.util.Objects;

public class BwaServiceActivity extends BaseActivity implements BwaServiceContract.View, BwaLocationsAdapter.Listener {

    /**
     * Tags AddBwaActivity launches so that onActivityResult can recognise their results.
     */
    private static final int ADDBWA_REQUESTCODE = 101;
    /**
     * The result code that onActivityResult needs from AddBwaActivity before it reloads the list;
     * it is public, so other classes can refer to it.
     */
    public static final int ADDBWA_RESULTCODE = 201;
    /**
     * Set whenever a location or the alert-all setting changes; it has the same value, 201, as
     * ADDBWA_RESULTCODE.
     */
    private static final int BWASERVICE_RESULTCODE = 201;

    private String TAG = "BwaServiceActivity";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.toolbarSubTitle)
    TextView toolbarSubTitle;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.alertAllLocationCB)
    CheckBox alertAllLocationCB;
    @BindView(R.id.bwaRv)
    RecyclerView bwaRv;

    /**
     * Built in onCreate and handed to BaseActivity through getPresenter.
     */
    private BwaServicePresenter presenter;
    private BwaLocationsAdapter adapter;

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bwaservice);
        // Must run right after setContentView; until then the @BindView fields are null.
        ButterKnife.bind(this);
        try {
            // The presenter gets the repository singletons plus this activity as its view, so it
            // can call setLocations and the other view methods.
            presenter = new BwaServicePresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(this)
                    , PreferenceManager.getInstance()), this);
            setToolBar();
            // The adapter is created and attached before the two presenter calls below, because
            // either may call setLocations, which goes through the adapter.
            adapter = new BwaLocationsAdapter(this);
            bwaRv.setLayoutManager(new LinearLayoutManager(this));
            bwaRv.setAdapter(adapter);
            // Stored locations are requested first, then the remote list, in that order.
            presenter.loadStoredLocations();
            presenter.getBroadWorksAnywhereLocations();
        } catch (Exception e) {
            // A failure anywhere in setup is only logged, and the screen keeps whatever was set up
            // before it.
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    private void setToolBar() {
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The built-in title is hidden so that only the custom toolbarTitle text shows.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbarTitle.setText(R.string.Settings_Services_BroadworksAnywhere);
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                toolbarSubTitle.setVisibility(View.GONE);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorWindowBg)));
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setToolBar: " + e);
        }
    }

    @Override
    public void setLocations(List<Location> locations) {
        try {
            // Replaces the adapter's whole list with the one the presenter supplies.
            adapter.setLocations(locations);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setLocations: " + e);
        }
    }

    @Override
    public void setAlertAllLocations(boolean isAlertAllLocations) {
        try {
            alertAllLocationCB.setChecked(isAlertAllLocations);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setAlertAllLocations: " + e);
        }
    }

    @OnClick(R.id.alertAllLocationCB)
    public void onAlertAllLocationsClicked() {
        try {
            // The result is set before the presenter call, so the caller is told of a change even
            // if that call throws.
            setResult(BWASERVICE_RESULTCODE);
            // By the time this click handler runs, the checkbox has already toggled, so
            // isChecked() gives the new state.
            presenter.setAlertAllLocations(alertAllLocationCB.isChecked());
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onAlertAllLocationsClicked: " + e);
        }
    }

    @Override
    public void onActiveClicked(Location location, boolean isActive) {
        try {
            setResult(BWASERVICE_RESULTCODE);
            // Locations are identified to the presenter by phone number alone.
            presenter.setLocationActive(location.getPhoneNumber(), isActive);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onActiveClicked: " + e);
        }
    }

    /**
     * Open the location in AddBwaActivity for editing (it can also delete it there)
     */
    @Override
    public void onLocationClicked(Location location) {
        try {
            Intent intent = new Intent(this, AddBwaActivity.class);
            intent.putExtra("is_bwa_edit", true);
            // The extra carries the presenter's encoded form of the location with this phone
            // number; "is_bwa_edit" set to true tells AddBwaActivity to open in edit mode.
            intent.putExtra("bwa_location", presenter.getEncodedLocation(location.getPhoneNumber()));
            startActivityForResult(intent, ADDBWA_REQUESTCODE);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onLocationClicked: " + e);
        }
    }

    @Override
    public void onLocationLongClicked(final Location location) {
        try {
            // Asks for confirmation before deleting, showing the location's phone number as the
            // message.
            showAlertDialog(new DialogPattern.Builder()
                    .setTitle(getString(R.string.Misc_Delete))
                    .setMessage(location.getPhoneNumber())
                    .setCancelable(true)
                    .setPositiveText(getString(R.string.Misc_Delete))
                    .setNegativeText(getString(R.string.CallButtonShowing_Cancel))
                    .setListener(new DialogPattern.Callback() {
                        @Override
                        public void onPositiveButtonClick() {
                            // Reached only when the user confirms the deletion.
                            setResult(BWASERVICE_RESULTCODE);
                            presenter.deleteLocation(location.getPhoneNumber());
                        }

                        // Cancelling closes the dialog and changes nothing.
                        @Override
                        public void onNegativeButtonClick() {
                        }
                    })
                    .build());
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onLocationLongClicked: " + e);
        }
    }

    private void startAddBwaActivity() {
        try {
            // Launched without extras, so AddBwaActivity gets no edit flag and no location.
            startActivityForResult(new Intent(this, AddBwaActivity.class), ADDBWA_REQUESTCODE);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startAddBwaActivity: " + e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Both codes must match; any other result, such as a cancel, leaves the list as it is.
            if (requestCode == ADDBWA_REQUESTCODE && resultCode == ADDBWA_RESULTCODE) {
                // Passes the change up to this screen's own caller before reloading.
                setResult(BWASERVICE_RESULTCODE);
                presenter.getBroadWorksAnywhereLocations();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onActivityResult: " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_bwa, menu);
            // Only the first menu item is tinted; an empty menu throws here, the exception is
            // logged, and super is still called.
            MenuItem item = menu.getItem(0);
            SpannableString spannableString = new SpannableString(item.getTitle().toString());
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, spannableString.length(), 0);
            item.setTitle(spannableString);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateOptionsMenu: " + e);
        }
        // Whether the menu is shown depends on what super returns.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar's up arrow takes the same path as the back button, with the same
            // animation.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_add) {
                startAddBwaActivity();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onOptionsItemSelected: " + e);
        }
        // Returns true for every item, including ones not matched above, so all selections count
        // as handled.
        return true;
    }

    @Override
    public void showLoadingIndicator() {
        try {
            // If the progress bar is not bound, the call does nothing.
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
    protected void onStart() {
        try {
            super.onStart();
            // Sets the enter animation, sliding in from the right.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onStart: " + e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The reverse slide is set before super.onBackPressed; finish() follows to end this
            // screen.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            super.onBackPressed();
            finish();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBackPressed: " + e);
        }
    }
}
