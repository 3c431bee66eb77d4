/*
 * Shows the settings screen and saves each change the user makes through a SettingsPresenter. When
 * the view is created, setData copies every stored value from the presenter into the bound
 * switches and labels. Taps reach onViewClicked, which either reads a switch's new state or opens
 * a dialog, and then writes the result back through the presenter. The host activity, kept as an
 * OnFragmentInteractionListener from onAttach, sets the toolbar title, switches fragments, starts
 * login and cancels work requests. The presenter gets this fragment as its view so it can call
 * back into the overridden view methods. Nearly every method wraps its body in a try/catch that
 * logs the exception instead of passing it on.
 */
package com.ralmerix.unity.mobile.android.ui.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.ui.serviceconfiguration.ServiceConfigurationActivity;
import com.ralmerix.unity.mobile.android.ui.settings.crmconfiguration.CrmConfigurationActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DialogPattern;

/**
 * Shows the application settings and stores the user's changes through the presenter.
 */
public class SettingsFragment extends BaseFragment implements SettingsContract.View {
    /**
     * ButterKnife.bind in onCreateView fills these view fields, and unbinder.unbind in onDestroy
     * clears them again. Before binding and after unbinding they are null, which is why the
     * loading-indicator methods check progressBar for null before using it.
     */
    @BindView(R.id.saveConfigurationSwitch)
    Switch saveConfigurationSwitch;
    @BindView(R.id.serverAddressTv)
    TextView serverAddressTv;
    @BindView(R.id.replaceWithTv)
    TextView replaceWithTv;
    @BindView(R.id.defaultListTv)
    TextView defaultListTv;
    @BindView(R.id.notificationOrderTv)
    TextView notificationOrderTv;
    @BindView(R.id.callStatusSwitch)
    Switch callStatusSwitch;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.imStatusSwitch)
    Switch imStatusSwitch;
    @BindView(R.id.popNotificationSwitch)
    Switch popNotificationSwitch;
    @BindView(R.id.callStatusLayout)
    RelativeLayout callStatusLayout;
    @BindView(R.id.groupByContactLayout)
    RelativeLayout groupByContactLayout;
    @BindView(R.id.groupByContactSwitch)
    Switch groupByContactSwitch;
    @BindView(R.id.imStatusLayout)
    RelativeLayout imStatusLayout;
    @BindView(R.id.popNotificationLayout)
    RelativeLayout popNotificationLayout;
    @BindView(R.id.saveConfigurationLayout)
    RelativeLayout saveConfigurationLayout;
    @BindView(R.id.refreshDirectorySwitch)
    Switch refreshDirectorySwitch;
    @BindView(R.id.refreshDirectoryLayout)
    RelativeLayout refreshDirectoryLayout;
    @BindView(R.id.serverAddressLayout)
    LinearLayout serverAddressLayout;
    @BindView(R.id.defaultListLayout)
    LinearLayout defaultListLayout;
    @BindView(R.id.showStatusLayout)
    LinearLayout showStatusLayout;
    @BindView(R.id.logOutLayout)
    LinearLayout logOutLayout;
    @BindView(R.id.replaceWithLayout)
    LinearLayout replaceWithLayout;
    @BindView(R.id.notificationOrderLayout)
    LinearLayout notificationOrderLayout;
    @BindView(R.id.connectionLayout)
    LinearLayout connectionLayout;
    @BindView(R.id.dialingRuleLayout)
    LinearLayout dialingRuleLayout;
    @BindView(R.id.notificationLayout)
    LinearLayout notificationLayout;
    @BindView(R.id.startUpLayout)
    LinearLayout startUpLayout;
    @BindView(R.id.crmConfigurationLayout)
    LinearLayout crmConfigurationLayout;
    @BindView(R.id.editConfigurationLayout)
    LinearLayout editConfigurationLayout;
    @BindView(R.id.editConfigurationTv)
    TextView editConfigurationTv;
    /**
     * Holds the host activity. onAttach sets it only when the host implements the listener
     * interface, and onDetach clears it. Some callers check it for null; the others depend on
     * their try/catch.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreate from the shared DataRepository, with this fragment as its view. Every
     * setting shown on this screen is read and written through it.
     */
    private SettingsPresenter presenter;
    private String TAG = "SettingsFragment";
    private Unbinder unbinder;
    /**
     * These edit fields belong to dialogs, not to the fragment layout. Each is looked up when its
     * dialog is built and read again in that dialog's OK callback, so it always points at the most
     * recently built dialog.
     */
    private EditText replaceWithEt;
    private EditText serverAddressEt;

    /**
     * Android recreates fragments through this no-argument constructor, so all setup belongs in
     * the lifecycle methods below.
     */
    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of [SettingsFragment]
     */
    public static SettingsFragment getInstance() {
        // No arguments Bundle is attached, so every value the screen shows comes from the
        // presenter.
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // onAttach runs before onCreate, so mListener is normally set by now. If it is null,
            // the title call on the next line throws and is logged. The presenter has already been
            // assigned by then, so setData still works, but setHasOptionsMenu is skipped.
            presenter = new SettingsPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getActivity()), PreferenceManager.getInstance()), this);
            mListener.onSetToolbarTitleInteraction(getString(R.string.TabShowing_Settings));
            // Without this, the fragment's onOptionsItemSelected never receives the toolbar home
            // item.
            setHasOptionsMenu(true);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Override
    public void stopNetworkConnectivityService() {
        AppLogger.d(TAG, "Stopping network connectivity service");
        try {
            // Sends an implicit broadcast with this action string, so any receiver registered for
            // it can act on it. requireActivity throws when the fragment is detached; that
            // exception is caught and logged.
            Intent intent = new Intent("stopNetworkConnectivity");
            requireActivity().sendBroadcast(intent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in stopNetworkConnectivityService: " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding has to happen before setData, because setData writes into the bound views. The
        // returned Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this, view);
        try {
            setData();
            // Passes false here, while setStatusOnToolbar passes true to the same listener method.
            mListener.getuserStatusFragmentInteraction(false);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateView: " + e);
        }
        return view;
    }

    /**
     * Copies the stored settings into the views in a fixed order under one try. An exception at
     * any step leaves every later view at its layout default.
     */
    private void setData() {
        try {
            serverAddressTv.setText(presenter.getServerAddress());
            saveConfigurationSwitch.setChecked(presenter.getSaveConfiguration());
            refreshDirectorySwitch.setChecked(presenter.getRefreshDirectorySettings());
            popNotificationSwitch.setChecked(presenter.getPopNotification());
            groupByContactSwitch.setChecked(presenter.getGroupByContact());
            callStatusSwitch.setChecked(presenter.getShowCallStatus());
            imStatusSwitch.setChecked(presenter.getShowIMStatus());
            AppLogger.d(TAG, "getReplacePlusWith: " + presenter.getReplacePlusWith());
            replaceWithTv.setText(presenter.getReplacePlusWith());
            // Shows a fixed string for one service name and otherwise the stored outgoing-call
            // option. If that option is null, the label keeps its layout text. A null service name
            // throws here and skips both array lookups below.
            if (presenter.getService().equals("Direct Mobility")) {
                editConfigurationTv.setText(getResources().getString(R.string.Settings_Edit_Configuration_Direct_Mobility));
            } else if (presenter.getOutGoingCallOption() != null) {
                AppLogger.d(TAG, "getOutGoingCallOption: " + presenter.getOutGoingCallOption());
                editConfigurationTv.setText(presenter.getOutGoingCallOption());
            }
            // The stored index picks an entry from the string array: an index of 1 shows the
            // second entry of default_list_array. An index outside the array throws
            // ArrayIndexOutOfBoundsException, which is logged and leaves the notification-order
            // label unset as well.
            defaultListTv.setText(getResources().getStringArray(R.array.default_list_array)[presenter.getDefaultListSelectedIndex()]);
            notificationOrderTv.setText(getResources().getStringArray(R.array.notification_order_array)[presenter.getNotificationOrderSelectedIndex()]);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setData: " + e);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // Only a host that implements the listener interface is stored in mListener.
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
            // Cleared so that later presenter callbacks that check for null, such as
            // startLoginActivity and cancelAllWorkers, skip the host instead of reaching a
            // detached activity.
            mListener = null;
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDetach: " + e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Releases the ButterKnife bindings, which sets the view fields back to null. Any
            // later view access is met by the null checks or the catch blocks.
            unbinder.unbind();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDestroy: " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        try {
            // Handles only the toolbar home item, asking the host to show the fragment named
            // moreFragment. The method returns true for every item, so each one is reported as
            // handled.
            if (item.getItemId() == android.R.id.home) {
                AppLogger.d(TAG, "Back button clicked");
                if (mListener != null) {
                    mListener.changeFragment("moreFragment");
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onOptionsItemSelected: " + e);
        }
        return true;
    }

    @OnClick({R.id.refreshDirectorySwitch, R.id.notificationOrderLayout, R.id.defaultListLayout, R.id.serverAddressLayout, R.id.logOutLayout, R.id.imStatusSwitch, R.id.callStatusSwitch, R.id.replaceWithLayout, R.id.saveConfigurationSwitch, R.id.popNotificationSwitch, R.id.editConfigurationTv, R.id.crmConfigurationLayout, R.id.groupByContactSwitch})
    public void onViewClicked(View view) {
        try {
            // Each bound id maps to exactly one handler. A switch has already toggled by the time
            // its click arrives, so the switch handlers read the new checked state.
            switch (view.getId()) {
                case R.id.serverAddressLayout:
                    serverAddressDialog();
                    break;
                case R.id.saveConfigurationSwitch:
                    saveconfiguration();
                    break;
                case R.id.refreshDirectorySwitch:
                    refreshDirectorySettings();
                    break;
                case R.id.replaceWithLayout:
                    replacePlusWithDialog();
                    break;
                case R.id.defaultListLayout:
                    defaultList();
                    break;
                case R.id.notificationOrderLayout:
                    notificationOrderDialog();
                    break;
                case R.id.popNotificationSwitch:
                    popUpNotification();
                    break;
                case R.id.callStatusSwitch:
                    callStatus();
                    break;
                case R.id.imStatusSwitch:
                    imStatus();
                    break;
                case R.id.editConfigurationTv:
                    showConfigurationPage();
                    break;
                case R.id.crmConfigurationLayout:
                    showCrmConfigurationPage();
                    break;
                case R.id.groupByContactSwitch:
                    setGroupByContact();
                    break;
                case R.id.logOutLayout:
                    logOut();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewClicked: " + e);
        }
    }

    private void refreshDirectorySettings() {
        try {
            // Reads the state after the user's toggle: true when the switch has just been turned
            // on.
            final boolean isRefreshDirectoryOnStartup = refreshDirectorySwitch.isChecked();
            AppLogger.d(TAG, "isRefreshDirectoryOnStartup: " + isRefreshDirectoryOnStartup);
            setRefreshDirectorySettings(isRefreshDirectoryOnStartup);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in refreshDirectorySettings: " + e);
        }
    }

    private void setRefreshDirectorySettings(boolean isRefreshDirectoryOnStartup) {
        try {
            // Passes the value straight through to the presenter; the switch itself already shows
            // it.
            presenter.setRefreshDirectorySettings(isRefreshDirectoryOnStartup);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setRefreshDirectorySettings: " + e);
        }
    }

    private void defaultList() {
        try {
            // The stored index preselects the matching row. Because autoDismiss is false, the
            // dialog stays open until the callback dismisses it.
            int index = presenter.getDefaultListSelectedIndex();
            new MaterialDialog.Builder(getActivity())
                    .title(getResources().getString(R.string.Settings_DefaultList))
                    .backgroundColor(getResources().getColor(R.color.colorDialogBg))
                    .titleColorRes(R.color.colorPrimaryText)
                    .cancelable(true)
                    .autoDismiss(false)
                    .items(R.array.default_list_array)
                    .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            AppLogger.d(TAG, "defaultList: " + text);
                            // The dialog has no positive button, so alwaysCallSingleChoiceCallback
                            // makes this callback run as soon as a row is tapped. Picking row 0
                            // stores index 0 and shows the first array entry; returning true
                            // accepts the choice.
                            presenter.setDefaultListSelectedIndex(which);
                            defaultListTv.setText(getResources().getStringArray(R.array.default_list_array)[which]);
                            dialog.dismiss();
                            return true;
                        }
                    })
                    .alwaysCallSingleChoiceCallback()
                    .build()
                    .show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in defaultList: " + e);
        }
    }

    private void logOut() {
        try {
            AppLogger.d(TAG, "Logout clicked");
            // The presenter carries out the logout. Because it holds this fragment as its view, it
            // can call back the view methods below, such as showLoadingIndicator and
            // startLoginActivity.
            presenter.logOutClicked();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in logOut: " + e);
        }
    }

    private void showCrmConfigurationPage() {
        try {
            // Opens the CRM configuration screen with no extras and no result expected.
            startActivity(new Intent(getActivity(), CrmConfigurationActivity.class));
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showCrmConfigurationPage: " + e);
        }
    }

    private void showConfigurationPage() {
        try {
            Intent intent = new Intent(getActivity(), ServiceConfigurationActivity.class);
            // The extra marks the launch as coming from settings. onActivityResult refreshes the
            // label only when the returned result code is also 106.
            intent.putExtra("is_from_settings", true);
            startActivityForResult(intent, 106);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showConfigurationPage: " + e);
        }
    }

    private void imStatus() {
        try {
            // Reads the toggled state and stores it. A failure is logged, and the switch keeps
            // showing the new state either way.
            final boolean isShowIMStatus = imStatusSwitch.isChecked();
            AppLogger.d(TAG, "showIMStatus: " + isShowIMStatus);
            presenter.setShowIMStatus(isShowIMStatus);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in imStatus: " + e);
        }
    }

    private void callStatus() {
        try {
            final boolean isShowCallStatus = callStatusSwitch.isChecked();
            AppLogger.d(TAG, "showCallStatus: " + isShowCallStatus);
            presenter.setShowCallStatus(isShowCallStatus);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in callStatus: " + e);
        }
    }

    private void serverAddressDialog() {
        try {
            // The dialog is built first and shown last, so the EditText in its custom view can be
            // found and prefilled with the stored address before the user sees it.
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title(getResources().getString(R.string.Settings_Connection_Network_ServerAddress))
                    .backgroundColor(getResources().getColor(R.color.colorDialogBg))
                    .titleColorRes(R.color.colorPrimaryText)
                    .customView(R.layout.dialog_server_address, true)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .cancelable(true)
                    .autoDismiss(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            // Trims the text and passes it through the presenter's
                            // manageServerAddressInput. The result is written back into the field
                            // with the cursor at its end. An empty result saves nothing and leaves
                            // the displayed address as it was.
                            String serverAddressTxt = presenter.manageServerAddressInput(serverAddressEt.getText().toString().trim());
                            serverAddressEt.setText(serverAddressTxt);
                            serverAddressEt.setSelection(serverAddressTxt.length());

                            if (!serverAddressTxt.isEmpty()) {
                                AppLogger.d(TAG, "serverAddressTxt: " + serverAddressTxt);
                                setServerAddressData(serverAddressTxt);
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

            // Found through getCustomView because the dialog's content is the inflated
            // dialog_server_address layout.
            serverAddressEt = (EditText) dialog.getCustomView().findViewById(R.id.serverAddressEt);
            serverAddressEt.setText(presenter.getServerAddress());
            dialog.show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in serverAddressDialog: " + e);
        }
    }

    @Override
    public void showLoadingIndicator() {
        try {
            // progressBar is null while the view is unbound, because the presenter can call this
            // method outside the view's lifetime.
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

    private void saveconfiguration() {
        try {
            // The new switch state decides whether the configuration is saved, and it is passed on
            // unchanged.
            final boolean isSaveConfguration = saveConfigurationSwitch.isChecked();
            AppLogger.d(TAG, "isSaveConfguration: " + isSaveConfguration);
            setSaveConfiguration(isSaveConfguration);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in saveconfiguration: " + e);
        }
    }

    private void replacePlusWithDialog() {
        try {
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title(getResources().getString(R.string.Settings_Replace))
                    .backgroundColor(getResources().getColor(R.color.colorDialogBg))
                    .titleColorRes(R.color.colorPrimaryText)
                    .customView(R.layout.dialog_replacewith, true)
                    .positiveText(android.R.string.ok)
                    .cancelable(true)
                    .autoDismiss(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();

                            // The trimmed text is stored and shown as it is. Since nothing here
                            // filters it, an empty entry is stored too.
                            final String replacePlusWith = replaceWithEt.getText().toString().trim();
                            AppLogger.d(TAG, "`replacePluswith: `" + replacePlusWith);
                            setReplacePlusWith(replacePlusWith);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();

            // Looked up with dialog.findViewById and prefilled with the stored value before show,
            // so the user starts from the current setting.
            replaceWithEt = (EditText) dialog.findViewById(R.id.replaceWithEt);
            replaceWithEt.setText(presenter.getReplacePlusWith());
            dialog.show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in replacePlusWithDialog: " + e);
        }
    }

    private void notificationOrderDialog() {
        try {
            // Same pattern as defaultList: the stored index preselects a row, and a tap stores the
            // new index at once.
            int index = presenter.getNotificationOrderSelectedIndex();
            new MaterialDialog.Builder(getActivity())
                    .title(getResources().getString(R.string.Settings_Notification_Order))
                    .backgroundColor(getResources().getColor(R.color.colorDialogBg))
                    .titleColorRes(R.color.colorPrimaryText)
                    .cancelable(true)
                    .autoDismiss(false)
                    .items(R.array.notification_order_array)
                    .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            AppLogger.d(TAG, "notificationOrder: " + text);
                            presenter.setNotificationOrderSelectedIndex(which);
                            // Index 2, for example, shows the third entry of
                            // notification_order_array. The label is set only after the presenter
                            // has stored the index.
                            notificationOrderTv.setText(getResources().getStringArray(R.array.notification_order_array)[which]);
                            dialog.dismiss();
                            return true;
                        }
                    })
                    .alwaysCallSingleChoiceCallback()
                    .build()
                    .show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in notificationOrderDialog: " + e);
        }
    }

    private void popUpNotification() {
        try {
            // Reads the toggled state and hands it to setPopNotification, which stores it through
            // the presenter.
            final boolean isPopNotification = popNotificationSwitch.isChecked();
            AppLogger.d(TAG, "popNotification: " + isPopNotification);
            setPopNotification(isPopNotification);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in popUpNotification: " + e);
        }
    }

    private void setReplacePlusWith(String replacewith) {
        try {
            // Stores the value before updating the label, so if the presenter throws, the label
            // keeps its old value.
            presenter.setReplacePlusWith(replacewith);
            replaceWithTv.setText(replacewith);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setReplacePlusWith: " + e);
        }
    }

    private void setGroupByContact() {
        try {
            // Reads the switch state after the toggle and stores it through the presenter.
            final boolean isGroupByContact = groupByContactSwitch.isChecked();
            AppLogger.d(TAG, "setGroupByContact: " + isGroupByContact);
            presenter.setGroupByContact(isGroupByContact);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setGroupByContact: " + e);
        }
    }

    private void setPopNotification(boolean isPopNotification) {
        try {
            presenter.setPopNotification(isPopNotification);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setPopNotification: " + e);
        }
    }

    private void setSendImMessageOnEnter(boolean isSendImMessageOnEnter) {
        try {
            presenter.setSendImMessageOnEnter(isSendImMessageOnEnter);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setSendImMessageOnEnter: " + e);
        }
    }

    private void setShowSearchInFavorite(boolean isShowSearchInFavorite) {
        try {
            presenter.setShowSearchInFavorite(isShowSearchInFavorite);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setShowSearchInFavorite: " + e);
        }
    }

    /**
     * Passes the switch state to the presenter; a failure is logged and the switch keeps its
     * toggled look.
     */
    private void setSaveConfiguration(boolean isSaveConfguration) {
        try {
            presenter.setSaveConfiguration(isSaveConfguration);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setSaveConfiguration: " + e);
        }
    }

    private void setServerAddressData(String serverAddressTxt) {
        try {
            // The label is updated before the presenter stores the address, so a failing store
            // still leaves the new text on screen.
            serverAddressTv.setText(serverAddressTxt);
            presenter.setServer(serverAddressTxt);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setServerAddressData: " + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Repeats setData's label logic after the configuration screen returns, but only when the
        // result code is 106. Any other result leaves the label as it was.
        if (resultCode == 106) {
            try {
                if (presenter.getService().equals("Direct Mobility")) {
                    editConfigurationTv.setText(getResources().getString(R.string.Settings_Edit_Configuration_Direct_Mobility));
                } else if (presenter.getOutGoingCallOption() != null) {
                    AppLogger.d(TAG, "getOutGoingCallOption: " + presenter.getOutGoingCallOption());
                    editConfigurationTv.setText(presenter.getOutGoingCallOption());
                }
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in onActivityResult: " + e);
            }
        }
    }

    @Override
    public void showCallAlert() {
        try {
            // The dialog cannot be cancelled, so the user has to pick yes or no. Yes stores false
            // and no stores true through the presenter.
            DialogPattern pattern = new DialogPattern.Builder()
                    .setTitle(getString(R.string.Disable_location_head))
                    .setMessage(getString(R.string.Disable_location))
                    .setCancelable(false)
                    .setPositiveText(getString(R.string.Misc_Yes))
                    .setNegativeText(getString(R.string.Misc_No))
                    .setListener(new DialogPattern.Callback() {
                        @Override
                        public void onPositiveButtonClick() {
                            presenter.setBroadWorksAnyWhere(false);
                        }

                        @Override
                        public void onNegativeButtonClick() {
                            presenter.setBroadWorksAnyWhere(true);
                        }
                    })
                    .build();
            showAlertDialog(pattern);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showCallAlert: " + e);
        }
    }

    @Override
    public void startLoginActivity() {
        try {
            // Skipped when the fragment is detached, because onDetach has cleared mListener.
            if (mListener != null) {
                mListener.startLoginInteraction();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startLoginActivity: " + e);
        }
    }

    @Override
    public void setStatusOnToolbar() {
        try {
            // Passes true, the counterpart to the false that onCreateView sends. There is no null
            // check here, so a detached fragment ends in the catch.
            mListener.getuserStatusFragmentInteraction(true);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setStatusOnToolbar: " + e);
        }
    }

    @Override
    public void cancellAllNotifications() {
        try {
            // cancelAll removes every notification this app has posted. requireActivity throws
            // when the fragment is detached, and that exception is logged.
            NotificationManager notificationManager = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in cancellAllNotifications: " + e);
        }
    }

    @Override
    public void cancelAllWorkers() {
        try {
            // The host does the cancelling. Nothing happens when the fragment is detached.
            if (mListener != null) {
                mListener.cancelAllWorkRequests();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in cancelAllWorkers: " + e);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called from onCreate with the settings tab title string.
         */
        void onSetToolbarTitleInteraction(String title);

        /**
         * Called with moreFragment when the toolbar home item is pressed.
         */
        void changeFragment(String fragmentName);

        /**
         * Reached only through startLoginActivity.
         */
        void startLoginInteraction();

        /**
         * Called with false from onCreateView and with true from setStatusOnToolbar.
         */
        void getuserStatusFragmentInteraction(boolean boolStatus);

        /**
         * Reached only through cancelAllWorkers.
         */
        void cancelAllWorkRequests();
    }
}
