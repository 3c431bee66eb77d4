/*
 * Hosts the call-log screen: a tab strip and view pager with All, Missed, Received and Placed
 * pages, plus the dialogs reached from a long-pressed entry. On view creation it asks the
 * presenter to fetch call logs if none are stored, and a sub-tab can ask for a fresh fetch through
 * onRefreshInteraction. When onDbInsertFinished arrives, it posts a fragment result on the child
 * FragmentManager under the key of each tab that should reload. A long press opens a bottom sheet
 * whose choices come back to bottomSheetClickListener, which copies a number, sends an SMS, opens
 * the CRM record, or opens dialogs that send personal-directory and CRM activity requests through
 * the presenter. Navigation and status calls go to the host activity through
 * OnFragmentInteractionListener.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.ui.main.calllog.all.AllFragment;
import com.ralmerix.unity.mobile.android.ui.main.calllog.calllogbottomsheet.CallLogBottomSheetFragment;
import com.ralmerix.unity.mobile.android.ui.main.calllog.missed.MissedFragment;
import com.ralmerix.unity.mobile.android.ui.main.calllog.placed.PlacedFragment;
import com.ralmerix.unity.mobile.android.ui.main.calllog.received.ReceivedFragment;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

/**
 * Acts as the contract view for CallLogPresenter and as the listener for the four sub-tab
 * fragments and the bottom sheet, so every sub-tab and sheet callback arrives here.
 */
public class CallLogFragment extends BaseFragment implements CallLogContract.View,
        AllFragment.OnAllInteractionListener, MissedFragment.OnMissedInteractionListener,
        PlacedFragment.OnPlacedInteractionListener,
        ReceivedFragment.OnReceivedInteractionListener,
        CallLogBottomSheetFragment.OnBottomSheetInteractionListener {

    private static String TAG = "CallLogFragment";
    private String selected = ""; // the sub-tab that asked for a refresh; none for the first load
    private OnFragmentInteractionListener mListener;
    private Unbinder unbinder;

    @BindView(R.id.callLogTabs)
    TabLayout callLogTabs;
    @BindView(R.id.callLogViewpager)
    ViewPager callLogViewpager;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Holds the page fragment most recently made by TabsAdapter.getItem, stored through
     * changeFragment; getItem returns it again for any position outside 0 to 3.
     */
    private Fragment currentFragment;
    private CallLogPresenter presenter;

    /**
     * These point at the views of whichever dialog was built last. Each dialog method sets them
     * after build and its OK handler reads them, so opening another dialog of the same kind
     * repoints them.
     */
    private EditText descriptionEt, nameEt;
    private TextView numberTv;
    private Switch statusSwitch;

    private TabsAdapter tabsAdapter;

    public CallLogFragment() {
        // Required empty public constructor
    }

    public static Fragment getInstance() {
        return new CallLogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run, so mListener is set for the title call. The presenter gets the
        // repository singletons and this fragment as its view.
        try {
            presenter =
                    new CallLogPresenter(DataRepository.getInstance(ApiManger.getInstance(),
                            DbManager.getInstance(getContext()),
                            PreferenceManager.getInstance()),
                            this);
            mListener.onSetToolbarTitleInteraction(getString(R.string.call_logs));
            setHasOptionsMenu(true);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calllog, container, false);
        unbinder = ButterKnife.bind(this, view);
        try {
            mListener.getuserStatusFragmentInteraction(false);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateView: " + e);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // A fetch starts only when nothing is stored. Later fetches come only from a sub-tab
            // through onRefreshInteraction.
            if (presenter.ifNoCallLogs()) {
                AppLogger.d(TAG, "No call logs in db");
                presenter.getCallLogs();
            }
            setupViewPager();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewCreated: " + e);
        }
    }

    private void setupViewPager() {
        try {

            // The tab order All, Missed, Received, Placed must match the positions 0 to 3 in
            // TabsAdapter.getItem, or a tab would show another tab's page.
            callLogTabs.addTab(callLogTabs.newTab().setText(R.string.Misc_All));
            callLogTabs.addTab(callLogTabs.newTab().setText(R.string.TabShowing_CallLog_Missed_WithNumber));
            callLogTabs.addTab(callLogTabs.newTab().setText(R.string.Tab_Calllogs_Received));
            callLogTabs.addTab(callLogTabs.newTab().setText(R.string.Tab_Calllogs_Placed));

            tabsAdapter = new TabsAdapter(getChildFragmentManager(), callLogTabs.getTabCount());
            callLogViewpager.setAdapter(tabsAdapter);
            // The two listeners keep tabs and pager in step. A swipe moves the tab indicator, and
            // a tap on a tab moves the pager.
            callLogViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(callLogTabs));
            callLogTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    callLogViewpager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setupViewPager: " + e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // This clears the ButterKnife view fields, so progressBar is null from here on.
            unbinder.unbind();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDestroy: " + e);
        }
    }

    @Override
    public void onDbInsertFinished() {
        try {
            AppLogger.d(TAG, "onDbInsertFinished; selectedTab: " + selected);
            // The key names the tab that asked for the refresh. For example, selected "Missed"
            // posts only "missedLogBroadcast", and the other three tabs get nothing.
            switch (selected) {
                case "All":
                    passData("allLogBroadcast");
                    break;
                case "Missed":
                    passData("missedLogBroadcast");
                    break;
                case "Received":
                    passData("receivedLogBroadcast");
                    break;
                case "Placed":
                    passData("dialedLogBroadcast");
                    break;
                default: // the first load (onViewCreated): the sub-tabs made before it finished show it too
                    passData("allLogBroadcast");
                    passData("missedLogBroadcast");
                    passData("receivedLogBroadcast");
                    passData("dialedLogBroadcast");
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDbInsertFinished: " + e);
        }
    }

    @Override
    public void refreshContacts() {
        try {
            if (mListener != null) {
                mListener.onRefreshContactsInteraction();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in refreshContacts: " + e);
        }
    }

    @Override
    public void passData(String str) {
        try {
            // The request key and the "type" value are the same string. Fragment results set on
            // this fragment's child manager reach a listener registered under that key on the same
            // manager, and a newer result under a key replaces one not yet delivered.
            Bundle result = new Bundle();
            result.putString("type", str);
            getChildFragmentManager().setFragmentResult(str, result);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in passData: " + e);
        }

    }

    @Override
    public void showCrmPasswordExpiryAlert(ApiFault apiError) {
        showCrmPasswordExpiryAlertDialog(apiError);
    }

    @Override
    public void onRefreshInteraction(String selected) {
        try {
            // The tab must be stored before the fetch starts, so that onDbInsertFinished posts to
            // the right tab. Once set, it stays set, and later inserts go to that tab alone.
            this.selected = selected;
            presenter.getCallLogs();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onRefreshInteraction: " + e);
        }
    }

    @Override
    public void makeCall(String outGoingCallType, String number, String callId) {
        try {
            mListener.makeCallDialFragmentInteraction(outGoingCallType, number, callId);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in makeCall: " + e);
        }
    }

    @Override
    public void unreadCallCountUpdate(int unreadCallCount) {
        try {
            mListener.unreadCallCountUpdate(unreadCallCount);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in unreadCallCountUpdate: " + e);
        }
    }

    @Override
    public void personalDirectoryDialogInteraction(String number, String type) {
        try {
            // With autoDismiss(false) the dialog stays open on a button press until a handler
            // calls dismiss, which both handlers do themselves.
            MaterialDialog dialog = new MaterialDialog.Builder(requireActivity())
                    .title(getResources().getString(R.string.Menu_Context_PersonalDirectory_AddTo))
                    .backgroundColor(getResources().getColor(R.color.colorDialogBg))
                    .titleColorRes(R.color.colorPrimaryText)
                    .customView(R.layout.dialog_add_to_personal_directory, true)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .cancelable(true).autoDismiss(false)
                    .onPositive((materialDialog, which) -> {
                        // The dialog closes before the name is checked, so an empty name shows the
                        // error with the dialog already gone and the user must reopen it.
                        materialDialog.dismiss();
                        String number1 = numberTv.getText().toString().trim();
                        String name = nameEt.getText().toString().trim();
                        // The name goes through trimSlash again, then the cleaned name is sent
                        // with the number shown in the dialog and the call type given by the
                        // caller.
                        name = presenter.trimSlash(name);
                        nameEt.setText(name);
                        nameEt.setSelection(name.length());
                        if (!name.isEmpty()) {
                            AppLogger.d(TAG, "Name to add: " + name);
                            presenter.addToPersonalDirectoryRequest(name, number1, type);
                        } else {
                            showError(R.string.Misc_Name);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();

            // The views are looked up after build and before show. The OK handler can only run
            // once the dialog is shown, so nameEt and numberTv are set by then.
            nameEt = (EditText) dialog.getCustomView().findViewById(R.id.nameEt);
            numberTv = (TextView) dialog.getCustomView().findViewById(R.id.numberTv);
            numberTv.setText(number);

            nameEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Strip slashes and backslashes from the typed name
                    if (editable.length() != 0 && (editable.toString().contains("\\") || editable.toString().contains("/"))) {
                        String name = editable.toString();
                        name = presenter.trimSlash(name);
                        // setText calls this watcher again. The contains check makes that nested
                        // call do nothing once the text holds no slash or backslash.
                        nameEt.setText(name);
                        // setText moves the cursor, so it is put back at the end of the cleaned
                        // name.
                        nameEt.setSelection(name.length());
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in personalDirectoryDialogInteraction: " + e);
        }
    }

    @Override
    public void onLongClickInteraction(CallLog callLog, String phoneToUse) {
        // The tag "callLogTab" comes back in bottomSheetClickListener and is how that method knows
        // the sheet was opened from this screen.
        CallLogBottomSheetFragment bottomSheetFragment =
                CallLogBottomSheetFragment.getInstance(callLog, phoneToUse, "callLogTab");
        bottomSheetFragment.show(getChildFragmentManager(), "callLogBottomSheetFragment");
    }

    @Override
    public void crmCallLogEntryDialogInteraction(CallLog callLog) {
        addCrmCallLogEntryDialog(callLog);
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // The host activity must implement the interface. It is the only source of mListener,
            // which onCreate, onCreateView and the call and count callbacks use.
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
            // Clearing the listener is why refreshContacts checks for null before using it.
            mListener = null;
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDetach: " + e);
        }
    }

    @Override
    public void bottomSheetClickListener(CallLog callLog, String clickAction, String callFrom, String tag) {
        AppLogger.d(TAG, "clickAction: " + clickAction + " callFrom: " + callFrom + " origin: " + tag);
        // Sheet clicks are handled only when they came from this screen. An unknown clickAction
        // falls through the switch and does nothing.
        if (tag.equals("callLogTab")) {

            switch (clickAction) {
                case "copyNumber":
                    // A null or empty number makes copy, add-to-directory and SMS do nothing. The
                    // CRM entry needs no number.
                    if (callLog.getNumber() != null && !callLog.getNumber().isEmpty())
                        copyToClipBoard(callLog.getNumber());
                    break;
                case "addToPersonal":
                    if (callLog.getNumber() != null && !callLog.getNumber().isEmpty())
                        personalDirectoryDialogInteraction(callLog.getNumber(), callFrom);
                    break;
                case "addCrmEntry":
                    addCrmCallLogEntryDialog(callLog);
                    break;
                case "sendSms":
                    if (callLog.getNumber() != null && !callLog.getNumber().isEmpty())
                        sendSms(callLog.getNumber());
                    break;
                case "showCrm":
                    // The CRM record opens only for a log that carries a non-empty CRM id.
                    if (callLog.getCrmId() != null && !callLog.getCrmId().isEmpty())
                        openInSalesForce(callLog.getCrmId());
                    break;
            }

        }
    }

    private void addCrmCallLogEntryDialog(CallLog callLog) {
        try {

            // The description is pre-filled as this prefix, a space, then the caller's name. For
            // example, prefix "P" and name "N" give "P N".
            String inOrOutIdentifier = presenter.isIncoming(callLog);
            final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title(getResources().getString(R.string.Settings_Cti_Crm_AddActivityLogEntry))
                    .backgroundColor(getResources().getColor(R.color.colorDialogBg))
                    .titleColorRes(R.color.colorPrimaryText)
                    .customView(R.layout.dialog_add_to_crm_call_log, true)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .cancelable(true).autoDismiss(false)
                    .onPositive((materialDialog, which) -> {
                        materialDialog.dismiss();

                        String message = descriptionEt.getText().toString().trim();
                        // The switch state is sent as the status flag together with the text.
                        boolean status = statusSwitch.isChecked();

                        // An empty description sends nothing and shows an error, after the dialog
                        // has already closed.
                        if (!message.isEmpty()) {
                            AppLogger.d(TAG, "Crm call log entry message: " + message);
                            presenter.addCrmCallLogRequest(callLog, message, status);
                        } else {
                            showError(R.string.Settings_Cti_Crm_AddActivityLogEntry);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();

            descriptionEt = (EditText) dialog.getCustomView().findViewById(R.id.descriptionEt);
            statusSwitch = (Switch) dialog.getCustomView().findViewById(R.id.statusSw);

            String message = inOrOutIdentifier + " " + callLog.getName();
            descriptionEt.setText(message);
            dialog.show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addCrmCallLogEntryDialog: " + e);
        }

    }

    private void copyToClipBoard(CharSequence charSequence) {
        try {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(charSequence);
            showMessage("Copied to clipboard");
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in copyToClipBoard: " + e);
        }
    }

    public class TabsAdapter extends FragmentStatePagerAdapter {

        /**
         * The pager always shows four pages, matching the four tabs added in setupViewPager and
         * the four cases in getItem.
         */
        private int mNumOfTabs = 4;
        private int noofTabs;

        public TabsAdapter(FragmentManager fm, int noofTabs) {
            // With this behaviour only the visible page reaches the RESUMED state; the other pages
            // stay at STARTED.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            try {
                switch (position) {
                    case 0:
                        return changeFragment(AllFragment.getInstance());
                    case 1:
                        return changeFragment(MissedFragment.getInstance());
                    case 2:
                        return changeFragment(ReceivedFragment.getInstance());
                    case 3:
                        return changeFragment(PlacedFragment.getInstance());
                    default:
                        return currentFragment;
                }
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in getItem: " + e);
            }
            return currentFragment;
        }
    }

    private Fragment changeFragment(Fragment fragment) {
        try {
            currentFragment = fragment;
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in changeFragment: " + e);
        }
        return currentFragment;
    }

    @Override
    public void showLoadingIndicator() {
        try {
            // progressBar is null before the view is bound and after onDestroy unbinds it, so a
            // presenter call outside that window changes nothing.
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showLoadingIndicator: " + e);
        }
    }

    @Override
    public void hideLoadingIndicator() {
        try {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideLoadingIndicator: " + e);
        }
    }

    /**
     * Calls going out to the host activity, which onAttach requires the activity to implement.
     */
    public interface OnFragmentInteractionListener {

        void onSetToolbarTitleInteraction(String title);

        void getuserStatusFragmentInteraction(boolean status);

        void makeCallDialFragmentInteraction(String outGoingCallType, String number, String callId);

        void onRefreshContactsInteraction();

        void unreadCallCountUpdate(int unreadCallCount);
    }

    @Override
    public void onContactsRefreshInteration() {

    }
}
