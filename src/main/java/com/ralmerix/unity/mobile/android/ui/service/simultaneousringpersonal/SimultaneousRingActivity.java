/*
 * Activity for editing the Simultaneous Ring Personal service. It has an on/off switch, a "do not
 * ring if on a call" switch and a list of phone numbers, with toolbar items to add a number or
 * confirm. onCreate builds the presenter, sets up the toolbar, then loads the stored SrpModel from
 * the presenter. It fills the switches, hands the numbers to the presenter and attaches an adapter
 * that pulls its rows from that same presenter. Add opens a dialog whose valid numbers go to
 * presenter.addToPhoneList, and Done passes the switch states to validateSRPInputs. Each method
 * catches and logs its own exceptions.
 */
package com.ralmerix.unity.mobile.android.ui.service.simultaneousringpersonal;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.simultaneousringpersonal.SrpModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.Objects;

public class SimultaneousRingActivity extends BaseActivity implements SimultaneousRingContract.View {

	/**
	 * ButterKnife fills these view fields in onCreate; they are null before bind runs.
	 */
	@BindView(R.id.progressBar)
	ProgressBar progressBar;
	@BindView(R.id.toolbarTitle)
	TextView toolbarTitle;
	@BindView(R.id.toolbarSubTitle)
	TextView toolbarSubTitle;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.srpRv)
	RecyclerView srpRv;
	@BindView(R.id.srpSwitch)
	Switch srpSwitch;
	@BindView(R.id.ringSwitch)
	Switch ringSwitch;
	/**
	 * Simultaneous Ring Presenter instance
	 */
	private SimultaneousRingPresenter presenter;
	/**
	 * Reassigned each time the add dialog is built and read by that dialog's OK callback.
	 */
	private EditText phoneEt;
	private Menu menu;
	/**
	 * Stays null until setSrpValuesToUI finds a stored model. notifyAdapter then only logs the
	 * resulting exception.
	 */
	private SimultaneousRingAdapter simultaneousRingAdapter;
	private String TAG = "SimultaneousRingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simultaneous_ring);
		// Must run before setToolBar and setSrpValuesToUI, because both use the bound views.
		ButterKnife.bind(this);
		try {
			presenter = new SimultaneousRingPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(this), PreferenceManager.getInstance()), this);
			setToolBar();
			setSrpValuesToUI();
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in onCreate: "+e);
		}
	}

	private void initUi() {
		try {
			RecyclerView.LayoutManager layoutMgr = new LinearLayoutManager(this);
			((LinearLayoutManager) layoutMgr).setOrientation(RecyclerView.VERTICAL);
			srpRv.setLayoutManager(layoutMgr);
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in initUi: "+e);
		}
	}

	private void setAdapter() {

		try {
			simultaneousRingAdapter = new SimultaneousRingAdapter(presenter, this);
			srpRv.setAdapter(simultaneousRingAdapter);
		} catch (Exception e) {
			AppLogger.d(TAG,"Exception in setAdapter: "+e);
		}
	}

	@Override
	public void notifyAdapter() {

		try {
			simultaneousRingAdapter.notifyDataSetChanged();
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in notifyAdapter: "+e);
		}
	}

	private void setSrpValuesToUI() {

		try {
			// The model is looked up by its service name string. If none is found, the switches
			// keep their layout defaults and no adapter is attached.
			SrpModel srpModel = (SrpModel) presenter.retrieveServiceModel("Simultaneous Ring Personal");
			if (srpModel != null) {
				// Boolean.parseBoolean is true only for "true" in any letter case; null or any
				// other text gives false.
				boolean srpState = Boolean.parseBoolean(srpModel.getActive());
				// The ring switch is checked only when incoming calls is exactly "Do not Ring if
				// on a Call". A null value throws, and the catch below logs it.
				boolean ringState = srpModel.getIncomingCalls().equals("Do not Ring if on a Call");

				if (srpSwitch != null && ringSwitch != null) {
					srpSwitch.setChecked(srpState);
					ringSwitch.setChecked(ringState);
					// Numbers must reach the presenter before setAdapter, since the adapter takes
					// its count and row content from the presenter.
					presenter.setPhoneNumbers(srpModel);
					initUi();
					setAdapter();
					// The ring option can be changed only while the service itself is on.
					ringSwitch.setEnabled(srpState);
				}

			}
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in setSrpValuesToUI: "+e);
		}
	}

	private void setToolBar() {
		try {
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				toolbarTitle.setTextSize(12);
				toolbarTitle.setText(R.string.Settings_Services_SimRing);
				Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
				toolbarSubTitle.setVisibility(View.GONE);
				getSupportActionBar().setBackgroundDrawable(
						new ColorDrawable(ContextCompat.getColor(this, R.color.colorWindowBg)));
			}
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in setToolBar: "+e);
		}
	}

	@OnClick({R.id.srpSwitch, R.id.ringSwitch})
	public void onViewClicked(View view) {

		try {
			// Only the service switch has a case, so a ringSwitch click changes nothing beyond the
			// switch's own toggle.
			switch (view.getId()) {
				case R.id.srpSwitch:
					// The list and the ring switch follow the service switch. notifyAdapter then
					// rebinds every row through the presenter after the change.
					if (srpSwitch.isChecked()) {
						ringSwitch.setEnabled(true);
						srpRv.setEnabled(true);
					} else {
						ringSwitch.setEnabled(false);
						srpRv.setEnabled(false);
					}
					notifyAdapter();
					break;
			}
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in onViewClicked: "+e);
		}
	}

	@Override
	protected BasePresenter getPresenter() {
		return presenter;
	}

	@Override
	public void setResult() {
		try {
			// Returns result code 213 to the calling activity before closing.
			setResult(213);
			finish();
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in setResult: "+e);
		}
	}

	private void setSRP() {

		try {
			// Reads the switch states at the moment Done is tapped and leaves their validation to
			// the presenter.
			boolean state = srpSwitch.isChecked();
			boolean ringState = ringSwitch.isChecked();
			presenter.validateSRPInputs(state, ringState);
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in setSRP: "+e);
		}
	}

	@Override
	protected void onStart() {

		try {
			super.onStart();
			overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in onStart: "+e);
		}
	}

	@Override
	public void onBackPressed() {

		try {
			// The reverse slide is set before the default back handling runs.
			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

			super.onBackPressed();
			finish();
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in onBackPressed: "+e);
		}
	}

	@Override
	public void finish() {

		try {
			// Every finish call, including those from setResult and back, also removes the task.
			super.finishAndRemoveTask();
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in finish: "+e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		try {
			// Returns true for every item, whether or not it matches one of the three handled ids.
			if (item.getItemId() == android.R.id.home) {
				onBackPressed();
			} else if (item.getItemId() == R.id.action_done) {
				setSRP();
			} else if (item.getItemId() == R.id.action_add) {
				addPhoneNumberInteraction();
			}
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in onOptionsItemSelected: "+e);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		try {
			this.menu = menu;
			getMenuInflater().inflate(R.menu.menu_add_simultaneous_ring, menu);
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in onCreateOptionsMenu: "+e);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void showLoadingIndicator() {

		try {
			// The null check covers a layout with no progressBar, where ButterKnife leaves the
			// field null.
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in showLoadingIndicator: "+e);
		}
	}

	@Override
	public void hideLoadingIndicator() {

		try {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in hideLoadingIndicator: "+e);
		}
	}

	@Override
	public void addPhoneNumberInteraction() {

		try {
			// Numbers can be added only while the service switch is on; otherwise a message is
			// shown.
			if (srpSwitch.isChecked()) {
				MaterialDialog phoneEntryDialog = new MaterialDialog.Builder(this)
						.backgroundColor(getResources().getColor(R.color.colorDialogBg))
						.titleColorRes(R.color.colorPrimaryText)
						.customView(R.layout.dialog_simultaneous_ring_add_phone, true)
						.positiveText(android.R.string.ok)
						.negativeText(android.R.string.cancel)
						.cancelable(true)
						.autoDismiss(false)
						.onPositive((dialog, which) -> {
							dialog.dismiss();
							// The input is trimmed. An empty number or one the presenter rejects
							// shows the missing-number error instead of being added.
							final String phoneNum = phoneEt.getText().toString().trim();

							if (!phoneNum.isEmpty() && presenter.isValidServiceNumber(phoneNum)) {
								AppLogger.d(TAG, "Phone number entered: " + phoneNum);
								presenter.addToPhoneList(phoneNum);
							} else {
								showError(R.string.Settings_Services_SimultaneousRingPersonal_Number_Missing);
							}
						})
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog,
												DialogAction which) {
								dialog.dismiss();
							}
						})
						.build();

				// The field is looked up after build so the OK callback, which runs later, reads
				// this dialog's input.
				phoneEt = (EditText) phoneEntryDialog.getCustomView().findViewById(R.id.phoneEt);

				phoneEntryDialog.show();
			} else {
				showError("Enable Simultaneous Ring Personal to add phone numbers.");
			}
		}catch (Exception e){
			AppLogger.d(TAG,"Exception in addPhoneNumberInteraction: "+e);
		}
	}

	@Override
	public boolean getSrpEnabled() {
		// Gives the presenter the live state of the service switch.
		return srpSwitch.isChecked();
	}
}
