/*
 * Shows a call center agent's current ACD state as five radio buttons and lists call centers in a
 * RecyclerView, while a presenter does the data work. onCreate builds the presenter, asks it for
 * data and unavailable codes, and then checks the radio button that matches the stored agent
 * state. Results come back through the View callbacks of the contract: setAdapter,
 * setUnavailableCodeList, setResult, setUnavailableText and the loading indicator. Picking
 * Unavailable opens a single-choice dialog of code descriptions taken from unavailableCodeList,
 * then sends the matching code. Nearly every method catches any Exception and only logs it, so
 * failures leave the screen open in a partial state.
 */
package com.ralmerix.unity.mobile.android.ui.service.callcenteragent;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.callcenter.CallCenterDetails;
import com.ralmerix.unity.mobile.android.data.model.callcenter.CallCenterModel;
import com.ralmerix.unity.mobile.android.data.model.getunavailablecodes.GetUnavailableCodesModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CallCenterAgentActivity extends BaseActivity implements CallCenterAgentContract.View {
    private String TAG = "CallCenterAgentActivity";

    @BindView(R.id.acdStatesLayout)
    LinearLayout acdStatesLayout;
    @BindView(R.id.acdStateRb)
    RadioGroup acdStateRb;
    @BindView(R.id.availableRb)
    RadioButton availableRb;
    @BindView(R.id.wrapUpRb)
    RadioButton wrapUpRb;
    @BindView(R.id.unAvailableRb)
    RadioButton unAvailableRb;
    @BindView(R.id.signInRb)
    RadioButton signInRb;
    @BindView(R.id.signOutRb)
    RadioButton signOutRb;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.callCenterListRv)
    RecyclerView callCenterListRv;
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.toolbarSubTitle)
    TextView toolbarSubTitle;
    /**
     * Created in onCreate before any other call that uses it, and null until then. getPresenter
     * hands this same instance to the base class.
     */
    private CallCenterAgentPresenter presenter;
    /**
     * Labels shown in the unavailable-code dialog, with list index equal to the dialog item index.
     * After setUnavailableCodeList it is "None" followed by each description in the order
     * received. Until then it is empty, so the dialog would show no items.
     */
    List<String> unavailableCodeList = new ArrayList<>();
    /**
     * Description the user has picked in the dialog. It is reset to "" each time the dialog opens,
     * updated on each tap, and read by the OK handler to find the code to send.
     */
    String selectedUnavailableCodeName = "";
    String savedUnavailableCodeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_callcenteragent);
            ButterKnife.bind(this);
            // The presenter must exist before setToolBar's later siblings run, because setData,
            // getUnavailableCodes and loadACDStates all go through it.
            presenter = new CallCenterAgentPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(this), PreferenceManager.getInstance()), this);
            setToolBar();
            presenter.setData();
            presenter.getUnavailableCodes();
            // Checks a radio button from the model already stored under "Call Center Agent". The
            // list data and code labels arrive separately through setAdapter and
            // setUnavailableCodeList.
            loadACDStates();
            loadCallCentersToUI();
        } catch (Exception e) {
            // A failure at any step stops the remaining setup steps but does not close the
            // activity.
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    private void loadCallCentersToUI() {
        try {
            // Only the layout manager is set here. The adapter is attached later, when the
            // presenter calls setAdapter.
            LinearLayoutManager layoutManager = new LinearLayoutManager(UnityApplication.getContext());
            callCenterListRv.setLayoutManager(layoutManager);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in loadCallCentersToUI: " + e);
        }
    }

    private void setToolBar() {
        try {
            setSupportActionBar(toolbar);
            if(getSupportActionBar() != null) {
                // The built-in title is hidden because the custom toolbarTitle TextView shows the
                // screen title instead.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbarTitle.setText(R.string.Settings_Services_Agent_AcdState);
                //Set the back button
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                //Hide the subtitle
                toolbarSubTitle.setVisibility(View.GONE);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorWindowBg)));
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setToolBar: " + e);
        }
    }

    /**
     * Checks the radio button whose state string exactly matches the model's agentACDState, for
     * example "Wrap-Up" checks wrapUpRb. Any other value leaves the current check as it is, and a
     * null state makes the switch throw, which is caught and logged. The dialog's Cancel button
     * also calls this to undo the Unavailable check made by the tap.
     */
    private void loadACDStates() {
        try {
            CallCenterModel callCenterModel = (CallCenterModel) presenter.retrieveServiceModel("Call Center Agent");
            if(callCenterModel != null) {
                switch (callCenterModel.getAgentACDState()) {
                    case "Available":
                        availableRb.setChecked(true);
                        break;
                    case "Unavailable":
                        unAvailableRb.setChecked(true);
                        break;
                    case "Wrap-Up":
                        wrapUpRb.setChecked(true);
                        break;
                    case "Sign-In":
                        signInRb.setChecked(true);
                        break;
                    case "Sign-Out":
                        signOutRb.setChecked(true);
                        break;
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in loadACDStates: " + e);
        }
    }

    /**
     * Runs when unAvailableRb is tapped. It finds the description of the agent's current
     * unavailable code so the dialog can preselect it. When the model or the code list is missing
     * or empty, it sets Unavailable with an empty code and shows no dialog.
     */
    private void showUnavailableCodes() {
        try {
            // Clearing the name stops a pick from an earlier dialog carrying over. If the current
            // code matches no entry, it stays "" and the preselection falls back to index 0.
            selectedUnavailableCodeName = "";
            GetUnavailableCodesModel getUnavailableCodesModel = (GetUnavailableCodesModel) presenter.retrieveServiceModel("UnavailableCodes");
            CallCenterModel callCenterModel = (CallCenterModel) presenter.retrieveServiceModel("Call Center Agent");
            if (getUnavailableCodesModel != null && callCenterModel != null && getUnavailableCodesModel.getUnavailableCodes() != null) {
                if (getUnavailableCodesModel.getUnavailableCodes().getUnavailableCodeDetail() != null && getUnavailableCodesModel.getUnavailableCodes().getUnavailableCodeDetail().size() > 0) {
                    AppLogger.d(TAG, "Retrieving UnavailableCodes: " + getUnavailableCodesModel.toString());
                    for (int i = 0; i < getUnavailableCodesModel.getUnavailableCodes().getUnavailableCodeDetail().size(); i++) {
                        if (getUnavailableCodesModel.getUnavailableCodes().getUnavailableCodeDetail().get(i).getCode().equals(callCenterModel.getAgentUnavailableCode())) {
                            selectedUnavailableCodeName = getUnavailableCodesModel.getUnavailableCodes().getUnavailableCodeDetail().get(i).getDescription();
                            break;
                        }
                    }
                } else {
                    // There are no code entries to choose from, so the state is sent at once with
                    // an empty code.
                    presenter.setACDState("Unavailable", "");
                    return;
                }

                // Defaults to 0, the "None" entry. For example, with list ["None", "Break",
                // "Lunch"] and a current description of "Lunch", selectedItem becomes 2.
                int selectedItem = 0;
                for (int i = 0; i < unavailableCodeList.size(); i++) {
                    if (unavailableCodeList.get(i).equals(selectedUnavailableCodeName)) {
                        selectedItem = i;
                        break;
                    }
                }
                // The dialog cannot be cancelled and does not auto-dismiss, so back or an outside
                // tap will not close it, and each button handler must call dismiss itself.
                new MaterialDialog.Builder(this)
                        .title(this.getResources().getString(R.string.Settings_Services_Agent_UnavailableCodes))
                        .backgroundColor(ContextCompat.getColor(this, R.color.colorDialogBg))
                        .titleColorRes(R.color.colorBlack)
                        .cancelable(false)
                        .autoDismiss(false)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Restores the radio check from the stored state, because the tap
                                // that opened the dialog had already checked Unavailable.
                                loadACDStates();
                                dialog.dismiss();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                AppLogger.d(TAG, "ACDState: " + selectedUnavailableCodeName);
                                AppLogger.d(TAG, "ACDStateSelectedIndex: " + which);
                                unAvailableRb.setChecked(true);
                                String acdStateCode = "";
                                // "None" sends an empty code and a plain label. Any other name is
                                // mapped back to the code of the first entry with that
                                // description; for "Lunch" the label becomes the Unavailable
                                // string followed by " (Lunch)". If no description matches, for
                                // example when the name is still "", the code stays empty and the
                                // label keeps its previous text.
                                if(!selectedUnavailableCodeName.equals("None")) {
                                    if (getUnavailableCodesModel != null) {
                                        for (int i = 0; i < getUnavailableCodesModel.getUnavailableCodes().getUnavailableCodeDetail().size(); i++) {
                                            if (getUnavailableCodesModel.getUnavailableCodes().getUnavailableCodeDetail().get(i).getDescription().equals(selectedUnavailableCodeName)) {
                                                acdStateCode = getUnavailableCodesModel.getUnavailableCodes().getUnavailableCodeDetail().get(i).getCode();
                                                unAvailableRb.setText(getResources().getString(R.string.Misc_Unavailable) + " (" + selectedUnavailableCodeName + ")");
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    unAvailableRb.setText(getResources().getString(R.string.Misc_Unavailable));
                                }
                                // Sent in every OK case, with the code found above or "".
                                presenter.setACDState("Unavailable", acdStateCode);
                                dialog.dismiss();
                            }
                        })
                        .negativeText(android.R.string.cancel)
                        .positiveText(android.R.string.ok)
                        .items(unavailableCodeList)
                        .itemsCallbackSingleChoice(selectedItem, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                selectedUnavailableCodeName = text.toString();
                                return true;
                            }
                        })
                        .alwaysCallSingleChoiceCallback()
                        .build()
                        .show();
            } else {
                // With no stored agent model or no code data, the state is sent as Unavailable
                // with an empty code and no dialog appears.
                presenter.setACDState("Unavailable", "");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showUnavailableCodes: " + e);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setAdapter(List<CallCenterDetails> callCenterDetailsList) {
        try {
            // Each call builds a new adapter over the given list and hands it the presenter and
            // the application context, replacing any earlier adapter.
            CallCenterListAdapter callCenterListAdapter = new CallCenterListAdapter(presenter, UnityApplication.getContext(), callCenterDetailsList);
            callCenterListRv.setAdapter(callCenterListAdapter);
            callCenterListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setAdapter: " + e);
        }
    }

    /**
     * acdStatesLayout is routed here but matches no case, so taps on it do nothing. Available,
     * Wrap-Up, Sign-In and Sign-Out are sent at once with an empty code, while Unavailable goes
     * through the code dialog first.
     */
    @OnClick({R.id.availableRb, R.id.wrapUpRb, R.id.unAvailableRb, R.id.signInRb, R.id.signOutRb, R.id.acdStatesLayout})
    public void onViewClicked(View view) {
        try {
            switch (view.getId()) {
                case R.id.availableRb:
                    presenter.setACDState("Available", "");
                    AppLogger.d(TAG, "ACDState Set: Available");
                    break;
                case R.id.wrapUpRb:
                    presenter.setACDState("Wrap-Up", "");
                    AppLogger.d(TAG, "ACDState Set: Wrap-Up");
                    break;
                case R.id.unAvailableRb:
                    showUnavailableCodes();
                    break;
                case R.id.signInRb:
                    presenter.setACDState("Sign-In", "");
                    AppLogger.d(TAG, "ACDState Set: Sign-In");
                    break;
                case R.id.signOutRb:
                    presenter.setACDState("Sign-Out", "");
                    AppLogger.d(TAG, "ACDState Set: Sign-Out");
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewClicked: " + e);
        }
    }

    @Override
    public void setResult() {
        try {
            // Reports the fixed result code 205 to the activity that started this one.
            setResult(205);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setResult: " + e);
        }
    }

    @Override
    public void setUnavailableCodeList(GetUnavailableCodesModel getUnavailableCodesModel) {
        try {
            CallCenterModel callCenterModel = (CallCenterModel) presenter.retrieveServiceModel("Call Center Agent");
            if (callCenterModel != null) {
                unavailableCodeList.clear();
                unavailableCodeList.add("None");
                for (int i = 0; i < getUnavailableCodesModel.getUnavailableCodes().getUnavailableCodeDetail().size(); i++) {
                    unavailableCodeList.add(getUnavailableCodesModel.getUnavailableCodes().getUnavailableCodeDetail().get(i).getDescription());
                    if (callCenterModel.getAgentUnavailableCode() != null && callCenterModel.getAgentUnavailableCode().equals(getUnavailableCodesModel.getUnavailableCodes().getUnavailableCodeDetail().get(i).getCode())) {
                        unAvailableRb.setText(getResources().getString(R.string.Misc_Unavailable) + " (" + getUnavailableCodesModel.getUnavailableCodes().getUnavailableCodeDetail().get(i).getDescription() + ")");
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setUnavailableCodeList: " + e);
        }
    }

    @Override
    public void setUnavailableText() {
        try {
            // Puts back the plain Unavailable label, with no code description.
            unAvailableRb.setText(getResources().getString(R.string.Misc_Unavailable));
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setUnavailableText: " + e);
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            // Runs on every start, not only the first, so returning to this screen also plays the
            // slide-in animation.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onStart: " + e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Sets the reverse slide animation before leaving. super.onBackPressed and the
            // explicit finish() both go through the overridden finish below.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            super.onBackPressed();
            finish();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBackPressed: " + e);
        }
    }

    @Override
    public void finish() {
        try {
            // Closes the whole task this activity is in and removes it from recent tasks, not just
            // this activity.
            super.finishAndRemoveTask();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in finish: " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onOptionsItemSelected: " + e);
        }
        // Returns true for every item, including items it does not handle, so the selection is
        // always treated as consumed.
        return true;
    }

    @Override
    public void showLoadingIndicator() {
        try {
            // The progress bar may be null once the bindings are cleared, so the presenter can
            // call this late without causing a crash.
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
