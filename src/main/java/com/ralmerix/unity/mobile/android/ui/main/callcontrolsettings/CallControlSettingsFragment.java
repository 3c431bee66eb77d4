/*
 * Runs the call control settings screen, with pull call, show call and conference bridge rows, a
 * swipe-to-refresh and the dialogs for placing calls. Taps go to a presenter built in onCreate,
 * and the presenter drives the screen back through the View methods. The host activity must
 * implement OnFragmentInteractionListener: onAttach stores it, onCreate uses it for the toolbar
 * title, and onDetach clears it. Every outgoing call ends either in a presenter call-back or
 * call-through procedure or in androidCall. androidCall opens the dialpad only once the CALL_PHONE
 * permission is held. selectedDialOptionData carries the current choice between the callbacks of
 * the option dialog.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrolsettings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.ConferenceBridgeModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.ui.main.callcontrol.CallControlActivity;
import com.ralmerix.unity.mobile.android.ui.main.callcontrolsettings.callcontrolsettingsbs.CallControlSettingsBSFragment;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DialogPattern;
import com.ralmerix.unity.mobile.android.utils.permission.PermissionEnum;
import com.ralmerix.unity.mobile.android.utils.permission.PermissionUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the bottom sheet listener so that picking a bridge in the bottom sheet opens the same
 * conference dialog the presenter can request.
 */
public class CallControlSettingsFragment extends BaseFragment implements CallControlSettingsContract.View, CallControlSettingsBSFragment.OnBottomSheetInteractionListener {

    @BindView(R.id.showCallLayout)
    TextView showCallLayout;
    @BindView(R.id.pullCallLayout)
    TextView pullCallLayout;
    @BindView(R.id.myConferenceBridgeLayout)
    TextView myConferenceBridgeLayout;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    private Unbinder unbinder;
    /**
     * Set in onAttach and nulled in onDetach, so it is non-null only while the fragment is
     * attached to a host that implements the interface.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Built in onCreate and used by onCreateView, the refresh listener, the click handlers and the
     * dialog callbacks, so onCreate must succeed before any of them run.
     */
    private CallControlSettingsPresenter presenter;
    private String TAG = "CallControlSettingsFragment";
    /**
     * These are reassigned each time showConferenceDialog inflates a dialog, so they always point
     * at the views of the most recent dialog.
     */
    private TextView nameTv, extensionTv, phoneTv, idTv;
    private ImageView emailIv, copyIv, callIv;
    /**
     * Starts empty. The positive handler in promptforEachCall treats an empty value as "use the
     * preselected option".
     */
    private String selectedDialOptionData = "";

    public static CallControlSettingsFragment getInstance() {
        return new CallControlSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.d(TAG, "In onCreate");
        // If anything in this block throws, the remaining steps are skipped and the exception is
        // only logged. That can leave presenter null.
        try {
            presenter = new CallControlSettingsPresenter(
                    DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getContext()), PreferenceManager.getInstance()), this);
            // Android calls onAttach before onCreate, so mListener has already been set from the
            // host context at this point.
            mListener.onSetToolbarTitleInteraction(getString(R.string.Settings_Services_CallControl));
            setHasOptionsMenu(true);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_callcontrolsettings, container, false);
        // Binding must happen before initUi, because initUi reads the bound swipeRefreshLayout.
        // The unbinder is kept so onDestroy can release the bindings.
        unbinder = ButterKnife.bind(this, view);
        try {
            initUi();
            // Asks the presenter to check for a conference bridge. The bridge row's visibility is
            // set through showConference.
            presenter.checkforConferenceBridge();
            mListener.getuserStatusFragmentInteraction(false);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateView: " + e);
        }
        return view;
    }

    private void initUi() {
        try {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is stopped right away instead of waiting for the reload, so it
                    // never stays on screen while the request is in flight.
                    hideSwipeRefreshView();
                    presenter.getMeetMeConferenceIdRequest();
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in initUi: " + e);
        }
    }

    private void hideSwipeRefreshView() {
        try {
            // ButterKnife's unbind sets bound fields to null, so this check covers a refresh
            // callback arriving after onDestroy.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideSwipeRefreshView: " + e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener reaches the RuntimeException, but the
            // surrounding catch only logs it and mListener stays null.
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onAttach: " + e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity. onOptionsItemSelected
        // checks for null before using it.
        mListener = null;
    }

    @OnClick({R.id.myConferenceBridgeLayout, R.id.pullCallLayout, R.id.showCallLayout})
    public void onViewClicked(View view) {
        AppLogger.d(TAG, "In onViewClicked");

        try {
            // Only the three ids bound by @OnClick reach this switch. Any other id matches no case
            // and does nothing.
            switch (view.getId()) {
                case R.id.myConferenceBridgeLayout:
                    AppLogger.d(TAG, "My conference bridge clicked");
                    presenter.myConferenceBridgeClicked();
                    break;
                case R.id.pullCallLayout:
                    AppLogger.d(TAG, "Pull call clicked");
                    presenter.pullCallClicked();
                    break;
                case R.id.showCallLayout:
                    AppLogger.d(TAG, "Show call clicked");
                    presenter.showCallClicked();
                    break;
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewClicked: " + e);
        }
    }

    @Override
    public void showPullCallAlert(String type, String callerName) {
        AppLogger.d(TAG, "In showPullCallAlert");
        try {
            String message = "";
            // The type chooses the dialog. "noCall" shows an OK-only notice. "singleCall" names
            // the caller. Any other value shows the generic description. A null type throws here,
            // and the exception is caught and logged.
            if (type.equals("noCall")) {
                message = getString(R.string.Alert_Pull_Voipcalls_NoCall);
                showAlertDialog(new DialogPattern.Builder().setMessage(message).setCancelable(false)
                        .setPositiveText(getString(R.string.CallButtonShowing_OK))
                        .setListener(new DialogPattern.Callback() {
                            @Override
                            public void onPositiveButtonClick() {
                                AppLogger.d(TAG, "Ok Clicked ");
                            }

                            @Override
                            public void onNegativeButtonClick() {
                                // do nothing
                            }
                        })
                        .build());
            } else {
                if (type.equals("singleCall")) {
                    message = getString(R.string.Alert_Pull_Voipcalls_from) + " " + callerName;
                } else {
                    message = getString(R.string.Alert_Pull_Voipcalls_Desc);
                }

                // For both pull variants, only Yes continues: it asks the presenter to retrieve
                // the call, and No merely closes the dialog.
                showAlertDialog(new DialogPattern.Builder().setMessage(message).setCancelable(false)
                        .setPositiveText(getString(R.string.Misc_Yes))
                        .setNegativeText(getString(R.string.Misc_No))
                        .setListener(new DialogPattern.Callback() {
                            @Override
                            public void onPositiveButtonClick() {
                                AppLogger.d(TAG, "Yes Clicked ");
                                presenter.retrieveCall();
                            }

                            @Override
                            public void onNegativeButtonClick() {
                                AppLogger.d(TAG, "No Clicked ");
                            }
                        })
                        .build());
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showPullCallAlert: " + e);
        }
    }

    @Override
    public void showCallAlert() {
        AppLogger.d(TAG, "In showCallAlert");
        try {
            showAlertDialog(new DialogPattern.Builder().setMessage(getString(R.string.show_call_alertmessage)).setCancelable(false)
                    .setPositiveText(getString(R.string.CallButtonShowing_OK))
                    .setListener(new DialogPattern.Callback() {
                        @Override
                        public void onPositiveButtonClick() {
                            AppLogger.d(TAG, "Showcall alert Ok Clicked ");
                        }

                        @Override
                        public void onNegativeButtonClick() {
                            // do nothing
                        }
                    })
                    .build());
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showCallAlert: " + e);
        }
    }

    private void sendBroadCast() {
        try {/*Sending broadcast*/
            // Sends an implicit broadcast with the action "bwEventsReceived" to whatever receivers
            // are registered for it. If getActivity is null, the NullPointerException is caught
            // and logged.
            Intent intent = new Intent("bwEventsReceived");
            getActivity().sendBroadcast(intent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in sendBroadCast: " + e);
        }
    }

    @Override
    public void startCallControlActivity() {
        AppLogger.d(TAG, "In startCallControlActivity");
        try {/*Intent to start call control activity*/
            // The broadcast goes out and the presenter is marked active before the activity
            // launches, so both happen before CallControlActivity starts.
            sendBroadCast();
            Intent intent = new Intent(getActivity(), CallControlActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // REORDER_TO_FRONT brings an existing CallControlActivity in the task to the front
            // instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            presenter.setCallControlActive(true);
            startActivity(intent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startCallControlActivity: " + e);
        }
    }

    @Override
    public boolean isNativeCallPresent() {
        // Delegates to isNativeCall inherited from BaseFragment. promptforEachCall combines the
        // result with presenter.isBwCallExist().
        return isNativeCall();
    }

    @Override
    public void bottomSheetClickListener(ConferenceBridgeModel model) {/*Fragment Listener for Selected values*/
        showConferenceDialog(model);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings, which nulls the bound views. Any later use of them
        // must check for null, as showConference and hideSwipeRefreshView do.
        unbinder.unbind();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so this fragment consumes all menu selections. Only the
        // home (up) item acts, and it asks the host to switch to "moreFragment".
        try {
            AppLogger.d(TAG, "Back button clicked");
            if(item.getItemId() == android.R.id.home) {
                if (mListener != null) {
                    mListener.changeFragment("moreFragment");
                }
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onOptionsItemSelected: " + e);
        }
        return true;
    }

    @Override
    public void showConference(boolean isConference) {
        // Guarded because the presenter may report after the views were unbound, when this field
        // is null.
        if (myConferenceBridgeLayout != null)
            myConferenceBridgeLayout.setVisibility(isConference ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showConferenceDialog(ConferenceBridgeModel model) {/*Created Dialog for Selected values*/
        try {
            // With autoDismiss(false), buttons do not close the dialog by themselves. Cancel
            // dismisses it explicitly, and each icon handler dismisses it after its action.
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .backgroundColor(getResources().getColor(R.color.colorDialogBg))
                    .titleColorRes(R.color.colorPrimaryText)
                    .customView(R.layout.dialog_conference, true)
                    .negativeText(android.R.string.cancel)
                    .cancelable(true)
                    .autoDismiss(false)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();
            // The views are looked up after build() because the custom layout is inflated by the
            // builder.
            nameTv = dialog.getCustomView().findViewById(R.id.nameTv);
            emailIv = dialog.getCustomView().findViewById(R.id.emailIv);
            copyIv = dialog.getCustomView().findViewById(R.id.copyIv);
            phoneTv = dialog.getCustomView().findViewById(R.id.phoneTv);
            extensionTv = dialog.getCustomView().findViewById(R.id.extensionTv);
            idTv = dialog.getCustomView().findViewById(R.id.idTv);
            callIv = dialog.getCustomView().findViewById(R.id.callIv);

            // Each field is written only when non-null. A null field leaves that view with the
            // text from the inflated layout.
            if (model.getTitle() != null)
                nameTv.setText(model.getTitle());
            if (model.getPhone() != null)
                phoneTv.setText(getString(R.string.phone) + ": " + model.getPhone());
            if (model.getExtension() != null)
                extensionTv.setText(getString(R.string.List_Directories_Column_Extension) + ": " + model.getExtension());
            if (model.getConferenceId() != null)
                idTv.setText(getString(R.string.id) + ": " + model.getConferenceId() + " #");

            emailIv.setOnClickListener(v -> {
                // The first two arguments are empty strings, and the message body is the
                // single-line summary from getContents.
                emailCompose("", "", getContents(model));
                dialog.dismiss();
            });
            copyIv.setOnClickListener(v -> {
                copyToClipBoard(getContents(model));
                dialog.dismiss();
            });
            callIv.setOnClickListener(v -> {
                // Places the call using the bridge's extension, conference id and moderator pin.
                presenter.makeCall(model.getExtension(), model.getConferenceId(), model.getModeratorPin());
                dialog.dismiss();
            });
            dialog.show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showConferenceDialog: " + e);
        }
    }

    /**
     * Builds a one-line summary for email and the clipboard. For example, phone 5550100, extension
     * 100 and id 42 give "<Conference> | <phone>: 5550100 | <ext>: 100 | <id>: 42 #", with the
     * labels taken from string resources. Unlike the dialog, null fields are concatenated as the
     * text "null".
     */
    private String getContents(ConferenceBridgeModel model) {
        return getString(R.string.CallButtonShowing_Conference) + " | " + getString(R.string.phone) + ": " +
                model.getPhone() + " | " + getString(R.string.List_Directories_Column_Extension) + ": " +
                model.getExtension() + " | " + getString(R.string.id) + ": " + model.getConferenceId() + " #";
    }

    private void copyToClipBoard(CharSequence text) {
        try {
            // requireActivity throws IllegalStateException when the fragment is detached. That
            // case lands in the catch, and no toast is shown.
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
            showMessage("Copied to clipboard");
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in copyToClipBoard: " + e);
        }
    }

    @Override
    public void showBottomSheet() {/*Fragment for Bottom Sheet*/
        // A new bottom sheet instance is shown on each call, under the child fragment manager with
        // a fixed tag.
        CallControlSettingsBSFragment.getInstance().show(getChildFragmentManager(), "callControlSettingsBSFragment");
    }

    @Override
    public void androidCall(String callText) {
        try {
            AppLogger.d(TAG, "Android call: " + callText);
            // With CALL_PHONE already granted the dialpad opens at once. Otherwise the request in
            // checkPermission opens it only after the permission is granted.
            if (PermissionUtils.isGranted(getActivity(), PermissionEnum.CALL_PHONE)) {
                openDialpad(callText);
            } else {
                checkPermission(callText);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "androidCall Exception: " + e);
        }
    }

    private void checkPermission(String callText) {
        try {

            // The Dexter check starts on a newly created thread. onSameThread asks Dexter to
            // deliver the listener callbacks on the thread that called check, which is that new
            // thread, not the main thread.
            new Thread(() -> Dexter.withActivity(getActivity())
                    .withPermission(Manifest.permission.CALL_PHONE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            AppLogger.d(TAG, response.getPermissionName() + " " + getString(R.string.permission_granted_feedback));
                            // callText was captured when the request started, so the number dialed
                            // is the one from the original call attempt.
                            openDialpad(callText);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // A denial is only logged, and no call is placed or retried.
                            AppLogger.d(TAG, response.getPermissionName() + " " + getString(R.string.permission_permanently_denied_feedback));
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Cancel stops the pending request, OK continues it, and the dismiss
                            // listener cancels it when the dialog closes.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.permission_rationale_title)
                                    .setMessage(R.string.permission_rationale_message)
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            token.cancelPermissionRequest();
                                        }
                                    })
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            token.continuePermissionRequest();
                                        }
                                    })
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            token.cancelPermissionRequest();
                                        }
                                    })
                                    .show();
                        }
                    }).onSameThread().check()).start();
        } catch (Exception e) {
            AppLogger.d(TAG, "checkPermission Exception: " + e);
        }
    }

    @Override
    public void promptforEachCall(boolean isCallThrough, String tempOutGoingCallType, String callText, String model, String pin) {
        try {
            // "Use call through" is offered only when isCallThrough is true and there is not both
            // a native call and a presenter-reported call. Call back and mobile are always added.
            // For example, isCallThrough true with both calls present gives two options.
            ArrayList dialOptions = new ArrayList();
            AppLogger.d(TAG, "promptforEachCall isCallThrough: " + isCallThrough);
            if (isCallThrough) {
                boolean isCall = isNativeCallPresent() && presenter.isBwCallExist();
                AppLogger.d(TAG, "promptforEachCall isCall: " + isCall);
                if (!isCall)
                    dialOptions.add("Use call through");
            }
            dialOptions.add("Use call back");
            dialOptions.add("Use my mobile");

            // An empty saved type selects index 0. A label missing from the list makes indexOf
            // return -1, which Math.max turns into 0. "Use my mobile" is index 2 with three
            // options and index 1 with two.
            int defaultIndex = (tempOutGoingCallType.isEmpty()) ? 0 : Math.max(0, dialOptions.indexOf(tempOutGoingCallType));

            new MaterialDialog.Builder(getActivity())
                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.colorDialogBg))
                    .titleColorRes(R.color.colorBlack)
                    .cancelable(false)
                    .autoDismiss(false)
                    .negativeText(R.string.Misc_No)
                    .positiveText(R.string.Misc_Yes)
                    .items(dialOptions)
                    .itemsCallbackSingleChoice(defaultIndex, (dialog, view, which, text) -> {
                        selectedDialOptionData = text.toString();
                        return true; // allow selection
                    })
                    .alwaysCallSingleChoiceCallback()
                    .onNegative((dialog, which) -> dialog.dismiss())
                    .onPositive((dialog, which) -> {
                        // If the user confirmed without tapping an item, the preselected option at
                        // defaultIndex is used.
                        selectedDialOptionData = selectedDialOptionData.isEmpty() ? (String) dialOptions.get(defaultIndex) : selectedDialOptionData;
                        AppLogger.d(TAG, "selectedDialOption: " + selectedDialOptionData);
                        // The confirmed label is handed to the presenter before dispatch, so it is
                        // recorded even if the chosen procedure fails.
                        presenter.setTempOutGoingCallType(selectedDialOptionData);
                        switch (selectedDialOptionData) {
                            case "Use my mobile":
                                androidCall(callText);
                                break;
                            case "Use call back":
                                presenter.callBackProcedure(callText, model, pin);
                                break;
                            case "Use call through":
                                // Call through is re-checked at confirm time. If a native call and
                                // a presenter-reported call both exist by then, call back is used
                                // instead.
                                if (isNativeCallPresent()) {
                                    if (presenter.isBwCallExist())
                                        presenter.callBackProcedure(callText, model, pin);
                                    else
                                        presenter.callThroughProcedure(callText, model, pin);
                                } else
                                    presenter.callThroughProcedure(callText, model, pin);
                                break;
                        }
                        dialog.dismiss();
                    })
                    .build().show();

        } catch (Exception e) {
            AppLogger.d(TAG, "promptforEachCall Exception: " + e);
        }
    }

    @Override
    public void callImrn(List<String> imrnList) {
        try {
            new MaterialDialog.Builder(getActivity())
                    .items(imrnList)
                    .itemsCallback((dialog, view, which, text) -> {
                        AppLogger.d(TAG, "Imrn no: " + text);
                        String imrnNumber = text.toString().split(" ")[1];
                        AppLogger.d(TAG, "Calling imrn number: " + imrnNumber);
                        androidCall(imrnNumber);
                    })
                    .show();
        } catch (Exception e) {
            AppLogger.d(TAG, "callImrn Exception: " + e);
        }
    }

    @Override
    public void duplicateImrnCall(String callNo, String callText, String model, String pin) {
        try {
            // Offers only call back and mobile, with no preselection and no confirm button.
            // Tapping an item acts on it at once, and the title shows callNo.
            ArrayList dialOptions = new ArrayList();
            dialOptions.add("Use call back");
            dialOptions.add("Use my mobile");
            new MaterialDialog.Builder(getActivity())
                    .title(callNo)
                    .items(dialOptions)
                    .itemsCallback((dialog, view, which, text) -> {
                        AppLogger.d(TAG, "Selected option: " + text);
                        switch (text.toString()) {
                            case "Use call back":
                                presenter.callBackProcedure(callText, model, pin);
                                break;
                            case "Use my mobile":
                                androidCall(callText);
                                break;
                        }
                    })
                    .show();
        } catch (Exception e) {
            AppLogger.d(TAG, "duplicateImrnCall Exception: " + e);
        }
    }

    /**
     * The host activity must implement this. The fragment uses it to set the toolbar title, to
     * switch screens by name such as "moreFragment", and to pass a hide flag, which is false here.
     */
    public interface OnFragmentInteractionListener {
        void onSetToolbarTitleInteraction(String Title);

        void changeFragment(String fragmentName);

        void getuserStatusFragmentInteraction(boolean hide);
    }
}
