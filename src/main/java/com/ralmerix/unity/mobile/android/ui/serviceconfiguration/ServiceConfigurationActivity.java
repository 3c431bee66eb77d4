/*
 * Lets the user choose a calling service (BroadWorks Anywhere or Direct Mobility), an outgoing
 * call option and a BroadWorks Anywhere location, then saves them through
 * ServiceConfigurationPresenter. onCreate builds the presenter, asks it for locations and fills
 * both option lists from its flags and stored values. The current choices live in on-screen text
 * and view visibility: a visible middleLayout means BroadWorks Anywhere on Proceed, and bwaLayout
 * is hidden for "Use my mobile". Locations sit in locList and are drawn as RadioButtons whose ids
 * are their list indices. The presenter reports back through the contract methods, and each method
 * catches and logs its own exceptions, so a failure only stops that method partway.
 */
package com.ralmerix.unity.mobile.android.ui.serviceconfiguration;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.Location;
import com.ralmerix.unity.mobile.android.data.model.locationlist.LocationStatus;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.service.addbwa.AddBwaActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ServiceConfigurationActivity extends BaseActivity implements ServiceConfigurationContract.View {
    private static String TAG = "ServiceConfigurationActivity";

    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.toolbarSubTitle)
    TextView toolbarSubTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressBarSmall)
    ProgressBar progressBarSmall;
    @BindView(R.id.serviceTv)
    TextView serviceTv;
    @BindView(R.id.outGoingCallOptionTv)
    TextView outGoingCallOptionTv;
    @BindView(R.id.outGoingCallOptionHintTv)
    TextView outGoingCallOptionHintTv;
    @BindView(R.id.proceedBtn)
    Button proceedBtn;
    @BindView(R.id.addBWALocationTv)
    TextView addBWALocationIv;
    @BindView(R.id.inflateLayout)
    RadioGroup inflateLayout;

    @BindView(R.id.topLayout)
    LinearLayout topLayout;
    @BindView(R.id.middleLayout)
    LinearLayout middleLayout;
    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;
    @BindView(R.id.bwaLayout)
    LinearLayout bwaLayout;


    /**
     * Labels offered by the outgoing-call dialog; the on-screen label is matched against these
     * strings to find the preselected row.
     */
    private ArrayList<String> dialOptionSpinnerData = new ArrayList<>();
    /**
     * Labels offered by the service dialog, in display order; holds one or two entries depending
     * on presenter.isShowBWA().
     */
    private ArrayList<String> serviceSpinnerData = new ArrayList<>();
    /**
     * Locations shown as radio buttons; a button's id is its index here, so this list and the
     * RadioGroup must be rebuilt together.
     */
    private ArrayList<LocationStatus> locList = new ArrayList<>();
    /**
     * True when started with the "is_from_settings" extra; decides whether finishing returns
     * result 106 or opens MainActivity.
     */
    private boolean isFromSettings=false;
    /**
     * Last row tapped in the service dialog; empty until a tap, and kept across later dialog
     * openings.
     */
    private String selectedServiceData="";
    /**
     * Last row tapped in the outgoing-call dialog; empty until a tap, and kept across later dialog
     * openings.
     */
    private String selectedDialOptionData="";
    private EditText bwaLocationEt;
    /**
     * Request code passed with the launch of AddBwaActivity.
     */
    private static final int ADDBWA_REQUESTCODE=111;
    private EditText locationEt;
    /**
     * Created in onCreate before any method that reads stored settings, so those methods rely on
     * onCreate having run first.
     */
    private ServiceConfigurationPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serviceconfiguration);
        try{
            ButterKnife.bind(this);
            // With no extras at all, neither branch runs and the button keeps its layout text.
            if (getIntent().getExtras() != null) {
                // The else branch runs only when extras exist but lack this key; a false value
                // leaves the button text unchanged.
                if (getIntent().hasExtra("is_from_settings")) {
                    isFromSettings = getIntent().getBooleanExtra("is_from_settings", false);
                    if (isFromSettings) {
                        proceedBtn.setText(R.string.Menu_Context_Save);
                        addBWALocationIv.setVisibility(View.GONE);
                    }
                }
                else{
                    proceedBtn.setText(R.string.Configure_Proceed);
                }
            }
            // Must come before the calls below, since they all read settings and flags from the
            // presenter.
            presenter = new ServiceConfigurationPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(this), PreferenceManager.getInstance()), this);
            setToolBar();
            // Location results come back through setBWLocations, which rebuilds the radio list
            // from locList.
            presenter.getBroadWorksAnywhereLocations();
            // The service list is filled before the call-option list; each sets the visibility of
            // a different layout.
            setServiceSpinnerData(presenter.isShowBWA());
            setDialOptionSpinnerData(presenter.isShowCallThrough());
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in onCreate: "+e);
        }
    }

    private void dialOptionClick() {
        try{
            // indexOf gives -1 when the label is not in the list, which opens the dialog with no
            // row preselected.
            int selectedServiceDataIndex = dialOptionSpinnerData.indexOf(outGoingCallOptionTv.getText().toString());
            new MaterialDialog.Builder(this)
                    .backgroundColor(ContextCompat.getColor(this, R.color.colorDialogBg))
                    .titleColorRes(R.color.colorBlack)
                    .cancelable(false)
                    .autoDismiss(false)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            AppLogger.d(TAG,"selectedDialOptionData: "+selectedDialOptionData);
                            // A row tapped in this or an earlier opening wins; otherwise the label
                            // of the preselected row is applied again, which also refreshes the
                            // hint and location visibility.
                            if (!selectedDialOptionData.isEmpty()) {
                                setoutGoingCallOptionText(selectedDialOptionData);
                            }
                            else if (selectedServiceDataIndex >= 0) {
                                AppLogger.d(TAG,"selectedServiceDataIndex: "+selectedServiceDataIndex);
                                setoutGoingCallOptionText(dialOptionSpinnerData.get(selectedServiceDataIndex));
                            }
                            dialog.dismiss();
                        }
                    })
                    .negativeText(android.R.string.cancel)
                    .positiveText(android.R.string.ok)
                    .items(dialOptionSpinnerData)
                    .itemsCallbackSingleChoice(selectedServiceDataIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            selectedDialOptionData = text.toString();
                            return true;
                        }
                    })
                    .alwaysCallSingleChoiceCallback()
                    .build()
                    .show();
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in dialOptionClick: "+e);
        }
    }
    private void setDescription(String selectedDialOptionData) {
        try{
            // Matching is by exact English label; any other string leaves the hint text and color
            // as they were.
            switch (selectedDialOptionData) {
                case"Use call back":
                    outGoingCallOptionHintTv.setText(R.string.Misc_Use_Call_Back_Desc);
                    outGoingCallOptionHintTv.setTextColor(getColor(R.color.colorPrimaryText));
                    break;
                case"Use call through":
                    outGoingCallOptionHintTv.setText(R.string.Misc_Use_Call_Through_Desc);
                    outGoingCallOptionHintTv.setTextColor(getColor(R.color.colorPrimaryText));
                    break;
                case"Use my mobile":
                    outGoingCallOptionHintTv.setText(R.string.Misc_Use_My_Mobile_Desc);
                    // Only the mobile option shows its hint in red, unlike the others which use
                    // the primary text color.
                    outGoingCallOptionHintTv.setTextColor(Color.RED);
                    break;
                case"Prompt for each call":
                    outGoingCallOptionHintTv.setText(R.string.Misc_Prompt_For_Each_Call_Desc);
                    outGoingCallOptionHintTv.setTextColor(getColor(R.color.colorPrimaryText));
                    break;
            }
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in setDescription: "+e);
        }

    }
    private void serviceSpinnerClick() {

        try{
            // Same index lookup as the call-option dialog; -1 means no preselected row.
            int selectedServiceDataIndex = serviceSpinnerData.indexOf(serviceTv.getText().toString());
            new MaterialDialog.Builder(this)
                    .backgroundColor(ContextCompat.getColor(this, R.color.colorDialogBg))
                    .titleColorRes(R.color.colorBlack)
                    .cancelable(false)
                    .autoDismiss(false)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            AppLogger.d(TAG,"selectedServiceData: "+selectedServiceData);
                            // The label shown after OK is the tapped row if any, otherwise the row
                            // at the lookup index.
                            if (!selectedServiceData.isEmpty()) {
                                serviceTv.setText(selectedServiceData);
                            }
                            else {
                                AppLogger.d(TAG,"selectedServiceDataIndex: "+selectedServiceDataIndex);
                                serviceTv.setText(serviceSpinnerData.get(selectedServiceDataIndex));
                            }

                            // Visibility follows the tapped row only, so with nothing tapped the
                            // layout is left as it was; Proceed later reads this visibility to
                            // choose the service.
                            if (selectedServiceData.equals("Direct Mobility")) {
                                middleLayout.setVisibility(View.GONE);
                            }
                            else if(selectedServiceData.equals("BroadWorks Anywhere")){
                                middleLayout.setVisibility(View.VISIBLE);
                            }
                            dialog.dismiss();
                        }
                    })
                    .negativeText(android.R.string.cancel)
                    .positiveText(android.R.string.ok)
                    .items(serviceSpinnerData)
                    .itemsCallbackSingleChoice(selectedServiceDataIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            selectedServiceData = text.toString();
                            return true;
                        }
                    })
                    .alwaysCallSingleChoiceCallback()
                    .build()
                    .show();
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in serviceSpinnerClick: "+e);
        }
    }
    private void setDialOptionSpinnerData(boolean showCallThrough) {
        try{
            if(showCallThrough){
                // Call through is listed first and is the default only when the presenter allows
                // it; otherwise call back becomes the first entry and the default.
                dialOptionSpinnerData.add("Use call through");
                dialOptionSpinnerData.add("Use call back");
                dialOptionSpinnerData.add("Use my mobile");
                dialOptionSpinnerData.add("Prompt for each call");
                // A stored option is restored as is, even if it is not in the list just built, in
                // which case the dialog opens with nothing preselected.
                if (!presenter.getOutGoingCallOption().isEmpty()){
                    setoutGoingCallOptionText(presenter.getOutGoingCallOption());
                }
                else {
                    setoutGoingCallOptionText("Use call through");
                }
            }
            else {
                dialOptionSpinnerData.add("Use call back");
                dialOptionSpinnerData.add("Use my mobile");
                dialOptionSpinnerData.add("Prompt for each call");
                if (!presenter.getOutGoingCallOption().isEmpty()){
                    setoutGoingCallOptionText(presenter.getOutGoingCallOption());
                }
                else {
                    setoutGoingCallOptionText("Use call back");
                }
            }
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in setDialOptionSpinnerData: "+e);
        }

    }

    /**
     * Single place that applies a call option: sets the label, the hint through setDescription,
     * and whether the location list is shown.
     */
    private void setoutGoingCallOptionText(String dialOptionSpinnerDatum) {
        try{
            outGoingCallOptionTv.setText(dialOptionSpinnerDatum);
            setDescription(dialOptionSpinnerDatum);
            // "Use my mobile" needs no BroadWorks Anywhere location, so the location section is
            // hidden; every other label shows it.
            if (dialOptionSpinnerDatum.equals("Use my mobile")){
                bwaLayout.setVisibility(View.GONE);
            }
            else {
                bwaLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in setoutGoingCallOptionText: "+e);
        }
    }

    private void setServiceSpinnerData(boolean isBWA) {
        try{
            // With BWA allowed, any stored service other than "Direct Mobility", including an
            // empty one, shows BroadWorks Anywhere and keeps middleLayout in its layout state.
            if(isBWA){
                serviceSpinnerData.add("BroadWorks Anywhere");
                serviceSpinnerData.add("Direct Mobility");
                if(presenter.getService().equals("Direct Mobility")){
                    serviceTv.setText("Direct Mobility");
                    middleLayout.setVisibility(View.GONE);
                }
                else {
                    serviceTv.setText("BroadWorks Anywhere");
                }
            }
            else {
                // Without BWA only Direct Mobility is offered, and middleLayout is hidden so
                // Proceed saves Direct Mobility.
                serviceSpinnerData.add("Direct Mobility");
                serviceTv.setText("Direct Mobility");
                middleLayout.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in setServiceSpinnerData: "+e);
        }
    }

    private void setToolBar() {
        try{
            // The custom toolbarTitle view shows the heading, so the action bar's own title is
            // turned off.
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbarTitle.setText(getResources().getString(R.string.Configure_Heading_An));
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.colorWindowBg)));
            }
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in setToolBar: "+e);
        }
    }

    /**
     * Hands the presenter to BaseActivity; it is null until onCreate has created it.
     */
    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * One handler for the four clickable views; the two layouts open the pickers, and the text
     * link opens the free-text location dialog.
     */
    @OnClick({R.id.addBWALocationTv, R.id.bottomLayout, R.id.topLayout,R.id.proceedBtn})
    public void onViewClicked(View view) {
        try{
            switch (view.getId()) {
                case R.id.addBWALocationTv:
                    addLocationDialog();
                    break;
                case R.id.bottomLayout:
                    dialOptionClick();
                    break;
                case R.id.topLayout:
                    serviceSpinnerClick();
                    break;
                case R.id.proceedBtn:
                    // middleLayout visibility is the service choice: visible means BroadWorks
                    // Anywhere, hidden means Direct Mobility.
                    if (middleLayout.getVisibility()== View.VISIBLE){
                        String outGoingCallOptionTvText = outGoingCallOptionTv.getText().toString();
                        presenter.setService("BroadWorks Anywhere");
                        // With "Use my mobile" no location is needed, so the call type is saved
                        // and the screen finishes at once.
                        if(outGoingCallOptionTv.getText().toString().equals("Use my mobile")){
                            presenter.setOutGoingCallType(outGoingCallOptionTvText);
                            startMainActivity();
                            return;
                        }
                        if(!outGoingCallOptionTvText.isEmpty()){
                            // RadioGroup returns -1 when no button is checked; otherwise the id is
                            // an index into locList as set in createLocationView.
                            int checkedRadioButtonId = inflateLayout.getCheckedRadioButtonId();
                            if (checkedRadioButtonId!=-1){
                                AppLogger.d(TAG, locList.get(checkedRadioButtonId).getNumber());
                                presenter.setSelectedBWALocation(locList.get(checkedRadioButtonId).getNumber());
                                presenter.setOutGoingCallType(outGoingCallOptionTvText);
                                // The second argument is true only for "Use call back"; this
                                // branch does not finish the screen itself, leaving that to
                                // whatever the presenter does after activation.
                                presenter.activateBroadWorksAnyWhere(locList.get(checkedRadioButtonId).getNumber(), outGoingCallOptionTvText.equals("Use call back"));
                            }
                            else {
                                showError(R.string.select_broadworks_anywhere_location);
                                return;
                            }
                        }
                        else {
                            showError(R.string.select_outgoing_call_option);
                            return;
                        }
                    }
                    else {
                        // Direct Mobility clears the call type to an empty string before moving
                        // on.
                        presenter.setService("Direct Mobility");
                        presenter.setOutGoingCallType("");
                        startMainActivity();
                    }
                    break;
            }
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in onViewClicked: "+e);
        }
    }

    @Override
    public void onBackPressed() {
        try{
            super.onBackPressed();
            // Calls finish explicitly after the default back handling.
            finish();
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in onBackPressed: "+e);
        }
    }

    @Override
    public void enableProceedButton(boolean b) {
        try{
            proceedBtn.setEnabled(b);
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in enableProceedButton: "+e);
        }
    }

    @Override
    public void startAddBwaActivity() {
        try{
            AppLogger.d(TAG, "Starting Add BWA Activity");
            Intent intent = new Intent(this, AddBwaActivity.class);
            // Both extras tell AddBwaActivity it was opened from this screen to add a new location
            // rather than edit one.
            intent.putExtra("is_from_service_configuration",true);
            intent.putExtra("is_bwa_edit",false);
            startActivityForResult(intent,ADDBWA_REQUESTCODE);
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in startAddBwaActivity: "+e);
        }

    }

    @Override
    public void startMainActivity() {
        try{
            AppLogger.d(TAG, "Starting Main Activity");
            // From settings, result 106 tells the caller the settings were saved; otherwise setup
            // is marked complete and MainActivity is opened.
            if(isFromSettings){
                setResult(106);
                finish();
            }
            else{
                presenter.setIsConfigurationComplete(true);
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
            }
            // Runs on both paths, so this screen is always closed after the hand-off.
            finish();
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in startMainActivity: "+e);
        }
    }
    private void addLocationDialog() {

        try{
            // Free-text dialog for a new location number; OK closes it first and then sends any
            // non-blank text to the presenter.
            MaterialDialog mLocationDialog = new MaterialDialog.Builder(ServiceConfigurationActivity.this)
                    .backgroundColor(getResources().getColor(R.color.colorDialogBg))
                    .titleColorRes(R.color.colorPrimaryText)
                    .customView(R.layout.dialog_location, true)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .cancelable(true)
                    .autoDismiss(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            // Trimmed input is used, so blanks or spaces only send nothing.
                            String locationTxt = bwaLocationEt.getText().toString().trim();
                            if(!locationTxt.isEmpty()){
                                AppLogger.d(TAG, "locationTxt: "+locationTxt);
                                presenter.addBroadWorksLocationRequest(locationTxt);
                            }

                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            // Bound after build and before show, so the field is set before the user can press OK.
            bwaLocationEt = (EditText) mLocationDialog.getCustomView().findViewById(R.id.bwaLocationEt);
            mLocationDialog.show();
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in addLocationDialog: "+e);
        }
    }

    @Override
    public void addBWALocation(String locationTxt) {

        try{
            // Only RadioButton children are removed, walking from the end so the removal of one
            // child does not shift the indices still to visit.
            int childCount = inflateLayout.getChildCount();
            if (childCount > 0) {
                for (int i = childCount - 1; i >= 0; i--) {
                    if (inflateLayout.getChildAt(i) instanceof RadioButton) {
                        inflateLayout.removeViewAt(i);
                    }
                }
            }
            // The name suffix is size minus one before the add: with three locations the new one
            // is named "location_2", with none it is "location_0".
            int locCount=0;
            if (locList.size()>0){
                locCount = locList.size()-1;
            }
            // Only the new entry is marked active, so createLocationView checks it.
            for (LocationStatus locationStatus : locList) {
                locationStatus.setActive(false);
            }
            LocationStatus locationStatus = new LocationStatus();
            locationStatus.setName("location_"+locCount);
            locationStatus.setActive(true);
            locationStatus.setNumber(locationTxt);
            locList.add(locationStatus);
            createLocationView(locList);
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in addBWALocation: "+e);
        }
    }

    /**
     * Appends one RadioButton per entry to inflateLayout without removing existing ones;
     * addBWALocation clears the group first, setBWLocations does not. An empty list adds nothing.
     */
    private void createLocationView(ArrayList<LocationStatus> locateList) {
        try{
            if (locateList.size()>0){
                boolean isActive = false;
                for (int i = 0; i < locateList.size(); i++) {
                    LocationStatus locationStatus = locateList.get(i);
                    RadioButton radioButton = new RadioButton(this);
                    // The button id is the index into locList
                    radioButton.setId(i);
                    // The tag holds the location name and the text holds its number; Proceed reads
                    // the number from locList, not from the view.
                    radioButton.setTag(locationStatus.getName());
                    radioButton.setText(locationStatus.getNumber());
                    // The standard radio circle is removed; the selection drawable on the right
                    // marks the checked row instead.
                    radioButton.setButtonDrawable(null);
                    RadioGroup.LayoutParams radioParam = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
                    radioButton.setLayoutParams(radioParam);
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.im_status_selection), null);
                    // An entry's active flag sets its initial checked state.
                    radioButton.setChecked(locationStatus.isActive());
                    if (locationStatus.isActive()){
                        isActive = true;
                    }
                    TypedValue outValue2 = new TypedValue();
                    getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue2, true);
                    radioButton.setBackgroundResource(outValue2.resourceId);
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        }
                    });
                    inflateLayout.addView(radioButton);
                }
                // When no entry is active the first button, id 0, is checked, so a location is
                // selected whenever the list is non-empty.
                if (!isActive){
                    RadioButton viewById = (RadioButton)findViewById(0);
                    viewById.setChecked(true);
                }
            }
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in createLocationView: "+e);
        }

    }

    @Override
    public void showLoadingIndicator() {
        try{
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in showLoadingIndicator: "+e);
        }
    }

    @Override
    public void showSmallLoadingIndicator() {
        try{
            if (progressBarSmall != null) {
                progressBarSmall.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in showSmallLoadingIndicator: "+e);
        }
    }

    @Override
    public void hideLoadingIndicator() {
        try{
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in hideLoadingIndicator: "+e);
        }
    }

    @Override
    public void hideSmallLoadingIndicator() {
        try{
            if (progressBarSmall != null) {
                progressBarSmall.setVisibility(View.GONE);
            }

        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in hideSmallLoadingIndicator: "+e);
        }
    }


    @Override
    public void setBWLocations(List<Location> response) {
        try{
            locList=new ArrayList<>();
            for (int i = 0; i < response.size(); i++) {
                // Null entries are skipped but the name uses the response index: for [A, null, B]
                // the names are "location_0" and "location_2", while the radio ids are 0 and 1.
                if(response.get(i)!=null){
                    LocationStatus locationStatus = new LocationStatus();
                    locationStatus.setName("location_"+i);
                    if (response.get(i).getPhoneNumber().equals(presenter.getSelectedBWALocation())){
                        locationStatus.setActive(true);
                    }
                    locationStatus.setNumber(response.get(i).getPhoneNumber());
                    locList.add(locationStatus);
                }
            }
            // Drawn on top of whatever buttons the group already holds, since nothing is removed
            // first.
            createLocationView(locList);
            AppLogger.d(TAG, "locSize: "+locList.size());
        }
        catch (Exception e){
            AppLogger.d(TAG, "Exception in setBWLocations: "+e);
        }

    }
}
