/*
 * Shows the voicemail list as a RecyclerView screen and passes user actions to a
 * VoiceMailPresenter, which calls back into this fragment through the VoiceMailContract.View
 * methods to refresh rows, toggle progress bars and empty-state text, and open dialogs. onCreate
 * builds the presenter. onCreateView binds views and wires swipe buttons, row touches, the
 * deletion bar and pull-to-refresh. onViewCreated then loads voicemails from the database, or asks
 * the presenter for the list when none are stored. Multi-select deletion uses a selection-mode
 * flag kept on the application object, plus static references to the presenter, adapter and a few
 * views so the static cancelSelection can reach them. While resumed, a broadcast receiver reloads
 * the list from the database, and bottom-sheet choices are routed to copy, SMS, directory and CRM
 * actions.
 */
package com.ralmerix.unity.mobile.android.ui.main.voicemail;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.data.model.voicemaillist.ViewItem;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.ContactDetailsActivity;
import com.ralmerix.unity.mobile.android.ui.main.voicemail.voicemailbottomsheet.VoiceMailBottomSheetFragment;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.List;

public class VoiceMailFragment extends BaseFragment
        implements VoiceMailContract.View, VoiceMailBottomSheetFragment.OnBottomSheetInteractionListener {

    private static String TAG = "VoiceMailFragment";
    /**
     * Row of the last long-pressed item; cancelSelection re-enables it when it is not null, and it
     * stays null until a long press happens.
     */
    private static ConstraintLayout row;
    /**
     * Static so the static cancelSelection can use them without an instance; initUi, setAdapter
     * and onCreate assign them, so they hold whatever the most recent instance set.
     */
    private static ConstraintLayout deletionBar;
    private static SwipeRefreshLayout swipeRefreshLayout;
    private static VoiceMailAdapter voiceTabAdapter;
    private static VoiceMailPresenter presenter;
    @BindView(R.id.voiceRv)
    RecyclerView voiceRv;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressBarHorizontal)
    ProgressBar progressBarHorizontal;
    @BindView(R.id.delete_action)
    TextView delete_action;
    @BindView(R.id.cancel_action)
    TextView cancel_action;
    @BindView(R.id.noView)
    TextView noView;
    /**
     * Host activity callbacks, set in onAttach only when the context implements the interface and
     * cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private Unbinder unbinder;
    /**
     * Views of the dialog built most recently; each dialog method assigns them after build, and
     * its OK callback reads them when clicked, so opening another dialog replaces them.
     */
    private EditText descriptionEt, nameEt;
    private TextView numberTv;
    private Switch statusSwitch;
    /**
     * Registered in onResume and unregistered either at the next onResume or in onDestroy.
     */
    private BroadcastReceiver voiceReceiver;


    /**
     * Creates a fragment with no arguments; all setup happens in the lifecycle methods.
     */
    public static VoiceMailFragment getInstance() {
        return new VoiceMailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.d(TAG, "In onCreate");
        try {
            // The presenter gets the shared repository and this fragment as its view; it must
            // exist before onCreateView, because setAdapter and every click handler go through it.
            presenter = new VoiceMailPresenter(DataRepository.getInstance(ApiManger.getInstance(),
                    DbManager.getInstance(getContext()),
                    PreferenceManager.getInstance()), this, getActivity());
            // onAttach runs before onCreate, so mListener is already set here; if the host does
            // not implement the listener, this call fails and is only logged.
            mListener.onSetToolbarTitleInteraction(getString(R.string.TabShowing_Voicemail));
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voicetab, container, false);
        // Binding must come before initUi and setAdapter, which use the @BindView fields; the
        // Unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this, view);
        try {
            initUi(view);
            setAdapter();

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

            // When the database holds no voicemails, the presenter is asked for the list;
            // otherwise the stored rows are loaded through getAllVoiceMailsFromDb.
            if (presenter.ifNoVoiceMails()) {
                AppLogger.d(TAG, "No voiceMails in db");
                presenter.getVoiceMailListRequest();
            } else {
                AppLogger.d(TAG, "Call from onViewCreated: Getting call logs from DB");
                getAllVoiceMailsFromDb();
            }
            presenter.clearAllFromDb();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewCreated: " + e);
        }
    }

    /**
     * Builds a new adapter over the presenter each time, so every call replaces the list's adapter
     * and rebinds all rows; the bulk-delete handler relies on this to redraw.
     */
    private void setAdapter() {
        try {
            voiceTabAdapter = new VoiceMailAdapter(presenter, getActivity());
            voiceRv.setAdapter(voiceTabAdapter);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setAdapter: " + e);
        }
    }

    private void initUi(View view) {
        try {
            // Stored in the static fields so cancelSelection and onLongClickActions can show and
            // hide them.
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            deletionBar = (ConstraintLayout) view.findViewById(R.id.deletionBar);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            voiceRv.setLayoutManager(mLayoutManager);

            // Swipe buttons are attached only if selection mode is off when the view is built;
            // once attached they stay, which is why each button click checks the mode again.
            if (!isEnableChecker()) {
                new VoiceMailSwipeHelper(getActivity(), voiceRv, 200) {
                    @Override
                    public void instantiateActionButton(final RecyclerView.ViewHolder viewHolder, List<ActionButton> buffer) {
                        AppLogger.d(TAG, "Swipped on itemViewType: " + viewHolder.getItemViewType());
                        // Only general item rows get buttons; rows of any other view type swipe
                        // with an empty buffer.
                        if (viewHolder.getItemViewType() == ViewItem.TYPE_GENERAL) {

                            buffer.add(new ActionButton(getActivity(),
                                    "Delete",
                                    30,
                                    0,
                                    Color.RED,
                                    new VoiceMailSwipeActionClickListener() {
                                        @Override
                                        public void onClick(int pos) {
                                            try {
                                                if (!isEnableChecker()) {
                                                    // Deletes by the holder's adapter position read at
                                                    // click time, not by the pos argument the listener
                                                    // receives.
                                                    presenter.deleteVoiceMailRequest(viewHolder.getAdapterPosition());
                                                } else {
                                                    showMessage("Not available in selection mode");
                                                }
                                            } catch (Exception e) {
                                                AppLogger.d(TAG, "Exception in Delete Click: " + e);
                                            }

                                        }
                                    }));

                            buffer.add(new ActionButton(getActivity(), "More", 30, 0, Color.GRAY,
                                    new VoiceMailSwipeActionClickListener() {
                                        @Override
                                        public void onClick(int pos) {
                                            try {
                                                if (!isEnableChecker()) {
                                                    VoiceMail voiceMail = new VoiceMail();
                                                    // The presenter resolves the swiped position to its
                                                    // VoiceMail; the bottom sheet gets it and its number
                                                    // and reports the chosen action back through
                                                    // bottomSheetClickListener.
                                                    voiceMail = presenter.getSwipedVoiceMail(pos);
                                                    VoiceMailBottomSheetFragment.getInstance(voiceMail, voiceMail.getNumber())
                                                            .show(getChildFragmentManager(), "voiceMailBottomSheetFragment");
                                                } else {
                                                    showMessage("Not available in selection mode");
                                                }
                                            } catch (Exception e) {
                                                AppLogger.d(TAG, "Exception in More click: " + e);
                                            }
                                        }
                                    }));
                        }
                    }
                };
            }

            // Taps matter only in selection mode, where each tap toggles the row's checkbox and
            // tells the presenter to add or drop that position; long presses reach this
            // ClickListener too, but it does nothing with them.
            voiceRv.addOnItemTouchListener(new RecyclerViewItemClickListener(getActivity(), voiceRv, new ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    CheckBox cb = (CheckBox) view.findViewById(R.id.selectionBox);

                    if (isEnableChecker()) {
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                            cb.setVisibility(View.GONE);
                            presenter.clearSelected(position);
                        } else {
                            cb.setChecked(true);
                            cb.setVisibility(View.VISIBLE);
                            presenter.startSelection(position);
                        }
                    }
                    AppLogger.d(TAG, "Single Click on position :" + position);

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            // Deleting the selection ends selection mode, hides the bar, turns pull-to-refresh
            // back on and installs a fresh adapter, in that order, so the rebuilt rows are bound
            // with the mode already off.
            delete_action.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     presenter.deleteMultiple();
                                                     setEnableChecker(false);
                                                     deletionBar.setVisibility(View.GONE);
                                                     swipeRefreshLayout.setEnabled(true);
                                                     setAdapter();
                                                 }
                                             }
            );

            cancel_action.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     cancelSelection();
                                                 }
                                             }
            );

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is hidden at once rather than when the request finishes.
                    hideSwipeRefreshView();
                    presenter.getVoiceMailListRequest();
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in initUi: " + e);
        }
    }

    /**
     * Leaves selection mode using only the static fields: the presenter clears its selected
     * positions, the app-wide flag goes off, the deletion bar hides and pull-to-refresh works
     * again. notifyDataSetChanged then rebinds every row so checkboxes redraw; a failure there is
     * logged rather than thrown.
     */
    public static void cancelSelection() {
        presenter.clearSelection();
        UnityApplication.getContext().setEnableChecker(false);
        deletionBar.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(true);

        try {
            voiceTabAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in notifyAdapter: " + e);
        }
        if (row != null) {
            row.setEnabled(true);
        }
    }

    @Override
    public void makeCall(String outGoingCallType, String number, String callFrom) {
        try {
            // Forwards the call request to the host; if mListener is null, the catch block only
            // logs.
            mListener.makeCallDialFragmentInteraction(outGoingCallType, number, callFrom);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in makeCall: " + e);
        }
    }

    @Override
    public void unreadVoiceMailCount() {
        AppLogger.d(TAG, "In unreadVoiceMailCount");
        try {
            // Only forwards to the host; the fragment itself keeps no count.
            mListener.getUnreadVoiceMailCount();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in unreadVoiceMailCount: " + e);
        }
    }

    @Override
    public void setEnableChecker(boolean isEnable) {
        try {
            // The selection-mode flag lives on the application object, not on this fragment, so it
            // outlives the instance; onDetach and onDestroy switch it off for that reason.
            UnityApplication.getContext().setEnableChecker(isEnable);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setEnableChecker: " + e);
        }
    }

    @Override
    public boolean isEnableChecker() {
        // Read on every tap, long press and swipe-button click, so each gesture acts on the
        // current mode.
        return UnityApplication.getContext().isEnableChecker();
    }

    @Override
    public void startContactDetailsActivity(String userId, String type, String tabType) {
        try {
            // Both overloads start ContactDetailsActivity with request code 400. This one passes
            // the contact as userId and type strings; the other passes a Directories object under
            // the "directory" key.
            Intent intent = new Intent(getContext(), ContactDetailsActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("type", type);
            intent.putExtra("tabType", tabType);
            startActivityForResult(intent, 400);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startContactDetailsActivity: " + e);
        }
    }

    @Override
    public void startContactDetailsActivity(Directories directories, String tabType) {
        try {
            Intent intent = new Intent(getContext(), ContactDetailsActivity.class);
            intent.putExtra("directory", directories);
            intent.putExtra("tabType", tabType);
            startActivityForResult(intent, 400);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startContactDetailsActivity: " + e);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // The RuntimeException is caught by the surrounding try, so a host without the
            // interface only produces a log line and mListener stays null; later mListener calls
            // then land in their own catch blocks.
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

    public void hideSwipeRefreshView() {
        try {
            // Stops the spinner only while it is showing; the null check covers calls after
            // onDetach has cleared the static field.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideSwipeRefreshView: " + e);
        }
    }

    @Override
    public void onDetach() {
        try {
            super.onDetach();
            // Dropping the host reference, stopping playback and turning off the app-wide
            // selection flag happen before the static references below are cleared.
            mListener = null;
            presenter.releaseMediaPlayer();
            setEnableChecker(false);
            // the static views, adapter and presenter would keep the activity after it is gone
            row = null;
            deletionBar = null;
            swipeRefreshLayout = null;
            voiceTabAdapter = null;
            presenter = null;
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDetach: " + e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Drops the receiver registered in the last onResume; if none was ever registered, the
            // exception is caught and logged.
            requireActivity().unregisterReceiver(voiceReceiver);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception while unregistering notificationReceiver: " + e);
        }

        try {
            super.onDestroy();
            setEnableChecker(false);
            // Releases the ButterKnife bindings made in onCreateView, which sets the bound view
            // fields back to null.
            unbinder.unbind();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDestroy: " + e);
        }
    }

    @Override
    public void notifyAdapter() {
        try {
            // Rebinds every row from the adapter's current data; a null adapter only produces a
            // log line.
            voiceTabAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in notifyAdapter: " + e);
        }
    }

    @Override
    public void showLoadingIndicator() {
        try {
            // Each progress method checks its view for null, since unbind in onDestroy clears the
            // bound fields.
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
    public void showHorizontalProgress() {
        try {
            if (progressBarHorizontal != null) {
                progressBarHorizontal.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showHorizontalProgress: " + e);
        }
    }

    @Override
    public void hideHorizontalProgress() {
        try {
            if (progressBarHorizontal != null) {
                progressBarHorizontal.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideHorizontalProgress: " + e);
        }
    }

    private String formatVoiceMailNumber(String number) {
        // Removes every "tel:" occurrence, so "tel:5551234" becomes "5551234"; numbers without the
        // prefix pass through unchanged.
        return number.contains("tel:") ? number.replace("tel:", "") : number;
    }

    @Override
    public void personalDirectoryDialog(final String number) {
        try {
            // autoDismiss is off, so the dialog closes only through the explicit dismiss calls in
            // the two button callbacks.
            MaterialDialog dialog = new MaterialDialog.Builder(requireActivity())
                    .title(getResources().getString(R.string.Menu_Context_PersonalDirectory_AddTo))
                    .backgroundColor(getResources().getColor(R.color.colorDialogBg))
                    .titleColorRes(R.color.colorPrimaryText)
                    .customView(R.layout.dialog_add_to_personal_directory, true)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .cancelable(true)
                    .autoDismiss(false)
                    .onPositive((dialog1, which) -> {
                        // The dialog is dismissed before the name is checked, so an empty name
                        // still closes it and only shows an error.
                        dialog1.dismiss();
                        String num = numberTv.getText().toString().trim();
                        // The trimmed name goes through trimSlash and is written back into the
                        // field before the empty check; the number shown in the dialog loses any
                        // tel: prefix before the presenter's request.
                        String name = presenter.trimSlash(nameEt.getText().toString().trim());
                        nameEt.setText(name);
                        nameEt.setSelection(name.length());
                        if (!name.isEmpty()) {
                            AppLogger.d(TAG, "Name to add: " + name);
                            num = formatVoiceMailNumber(num);
                            presenter.addToPersonalDirectoryRequest(name, num);
                        } else {
                            showError(R.string.Misc_Name);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();

            // The views are looked up after build and before show; the OK callback reads them
            // through the fields only when it runs.
            nameEt = (EditText) dialog.getCustomView().findViewById(R.id.nameEt);
            numberTv = (TextView) dialog.getCustomView().findViewById(R.id.numberTv);
            numberTv.setText(number);

            nameEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text containing a slash or backslash goes through trimSlash and is written
                    // back with the cursor at the end; setText re-enters this method, and the
                    // contains check decides whether it runs again.
                    if (s.length() != 0) {
                        if (s.toString().contains("\\") || s.toString().contains("/")) {
                            String nameText = presenter.trimSlash(s.toString());
                            nameEt.setText(nameText);
                            nameEt.setSelection(nameText.length());
                        }
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in personalDirectoryDialogInteraction: " + e);
        }
    }

    @Override
    public void bottomSheetClickListener(VoiceMail voiceMail, String clickAction, String callFrom) {
        AppLogger.d(TAG, "clickAction: " + clickAction + " callFrom: " + callFrom);
        try {
            // Every action needs a non-null, non-empty number; otherwise, or for an action string
            // not listed here, nothing happens. showCrm checks the number but opens the record by
            // the voicemail's CRM id.
            switch (clickAction) {
                case "addToPersonal":
                    if (voiceMail.getNumber() != null && !voiceMail.getNumber().isEmpty()) {
                        personalDirectoryDialog(voiceMail.getNumber());
                    }
                    break;
                case "showCrm":
                    if (voiceMail.getNumber() != null && !voiceMail.getNumber().isEmpty()) {
                        openInSalesForce(voiceMail.getCrmId());
                    }
                    break;
                case "addCrmEntry":
                    if (voiceMail.getNumber() != null && !voiceMail.getNumber().isEmpty()) {
                        addCallLogToCrmDialogInteraction(voiceMail);
                    }
                    break;
                case "sendSms":
                    if (voiceMail.getNumber() != null && !voiceMail.getNumber().isEmpty()) {
                        sendSms(voiceMail.getNumber());
                    }
                    break;
                case "copyNumber":
                    if (voiceMail.getNumber() != null && !voiceMail.getNumber().isEmpty()) {
                        copyToClipBoard(voiceMail.getNumber());
                    }
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in bottomSheetClickListener: " + e);
        }
    }

    private void copyToClipBoard(CharSequence textToCopy) {
        try {
            // Uses the plain-text setText of android.content.ClipboardManager, then confirms with
            // a message.
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(textToCopy);
            showMessage("Copied to clipboard");
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in copyToClipBoard: " + e);
        }
    }

    @Override
    public void addCallLogToCrmDialogInteraction(final VoiceMail voiceMail) {
        try {
            // Same pattern as the directory dialog: autoDismiss off, explicit dismiss in both
            // callbacks, and views read through fields when OK is pressed.
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title(getResources().getString(R.string.Settings_Cti_Crm_AddActivityLogEntry))
                    .backgroundColor(getResources().getColor(R.color.colorDialogBg))
                    .titleColorRes(R.color.colorPrimaryText)
                    .customView(R.layout.dialog_add_to_crm_call_log, true)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .cancelable(true)
                    .autoDismiss(false)
                    .onPositive((dialog1, which) -> {
                        dialog1.dismiss();
                        String desc = descriptionEt.getText().toString().trim();
                        // The switch state is sent as the entry's completion flag; an empty
                        // description closes the dialog and shows an error instead of sending.
                        boolean isComplete = statusSwitch.isChecked();
                        if (!desc.isEmpty()) {
                            AppLogger.d(TAG, "Crm call log entry message: " + desc);
                            presenter.addCallLogToCrmRequest(voiceMail, desc, isComplete);
                        } else {
                            showError(R.string.Settings_Cti_Crm_AddActivityLogEntry);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();

            descriptionEt = (EditText) dialog.getCustomView().findViewById(R.id.descriptionEt);
            statusSwitch = (Switch) dialog.getCustomView().findViewById(R.id.statusSw);

            // Prefills the description from the voicemail's name, so a name such as Support gives
            // "Call from Support"; the user can edit it before pressing OK.
            String desc = "Call from " + voiceMail.getName();
            descriptionEt.setText(desc);
            dialog.show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addCallLogToCrmDialog: " + e);
        }
    }

    @Override
    public void showCrmPasswordExpiryAlert(ApiFault apiFault) {
        showCrmPasswordExpiryAlertDialog(apiFault);
    }

    @Override
    public void onLongClickActions(View view, int position) {

        // Entering selection mode is ignored while it is already on; further rows are toggled by
        // single taps.
        if (!isEnableChecker()) {
            CheckBox cb = (CheckBox) view.findViewById(R.id.selectionBox);
            row = (ConstraintLayout) view.findViewById(R.id.row);

            // Playback is stopped before rows become selectable.
            presenter.releaseMediaPlayer();

            if (cb.isChecked()) {
                cb.setChecked(false);
                cb.setVisibility(View.GONE);
                presenter.clearSelected(position);
            } else {
                cb.setChecked(true);
                cb.setVisibility(View.VISIBLE);
                presenter.startSelection(position);
            }
            // Turning selection on also disables pull-to-refresh, so a pull cannot reload the list
            // while rows are checked; cancelSelection and the delete handler turn it back on.
            setEnableChecker(true);
            deletionBar.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(false);
            AppLogger.d(TAG, "Long press position : " + position);
        }
    }

    /**
     * Callbacks the host activity must implement; onAttach checks for it.
     */
    public interface OnFragmentInteractionListener {
        void makeCallDialFragmentInteraction(String outGoingCallType, String number, String callFrom);

        void getuserStatusFragmentInteraction(boolean isVisible);

        void onSetToolbarTitleInteraction(String title);

        void getUnreadVoiceMailCount();

    }

    /**
     * Row gesture callbacks, each given the row view under the touch and that view's layout
     * position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns raw RecyclerView touches into row taps and long presses through a GestureDetector,
     * without taking over scrolling.
     */
    public class RecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener {
        private ClickListener clickListener;

        private GestureDetector gestureDetector;

        public RecyclerViewItemClickListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent motionEvent) {
                    AppLogger.d(TAG, "In onLongPress");

                    try {
                        // Finds the row under the press point; a press between rows yields null
                        // and is ignored.
                        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                        if (child != null && clickListener != null) {
                            clickListener.onLongClick(child, recyclerView.getChildLayoutPosition(child));
                        }

                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in onLongPress: " + e);
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            try {
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                // Every event is fed to the detector, and onClick fires for the row under the
                // finger only when the detector reports a completed tap.
                if (child != null && clickListener != null && gestureDetector.onTouchEvent(motionEvent)) {
                    clickListener.onClick(child, recyclerView.getChildLayoutPosition(child));
                }
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in onInterceptTouchEvent: " + e);
            }
            // Always returns false, so the RecyclerView keeps handling scrolls and the row views
            // still get their own touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Any receiver from an earlier resume is unregistered before a new one is made, so
            // repeated resumes leave only one registered.
            if (voiceReceiver != null) {
                requireActivity().unregisterReceiver(voiceReceiver);
            }
            // reloads the voicemail list from the db when a voicemail broadcast arrives
            voiceReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reacts only when the intent has an action and its "type" extra equals
                    // "voicemail_broadcast"; the filter already limits actions to that same
                    // string.
                    if (intent.getAction() != null) {
                        if (intent.hasExtra("type")) {
                            if ("voicemail_broadcast".equals(intent.getStringExtra("type"))) {
                                AppLogger.d(TAG, "Call from broadcast; Getting voiceMail from Db");
                                getAllVoiceMailsFromDb();
                            }
                        }
                    }
                }
            };

            // From Android 13 the overload that takes an export flag is used and the receiver is
            // registered as exported; older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireActivity().registerReceiver(voiceReceiver, new IntentFilter("voicemail_broadcast"), Context.RECEIVER_EXPORTED);
            } else {
                requireActivity().registerReceiver(voiceReceiver, new IntentFilter("voicemail_broadcast"));
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onResume: " + e);
        }
    }

    @Override
    public void getAllVoiceMailsFromDb() {
        try {
            // Both onViewCreated and the broadcast receiver reload the list through this call into
            // the presenter.
            presenter.getAllVoiceMailsFromDb();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getAllVoiceMailsFromDb: " + e);
        }
    }

    @Override
    public void setNodata(final boolean isNodata) {
        AppLogger.d(TAG, "isNodata: " + isNodata);

        try {
            // The message is built on the calling thread, and the view update is posted with
            // runOnUiThread so callers on any thread can use this method; true shows "No" plus the
            // voicemail label, and false hides the text.
            if (noView != null) {
                String str = getString(R.string.Misc_No) + " " + getString(R.string.Settings_Services_Voicemail);
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noView.setText(str);
                        noView.setVisibility(isNodata ? View.VISIBLE : View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setNodata: " + e);
        }
    }
}
