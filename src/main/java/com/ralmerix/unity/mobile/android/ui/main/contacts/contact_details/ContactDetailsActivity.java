/*
 * Shows one contact's details: a toolbar with the name and presence, tabs that depend on the kind
 * of contact, a favourite toggle and a call button. onCreate builds the presenter and reads the
 * intent. A CRM contact arrives as a Directories extra; other contacts are looked up by id through
 * the presenter, which answers through setDirectory. setDirectory stores the contact, reads its
 * favourite flag, refreshes the menu and builds the tabs once. Calls started from the toolbar, the
 * tabs or the dialogs go through callOption or callNumber to presenter.makeCall, or to androidCall
 * for a native call.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseActivity;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.main.calllog.calllogbottomsheet.CallLogBottomSheetFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.all.AllTabFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.call.CallTabFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.info.InfoFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.message.MessageTabFragment;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailsActivity extends BaseActivity implements ContactDetailsContract.View,
        AllTabFragment.OnFragmentInteractionListener,
        CallTabFragment.OnFragmentInteractionListener,
        MessageTabFragment.OnFragmentInteractionListener,
        InfoFragment.OnFragmentInteractionListener,
        CallLogBottomSheetFragment.OnBottomSheetInteractionListener {

    private static final String TAG = "ContactDetailsActivity";

    /**
     * These three keys are stored through presenter.setTempOutGoingCallType and matched against
     * tempOutGoingCallType to preselect a row in the call-option dialog.
     */
    private static final String USE_CALL_THROUGH = "Use call through";
    private static final String USE_CALL_BACK = "Use call back";
    private static final String USE_MY_MOBILE = "Use my mobile";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.toolbarSubTitle)
    TextView toolbarSubTitle;
    @BindView(R.id.contactDetailsTabs)
    TabLayout contactDetailsTabs;
    @BindView(R.id.contactDetailsViewpager)
    ViewPager contactDetailsViewpager;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private ContactDetailsPresenter presenter;

    // extras
    private String idValue = "";
    private String idType = "";
    private String tabType = "";
    /**
     * Non-empty only when the intent carries a call id. It enables the Transfer options and is
     * passed as the call id of transfers; the fields above are never null because stringExtra
     * turns a missing extra into "".
     */
    private String callId = "";

    private Directories directory;
    /**
     * Set only when the intent carries a directory extra. It selects the CRM tab set, the CRM
     * favourite store and the CRM delete on unfavourite.
     */
    private boolean isCrmContact = false;
    private boolean isFavorite = false;
    private MenuItem favoriteItem;
    private MenuItem callItem;

    /**
     * Parallel lists with the same index: addTab fills both, and TabsAdapter reads a fragment and
     * its title by position.
     */
    private final List<Fragment> tabFragments = new ArrayList<>();
    private final List<String> tabTitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactdetails);
        ButterKnife.bind(this);
        // The presenter must exist before readExtras, which may call presenter.getDirectoryfromDb.
        presenter = new ContactDetailsPresenter(DataRepository.getInstance(ApiManger.getInstance(),
                DbManager.getInstance(this), PreferenceManager.getInstance()), this);
        setToolBar();
        // Runs after setToolBar so a CRM contact's name replaces the default title.
        readExtras(getIntent());
    }

    private void setToolBar() {
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            toolbarTitle.setText(R.string.contact_details);
            toolbarSubTitle.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setToolBar: " + e);
        }
    }

    private void readExtras(Intent intent) {
        try {
            idValue = stringExtra(intent, "userId");
            idType = stringExtra(intent, "type");
            tabType = stringExtra(intent, "tabType");
            callId = stringExtra(intent, "callId");
            String uniqueId = stringExtra(intent, "uniqueId");
            AppLogger.d(TAG, "userId: " + idValue + " type: " + idType + " tabType: " + tabType
                    + " uniqueId: " + uniqueId + " callId: " + callId + " from: " + stringExtra(intent, "from"));

            Directories crmDirectory = (Directories) intent.getSerializableExtra("directory");
            if (crmDirectory != null) {
                isCrmContact = true;
                setDirectory(crmDirectory);
                // The name is used when non-empty; otherwise the first name is shown.
                setToolBarTitle(crmDirectory.getName() != null && !crmDirectory.getName().isEmpty()
                        ? crmDirectory.getName() : crmDirectory.getFirstName());
            } else {
                // With no userId but a uniqueId, the contact is looked up by uniqueId with type
                // "id".
                if (idValue.isEmpty() && !uniqueId.isEmpty()) {
                    idValue = uniqueId;
                    idType = "id";
                }
                // With no usable id at all there is nothing to show, so the screen closes.
                if (idValue.isEmpty()) {
                    AppLogger.d(TAG, "No contact given; closing");
                    finish();
                    return;
                }
                // The flag is true only for type "userId", so a lookup with type "id" passes
                // false. The found contact comes back through setDirectory.
                presenter.getDirectoryfromDb(idValue, "userId".equals(idType));
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in readExtras: " + e);
        }
    }

    private String stringExtra(Intent intent, String key) {
        String value = intent != null ? intent.getStringExtra(key) : null;
        // Returns "" for a missing key or a null intent, so callers can test with isEmpty.
        return value != null ? value : "";
    }

    private boolean hasUserId() {
        // A contact with a non-empty user id is a directory user. Favourites and tabs are keyed by
        // that id, and the other contacts fall back to their name.
        return directory != null && directory.getUserId() != null && !directory.getUserId().isEmpty();
    }

    // true for a BroadWorks person (not a hunt group, auto attendant, ...): has IM and chat
    private boolean isImUser() {
        // The presenter decides exclusion from the display name, built here as first name, a space
        // and last name.
        return hasUserId() && !presenter.excludedUsers(directory.getFirstName() + " " + directory.getLastName());
    }

    // <editor-fold desc="Tabs">

    private void setupTabs() {
        try {
            // The tabs are built once; later setDirectory calls keep the existing tabs and
            // fragments.
            if (contactDetailsViewpager.getAdapter() != null) {
                return;
            }
            tabFragments.clear();
            tabTitles.clear();

            // CRM contacts get Calls and Info. Users with an id get All, Calls, Message and Info
            // when they are IM users, otherwise Calls and Info. Everyone else gets Info only.
            if (isCrmContact) {
                addTab(CallTabFragment.getInstance(directory), getString(R.string.calls));
                addTab(InfoFragment.getInstance(directory), getString(R.string.info));
            } else if (hasUserId()) {
                String userId = directory.getUserId();
                if (isImUser()) {
                    addTab(AllTabFragment.getInstance(userId), getString(R.string.Misc_All));
                }
                addTab(CallTabFragment.getInstance(userId), getString(R.string.calls));
                if (isImUser()) {
                    addTab(MessageTabFragment.getInstance(userId), getString(R.string.Conversation_Log_Message));
                }
                addTab(InfoFragment.getInstance(idValue, idType), getString(R.string.info));
            } else {
                addTab(InfoFragment.getInstance(idValue, idType), getString(R.string.info));
            }

            contactDetailsViewpager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
            contactDetailsTabs.setupWithViewPager(contactDetailsViewpager);

            // tabType "callLog" selects the Calls tab and "imMessages" the Message tab; anything
            // else stays on the first tab. Example: an IM user opened with "callLog" has tabs All,
            // Calls, Message, Info, so index 1 is selected.
            int selected = 0;
            for (int i = 0; i < tabFragments.size(); i++) {
                Fragment fragment = tabFragments.get(i);
                if (("callLog".equals(tabType) && fragment instanceof CallTabFragment)
                        || ("imMessages".equals(tabType) && fragment instanceof MessageTabFragment)) {
                    selected = i;
                }
            }
            contactDetailsViewpager.setCurrentItem(selected, false);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setupTabs: " + e);
        }
    }

    private void addTab(Fragment fragment, String title) {
        tabFragments.add(fragment);
        tabTitles.add(title);
    }

    public class TabsAdapter extends FragmentStatePagerAdapter {

        TabsAdapter(FragmentManager fm) {
            // Only the visible tab's fragment is resumed; the other tabs stay started but paused.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances from tabFragments instead of creating fragments on
            // demand.
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Header, menu and favourite">

    @Override
    public void setToolBarTitle(String name) {
        try {
            // The view may not be bound yet, and a null name leaves the current title in place.
            if (toolbarTitle != null && name != null) {
                toolbarTitle.setText(name);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setToolBarTitle: " + e);
        }
    }

    @Override
    public void setUserImStatus(Boolean onlineStatus, String imStatus, boolean onThePhone) {
        // Posted to the UI thread, so the presenter may call it from any thread.
        runOnUiThread(() -> {
            try {
                // "On the phone" takes precedence over online. Example: onThePhone true with
                // imStatus " In a meeting " shows the call-in-progress text, then " - In a
                // meeting". With no parts at all, the subtitle is hidden.
                List<String> parts = new ArrayList<>();
                if (onThePhone) {
                    parts.add(getString(R.string.call_in_progress));
                } else if (onlineStatus != null && onlineStatus) {
                    parts.add(getString(R.string.Misc_Online));
                }
                if (imStatus != null && !imStatus.trim().isEmpty()) {
                    parts.add(imStatus.trim());
                }
                if (parts.isEmpty()) {
                    toolbarSubTitle.setVisibility(View.GONE);
                } else {
                    toolbarSubTitle.setText(android.text.TextUtils.join(" - ", parts));
                    toolbarSubTitle.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in setUserImStatus: " + e);
            }
        });
    }

    @Override
    public void setDirectory(Directories directory) {
        this.directory = directory;
        // Read before invalidateOptionsMenu, so the rebuilt menu shows the right favourite icon
        // and title.
        isFavorite = readFavorite();
        invalidateOptionsMenu();
        setupTabs();
    }

    @Override
    public String getStringResource(String status) {
        if (status == null) {
            return "";
        }
        // Matching ignores case and surrounding spaces: " Out To Lunch" gives the OutToLunch
        // string. Any other text gives "".
        switch (status.trim().toLowerCase()) {
            case "in a meeting":
                return getString(R.string.OutOfOfficeAssistant_InAMeeting);
            case "out to lunch":
                return getString(R.string.OutOfOfficeAssistant_OutToLunch);
            case "out of the office":
                return getString(R.string.OutOfOfficeAssistant_OutOfTheOffice);
            case "on leave":
                return getString(R.string.OutOfOfficeAssistant_OnLeave);
            case "away sick":
                return getString(R.string.OutOfOfficeAssistant_AwaySick);
            default:
                return "";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_details, menu);
        // The items are kept so that updateMenu can change them after the menu exists; before
        // that, updateMenu skips them.
        favoriteItem = menu.findItem(R.id.action_favorite);
        callItem = menu.findItem(R.id.action_call);
        updateMenu();
        return true;
    }

    private void updateMenu() {
        try {
            if (favoriteItem != null) {
                // The favourite and call actions stay hidden until a contact is known.
                favoriteItem.setVisible(directory != null);
                favoriteItem.setIcon(isFavorite ? R.drawable.ic_favorited : R.drawable.ic_favorite);
                favoriteItem.setTitle(isFavorite ? R.string.Contact_Remove_From_Favourite : R.string.Contact_Add_To_Favourite);
            }
            if (callItem != null) {
                callItem.setVisible(directory != null);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateMenu: " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_call) {
            callContact();
        } else if (id == R.id.action_favorite) {
            toggleFavorite();
        }
        // Every item, including unknown ids, is reported as handled.
        return true;
    }

    private boolean readFavorite() {
        try {
            if (directory == null) {
                return false;
            }
            // Uses the same key order as toggleFavorite: CRM id, then user id, then name. Any
            // error reads as "not favourite".
            if (isCrmContact) {
                return presenter.isFavoriteCrm(directory.getCrmId());
            }
            if (hasUserId()) {
                return presenter.isUserIdFavorite(directory.getUserId());
            }
            return directory.getName() != null && presenter.isFavorite(directory.getName());
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in readFavorite: " + e);
            return false;
        }
    }

    private void toggleFavorite() {
        try {
            if (directory == null) {
                return;
            }
            boolean favorite = !isFavorite;
            // The flag is 1 for favourite and 0 for not, as passed to the database updates and to
            // directory.setFavourite.
            int flag = favorite ? 1 : 0;
            if (isCrmContact) {
                if (favorite) {
                    // For CRM contacts, favouriting saves the contact; unfavouriting deletes the
                    // CRM entry by its id.
                    presenter.manageCrmFavorite(directory, true);
                } else {
                    presenter.deleteCrmDirectory(directory.getCrmId());
                }
            } else if (hasUserId()) {
                presenter.updateFavoriteDirectoriesforUserIdInDb(directory.getUserId(), flag);
            } else if (directory.getName() != null) {
                presenter.updateFavoriteDirectoriesInDb(directory.getName(), flag);
            } else {
                // A contact with no key cannot be stored, so the local state is left unchanged.
                return;
            }
            directory.setFavourite(flag);
            isFavorite = favorite;
            updateMenu();
            // Lets the calling screen know that a favourite changed.
            setResult(RESULT_OK);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in toggleFavorite: " + e);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Calling">

    // toolbar call button: all numbers of the contact (and transfers when a call is in control)
    private void callContact() {
        try {
            if (directory == null) {
                return;
            }
            List<String> options = new ArrayList<>();
            for (String option : presenter.checkCallOptions(directory)) {
                // Options starting with "Transfer" are kept only while a call id is present.
                // Example: ["Call 100", "Transfer 100"] with no call id becomes ["Call 100"],
                // which is dialled directly.
                if (!option.startsWith("Transfer") || !callId.isEmpty()) {
                    options.add(option);
                }
            }
            // No option shows an error, a single option is called at once, and several options
            // open a picker.
            if (options.isEmpty()) {
                showError(getString(R.string.Misc_No) + " " + getString(R.string.Misc_Number));
            } else if (options.size() == 1) {
                callOption(options.get(0));
            } else {
                showCallOptions(options);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in callContact: " + e);
        }
    }

    private void showCallOptions(List<String> options) {
        new MaterialDialog.Builder(this)
                .title(R.string.Menu_Context_Call)
                .items(options)
                .itemsCallback((dialog, itemView, position, text) -> callOption(text.toString()))
                .negativeText(android.R.string.cancel)
                .show();
    }

    // "Call 123" / "Transfer 123"
    private void callOption(String option) {
        // The number is everything after the first space: "Transfer 123" gives transfercall and
        // "123". Text with no space is used whole, and only a transfer passes callId.
        String callType = option.startsWith("Transfer") ? "transfercall" : "normalcall";
        int space = option.indexOf(' ');
        String number = space >= 0 ? option.substring(space + 1).trim() : option.trim();
        AppLogger.d(TAG, "Call option: " + option + " callType: " + callType);
        presenter.makeCall(callType, number, "transfercall".equals(callType) ? callId : "");
    }

    // number picked in a tab
    private void callNumber(String callType, String number) {
        // Blank numbers are ignored.
        if (number == null || number.trim().isEmpty()) {
            return;
        }
        number = number.trim();
        // A requested transfer during a call transfers at once. With a call id and an existing
        // BroadWorks call, the user chooses between Call and Transfer through callOption.
        // Otherwise a normal call is placed.
        if ("transfercall".equals(callType) && !callId.isEmpty()) {
            presenter.makeCall("transfercall", number, callId);
        } else if (!callId.isEmpty() && presenter.isBwCallExist()) {
            List<String> options = new ArrayList<>();
            options.add("Call " + number);
            options.add("Transfer " + number);
            showCallOptions(options);
        } else {
            presenter.makeCall("normalcall", number, "");
        }
    }

    @Override
    public void makeCall(String callType, String number, String userId) {
        try {
            AppLogger.d(TAG, "makeCall from tab; type: " + callType + " number: " + number);
            callNumber(callType, number);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in makeCall: " + e);
        }
    }

    @Override
    public void promptforEachCall(boolean isShowCallThrough, String tempOutGoingCallType, String number) {
        try {
            List<String> callTypes = new ArrayList<>();
            List<String> labels = new ArrayList<>();
            // Call through is offered only when allowed and not while both a native and a
            // BroadWorks call are present.
            if (isShowCallThrough && !(isNativeCallPresent() && presenter.isBwCallExist())) {
                callTypes.add(USE_CALL_THROUGH);
                labels.add(getString(R.string.Misc_Outgoing_Calloptions_Callthrough));
            }
            callTypes.add(USE_CALL_BACK);
            labels.add(getString(R.string.Misc_Outgoing_Calloptions_Callback));
            callTypes.add(USE_MY_MOBILE);
            labels.add(getString(R.string.Misc_Outgoing_Calloptions_Mobile));
            // Preselects the remembered type, or the first row when it is not in the list.
            // Example: "Use call back" is index 1 when call through is shown and index 0 when it
            // is not.
            int selected = Math.max(callTypes.indexOf(tempOutGoingCallType), 0);

            new MaterialDialog.Builder(this)
                    .title(R.string.Misc_Outgoing_Calloption)
                    .items(labels)
                    .itemsCallbackSingleChoice(selected, (dialog, itemView, which, text) -> true)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .onPositive((dialog, which) -> {
                        int index = dialog.getSelectedIndex();
                        // Guards against no selection.
                        if (index < 0 || index >= callTypes.size()) {
                            return;
                        }
                        String callType = callTypes.get(index);
                        presenter.setTempOutGoingCallType(callType);
                        switch (callType) {
                            case USE_MY_MOBILE:
                                androidCall(number);
                                break;
                            case USE_CALL_BACK:
                                presenter.callBackProcedure(number);
                                break;
                            case USE_CALL_THROUGH:
                                // Checked again at confirm time: if a native call and a BroadWorks
                                // call now both exist, call back is used instead.
                                if (isNativeCallPresent() && presenter.isBwCallExist()) {
                                    presenter.callBackProcedure(number);
                                } else {
                                    presenter.callThroughProcedure(number);
                                }
                                break;
                        }
                    })
                    .show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in promptforEachCall: " + e);
        }
    }

    @Override
    public void callImrn(List<String> imrnList) {
        try {
            new MaterialDialog.Builder(this)
                    .items(imrnList)
                    .itemsCallback((dialog, itemView, which, text) -> {
                        // The number is taken as the last space-separated word of the entry; for
                        // example "Office 200" dials 200.
                        String[] parts = text.toString().split(" ");
                        String imrnNumber = parts[parts.length - 1];
                        AppLogger.d(TAG, "Calling imrn number: " + imrnNumber);
                        androidCall(imrnNumber);
                    })
                    .negativeText(android.R.string.cancel)
                    .show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in callImrn: " + e);
        }
    }

    @Override
    public void duplicateImrnCall(String errorSummary, String number) {
        try {
            List<String> labels = new ArrayList<>();
            labels.add(getString(R.string.Misc_Outgoing_Calloptions_Callback));
            labels.add(getString(R.string.Misc_Outgoing_Calloptions_Mobile));
            new MaterialDialog.Builder(this)
                    .title(errorSummary != null && !errorSummary.isEmpty() ? errorSummary : getString(R.string.Call_Through_Not_Available))
                    .items(labels)
                    .itemsCallback((dialog, itemView, which, text) -> {
                        // Index 0 is call back and index 1 is the mobile, matching the label order
                        // above.
                        if (which == 0) {
                            presenter.callBackProcedure(number);
                        } else {
                            androidCall(number);
                        }
                    })
                    .negativeText(android.R.string.cancel)
                    .show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in duplicateImrnCall: " + e);
        }
    }

    @Override
    public boolean isNativeCallPresent() {
        return isNativeCall();
    }

    @Override
    public void androidCall(String number) {
        try {
            AppLogger.d(TAG, "Native call to: " + number);
            // With CALL_PHONE granted the call starts directly; otherwise the number goes to the
            // dial pad. Uri.encode keeps characters such as '#' intact inside the tel: URI.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number))));
            } else {
                openDialpad(number);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in androidCall: " + e);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Tab and bottom sheet interactions">

    @Override
    public void onRefreshInteraction() {
        try {
            // Status is refreshed only for IM users, since the other contacts have no IM presence.
            if (isImUser()) {
                presenter.getStatusFromUserId(directory.getUserId());
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onRefreshInteraction: " + e);
        }
    }

    @Override
    public void imLogoutInteraction() {
        AppLogger.d(TAG, "IM session lost; logging in to IM again");
        presenter.logOutRequest();
    }

    @Override
    public void onLongClickInteraction(CallLog callLog, String tabName) {
        try {
            CallLogBottomSheetFragment bottomSheetFragment =
                    CallLogBottomSheetFragment.getInstance(callLog, tabName, "contactDetails");
            bottomSheetFragment.show(getSupportFragmentManager(), "callLogBottomSheetFragment");
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onLongClickInteraction: " + e);
        }
    }

    @Override
    public void bottomSheetClickListener(CallLog callLog, String clickAction, String callFrom, String origin) {
        AppLogger.d(TAG, "clickAction: " + clickAction + " callFrom: " + callFrom + " origin: " + origin);
        // Actions that need a number are skipped when the entry has none; showCrm needs a CRM id
        // instead. Unknown actions do nothing.
        boolean hasNumber = callLog.getNumber() != null && !callLog.getNumber().isEmpty();
        switch (clickAction) {
            case "copyNumber":
                if (hasNumber) copyToClipBoard(callLog.getNumber());
                break;
            case "addToPersonal":
                if (hasNumber) personalDirectoryDialogInteraction(callLog.getNumber(), callFrom);
                break;
            case "addCrmEntry":
                addCrmCallLogEntryDialog(callLog);
                break;
            case "sendSms":
                if (hasNumber) sendSms(callLog.getNumber());
                break;
            case "showCrm":
                if (callLog.getCrmId() != null && !callLog.getCrmId().isEmpty())
                    openInSalesForce(callLog.getCrmId());
                break;
        }
    }

    @Override
    public void personalDirectoryDialogInteraction(String number, String callFrom) {
        try {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title(R.string.Menu_Context_PersonalDirectory_AddTo)
                    .backgroundColor(ContextCompat.getColor(this, R.color.colorDialogBg))
                    .titleColorRes(R.color.colorPrimaryText)
                    .customView(R.layout.dialog_add_to_personal_directory, true)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .cancelable(true)
                    .autoDismiss(false)
                    .onPositive((materialDialog, which) -> {
                        View view = materialDialog.getCustomView();
                        EditText nameEt = view.findViewById(R.id.nameEt);
                        // Slashes and backslashes are removed before trimming: " A/B " becomes
                        // "AB".
                        String name = nameEt.getText().toString().replace("/", "").replace("\\", "").trim();
                        if (name.isEmpty()) {
                            showError(R.string.Misc_Name);
                            return;
                        }
                        materialDialog.dismiss();
                        presenter.addToPersonalDirectoryRequest(name, number, callFrom);
                    })
                    .onNegative((materialDialog, which) -> materialDialog.dismiss())
                    .build();
            // The number is shown in the dialog before it opens.
            TextView numberTv = dialog.getCustomView().findViewById(R.id.numberTv);
            numberTv.setText(number);
            dialog.show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in personalDirectoryDialogInteraction: " + e);
        }
    }

    private void addCrmCallLogEntryDialog(CallLog callLog) {
        try {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title(R.string.Settings_Cti_Crm_AddActivityLogEntry)
                    .backgroundColor(ContextCompat.getColor(this, R.color.colorDialogBg))
                    .titleColorRes(R.color.colorPrimaryText)
                    .customView(R.layout.dialog_add_to_crm_call_log, true)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .cancelable(true)
                    .autoDismiss(false)
                    .onPositive((materialDialog, which) -> {
                        View view = materialDialog.getCustomView();
                        String message = ((EditText) view.findViewById(R.id.descriptionEt)).getText().toString().trim();
                        boolean finished = ((Switch) view.findViewById(R.id.statusSw)).isChecked();
                        // An empty description shows an error and keeps the dialog open.
                        if (message.isEmpty()) {
                            showError(R.string.Settings_Cti_Crm_AddActivityLogEntry);
                            return;
                        }
                        materialDialog.dismiss();
                        presenter.addCrmCallLogRequest(callLog, message, finished);
                    })
                    .onNegative((materialDialog, which) -> materialDialog.dismiss())
                    .build();
            EditText descriptionEt = dialog.getCustomView().findViewById(R.id.descriptionEt);
            // Prefills the description with the presenter's text for the call direction, followed
            // by the caller name.
            descriptionEt.setText(presenter.isIncoming(callLog) + " " + callLog.getName());
            dialog.show();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addCrmCallLogEntryDialog: " + e);
        }
    }

    private void copyToClipBoard(CharSequence text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
            showMessage("Copied to clipboard");
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in copyToClipBoard: " + e);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Base view">

    @Override
    public void enableFcmAnalytics() {
        try {
            // Turns on Firebase's default data collection for the app.
            FirebaseApp.getInstance().setDataCollectionDefaultEnabled(true);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in enableFcmAnalytics: " + e);
        }
    }

    @Override
    public void showCrmPasswordExpiryAlert(ApiFault apiError) {
        showCrmPasswordExpiryAlertDialog(apiError);
    }

    @Override
    public void showLoadingIndicator() {
        // The progress bar may not be bound yet, so both indicator methods check for null.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoadingIndicator() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            // Runs after the back navigation, so the screen leaves with a slide animation.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBackPressed: " + e);
        }
    }

    // </editor-fold>
}
