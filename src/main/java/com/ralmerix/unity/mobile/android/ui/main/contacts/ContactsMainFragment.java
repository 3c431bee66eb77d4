/*
 * Hosts a two-tab pager of contacts and favorites, ordered by presenter.isContactTab(), with one
 * search box that forwards its text to both tab fragments and progress views for directory sync.
 * While resumed it listens for "contact_broadcast" intents, whose "type" extra drives the status
 * layout, the application-wide sync flag and reloads in the tab fragments. Tab fragments call back
 * through the listener interfaces implemented here, and calls, refreshes and sync requests are
 * passed on to the host activity, which must implement OnToolbarTitleInteractionListener.
 * Lifecycle order matters: onAttach sets the listener used in onCreate and onCreateView, and
 * onCreate builds the presenter used by onCreateView, onResume and setupViewPager.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.ContactDetailsActivity;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contactstab.ContactsTabFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.favoritestab.FavoritesTabFragment;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.Serializable;

/**
 * Callbacks from ContactsTabFragment and FavoritesTabFragment arrive through the two listener
 * interfaces, while the presenter drives the progress views through ContactsMainContract.View.
 */
public class ContactsMainFragment extends BaseFragment implements ContactsMainContract.View, ContactsTabFragment.OnContactInteractionListener, FavoritesTabFragment.OnFavoritesInteractionListener, Serializable{

    // Log tag
    private static String TAG = "ContactsMainFragment";

    /**
     * PARAM1 holds the call type, PARAM2 the call id and PARAM3 the tab to preselect, as filled by
     * the getInstance factories.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private Unbinder unbinder;

    private ContactsMainPresenter presenter;

    /**
     * Empty defaults keep these non-null when an argument is absent; setupViewPager calls
     * isEmpty() on tabType, and callType and callId are passed on as they stand.
     */
    private String callType = "";
    private String callId = "";
    private String tabType = "";

    public ContactsMainFragment() {
        // Required empty public constructor
    }

    @BindView(R.id.contactTabs)
    TabLayout contactTabs;

    @BindView(R.id.contactViewpager)
    ViewPager contactViewpager;

    @BindView(R.id.searchView)
    SearchView searchView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.loaderLayout)
    ConstraintLayout loaderLayout;

    @BindView(R.id.loadingStatusText)
    TextView loadingStatusText;

    /**
     * Last fragment handed out by TabsAdapter.getItem through changeFragment, returned for any
     * position other than 0 or 1.
     */
    private Fragment currentFragment;

    /**
     * Sets only the tab to preselect, so callType and callId keep their empty defaults.
     */
    public static Fragment getInstance(String tabType) {
        ContactsMainFragment fragment = new ContactsMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM3, tabType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Call type and id are later passed to the host when a contact's call action is used, together
     * with the tab to preselect.
     */
    public static Fragment getInstance(String callType, String callId, String tabType) {
        ContactsMainFragment fragment = new ContactsMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, callType);
        args.putString(ARG_PARAM2, callId);
        args.putString(ARG_PARAM3, tabType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unregistering a receiver that is not registered throws, so any failure is caught and
     * ignored; this lets onResume, onPause, onStop and onDestroy all call it without tracking
     * whether it is registered.
     */
    private void unregisterReceiver() {
        try {
            requireActivity().unregisterReceiver(contactReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Each argument overwrites its empty default only when it is present.
            if (getArguments().getString(ARG_PARAM1) != null) {
                this.callType = getArguments().getString(ARG_PARAM1);
            }
            if (getArguments().getString(ARG_PARAM2) != null) {
                this.callId = getArguments().getString(ARG_PARAM2);
            }
            if (getArguments().getString(ARG_PARAM3) != null) {
                this.tabType = getArguments().getString(ARG_PARAM3);
            }

            // The repository is built from the API, database and preference singletons; mListener
            // is already set because onAttach runs before onCreate.
            presenter = new ContactsMainPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getContext()), PreferenceManager.getInstance()), this);
            mListener.onSetToolbarTitleInteraction(getString(R.string.TabShowing_Contacts));

            setHasOptionsMenu(true);
        } catch (Exception except) {
            AppLogger.d(TAG, "Exception in onCreate: " + except);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // If the host does not implement the listener, the RuntimeException is caught and
            // logged below, so mListener stays null.
            if (context instanceof ContactsMainFragment.OnToolbarTitleInteractionListener) {
                mListener = (ContactsMainFragment.OnToolbarTitleInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnToolbarTitleInteractionListener");
            }
        } catch (Exception except) {
            AppLogger.d(TAG, "Exception in onAttach: " + except);
        }
    }

    private BroadcastReceiver contactReceiver;

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the repository's loading flags on each return to the foreground, so the
        // indicators match sync progress made while the fragment was paused.
        presenter.checkContactsPreferences();
        // A new receiver is built on every resume; it ignores intents that lack an action or a
        // "type" extra.
        contactReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction() != null && intent.hasExtra("type")) {
                    String type = intent.getStringExtra("type");
                    // Generic title kept when directoryRecord is missing or is not one of the five
                    // known names.
                    String loadingDataTitle = "Loading directories";
                    String fetchDirRecord = intent.getStringExtra("directoryRecord");
                    if(fetchDirRecord != null) {
                        switch (fetchDirRecord) {
                            case "personalDirectory":
                                loadingDataTitle = "Loading personal directories";
                                break;
                            case "groupDirectory":
                                loadingDataTitle = "Loading group directories";
                                break;
                            case "groupCommonDirectory":
                                loadingDataTitle = "Loading group common directories";
                                break;
                            case "enterpriseDirectory":
                                loadingDataTitle = "Loading enterprise directories";
                                break;
                            case "enterpriseCommonDirectory":
                                loadingDataTitle = "Loading enterprise common directories";
                                break;
                        }
                    }
                    // Both counts default to 0 when their extras are absent.
                    int totalRecord = intent.getIntExtra("totalContacts", 0);
                    int fetchDirRecordIndex = intent.getIntExtra("directoryRecordIndex", 0);
                    switch (type) {
                        case "directoryCountUpdate":
                            // The index is decremented before display; e.g. directoryRecordIndex
                            // 3, totalContacts 5 and groupDirectory give "Loading group
                            // directories 2 of 5", while an index of 1 becomes 0 and shows
                            // nothing.
                            fetchDirRecordIndex--;
                            // The only update skipped here is for personalDirectory when the
                            // decremented index equals the total.
                            if (fetchDirRecordIndex != totalRecord || !"personalDirectory".equals(fetchDirRecord)) {
                                if (fetchDirRecordIndex > 0) {
                                    showLoadingStatusLayout(true);
                                    String status = loadingDataTitle + " " + fetchDirRecordIndex + " of " + totalRecord;
                                    loadingStatusText.setText(status);
                                }
                            }
                            break;
                        // end clears the global sync flag, which lets onRefreshInteraction start a
                        // new sync, and reloads favorites from the database.
                        case "end":
                            showLoadingStatusLayout(false);
                            UnityApplication.getContext().setSyncInProgress(false);
                            FavoritesTabFragment.getInstance().getFavoritesDirectoriesFromDb();
                            break;
                        // start sets the global sync flag, so refresh requests are refused until
                        // end or directoryLoadingFailed clears it.
                        case "start":
                            UnityApplication.getContext().setSyncInProgress(true);
                            showLoadingIndicator();
                            ContactsTabFragment.getInstance().getDirectoriesFromDb();
                            break;
                        // directoryEnd only reloads the contacts list, and directoryCompleted only
                        // hides the status layout.
                        case "directoryEnd":
                            ContactsTabFragment.getInstance().getDirectoriesFromDb();
                            break;
                        case "directoryCompleted":
                            showLoadingStatusLayout(false);
                            break;
                        // A failed load clears the sync flag as end does, hides both progress
                        // views and reloads contacts from the database.
                        case "directoryLoadingFailed":
                            UnityApplication.getContext().setSyncInProgress(false);
                            showLoadingStatusLayout(false);
                            hideLoadingIndicator();
                            ContactsTabFragment.getInstance().getDirectoriesFromDb();
                            break;
                        case "directoryDeleted":
                            FavoritesTabFragment.getInstance().getFavoritesDirectoriesFromDb();
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        // Drops any earlier registration before registering again; if there is none,
        // unregisterReceiver swallows the failure.
        unregisterReceiver();
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps
        // out, while older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(
                    contactReceiver,
                    new IntentFilter("contact_broadcast"), Context.RECEIVER_NOT_EXPORTED
            );
        } else{
            requireActivity().registerReceiver(
                    contactReceiver,
                    new IntentFilter("contact_broadcast")
            );
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host activity; onRefreshInteraction and contactSyncInteraction check for
        // null before using it.
        mListener = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contactmain, container, false);
        // Binds the @BindView fields to this layout; the bindings are released in onDestroy.
        unbinder = ButterKnife.bind(this, v);
        try {
            // Starts with the progress bar visible; checkContactsPreferences then hides it if
            // directory loading has already finished.
            showLoadingIndicator();
            // setIconified(false) expands the search field, and clearFocus stops the keyboard from
            // opening on entry.
            searchView.setIconified(false);
            searchView.clearFocus();
            // Tells the host to hide its user-status view while this screen is shown.
            mListener.getuserStatusFragmentInteraction(false);
            presenter.checkContactsPreferences();
        } catch (Exception except) {
            AppLogger.d(TAG, "Exception in onCreateView: " + except);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the bound tab layout and pager already exist.
        setupViewPager();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    private TabsAdapter tabsAdapter;

    private void setupViewPager() {
        try {
            // Tab order follows the repository setting: contacts first when isContactTab() is
            // true, favorites first otherwise; TabsAdapter.getItem and the tabType selection below
            // use the same mapping.
            if (presenter.isContactTab()) {
                contactTabs.addTab(contactTabs.newTab().setText(R.string.TabShowing_Contacts));
                contactTabs.addTab(contactTabs.newTab().setText(R.string.TabShowing_Favourites));
            } else {
                contactTabs.addTab(contactTabs.newTab().setText(R.string.TabShowing_Favourites));
                contactTabs.addTab(contactTabs.newTab().setText(R.string.TabShowing_Contacts));
            }
            tabsAdapter = new ContactsMainFragment.TabsAdapter(getChildFragmentManager(), contactTabs.getTabCount());
            contactViewpager.setAdapter(tabsAdapter);
            // Pager swipes update the selected tab, and the tab listener below moves the pager,
            // keeping the two in step.
            contactViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(contactTabs));

            contactTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    contactViewpager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // Preselects the requested page; e.g. favoritesTab with isContactTab() true selects
            // position 1, and any other value leaves the first page showing.
            if(!this.tabType.isEmpty()) {
                AppLogger.d(TAG, "Selected tab: " + tabType);
                switch (tabType) {
                    case "contactsTab":
                        if (presenter.isContactTab()) {
                            contactViewpager.setCurrentItem(0);
                        } else {
                            contactViewpager.setCurrentItem(1);
                        }
                        break;
                    case "favoritesTab":
                        if (presenter.isContactTab()) {
                            contactViewpager.setCurrentItem(1);
                        } else {
                            contactViewpager.setCurrentItem(0);
                        }
                        break;
                }
            }
            // On ACTION_UP the field is expanded, and returning false lets the SearchView go on
            // handling the touch as usual.
            searchView.setOnTouchListener((view,motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    searchView.setIconified(false);
                }

                return false;
            });
            searchView.setOnClickListener(view -> searchView.setIconified(false));
            // Both a submit and every text change filter the lists, and returning true marks the
            // event as handled.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    setQuery(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    setQuery(newText);
                    return true;
                }
            });
        } catch (Exception except) {
            AppLogger.d(TAG, "Exception in onCreate: " + except);
        }
    }

    /**
     * Pushes the query to both tab fragments through their static setters, so each list is
     * filtered whichever tab is showing.
     */
    private void setQuery(String query) {
        try {
            ContactsTabFragment.setQuery(query);
            FavoritesTabFragment.setQuery(query);
        }catch (Exception except) {
            AppLogger.d(TAG, "Exception in onCreate: " + except);
        }
    }

    /**
     * The base class may destroy and recreate page fragments; getItem hands back the tab
     * fragments' getInstance() results and records each one in currentFragment.
     */
    public class TabsAdapter extends FragmentStatePagerAdapter {

        /**
         * getCount returns this value, so the pager always has two pages.
         */
        private int mNumOfTabs = 2;

        private int noofTabs;

        TabsAdapter(FragmentManager fm, int noofTabs) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page's fragment.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map to fragments by the same isContactTab() rule as the tab order, so tab
            // labels and pages line up.
            switch (position) {
                case 0:
                    if (presenter.isContactTab()) {
                        return changeFragment(ContactsTabFragment.getInstance());
                    } else {
                        return changeFragment(FavoritesTabFragment.getInstance());
                    }
                case 1:
                    if (presenter.isContactTab()) {
                        return changeFragment(FavoritesTabFragment.getInstance());
                    } else {
                        return changeFragment(ContactsTabFragment.getInstance());
                    }
                default:
                    return currentFragment;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings; the bound views must not be touched after this.
        unbinder.unbind();
        unregisterReceiver();
    }

    @Override
    public void onRefreshInteraction() {
        try {
            if(mListener != null) {
                if(UnityApplication.getContext().isSyncInProgress()) {
                    Toast.makeText(getActivity(), "Contacts syncing in progress. Cannot refresh this time", Toast.LENGTH_SHORT).show();
                } else {
                    AppLogger.d(TAG, "Starting Contacts syncing from contacts tab.");
                    mListener.onRefreshContactsInteraction();
                }
            }
        } catch (Exception except) {
            AppLogger.d(TAG, "Exception in onRefreshInteraction: " + except);
        }
    }

    @Override
    public void callClickContacts(Directories directoryDetails) {
        try {
            // Passes the call type and id from the arguments, which are empty when the
            // single-argument factory was used.
            mListener.makeCallContactsFragmentInteraction(this.callType, directoryDetails, this.callId);
        } catch (Exception except) {
            AppLogger.d(TAG, "Exception in callClickContacts: " + except);
        }
    }

    @Override
    public void showLoadingIndicator(boolean isShowLoadingIndicator) {
        try {
            if(isShowLoadingIndicator) {
                showLoadingIndicator();
            } else {
                hideLoadingIndicator();
            }
        } catch (Exception except) {
            AppLogger.d(TAG, "Exception in showLoadingIndicator: " + except);
        }
    }

    @Override
    public void contactSyncInteraction() {
        try {
            if (mListener != null) {
                mListener.contactSyncInteraction();
            }
        } catch (Exception except) {
            AppLogger.d(TAG, "Exception in contactSyncInteraction: " + except);
        }
    }

    @Override
    public void redirectContactDetailsActivityInteraction(String userId, String type, String uniqueId, String tabType, String tab) {
        try {
            // Opens contact details by id; callId comes from the arguments, and request code 400
            // marks the result.
            Intent intent = new Intent(getContext(), ContactDetailsActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("callId", this.callId);
            intent.putExtra("type", type);
            intent.putExtra("tabType", tabType);
            intent.putExtra("uniqueId", uniqueId);
            intent.putExtra("from", tab);
            startActivityForResult(intent, 400);
        } catch (Exception except) {
            AppLogger.d(TAG, "Exception in startContactDetailsActivity: " + except);
        }
    }

    @Override
    public void redirectContactDetailsActivityInteraction(Directories directories, String type, String tab) {
        try {
            // Sends the whole Directories object as the "directory" extra, puts the type parameter
            // under "tabType", and sends no callId.
            Intent intent = new Intent(getContext(), ContactDetailsActivity.class);
            intent.putExtra("directory", directories);
            intent.putExtra("tabType", type);
            intent.putExtra("from", tab);
            startActivityForResult(intent, 400);
        } catch (Exception except) {
            AppLogger.d(TAG, "Exception in startContactDetailsActivity: " + except);
        }
    }

    /**
     * Contract the host activity must meet, checked in onAttach: toolbar title, refresh, outgoing
     * calls, contact sync and user-status visibility.
     */
    public interface OnToolbarTitleInteractionListener {
        void onSetToolbarTitleInteraction(String title);
        void onRefreshContactsInteraction();
        void makeCallContactsFragmentInteraction(String callType, Directories directoryDetails, String callId);
        void contactSyncInteraction();
        void getuserStatusFragmentInteraction(boolean isUserStatusVisible);
    }

    private ContactsMainFragment.OnToolbarTitleInteractionListener mListener;

    /**
     * Returns the current search text, or an empty string when the query is null.
     */
    public CharSequence isSearchText(){
        return searchView.getQuery() != null ? searchView.getQuery() : "";
    }

    /**
     * Records the fragment given to the pager before returning it, so the default case of getItem
     * has something to return.
     */
    private Fragment changeFragment(Fragment fragment) {
        currentFragment = fragment;
        return fragment;
    }

    @Override
    public void showLoadingIndicator() {
        try {
            // Views are null until onCreateView binds them, so an early call does nothing.
            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception except) {
            AppLogger.d(TAG, "Exception in showLoadingIndicator: " + except);
        }
    }

    @Override
    public void hideLoadingIndicator() {
        try {
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception except) {
            AppLogger.d(TAG, "Exception in hideLoadingIndicator: " + except);
        }
    }

    @Override
    public void showLoadingStatusLayout(boolean isVisible) {
        try {
            // As with the progress bar, a call made before binding leaves the layout untouched.
            if(loaderLayout != null) {
                if (isVisible) {
                    loaderLayout.setVisibility(View.VISIBLE);
                } else {
                    loaderLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception except) {
            AppLogger.d(TAG, "Exception in showLoadingStatusLayout: " + except);
        }
    }
}
