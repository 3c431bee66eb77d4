/*
 * Drives the screen that adds or edits one BroadWorks Anywhere location. onCreate reads the launch
 * extras to pick a mode, builds the presenter and, in edit mode only, asks it to load the
 * location's details, which come back through setData. The Done menu action collects the form
 * values and passes them to presenter.validateInputs; the Delete action passes the stored location
 * to the presenter. The presenter ends the screen through one of the two setResult callbacks,
 * which set a result code and finish. Every step catches and logs its own exceptions, so a failure
 * leaves the screen open rather than crashing.
 */
package com.ralmerix.unity.mobile.android.ui.service.addbwa;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.bwadetails.BwaDetailsModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.service.bwaservice.BwaServiceActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.Objects;

public class AddBwaActivity extends BaseActivity implements AddBwaContract.View {

    private String TAG = "AddBwaActivity";
    /**
     * False unless the launch intent asks for edit mode; it decides whether details are loaded,
     * whether Delete is shown, and is passed on to validation.
     */
    private boolean isEdit;
    private Menu menu;
    private AddBwaPresenter presenter;
    /**
     * Set only in edit mode, so it stays null when adding a location.
     */
    private String bwaLocation;
    /**
     * When true, setResult(String) returns the saved location to the caller instead of the plain
     * list result code.
     */
    private boolean isFromServiceConfiguration = false;

    @BindView(R.id.descriptionEt) EditText descriptionEt;
    @BindView(R.id.callControlCb) Switch callControlCb;
    @BindView(R.id.numberEt) EditText numberEt;
    @BindView(R.id.activeSwitch) Switch activeSwitch;
    @BindView(R.id.diversionInhibitorCb) Switch diversionInhibitorCb;
    @BindView(R.id.answerConfirmationCb) Switch answerConfirmationCb;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.toolbarTitle) TextView toolbarTitle;
    @BindView(R.id.toolbarSubTitle) TextView toolbarSubTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbwa);
        ButterKnife.bind(this);
        /* Initiating activity*/
        AppLogger.d(TAG, "In onCreate");
        try{
            if(getIntent().getExtras() != null){
                // The two launch modes exclude each other: with this extra present, is_bwa_edit is
                // never read, so the screen always opens in add mode.
                if(getIntent().hasExtra("is_from_service_configuration")){
                    isFromServiceConfiguration =  getIntent().getBooleanExtra("is_from_service_configuration", false);
                }else{
                    isEdit = getIntent().getBooleanExtra("is_bwa_edit", false); //Getting boolean value if user opened it for editing or to add a new one
                    AppLogger.d(TAG, "isEdit: "+isEdit);
                    if(isEdit) {
                        bwaLocation = getIntent().getStringExtra("bwa_location"); //Get the location being edited

                        AppLogger.d(TAG, "bwaLocation: "+bwaLocation);
                    }
                }
            }
            // The presenter has to exist before the details request below and before any menu
            // action uses it.
            presenter = new AddBwaPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(this),PreferenceManager.getInstance()), this);
            setToolBar();
            // Only an edit needs existing values; in add mode the form keeps its layout defaults.
            if(isEdit){
                presenter.getBroadWorksAnyWhereDetails(bwaLocation);
            }
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in onCreate: "+e);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    public AddBwaActivity() {
    }

    private void setToolBar(){
        try{
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                // The built-in action bar title is turned off above, so the visible title comes
                // from the toolbar's own TextView.
                toolbarTitle.setText(R.string.Services_BWA_Locations);
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                toolbarSubTitle.setVisibility(android.view.View.GONE);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorWindowBg)));
            }
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in setToolBar: "+e);
        }
    }

    @Override
    public void setResult(String locationTxt) {
        try{
            // With the service-configuration flag set, the caller gets result code 207 plus the
            // location text under "bwa_location"; otherwise it gets only
            // BwaServiceActivity.ADDBWA_RESULTCODE with no data.
            if(isFromServiceConfiguration){
                Intent resultIntent = new Intent();
                resultIntent.putExtra("bwa_location", locationTxt);
                setResult(207, resultIntent);
                finish();
            }else{
                setResult(BwaServiceActivity.ADDBWA_RESULTCODE);
                finish();
            }
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in setResult: "+e);
        }
    }

    /**
     * This method initiates the loading indicator
     */
    @Override
    public void showLoadingIndicator() {
        try{
            if(progressBar != null) {
                progressBar.setVisibility(android.view.View.VISIBLE);
            }
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in showLoadingIndicator: "+e);
        }
    }

    /**
     * This method stops the loading indicator
     */
    @Override
    public void hideLoadingIndicator() {
        try{
            if(progressBar != null) {
                progressBar.setVisibility(android.view.View.GONE);
            }
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in hideLoadingIndicator: "+e);
        }
    }

    @Override
    public void setData(BwaDetailsModel bwaDetailsModel) {
        try{
            // The model holds flags as strings, so Boolean.parseBoolean turns only "true" (in any
            // letter case) into a checked switch; "yes" or "1" give unchecked. A null field leaves
            // that control as it was.
            if(bwaDetailsModel.getActive() != null){
                activeSwitch.setChecked(Boolean.parseBoolean(bwaDetailsModel.getActive()));
            }

            if(bwaDetailsModel.getPhoneNumber() != null){
                numberEt.setText(bwaDetailsModel.getPhoneNumber());
            }

            if(bwaDetailsModel.getDescription() != null){
                descriptionEt.setText(bwaDetailsModel.getDescription());
            }

            if(bwaDetailsModel.getBroadworksCallControl() != null){
                callControlCb.setChecked(Boolean.parseBoolean(bwaDetailsModel.getBroadworksCallControl()));
            }

            if(bwaDetailsModel.getUseDiversionInhibitor() != null){
                diversionInhibitorCb.setChecked(Boolean.parseBoolean(bwaDetailsModel.getUseDiversionInhibitor()));
            }

            if(bwaDetailsModel.getAnswerConfirmationRequired() != null){
                answerConfirmationCb.setChecked(Boolean.parseBoolean(bwaDetailsModel.getAnswerConfirmationRequired()));
            }
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in setData: "+e);
        }
    }

    @Override
    public String getBwaLocation() {
        // Returns null in add mode, since bwaLocation is only read from the intent when editing.
        return bwaLocation;
    }

    @Override
    public void setResult() {
        try{
            // Unlike setResult(String), this variant always returns the list result code, whatever
            // flag the screen was launched with.
            setResult(BwaServiceActivity.ADDBWA_RESULTCODE);
            finish();
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in setResult: "+e);
        }
    }

    @Override
    protected void onStart() {
        try{
            super.onStart();
            //To initiate screen animation when opening activity
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in onStart: "+e);
        }
    }

    @Override
    public void onBackPressed() {
        try{
            //To initiate screen animation when closing activity
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            // super.onBackPressed and the explicit call below both lead to the overridden finish,
            // so the activity is closed through finishAndRemoveTask.
            super.onBackPressed();
            finish();
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in onBackPressed: "+e);
        }
    }

    /**
     * Remove activity from stack.
     */
    @Override
    public void finish() {
        try {
            // Every close path here, including both setResult variants and back navigation, ends
            // in this call, which also removes the task.
            super.finishAndRemoveTask();
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in finish: "+e);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            // The method returns true whichever branch runs, so the system never handles the
            // selected item itself.
            if (item.getItemId() == android.R.id.home){
                onBackPressed();
            }else if(item.getItemId() == R.id.action_delete) {
                // Delete is reachable only in edit mode because onCreateOptionsMenu hides it
                // otherwise, so bwaLocation is set here.
                presenter.deleteBroadWorksLocationRequest(bwaLocation);
            }else if(item.getItemId() == R.id.action_done) {
                boolean active = activeSwitch.isChecked();
                // Number and description are trimmed before validation, so input made only of
                // spaces arrives as an empty string.
                String number = numberEt.getText().toString().trim();
                String description = descriptionEt.getText().toString().trim();
                boolean callControl = callControlCb.isChecked();
                boolean diversionInhibitor = diversionInhibitorCb.isChecked();
                boolean answerConfirmation = answerConfirmationCb.isChecked();
                presenter.validateInputs(active, number, description, callControl, diversionInhibitor, answerConfirmation, isEdit);
            }
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in onOptionsItemSelected: "+e);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{
            // Inflate the menu_addbwa; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_addbwa, menu);
            // In add mode there is nothing to delete, so that item is hidden.
            if(!isEdit){
                hideMenu(R.id.action_delete, menu);
            }

            //Tint the title of the second menu item with the primary color
            MenuItem item = menu.getItem(1);
            SpannableString spanString = new SpannableString(menu.getItem(1).getTitle().toString());

            // The span covers index 0 to the title length, so the whole title is drawn in
            // colorPrimary.
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, spanString.length(), 0);
            item.setTitle(spanString);
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in onCreateOptionsMenu: "+e);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Method is used to hide menu items
     * @param menuId id of the menu item to hide
     * @param menu menu containing the item
     */
    public void hideMenu(int menuId, Menu menu) {
        try{
            MenuItem item = menu.findItem(menuId);
            // findItem returns null when the id is not in this menu, and that case is skipped
            // silently.
            if (item != null) {
                item.setVisible(false);
            }
        }catch (Exception e){
            AppLogger.d(TAG, "Error in hide menu: "+e);
        }

    }

}
