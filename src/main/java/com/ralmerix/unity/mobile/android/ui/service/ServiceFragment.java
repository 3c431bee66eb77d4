/*
 * Shows the user's call service settings as grouped rows and sends switch changes to a
 * ServicePresenter, acting as the view side of ServiceContract. The host activity must implement
 * OnFragmentInteractionListener: onAttach stores it, onCreate builds the presenter, and
 * onCreateView binds the ButterKnife views and calls presenter.addData. addLayouts receives header
 * groups through the view contract. For each known group it inflates a header and then either
 * reveals switch rows already in the layout or inflates clickable rows whose labels are kept in
 * fields for the setXxxData callbacks to fill. Clicking a row opens that service's settings
 * activity for a result, and every result makes onActivityResult reload the services through the
 * presenter.
 */
package com.ralmerix.unity.mobile.android.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.anonymouscallrejection.AnonymousCallRejectionModel;
import com.ralmerix.unity.mobile.android.data.model.callcenter.CallCenterDetails;
import com.ralmerix.unity.mobile.android.data.model.callcenter.CallCenterModel;
import com.ralmerix.unity.mobile.android.data.model.callwaiting.CallWaitingModel;
import com.ralmerix.unity.mobile.android.data.model.cfa.CfaModel;
import com.ralmerix.unity.mobile.android.data.model.cfb.CfbModel;
import com.ralmerix.unity.mobile.android.data.model.cfna.CfnaModel;
import com.ralmerix.unity.mobile.android.data.model.dnd.DndModel;
import com.ralmerix.unity.mobile.android.data.model.externalcalllineiddelivery.ExternalCallLineIDDeliveryModel;
import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.GetBroadWorksAnyWhereLocationModel;
import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.Location;
import com.ralmerix.unity.mobile.android.data.model.getcallrecording.GetCallRecordingModel;
import com.ralmerix.unity.mobile.android.data.model.hidephonenumber.HidePhoneNumberModel;
import com.ralmerix.unity.mobile.android.data.model.internalcalllineiddelivery.InternalCallLineIDDeliveryModel;
import com.ralmerix.unity.mobile.android.data.model.remoteoffice.RemoteOfficeModel;
import com.ralmerix.unity.mobile.android.data.model.service.HeaderModel;
import com.ralmerix.unity.mobile.android.data.model.service.Items;
import com.ralmerix.unity.mobile.android.data.model.simultaneousringpersonal.SrpModel;
import com.ralmerix.unity.mobile.android.data.model.voicemail.VoiceMailModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.service.bwaservice.BwaServiceActivity;
import com.ralmerix.unity.mobile.android.ui.service.callcenteragent.CallCenterAgentActivity;
import com.ralmerix.unity.mobile.android.ui.service.callforwadbusy.CallForwardBusyActivity;
import com.ralmerix.unity.mobile.android.ui.service.callforwardnoanswer.CallForwardNoAnswerActivity;
import com.ralmerix.unity.mobile.android.ui.service.callrecording.CallRecordingActivity;
import com.ralmerix.unity.mobile.android.ui.service.cfa.CallForwardAlwaysActivity;
import com.ralmerix.unity.mobile.android.ui.service.donotdisturb.DoNotDisturbActivity;
import com.ralmerix.unity.mobile.android.ui.service.remoteoffice.RemoteOfficeActivity;
import com.ralmerix.unity.mobile.android.ui.service.simultaneousringpersonal.SimultaneousRingActivity;
import com.ralmerix.unity.mobile.android.ui.service.voicemail.VoicemailServiceActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ServiceFragment extends BaseFragment implements ServiceContract.View {

    /**
     * Log tag passed to every AppLogger call in this class.
     */
    private String TAG = "ServiceFragment";

    /**
     * Returns a new fragment with no arguments on each call. All of its state is built later from
     * the host activity and the presenter.
     */
    public static ServiceFragment getInstance() {
        return new ServiceFragment();
    }

    /**
     * ButterKnife fills these fields in onCreateView from R.layout.fragment_service, and they are
     * null before that. The *Layout containers receive the header and row views that addLayouts
     * inflates, and the *ChildLayout containers hold the rows under each header.
     */
    @BindView(R.id.incomingCallsLayout)
    LinearLayout incomingCallsLayout;
    @BindView(R.id.progressBar1)
    ProgressBar progressBar1;
    @BindView(R.id.outGoingCallsLayout)
    LinearLayout outGoingCallsLayout;
    @BindView(R.id.anonymousLayout)
    RelativeLayout anonymousLayout;
    @BindView(R.id.callControlLayout)
    LinearLayout callControlLayout;
    @BindView(R.id.internalCallingLayout)
    RelativeLayout internalCallingLayout;
    @BindView(R.id.externalCallingLayout)
    RelativeLayout externalCallingLayout;
    @BindView(R.id.messagingLayout)
    LinearLayout messagingLayout;
    @BindView(R.id.hideNumberLayout)
    RelativeLayout hideNumberLayout;
    @BindView(R.id.callWaitingLayout)
    RelativeLayout callWaitingLayout;
    @BindView(R.id.callCenterLayout)
    LinearLayout callCenterLayout;
    @BindView(R.id.serviceLayout)
    LinearLayout serviceLayout;
    @BindView(R.id.incomingCallsChildLayout)
    LinearLayout incomingCallsChildLayout;
    @BindView(R.id.incomingCallsSecondChildLayout)
    LinearLayout incomingCallsSecondChildLayout;
    @BindView(R.id.callControlSecondChildLayout)
    LinearLayout callControlSecondChildLayout;
    @BindView(R.id.callControlChildLayout)
    LinearLayout callControlChildLayout;
    @BindView(R.id.messagingChildLayout)
    LinearLayout messagingChildLayout;
    @BindView(R.id.callCenterChildLayout)
    LinearLayout callCenterChildLayout;

    /**
     * Value, number and count labels of the rows that addLayouts inflates. Each stays null until
     * its row has been built, so a data callback for a service the header list did not include
     * finds it null; most setters check for that before writing.
     */
    private TextView bwAnyWhereValueTv;
    private TextView bwAnyWhereCountTv;
    private TextView callCenterAgentValueTv;
    private TextView callCenterAgentCountTv;
    private TextView callRecordingValueTv;
    private TextView voiceMailValueTv;
    private TextView dndValueTv;
    private TextView cfaValueTv;
    private TextView cfaNumberTv;
    private TextView cfbValueTv;
    private TextView cfbNumberTv;
    private TextView cfnaValueTv;
    private TextView cfnaNumberTv;
    private TextView roValueTv;
    private TextView roNumberTv;
    private TextView srpValueTv;
    private TextView srpNumberTv;

    /**
     * Switches for on/off services that sit in the static layout and are only revealed by
     * addLayouts. A user click on any of them goes to onViewClicked. setChecked called from the
     * data setters does not raise a click, so showing the server state sends no request back.
     */
    @BindView(R.id.hideNumberSwitch)
    Switch hideNumberSwitch;
    @BindView(R.id.anonymousCallRejectionSwitch)
    Switch anonymousCallRejectionSwitch;
    @BindView(R.id.callWaitingSwitch)
    Switch callWaitingSwitch;
    @BindView(R.id.internalCallLineIDSwitch)
    Switch internalCallLineIDSwitch;
    @BindView(R.id.externalCallLineIDSwitch)
    Switch externalCallLineIDSwitch;

    /**
     * Host activity as cast in onAttach, and null after onDetach. Most uses check it for null or
     * sit inside a try block.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Request codes for the child settings screens; the other rows launch with literal codes from
     * 207 to 214. onActivityResult reloads for any request code, so these values only need to be
     * valid request codes. VOICEMAIL_REQUESTCODE also feeds the result-code check there.
     */
    private static final int BWASERVICE_REQUESTCODE = 100;
    private static final int CALLREC_REQUESTCODE = 103;
    private static final int VOICEMAIL_REQUESTCODE = 105;
    private static final int CALLCENTERAGENT_REQUESTCODE = 104;

    /**
     * ButterKnife binding made in onCreateView and released in onDestroy.
     */
    private Unbinder unbinder;
    /**
     * Created once in onCreate with the shared repository and this fragment as its view, and used
     * by every data path in the class.
     */
    private ServicePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mListener is already set when the host implements the
        // listener. If it is null, the exception raised by the title call is caught here after the
        // presenter exists but before setHasOptionsMenu runs, so the home-item handler stays
        // disabled.
        try {
            // The repository is built from the ApiManger, DbManager and PreferenceManager
            // singletons. DbManager takes the activity as its context, which is available because
            // the fragment is already attached at this point.
            presenter = new ServicePresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getActivity()), PreferenceManager.getInstance()), this);
            mListener.onSetToolbarTitleInteraction(getString(R.string.TabShowing_Services));
            // Needed for onOptionsItemSelected to receive the toolbar home item.
            setHasOptionsMenu(true);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_service, container, false);

        try {
            // Binding comes before presenter.addData so that any view call the presenter makes
            // back through the contract finds the containers and switches already set.
            unbinder = ButterKnife.bind(this, view);

            presenter.addData();
            // Signals the host each time the view is created. The same call follows every
            // child-screen result in onActivityResult.
            if (mListener != null) {
                mListener.getuserStatusFragmentInteraction(true);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateView: " + e);
        }
        return view;
    }

    /**
     * Reads the toolbar subtitle from the host, which must be a MainActivity or the cast throws.
     * Child screens get it as the userStatus extra only when it is non-empty. requireActivity
     * throws when the fragment is detached, so this must only run while attached.
     */
    private String getSubTitle() {
        return ((MainActivity) requireActivity()).getToolbarSubTitle();
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // A host that does not implement the listener leaves mListener null. The exception
            // thrown below is caught and only logged, so attaching still succeeds.
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onAttach: " + e);
        }
    }

    @Override
    public void onDetach() {
        try {
            super.onDetach();
            // With the reference cleared, the null checks elsewhere skip the host from here on.
            mListener = null;
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDetach: " + e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // If onCreateView never bound the views, unbinder is null. The resulting exception is
            // logged, and the setTouchable call after it is skipped.
            unbinder.unbind();
            // Restores touch input in case the fragment is destroyed while showLoadingIndicator
            // had it turned off.
            setTouchable(true);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDestroy: " + e);
        }
    }

    /**
     * A Switch toggles itself before its click listener runs, so isChecked already holds the state
     * the user just chose. Each case sends that state to the matching presenter request, and the
     * presenter is left to apply it.
     */
    @OnClick({R.id.anonymousCallRejectionSwitch, R.id.internalCallLineIDSwitch, R.id.externalCallLineIDSwitch, R.id.hideNumberSwitch, R.id.callWaitingSwitch})
    public void onViewClicked(View view) {
        try {
            switch (view.getId()) {
                case R.id.anonymousCallRejectionSwitch:
                    boolean isACR = anonymousCallRejectionSwitch.isChecked();
                    AppLogger.d(TAG, "isACR: " + isACR);
                    presenter.setAnonymousCRRequest(isACR);
                    break;
                case R.id.callWaitingSwitch:
                    boolean isCallWaiting = callWaitingSwitch.isChecked();
                    AppLogger.d(TAG, "isCallWaiting: " + isCallWaiting);
                    presenter.setCallWaitingRequest(isCallWaiting);
                    break;
                case R.id.internalCallLineIDSwitch:
                    boolean isInternalCLID = internalCallLineIDSwitch.isChecked();
                    AppLogger.d(TAG, "isInternalCLID: " + isInternalCLID);
                    presenter.setInternalCLIDDeliveryRequest(isInternalCLID);
                    break;
                case R.id.externalCallLineIDSwitch:
                    boolean isExternalCLID = externalCallLineIDSwitch.isChecked();
                    AppLogger.d(TAG, "isExternalCLID: " + isExternalCLID);
                    presenter.setExternalCLIDDeliveryRequest(isExternalCLID);
                    break;
                case R.id.hideNumberSwitch:
                    boolean isHideNumber = hideNumberSwitch.isChecked();
                    AppLogger.d(TAG, "isHideNumber: " + isHideNumber);
                    presenter.setHideNumberRequest(isHideNumber);
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewClicked: " + e);
        }
    }

    /**
     * Shows On or Off from the model's active string and, only when the service is active, the
     * forwarding number. Boolean.parseBoolean is true only for "true" in any letter case. So
     * "TRUE" gives On with the number, while "yes", "1" or null give Off and a blank number. Both
     * labels stay null until the always-forwarding row has been built.
     */
    @Override
    public void setCfaData(CfaModel cfaModel) {
        try {
            if (cfaValueTv != null)
                cfaValueTv.setText((Boolean.parseBoolean(cfaModel.getActive())) ? R.string.Misc_On : R.string.Misc_Off);

            if (cfaNumberTv != null) {
                // The number also depends on cfaValueTv being set, so without the value label the
                // number is blanked even for an active service.
                if (cfaValueTv != null && (Boolean.parseBoolean(cfaModel.getActive())))
                    cfaNumberTv.setText(cfaModel.getForwardToPhoneNumber());
                else
                    cfaNumberTv.setText("");
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCfaData: " + e);
        }
    }

    /**
     * Builds the service screen from the header groups in list order. Each known title inflates a
     * header into its own container and walks its items. Switch services only reveal and set a row
     * that is already in the layout. Row services inflate item_name, keep its labels in fields,
     * fill them from presenter.retrieveServiceModel and attach a click listener. Unknown titles
     * are logged, and unknown item names are passed over.
     */
    @Override
    public void addLayouts(ArrayList<HeaderModel> headerModels) {
        try {
            for (HeaderModel header : headerModels) {

                // Switching on a null title throws NullPointerException. The outer catch logs it,
                // so this group and every later group are skipped.
                switch (header.getTitle()) {
                    case "Incoming Calls": {
                        // failures outside the single items abort the whole layout building
                        View incomingServices = LayoutInflater.from(getActivity()).inflate(R.layout.item_header_title, null);
                        incomingServices.setId(R.id.incomingCallView);
                        // The header was inflated with a null parent, so its own layout_*
                        // attributes were dropped. addView without params then gives it the
                        // container's default layout params.
                        incomingCallsLayout.addView(incomingServices);
                        final TextView headerTv = incomingServices
                                .findViewById(R.id.headerTv);

                        headerTv.setText(R.string.Settings_Services_IncomingCalls);

                        AppLogger.d(TAG, "Incoming Calls " + header.getTitle());

                        // Rows are appended to their child containers in the order the presenter
                        // lists the items.
                        for (Items items : header.getItems()) {
                            // In this group a null item name throws past the per-item try blocks
                            // and straight to the outer catch, which ends the whole build. The
                            // other groups catch it with their own try block.
                            switch (items.getName()) {
                                case "Anonymous Call Rejection":
                                    try {
                                        // The result is assigned straight to the typed local. A
                                        // stored model of another type under this name would fail
                                        // on assignment and be logged by this item's catch.
                                        AnonymousCallRejectionModel anonymousCallRejectionModel = presenter.retrieveServiceModel(items.getName());

                                        if (anonymousCallRejectionModel != null) {
                                            AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + anonymousCallRejectionModel.toString());
                                            setAnonymousCRData(anonymousCallRejectionModel);
                                        } else {
                                            // With no stored model the row is still revealed, with
                                            // its switch off. Toggling it then sends a request
                                            // through onViewClicked.
                                            if (anonymousLayout != null)
                                                anonymousLayout.setVisibility(View.VISIBLE);
                                            if (anonymousCallRejectionSwitch != null)
                                                anonymousCallRejectionSwitch.setChecked(false);
                                        }
                                    } catch (Exception e) {
                                        AppLogger.d(TAG, "Exception in initializing ACR");
                                    }
                                    break;
                                case "Do Not Disturb":
                                    try {
                                        View dndCalls = LayoutInflater.from(getActivity()).inflate(R.layout.item_name, null);
                                        dndCalls.setId(R.id.dndView);
                                        incomingCallsChildLayout.addView(dndCalls);
                                        final TextView nameTv = dndCalls
                                                .findViewById(R.id.nameTv);
                                        // Kept in a field so that setDndData can rewrite the label
                                        // whenever the presenter delivers a new model.
                                        dndValueTv = dndCalls.findViewById(
                                                R.id.subNameTv);
                                        nameTv.setText(R.string.Settings_Services_DoNotDisturb);

                                        // Fills the row at once from the model already held by the
                                        // presenter; a null model shows Off.
                                        DndModel dndModel = presenter.retrieveServiceModel(items.getName());

                                        if (dndModel != null) {
                                            AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + dndModel.toString());
                                            setDndData(dndModel);
                                        } else {
                                            if (dndValueTv != null)
                                                dndValueTv.setText(R.string.Misc_Off);
                                        }

                                        AppLogger.d(TAG, "Incoming Calls " + items.getName());
                                        dndCalls.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppLogger.d(TAG, "Dnd Clicked");
                                                // The model is read again at click time, so the
                                                // screen opens as soon as a model exists, even if
                                                // none existed when the row was built. With no model
                                                // the click does nothing.
                                                DndModel dndModel = presenter.retrieveServiceModel("Do Not Disturb");

                                                if (dndModel != null) {
                                                    Intent intent = new Intent(getActivity(), DoNotDisturbActivity.class);
                                                    if (!getSubTitle().isEmpty())
                                                        intent.putExtra("userStatus", getSubTitle());
                                                    // The literal request code is not checked in
                                                    // onActivityResult, which treats every request code
                                                    // alike.
                                                    startActivityForResult(intent, 208);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        AppLogger.d(TAG, "Exception in initializing Do Not Disturb");
                                    }
                                    break;
                                case "Call Forward Always":
                                    try {
                                        View callForwardAlways = LayoutInflater.from(getActivity()).inflate(R.layout.item_name, null);
                                        callForwardAlways.setId(R.id.cfaView);
                                        incomingCallsChildLayout.addView(callForwardAlways);
                                        final TextView nameTv = callForwardAlways
                                                .findViewById(R.id.nameTv);
                                        // item_name supplies three labels: nameTv for the service
                                        // name, subNameTv for On or Off, and locationTv for the
                                        // forwarding number.
                                        cfaValueTv = callForwardAlways.findViewById(
                                                R.id.subNameTv);
                                        nameTv.setText(R.string.Settings_Services_CallForwardAlways);
                                        cfaNumberTv = callForwardAlways.findViewById(R.id.locationTv);

                                        CfaModel cfaModel = presenter.retrieveServiceModel(items.getName());

                                        if (cfaModel != null) {
                                            AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + cfaModel.toString());
                                            setCfaData(cfaModel);
                                        } else {
                                            // Without a model the row reads Off with an empty
                                            // number, the same as setCfaData shows for an inactive
                                            // model.
                                            if (cfaValueTv != null)
                                                cfaValueTv.setText(R.string.Misc_Off);
                                            if (cfaNumberTv != null)
                                                cfaNumberTv.setText("");
                                        }

                                        AppLogger.d(TAG, "Incoming Calls " + items.getName());
                                        callForwardAlways.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppLogger.d(TAG, "Cfa Clicked");
                                                CfaModel cfaModel = presenter.retrieveServiceModel("Call Forward Always");

                                                if (cfaModel != null) {
                                                    Intent intent = new Intent(getActivity(), CallForwardAlwaysActivity.class);
                                                    if (!getSubTitle().isEmpty())
                                                        intent.putExtra("userStatus", getSubTitle());
                                                    startActivityForResult(intent, 207);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        AppLogger.d(TAG, "Exception in initializing Call Forward Always");
                                    }
                                    break;
                                case "Call Forwarding Busy":
                                    try {
                                        View callForwardBusy = LayoutInflater.from(getActivity()).inflate(R.layout.item_name, null);
                                        callForwardBusy.setId(R.id.cfbView);
                                        incomingCallsChildLayout.addView(callForwardBusy);
                                        final TextView nameTv = callForwardBusy
                                                .findViewById(R.id.nameTv);
                                        cfbValueTv = callForwardBusy.findViewById(
                                                R.id.subNameTv);
                                        nameTv.setText(R.string.Settings_Services_CallForwardBusy);
                                        cfbNumberTv = callForwardBusy.findViewById(R.id.locationTv);

                                        // Looked up under the same item name string that the click
                                        // listener below repeats, so the two strings must change
                                        // together.
                                        CfbModel cfbModel = presenter.retrieveServiceModel(items.getName());

                                        if (cfbModel != null) {
                                            AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + cfbModel.toString());
                                            setCfbData(cfbModel);
                                        } else {
                                            if (cfbValueTv != null)
                                                cfbValueTv.setText(R.string.Misc_Off);
                                            if (cfbNumberTv != null)
                                                cfbNumberTv.setText("");
                                        }

                                        AppLogger.d(TAG, "Incoming Calls " + items.getName());
                                        callForwardBusy.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppLogger.d(TAG, "cfb Clicked");
                                                // Must match the case label above, or a click would
                                                // never find the model that filled the row.
                                                CfbModel CfbModel = presenter.retrieveServiceModel("Call Forwarding Busy");

                                                if (CfbModel != null) {
                                                    Intent intent = new Intent(getActivity(), CallForwardBusyActivity.class);
                                                    if (!getSubTitle().isEmpty())
                                                        intent.putExtra("userStatus", getSubTitle());
                                                    startActivityForResult(intent, 211);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        AppLogger.d(TAG, "Exception in initializing Call Forward Busy");
                                    }
                                    break;
                                case "Call Forwarding No Answer":
                                    try {
                                        View callForwardNoAnswer = LayoutInflater.from(getActivity()).inflate(R.layout.item_name, null);
                                        callForwardNoAnswer.setId(R.id.cfnaView);
                                        incomingCallsChildLayout.addView(callForwardNoAnswer);
                                        TextView nameTv = callForwardNoAnswer
                                                .findViewById(R.id.nameTv);
                                        cfnaValueTv = callForwardNoAnswer.findViewById(
                                                R.id.subNameTv);
                                        nameTv.setText(R.string.Settings_Services_CallForwardNoAnswer);
                                        cfnaNumberTv = callForwardNoAnswer.findViewById(R.id.locationTv);

                                        // Filled through setCfnaData, which follows the same
                                        // active-string rule as the always-forwarding row.
                                        CfnaModel cfnaModel = presenter.retrieveServiceModel(items.getName());

                                        if (cfnaModel != null) {
                                            AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + cfnaModel.toString());
                                            setCfnaData(cfnaModel);
                                        } else {
                                            if (cfnaValueTv != null)
                                                cfnaValueTv.setText(R.string.Misc_Off);
                                            if (cfnaNumberTv != null)
                                                cfnaNumberTv.setText("");
                                        }

                                        AppLogger.d(TAG, "Incoming Calls " + items.getName());
                                        callForwardNoAnswer.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppLogger.d(TAG, "cfna Clicked");
                                                CfnaModel cfnaModel = presenter.retrieveServiceModel("Call Forwarding No Answer");

                                                if (cfnaModel != null) {
                                                    Intent intent = new Intent(getActivity(), CallForwardNoAnswerActivity.class);
                                                    if (!getSubTitle().isEmpty())
                                                        intent.putExtra("userStatus", getSubTitle());
                                                    startActivityForResult(intent, 212);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        AppLogger.d(TAG, "Exception in initializing Call Forward No Answer");
                                    }
                                    break;
                                case "External Calling Line ID Delivery":
                                    try {
                                        // Same reveal-or-default pattern as anonymous call
                                        // rejection, applied to the external line ID switch.
                                        ExternalCallLineIDDeliveryModel externalCallLineIDDeliveryModel = presenter.retrieveServiceModel(items.getName());

                                        if (externalCallLineIDDeliveryModel != null) {
                                            AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + externalCallLineIDDeliveryModel.toString());
                                            setExternalCallLineData(externalCallLineIDDeliveryModel);
                                        } else {
                                            if (externalCallingLayout != null)
                                                externalCallingLayout.setVisibility(View.VISIBLE);
                                            if (externalCallLineIDSwitch != null)
                                                externalCallLineIDSwitch.setChecked(false);
                                        }
                                    } catch (Exception e) {
                                        AppLogger.d(TAG, "Exception in initializing ECLID");
                                    }
                                    break;
                                case "Internal Calling Line ID Delivery":
                                    try {
                                        // Same reveal-or-default pattern, applied to the internal
                                        // line ID switch.
                                        InternalCallLineIDDeliveryModel internalCallLineIDDeliveryModel = presenter.retrieveServiceModel(items.getName());

                                        if (internalCallLineIDDeliveryModel != null) {
                                            AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + internalCallLineIDDeliveryModel.toString());
                                            setInternalCallLineData(internalCallLineIDDeliveryModel);
                                        } else {
                                            if (internalCallingLayout != null)
                                                internalCallingLayout.setVisibility(View.VISIBLE);
                                            if (internalCallLineIDSwitch != null)
                                                internalCallLineIDSwitch.setChecked(false);
                                        }
                                    } catch (Exception e) {
                                        AppLogger.d(TAG, "Exception in initializing ICLID");
                                    }
                                    break;
                                case "Simultaneous Ring Personal":
                                    try {
                                        View simRingPersonal = LayoutInflater.from(getActivity()).inflate(R.layout.item_name, null);
                                        simRingPersonal.setId(R.id.cfaView);
                                        // Goes into the second incoming container, below the rows
                                        // of the first one.
                                        incomingCallsSecondChildLayout.addView(simRingPersonal);
                                        final TextView nameTv = simRingPersonal
                                                .findViewById(R.id.nameTv);
                                        srpValueTv = simRingPersonal.findViewById(
                                                R.id.subNameTv);
                                        nameTv.setText(R.string.Settings_Services_SimRing);
                                        srpNumberTv = simRingPersonal.findViewById(R.id.locationTv);

                                        SrpModel srpModel = presenter.retrieveServiceModel(items.getName());

                                        if (srpModel != null) {
                                            AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + srpModel.toString());
                                            setSrpData(srpModel);
                                        } else {
                                            // Only the value label is defaulted here. srpNumberTv
                                            // keeps its inflated text, because setSrpData does not
                                            // write it either.
                                            if (srpValueTv != null)
                                                srpValueTv.setText(R.string.Misc_Off);
                                        }

                                        AppLogger.d(TAG, "Incoming Calls " + items.getName());
                                        simRingPersonal.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppLogger.d(TAG, "srp Clicked");
                                                SrpModel srpModel = presenter.retrieveServiceModel("Simultaneous Ring Personal");

                                                if (srpModel != null) {
                                                    Intent intent = new Intent(getActivity(), SimultaneousRingActivity.class);
                                                    if (!getSubTitle().isEmpty())
                                                        intent.putExtra("userStatus", getSubTitle());
                                                    startActivityForResult(intent, 213);
                                                }

                                            }
                                        });

                                    } catch (Exception e) {
                                        AppLogger.d(TAG, "Exception in initializing Simultaneous Ring Personal");
                                    }
                                    break;
                            }
                        }

                        break;
                    }
                    // Only the Hide Number item is handled. Any other item in this group adds
                    // nothing beyond the header.
                    case "Outgoing Calls":
                        try {
                            View outGoingServices = LayoutInflater.from(getActivity()).inflate(R.layout.item_header_title, null);
                            outGoingServices.setId(R.id.outGoingCallsView);
                            outGoingCallsLayout.addView(outGoingServices);

                            final TextView headerTv = outGoingServices
                                    .findViewById(R.id.headerTv);
                            headerTv.setText(R.string.Settings_Services_OutgoingCalls);

                            AppLogger.d(TAG, "Outgoing Calls " + header.getTitle());
                            for (Items items : header.getItems()) {
                                // equals on a null item name throws. This group's catch logs it,
                                // which ends only the outgoing group.
                                if (items.getName().equals("Hide Number")) {
                                    try {
                                        HidePhoneNumberModel hideNumberModel = presenter.retrieveServiceModel(items.getName());

                                        if (hideNumberModel != null) {
                                            AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + hideNumberModel.toString());
                                            setHidePhoneNumberData(hideNumberModel);
                                        } else {
                                            // The hide-number row is revealed with its switch off,
                                            // so the user can still send a request from it.
                                            if (hideNumberLayout != null)
                                                hideNumberLayout.setVisibility(View.VISIBLE);

                                            if (hideNumberSwitch != null)
                                                hideNumberSwitch.setChecked(false);
                                        }
                                    } catch (Exception e) {
                                        AppLogger.d(TAG, "Exception in initializing Hide number");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in initializing Outgoing calls");
                        }
                        break;
                    case "Call Control":
                        try {
                            View callControlService = LayoutInflater.from(getActivity()).inflate(R.layout.item_header_title, null);
                            callControlService.setId(R.id.callControlView);
                            callControlLayout.addView(callControlService);
                            final TextView headerTv = callControlService
                                    .findViewById(R.id.headerTv);
                            headerTv.setText(R.string.Settings_Services_CallControl);

                            AppLogger.d(TAG, "Call Control " + header.getTitle());

                            // Each item has its own try block, so one failing service leaves the
                            // other call-control rows intact.
                            for (Items items : header.getItems()) {
                                switch (items.getName()) {
                                    case "Call Waiting":
                                        try {
                                            // Same reveal-or-default pattern, applied to the call
                                            // waiting switch.
                                            CallWaitingModel callWaitingModel = presenter.retrieveServiceModel(items.getName());

                                            if (callWaitingModel != null) {
                                                AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + callWaitingModel.toString());
                                                setCallWaitingData(callWaitingModel);
                                            } else {
                                                if (callWaitingLayout != null)
                                                    callWaitingLayout.setVisibility(View.VISIBLE);
                                                if (callWaitingSwitch != null)
                                                    callWaitingSwitch.setChecked(false);
                                            }
                                        } catch (Exception e) {
                                            AppLogger.d(TAG, "Exception in initializing call waiting");
                                        }
                                        break;
                                    case "BroadWorks Anywhere":
                                        try {
                                            View bwAnywhereView = LayoutInflater.from(getActivity()).inflate(R.layout.item_name, null);
                                            bwAnywhereView.setId(R.id.bwAnyWhereView);
                                            callControlChildLayout.addView(bwAnywhereView);
                                            final TextView nameTv = bwAnywhereView
                                                    .findViewById(R.id.nameTv);
                                            bwAnyWhereValueTv = bwAnywhereView.findViewById(
                                                    R.id.subNameTv);
                                            // locationTv here shows either a single phone number
                                            // or a location count, as chosen by setBWLocations.
                                            bwAnyWhereCountTv = bwAnywhereView.findViewById(R.id.locationTv);
                                            nameTv.setText(R.string.Settings_Services_BroadworksAnywhere);
                                            GetBroadWorksAnyWhereLocationModel getBroadWorksAnyWhereLocationModel = presenter.retrieveServiceModel(items.getName());

                                            if (getBroadWorksAnyWhereLocationModel != null) {
                                                AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + getBroadWorksAnyWhereLocationModel.toString());
                                                setBWLocations(getBroadWorksAnyWhereLocationModel);
                                            } else {
                                                // Having no model is shown the same way as having no
                                                // locations: no_locations as the count and Off as
                                                // the value.
                                                if (bwAnyWhereCountTv != null)
                                                    bwAnyWhereCountTv.setText(R.string.no_locations);
                                                if (bwAnyWhereValueTv != null)
                                                    bwAnyWhereValueTv.setText(R.string.Misc_Off);
                                            }

                                            AppLogger.d(TAG, "Call Control " + items.getName());
                                            bwAnywhereView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    AppLogger.d(TAG, "Broad Works AnyWhere Clicked");
                                                    GetBroadWorksAnyWhereLocationModel getBroadWorksAnyWhereLocationModel = presenter.retrieveServiceModel("BroadWorks Anywhere");

                                                    // Opens the location screen only while a model is
                                                    // stored; otherwise it logs the attempt and stays on
                                                    // this screen.
                                                    if (getBroadWorksAnyWhereLocationModel != null)
                                                        startBwaServiceActivity();
                                                    else
                                                        AppLogger.d(TAG, "Error in starting Broad Works AnyWhere Service Activity. Retrieved locations empty");
                                                }
                                            });
                                        } catch (Exception e) {
                                            AppLogger.d(TAG, "Exception in initializing Broad Works AnyWhere");
                                        }
                                        break;
                                    case "Remote Office":
                                        try {
                                            View remoteOfficeView = LayoutInflater.from(getActivity()).inflate(R.layout.item_name, null);
                                            remoteOfficeView.setId(R.id.remoteOffice);
                                            // Shares the second call-control container with the
                                            // recording row that may follow it.
                                            callControlSecondChildLayout.addView(remoteOfficeView);
                                            final TextView nameTv = remoteOfficeView
                                                    .findViewById(R.id.nameTv);
                                            roValueTv = remoteOfficeView.findViewById(
                                                    R.id.subNameTv);
                                            nameTv.setText(R.string.Settings_Services_RemoteOffice);
                                            roNumberTv = remoteOfficeView.findViewById(R.id.locationTv);

                                            RemoteOfficeModel remoteOfficeModel = presenter.retrieveServiceModel(items.getName());

                                            if (remoteOfficeModel != null) {
                                                AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + remoteOfficeModel.toString());
                                                setRemoteOfficeData(remoteOfficeModel);
                                            } else {
                                                if (roValueTv != null)
                                                    roValueTv.setText(R.string.Misc_Off);
                                                if (roNumberTv != null)
                                                    roNumberTv.setText("");
                                            }

                                            AppLogger.d(TAG, "Call Control " + items.getName());
                                            remoteOfficeView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    AppLogger.d(TAG, "remote office Clicked");
                                                    RemoteOfficeModel remoteOfficeModel = presenter.retrieveServiceModel("Remote Office");

                                                    if (remoteOfficeModel != null) {
                                                        Intent intent = new Intent(getActivity(), RemoteOfficeActivity.class);
                                                        if (!getSubTitle().isEmpty())
                                                            intent.putExtra("userStatus", getSubTitle());
                                                        startActivityForResult(intent, 214);
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            AppLogger.d(TAG, "Exception in initializing Remote Office");
                                        }
                                        break;
                                    case "Call Recording":
                                        try {
                                            View callRecordingView = LayoutInflater.from(getActivity()).inflate(R.layout.item_name, null);
                                            callRecordingView.setId(R.id.callRecordingView);
                                            callControlSecondChildLayout.addView(callRecordingView);
                                            final TextView nameTv = callRecordingView
                                                    .findViewById(R.id.nameTv);
                                            callRecordingValueTv = callRecordingView.findViewById(
                                                    R.id.subNameTv);
                                            nameTv.setText(R.string.Settings_Services_CallRecording);
                                            GetCallRecordingModel getCallRecordingModel = presenter.retrieveServiceModel(items.getName());

                                            if (getCallRecordingModel != null) {
                                                AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + getCallRecordingModel.toString());
                                                // A missing model shows no_data rather than Off,
                                                // since setCallRecordingData reports a mode and not
                                                // an on/off state.
                                                setCallRecordingData(getCallRecordingModel);
                                            } else if (callRecordingValueTv != null)
                                                callRecordingValueTv.setText(R.string.no_data);

                                            AppLogger.d(TAG, "Incoming Calls " + items.getName());
                                            callRecordingView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    AppLogger.d(TAG, "call recording Clicked");
                                                    // Unlike most rows, the recording screen opens on
                                                    // every click, whether or not a model was stored.
                                                    Intent intent = new Intent(getActivity(), CallRecordingActivity.class);
                                                    if (!getSubTitle().isEmpty())
                                                        intent.putExtra("userStatus", getSubTitle());
                                                    startActivityForResult(intent, CALLREC_REQUESTCODE);
                                                }
                                            });
                                        } catch (Exception e) {
                                            AppLogger.d(TAG, "Exception in initializing Call Recording");
                                        }
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in initializing Call control");
                        }
                        break;
                    case "Call Center":
                        try {
                            View callCenter = LayoutInflater.from(getActivity()).inflate(R.layout.item_header_title, null);
                            callCenter.setId(R.id.callCenterView);
                            callCenterLayout.addView(callCenter);
                            final TextView headerTv = callCenter
                                    .findViewById(R.id.headerTv);
                            headerTv.setText(R.string.Settings_Services_CallCenter);

                            AppLogger.d(TAG, "Call Center " + header.getTitle());

                            // The agent item has no try block of its own. An exception in it skips
                            // any later items of this group but not the later groups.
                            for (Items items : header.getItems()) {
                                switch (items.getName()) {
                                    case "Call Center Agent":
                                        View callCenterAgentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_name, null);
                                        callCenterAgentView.setId(R.id.callCenterAgentView);
                                        callCenterChildLayout.addView(callCenterAgentView);
                                        final TextView nameTv = callCenterAgentView
                                                .findViewById(R.id.nameTv);
                                        callCenterAgentValueTv = callCenterAgentView.findViewById(
                                                R.id.subNameTv);
                                        callCenterAgentCountTv = callCenterAgentView.findViewById(R.id.locationTv);
                                        nameTv.setText(R.string.Settings_Services_CallCenter);

                                        // Filled through setCallCenterData, which writes both
                                        // labels without null checks, so they must already be
                                        // assigned above.
                                        CallCenterModel callCenterModel = presenter.retrieveServiceModel(items.getName());

                                        if (callCenterModel != null) {
                                            AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + callCenterModel.toString());
                                            setCallCenterData(callCenterModel);
                                        } else{
                                            // Without a model the state label reads no_data and
                                            // the queue label is blank.
                                            if (callCenterAgentValueTv != null)
                                                callCenterAgentValueTv.setText(R.string.no_data);

                                            if (callCenterAgentCountTv != null)
                                                callCenterAgentCountTv.setText("");
                                        }

                                        AppLogger.d(TAG, "Call Center " + items.getName());
                                        callCenterAgentView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppLogger.d(TAG, "CallCenterAgent page Clicked");
                                                CallCenterModel callCenterModel = presenter.retrieveServiceModel("Call Center Agent");

                                                // Opens the agent screen only when a model is
                                                // stored.
                                                if (callCenterModel != null)
                                                    startCallCenterAgentActivity();
                                                else
                                                    AppLogger.d(TAG, "Error in starting CallCenterAgent Service Activity");
                                            }
                                        });
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in initializing Call Center");
                        }
                        break;
                    case "Messaging":
                        try {
                            View messagingService = LayoutInflater.from(getActivity()).inflate(R.layout.item_header_title, null);
                            messagingService.setId(R.id.messagingView);
                            messagingLayout.addView(messagingService);
                            final TextView headerTv = messagingService
                                    .findViewById(R.id.headerTv);

                            headerTv.setText(R.string.Settings_Services_Messaging);

                            AppLogger.d(TAG, "Messaging " + header.getTitle());

                            for (Items items : header.getItems()) {
                                if (items.getName().equals("Voicemail")) {
                                    try {
                                        View voiceMailView = LayoutInflater.from(getActivity()).inflate(R.layout.item_name, null);
                                        voiceMailView.setId(R.id.voiceMailView);
                                        messagingChildLayout.addView(voiceMailView);
                                        final TextView nameTv = voiceMailView
                                                .findViewById(R.id.nameTv);
                                        voiceMailValueTv = voiceMailView.findViewById(
                                                R.id.subNameTv);
                                        nameTv.setText(R.string.Settings_Services_Voicemail);

                                        // Looked up with the literal "Voicemail", which equals
                                        // items.getName() because of the check above.
                                        VoiceMailModel voiceMailModel = presenter.retrieveServiceModel("Voicemail");
                                        if (voiceMailModel != null) {
                                            AppLogger.d(TAG, "Retrieving " + items.getName() + ": " + voiceMailModel.toString());
                                            // Boolean.valueOf(String) gives false for null or for
                                            // any text other than "true" in some letter case. So
                                            // setVoiceMailData never receives null from here.
                                            setVoiceMailData(Boolean.valueOf(voiceMailModel.getActive()));
                                        } else if (voiceMailValueTv != null)
                                            voiceMailValueTv.setText(R.string.Misc_Off);

                                        voiceMailView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppLogger.d(TAG, "voicemail Clicked");
                                                // Opens on every click. Its result may carry code
                                                // 206, which onActivityResult uses to update the
                                                // host's voicemail tab.
                                                Intent intent = new Intent(getActivity(), VoicemailServiceActivity.class);
                                                if (!getSubTitle().isEmpty()) {
                                                    intent.putExtra("userStatus", getSubTitle());
                                                }
                                                startActivityForResult(intent, VOICEMAIL_REQUESTCODE);
                                            }
                                        });
                                        AppLogger.d(TAG, "Messaging " + items.getName());
                                    } catch (Exception e) {
                                        AppLogger.d(TAG, "Exception in initializing VoiceMail");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in initializing Messaging ");
                        }
                        break;
                    default:
                        // Unknown titles are logged and skipped, leaving their containers empty.
                        AppLogger.d(TAG, "Unexpected value: " + header.getTitle());
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addLayouts: " + e);
        }
    }

    /**
     * Blocks touch input while the spinner shows. Both steps are skipped before binding, while
     * progressBar1 is still null.
     */
    @Override
    public void showLoadingIndicator() {
        try {
            if (progressBar1 != null) {
                progressBar1.setVisibility(View.VISIBLE);
                setTouchable(false);
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showLoadingIndicator: " + e);
        }
    }

    /**
     * Pairs with showLoadingIndicator. onDestroy also turns touch back on in case this call never
     * runs.
     */
    @Override
    public void hideLoadingIndicator() {
        try {
            if (progressBar1 != null) {
                progressBar1.setVisibility(View.GONE);
                setTouchable(true);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideLoadingIndicator: " + e);
        }
    }

    /**
     * Launcher for the agent screen, used by its row. Like the other launchers, it sends the
     * toolbar subtitle as userStatus only when that subtitle is non-empty.
     */
    private void startCallCenterAgentActivity() {
        try {
            AppLogger.d(TAG, "Starting call center agent Service Activity");
            Intent intent = new Intent(getActivity(), CallCenterAgentActivity.class);
            if (!getSubTitle().isEmpty()) intent.putExtra("userStatus", getSubTitle());
            startActivityForResult(intent, CALLCENTERAGENT_REQUESTCODE);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startCallCenterAgentActivity: " + e);
        }
    }

    /**
     * Launcher for the location screen, used by its row, with BWASERVICE_REQUESTCODE and the same
     * userStatus rule as the other launchers.
     */
    private void startBwaServiceActivity() {
        try {
            AppLogger.d(TAG, "Starting Broad Works AnyWhere Service Activity");
            Intent intent = new Intent(getActivity(), BwaServiceActivity.class);
            if (!getSubTitle().isEmpty()) intent.putExtra("userStatus", getSubTitle());
            startActivityForResult(intent, BWASERVICE_REQUESTCODE);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startBwaServiceActivity: " + e);
        }
    }

    /**
     * A null argument throws on unboxing in the condition and is only logged, leaving the label
     * unchanged. The call is also skipped while the voicemail row does not exist.
     */
    @Override
    public void setVoiceMailData(Boolean isVoiceMail) {
        try {
            if (voiceMailValueTv != null)
                voiceMailValueTv.setText((isVoiceMail) ? R.string.Misc_On : R.string.Misc_Off);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setVoiceMailData: " + e);
        }
    }

    /**
     * An active value of null leaves the label as it was, keeping the text the row already shows.
     * Otherwise parseBoolean decides between On and Off, so only "true" in any letter case reads
     * On.
     */
    @Override
    public void setDndData(DndModel dndModel) {
        try {
            if (dndValueTv != null) {
                if (dndModel.getActive() != null)
                    dndValueTv.setText(Boolean.parseBoolean(dndModel.getActive()) ? R.string.Misc_On : R.string.Misc_Off);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setDndData: " + e);
        }
    }

    /**
     * Reveals the static hide-number row and sets its switch from the model. setChecked does not
     * trigger onViewClicked, so no request is sent back.
     */
    @Override
    public void setHidePhoneNumberData(HidePhoneNumberModel hidePhoneNumberModel) {
        try {
            if (hideNumberLayout != null)
                hideNumberLayout.setVisibility(View.VISIBLE);

            if (hideNumberSwitch != null)
                hideNumberSwitch.setChecked(Boolean.parseBoolean(hidePhoneNumberModel.getActive()));

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setHidePhoneNumberData: " + e);
        }
    }

    /**
     * Shows On when the model has at least one location, and counts the locations whose active
     * string parses true. Example: three locations with two active show "2 locations"; one active
     * shows that location's phone number; none active shows no_locations and switches the value
     * back to Off. A null container or an empty list also gives no_locations and Off. Neither
     * label is null-checked, so a call before the row exists throws and is only logged.
     */
    @Override
    public void setBWLocations(GetBroadWorksAnyWhereLocationModel locations) {
        try {
            List<Location> activeLocations = new ArrayList<>();
            if (locations.getLocations() != null && locations.getLocations().getLocationList().size() > 0) {
                List<Location> receivedLocations = locations.getLocations().getLocationList();
                bwAnyWhereValueTv
                        .setText(R.string.Misc_On);

                // Filters down to the active entries, so the count below ignores inactive
                // locations.
                for (Location location : receivedLocations) {
                    if (Boolean.parseBoolean(location.getActive())) {
                        activeLocations.add(location);
                    }
                }

                if (activeLocations.size() == 1) {
                    // The filter already kept only active locations, so this branch shows the
                    // single location's phone number.
                    if (Boolean.parseBoolean(activeLocations.get(0).getActive())) {
                        bwAnyWhereCountTv.setText(activeLocations.get(0).getPhoneNumber());
                    } else {
                        bwAnyWhereCountTv.setText(R.string.no_locations);
                    }
                } else if (activeLocations.size() > 1) {
                    // Locale.US keeps the count in ASCII digits whatever the device locale is.
                    bwAnyWhereCountTv
                            .setText(String.format(Locale.US, "%d locations", activeLocations.size()));
                } else {
                    bwAnyWhereCountTv.setText(R.string.no_locations);
                    bwAnyWhereValueTv
                            .setText(R.string.Misc_Off);
                }
            } else {
                bwAnyWhereCountTv.setText(R.string.no_locations);
                bwAnyWhereValueTv
                        .setText(R.string.Misc_Off);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setBWLocations: " + e);
        }
    }

    /**
     * Maps the agent's ACD state to a label: Sign-Out, Available, Unavailable, Wrap-Up and Sign-In
     * each have their own. Any other non-empty state leaves the label as it was, and a null or
     * empty state shows no_data. The labels are used without null checks, so calling this before
     * the agent row exists throws and is only logged, which also skips the queue count.
     */
    @Override
    public void setCallCenterData(CallCenterModel callCenterModel) {
        try {
            if (callCenterModel.getAgentACDState() != null && !callCenterModel.getAgentACDState().isEmpty()) {
                switch (callCenterModel.getAgentACDState()) {
                    case "Sign-Out":
                        callCenterAgentValueTv.setText(R.string.CallButtonShowing_AgentSignOut);
                        break;
                    case "Available":
                        callCenterAgentValueTv.setText(R.string.CallButtonShowing_AgentAvailable);
                        break;
                    case "Unavailable":
                        callCenterAgentValueTv.setText(R.string.Misc_Unavailable);
                        break;
                    case "Wrap-Up":
                        callCenterAgentValueTv.setText(R.string.CallButtonShowing_AgentWrapUp);
                        break;
                    case "Sign-In":
                        callCenterAgentValueTv.setText(R.string.CallButtonShowing_AgentSignIn);
                        break;
                }
            } else {
                callCenterAgentValueTv.setText(R.string.no_data);
            }


            // A null or empty queue list leaves the count label untouched, keeping whatever it
            // showed before.
            if (callCenterModel.getCallCenterList() != null && callCenterModel.getCallCenterList().getCallCenterDetails() != null && callCenterModel.getCallCenterList().getCallCenterDetails().size() > 0) {
                int available = 0;
                String name = "";
                for (CallCenterDetails details : callCenterModel.getCallCenterList().getCallCenterDetails()) {
                    if (Boolean.parseBoolean(details.getAvailable())) {
                        // name is overwritten on every available entry, but it is shown only when
                        // exactly one entry was available. So the text shown is always that
                        // entry's name, found by passing its service user id through
                        // presenter.getNameFromUserId and then presenter.getName.
                        name = presenter.getName(presenter.getNameFromUserId(details.getServiceUserId()));
                        ++available;
                    }
                }

                // One available queue shows its name. Several show the count, a space and the
                // Misc_Queues text, for example 3 followed by that text. None blanks the label.
                if (available == 1) {
                    callCenterAgentCountTv.setText(name);
                } else if (available > 1) {
                    callCenterAgentCountTv.setText(String.format(Locale.US, "%d %s", available, getString(R.string.Misc_Queues)));
                } else {
                    callCenterAgentCountTv.setText("");
                }
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCallCenterData: " + e);
        }

    }

    /**
     * Turns the recording mode into a display label and passes an option index to the presenter.
     * "always" gives 0, "on-demand" 1, "never" 2, "always-pause-resume" 3 and
     * "on-demand-user-start" 4. Any other non-empty mode shows the raw string and gives 5. A null
     * model, a null mode or an empty mode shows no_data and leaves the presenter's option
     * unchanged. The label is not null-checked, so a call before the recording row exists is only
     * logged.
     */
    @Override
    public void setCallRecordingData(GetCallRecordingModel getCallRecordingModel) {
        try {
            if (getCallRecordingModel != null && getCallRecordingModel.getRecordingMode() != null) {
                if (!getCallRecordingModel.getRecordingMode().isEmpty()) {
                    switch (getCallRecordingModel.getRecordingMode()) {
                        case "always":
                            callRecordingValueTv.setText("Always");
                            // The index order must match how the presenter interprets
                            // setCallRecordingOption values, since only the number is passed.
                            presenter.setCallRecordingOption(0);
                            break;
                        case "on-demand":
                            callRecordingValueTv.setText("On demand");
                            presenter.setCallRecordingOption(1);
                            break;
                        case "never":
                            callRecordingValueTv.setText("Never");
                            presenter.setCallRecordingOption(2);
                            break;
                        case "always-pause-resume":
                            callRecordingValueTv.setText("Always with pause/resume");
                            presenter.setCallRecordingOption(3);
                            break;
                        case "on-demand-user-start":
                            callRecordingValueTv.setText("User initiated start");
                            presenter.setCallRecordingOption(4);
                            break;
                        default:
                            callRecordingValueTv.setText(getCallRecordingModel.getRecordingMode());
                            presenter.setCallRecordingOption(5);
                    }
                } else {
                    callRecordingValueTv.setText(R.string.no_data);
                }
            } else {
                callRecordingValueTv.setText(R.string.no_data);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCallRecordingData: " + e);
        }
    }

    /**
     * Resolves a string resource id for the view contract. getResources needs the fragment
     * attached, and this method has no try block, so a call while detached throws to the caller.
     */
    @Override
    public String getNameFromLanguageTag(int stringId) {
        return getResources().getString(stringId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Every child screen's return reloads the services, whatever its request or result
            // code, so the rows can show changes made there.
            presenter.getServices();
            // 206 is VOICEMAIL_REQUESTCODE plus 101. It is compared with resultCode, not
            // requestCode, so any child screen that returns this code pushes the presenter's
            // voicemail-enabled flag to the host.
            if (resultCode == VOICEMAIL_REQUESTCODE + 101) {
                if (mListener != null)
                    mListener.setVoiceTabChangeListener(presenter.isVoiceMailEnabled());
            }

            // Asks the host for its status again after every child-screen result, as onCreateView
            // does when the view is created.
            if (mListener != null) {
                mListener.getuserStatusFragmentInteraction(true);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onActivityResult: " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Only the toolbar home item has behavior: it asks the host for moreFragment when
            // voicemail is enabled and otherwise does nothing. The method returns true for every
            // item, handled or not, marking each one as consumed.
            switch (item.getItemId()) {
                case android.R.id.home:
                    AppLogger.d(TAG, "Back button clicked");
                    // close the fragment
                    if (presenter.isVoiceMailEnabled()) {
                        if (mListener != null)
                            mListener.changeFragment("moreFragment");
                    }
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onOptionsItemSelected: " + e);
        }
        return true;
    }

    /*
             * interface to get callback from activity implementing it then will take
             * action from there
             */
    public interface OnFragmentInteractionListener {
        /**
         * Sets the toolbar title; onCreate calls it with the services tab name.
         */
        void onSetToolbarTitleInteraction(String title);

        /**
         * Receives the presenter's voicemail-enabled flag after a child screen returns result code
         * 206.
         */
        void setVoiceTabChangeListener(boolean isVoiceMailReceived);

        /**
         * Asks the host to switch fragments by name; only "moreFragment" is sent from here.
         */
        void changeFragment(String fragmentName);

        /**
         * Called with true after the view is created and after each child-screen result.
         */
        void getuserStatusFragmentInteraction(boolean b);
    }

    /**
     * Reveals the static anonymous-rejection row and sets its switch from the active string, so
     * only "true" in any letter case checks it. setChecked raises no click, so nothing is sent
     * back to the presenter.
     */
    @Override
    public void setAnonymousCRData(AnonymousCallRejectionModel anonymousCallRejectionModel) {
        try {
            if (anonymousLayout != null)
                anonymousLayout.setVisibility(View.VISIBLE);

            if (anonymousCallRejectionSwitch != null)
                anonymousCallRejectionSwitch.setChecked(Boolean.parseBoolean(anonymousCallRejectionModel.getActive()));

            AppLogger.d(TAG, "Setting Anonymous Call Rejection: " + Boolean.parseBoolean(anonymousCallRejectionModel.getActive()));
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in anonymousCallRejectionData: " + e);
        }
    }

    /**
     * Same as setAnonymousCRData, applied to the internal line ID row and its switch.
     */
    @Override
    public void setInternalCallLineData(InternalCallLineIDDeliveryModel internalCallLineIDDeliveryModel) {
        try {
            if (internalCallingLayout != null)
                internalCallingLayout.setVisibility(View.VISIBLE);

            if (internalCallLineIDSwitch != null)
                internalCallLineIDSwitch.setChecked(Boolean.parseBoolean(internalCallLineIDDeliveryModel.getActive()));

            AppLogger.d(TAG, "Setting Internal Calling Line ID Delivery: " + Boolean.parseBoolean(internalCallLineIDDeliveryModel.getActive()));
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setInternalCallLineData: " + e);
        }
    }

    /**
     * Same as setAnonymousCRData, applied to the external line ID row and its switch.
     */
    @Override
    public void setExternalCallLineData(ExternalCallLineIDDeliveryModel externalCallLineIDDeliveryModel) {
        try {
            if (externalCallingLayout != null)
                externalCallingLayout.setVisibility(View.VISIBLE);

            if (externalCallLineIDSwitch != null)
                externalCallLineIDSwitch.setChecked(Boolean.parseBoolean(externalCallLineIDDeliveryModel.getActive()));

            AppLogger.d(TAG, "Setting External Calling Line ID Delivery: " + Boolean.parseBoolean(externalCallLineIDDeliveryModel.getActive()));
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setExternalCallLineData: " + e);
        }
    }

    /**
     * Same rule as setCfaData for the busy-forwarding row: On and the number only when active
     * parses true and the value label exists; otherwise Off and a blank number.
     */
    @Override
    public void setCfbData(CfbModel cfbModel) {
        try {
            if (cfbValueTv != null) {
                cfbValueTv.setText((Boolean.parseBoolean(cfbModel.getActive())) ? R.string.Misc_On : R.string.Misc_Off);
                AppLogger.d(TAG, "Setting Call Forward Busy: " + Boolean.parseBoolean(cfbModel.getActive()));
            }

            if (cfbNumberTv != null) {
                if (cfbValueTv != null && (Boolean.parseBoolean(cfbModel.getActive())))
                    cfbNumberTv.setText(cfbModel.getForwardToPhoneNumber());
                else
                    cfbNumberTv.setText("");
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCfbData: " + e);
        }
    }

    /**
     * Same rule as setCfaData for the no-answer forwarding row, showing the forwarding number only
     * while the service is active.
     */
    @Override
    public void setCfnaData(CfnaModel cfnaModel) {
        try {
            if (cfnaValueTv != null) {
                cfnaValueTv.setText((Boolean.parseBoolean(cfnaModel.getActive())) ? R.string.Misc_On : R.string.Misc_Off);
                AppLogger.d(TAG, "Setting Call Forward No Answer: " + Boolean.parseBoolean(cfnaModel.getActive()));
            }

            if (cfnaNumberTv != null) {
                if (cfnaValueTv != null && (Boolean.parseBoolean(cfnaModel.getActive())))
                    cfnaNumberTv.setText(cfnaModel.getForwardToPhoneNumber());
                else
                    cfnaNumberTv.setText("");
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCfnaData: " + e);
        }
    }

    /**
     * Same active-string rule, but the second label shows getRemoteOfficeNumber, and only while
     * the service is active.
     */
    @Override
    public void setRemoteOfficeData(RemoteOfficeModel remoteOfficeModel) {
        try {
            if (roValueTv != null) {
                roValueTv.setText((Boolean.parseBoolean(remoteOfficeModel.getActive())) ? R.string.Misc_On : R.string.Misc_Off);
                AppLogger.d(TAG, "Setting Remote Office: " + Boolean.parseBoolean(remoteOfficeModel.getActive()));
            }

            if (roNumberTv != null) {
                if (roValueTv != null && (Boolean.parseBoolean(remoteOfficeModel.getActive())))
                    roNumberTv.setText(remoteOfficeModel.getRemoteOfficeNumber());
                else
                    roNumberTv.setText("");
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setRemoteOfficeData: " + e);
        }
    }

    /**
     * Reveals the static call waiting row and sets its switch from the active string without
     * raising onViewClicked.
     */
    @Override
    public void setCallWaitingData(CallWaitingModel callWaitingModel) {
        try {
            if (callWaitingLayout != null)
                callWaitingLayout.setVisibility(View.VISIBLE);

            if (callWaitingSwitch != null)
                callWaitingSwitch.setChecked(Boolean.parseBoolean(callWaitingModel.getActive()));

            AppLogger.d(TAG, "Setting Call Waiting: " + Boolean.parseBoolean(callWaitingModel.getActive()));
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCallWaitingData: " + e);
        }
    }

    /**
     * Writes only the On/Off label for the simultaneous ring row. srpNumberTv is left as inflated,
     * so its text does not follow the model.
     */
    @Override
    public void setSrpData(SrpModel srpModel) {
        try {
            if (srpValueTv != null) {
                srpValueTv.setText((Boolean.parseBoolean(srpModel.getActive())) ? R.string.Misc_On : R.string.Misc_Off);
                AppLogger.d(TAG, "Setting Simultaneous Ring Personal: " + Boolean.parseBoolean(srpModel.getActive()));
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setSrpData: " + e);
        }
    }

}
