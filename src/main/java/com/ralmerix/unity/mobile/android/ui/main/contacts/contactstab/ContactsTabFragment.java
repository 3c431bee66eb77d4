/*
 * Shows the contacts list with an alphabet index bar and wires it to a presenter that holds the
 * data. onCreate builds the presenter and starts loading directories from the database. Only after
 * that does onCreateView bind the views, set up the layout manager and index bar, and attach an
 * adapter that hands every list query to the same presenter. Scrolling asks the presenter for the
 * online status of the visible rows. Refresh, sync, loading, call and navigation requests are
 * passed to the parent fragment through OnContactInteractionListener. Most view callbacks catch
 * and log any exception instead of letting it propagate.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contactstab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.ContactsMainFragment;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

public class ContactsTabFragment extends BaseFragment implements ContactsTabContract.View {

    private static String TAG = "ContactsTabFragment";
    private OnContactInteractionListener mListener;
    /**
     * This field is static so that the static setQuery can reach it. Every onCreate replaces it,
     * so setQuery always acts on the presenter of the most recently created instance.
     */
    private static ContactsTabPresenter presenter;
    private Unbinder unbinder;
    private int count = 0;
    private LinearLayoutManager mLayoutManager;
    private ContactsAdapter contactsAdapter;

    @BindView(R.id.contactsRv)
    IndexFastScrollRecyclerView contactsRv;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    public static ContactsTabFragment getInstance() {
        return new ContactsTabFragment();
    }

    public ContactsTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists. getDirectoriesFromDb runs here, before
        // contactsAdapter is assigned in onCreateView, so an early notifyAdapter call only reaches
        // its catch block and is logged.
        presenter = new ContactsTabPresenter(
                DataRepository.getInstance(ApiManger.getInstance(),
                        DbManager.getInstance(getContext()),
                        PreferenceManager.getInstance()), this);

        try {
            AppLogger.d(TAG, "Started Contacts Tab. Loading data from db.");

            getDirectoriesFromDb();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception while reading directories: " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        // The binding must come before initUi and setAdapter, because both use the bound views.
        // The unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this, view);
        initUi();
        setAdapter();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setAdapter(){
        try {
            // The adapter needs the presenter built in onCreate. It gets counts, view types,
            // binding and index sections from that presenter.
            contactsAdapter = new ContactsAdapter(presenter, getActivity());
            contactsRv.setAdapter(contactsAdapter);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setAdapter: " + e);
        }
    }

    private void initUi() {
        try {
            mLayoutManager = new LinearLayoutManager(getContext());
            contactsRv.setLayoutManager(mLayoutManager);
            // These calls style the fast-scroll index bar; the letters it shows come from the
            // adapter's SectionIndexer methods, which delegate to the presenter.
            contactsRv.setIndexBarColor(R.color.colorWindowBg);
            contactsRv.setIndexBarStrokeVisibility(false);
            contactsRv.setIndexBarCornerRadius(0);
            contactsRv.setIndexBarTextColor(R.color.colorPrimary);
            contactsRv.setIndexBarTransparentValue((float) 0.4);
            contactsRv.setIndexbarMargin(0);
            // Every scroll event asks for status of the rows now visible. The request is skipped
            // while the application reports that a contact sync is running.
            contactsRv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (!UnityApplication.getContext().isSyncInProgress()) {
                        getOnlinePhoneStatus();
                    } else {
                        AppLogger.d(TAG, "Contact syncing in progress. Ignore getOnlinePhoneStatus. ");
                    }
                }
            });

            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The spinner is stopped at once rather than when the refresh ends;
                            // the parent listener does the actual work.
                            hideSwipeRefreshView();
                            if (mListener != null) {
                                mListener.onRefreshInteraction();
                            }
                        }
                    }
            );

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in initUi: " + e);
        }
    }

    @Override
    public void startContactsFetchService() {
        try {
            // When the fragment is detached, mListener is null and this call does nothing.
            if (mListener != null) {
                mListener.contactSyncInteraction();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in initUi: " + e);
        }
    }

    @Override
    public CharSequence isSearchText() {
        try {
            // The parent is assumed to be a ContactsMainFragment. If the parent is missing or of
            // another type, the exception is caught and empty text is returned, so onResume can
            // call toString on the result.
            return ((ContactsMainFragment) getParentFragment()).isSearchText();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in isSearchText: " + e);
            return "";
        }
    }

    @Override
    public void callClickContacts(Directories directoryDetails) {
        try {
            // There is no null check here. If the fragment is detached, the resulting exception is
            // caught and logged.
            mListener.callClickContacts(directoryDetails);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in callClickContacts: " + e);
        }
    }

    private void getOnlinePhoneStatus() {
        try {
            // For example, if the first visible row is 10 and 8 rows are laid out, the presenter
            // receives 10 and 18.
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int firsrVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            presenter.getOnlinePhoneStatus(firsrVisibleItem, firsrVisibleItem + visibleItemCount);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getOnlinePhoneStatus: " + e);
        }
    }

    @Override
    public void showLoadingIndicator(boolean isShowLoadingIndicator) {
        try {
            if (mListener != null) {
                mListener.showLoadingIndicator(isShowLoadingIndicator);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showLoadingIndicator: " + e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A non-empty search held by the parent is applied again on resume, so the filter and
            // the CRM search match the query. checkContactsPreferences runs outside the try block,
            // on every resume.
            if (!isSearchText().toString().isEmpty()) {
                setQuery(isSearchText().toString());
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onResume: " + e);
        }
        presenter.checkContactsPreferences();

    }

    @Override
    public String getStringResource(String extensionstatus) {
        try {
            // Each comparison ignores case, so "out to lunch" yields the localized OutToLunch
            // string. Any other text, including null, becomes "". If getString throws, the input
            // is returned unchanged.
            if ("In a meeting".equalsIgnoreCase(extensionstatus)) {
                extensionstatus = getString(R.string.OutOfOfficeAssistant_InAMeeting);
            } else if ("Out to lunch".equalsIgnoreCase(extensionstatus)) {
                extensionstatus = getString(R.string.OutOfOfficeAssistant_OutToLunch);
            } else if ("Out of the office".equalsIgnoreCase(extensionstatus)) {
                extensionstatus = getString(R.string.OutOfOfficeAssistant_OutOfTheOffice);
            } else if ("On leave".equalsIgnoreCase(extensionstatus)) {
                extensionstatus = getString(R.string.OutOfOfficeAssistant_OnLeave);
            } else if ("Away sick".equalsIgnoreCase(extensionstatus)) {
                extensionstatus = getString(R.string.OutOfOfficeAssistant_AwaySick);
            } else {
                extensionstatus = "";
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getStringResource: " + e);
        }
        return extensionstatus;
    }

    @Override
    public void showCrmPasswordExpiryAlert(ApiFault apiError) {
        showCrmPasswordExpiryAlertDialog(apiError);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes the callbacks that check for null do nothing after detach.
        mListener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener must be the parent fragment. The RuntimeException, or a
            // NullPointerException when there is no parent, is caught by this same block, so it is
            // only logged and mListener stays null.
            if (getParentFragment() instanceof OnContactInteractionListener) {
                mListener = (OnContactInteractionListener) getParentFragment();
            } else {
                throw new RuntimeException(getParentFragment().toString()
                        + " must implement OnContactInteractionListener");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onAttach: " + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding happens in onDestroy, not in onDestroyView.
        unbinder.unbind();
    }

    @Override
    public void notifyAdapter() {
        try {
            contactsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in notifyAdapter: " + e);
        }
    }

    @Override
    public void startContactDetailsActivity(String userId, String type, String uniqueId) {
        // Passes fixed values marking the request as coming from the contacts tab with the IM
        // messages type. This call has no try block, so it needs an attached listener.
        mListener.redirectContactDetailsActivityInteraction(userId, type, uniqueId, "imMessages", "contactsTab");
    }

    @Override
    public void startContactDetailsActivity(Directories directories) {
        mListener.redirectContactDetailsActivityInteraction(directories, "imMessages", "contactsTab");
    }

    public static void setQuery(String query) {
        /*
            Filters the contact list by the query and starts a CRM search for it.
         */
        try {
            // A null query gets past this log line but throws at isEmpty; the exception is caught
            // and neither the filter nor the search runs.
            AppLogger.d(TAG, TAG + " Query: " + query);
            // The search flag follows whether the query is empty. The filter and the CRM request
            // then run for every query, including an empty one.
            if (query.isEmpty()) {
                presenter.setIsSearchOnProgress(false);
            } else {
                presenter.setIsSearchOnProgress(true);
            }
            AppLogger.d(TAG, "queryString: " + query);
            presenter.getFilter().filter(query);
            presenter.crmSearchRequest(query);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setQuery: " + e);
        }

    }

    public void getDirectoriesFromDb() {
        try {
            presenter.getDirectoriesFromDb();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getDirectoriesFromDb: " + e);
        }
    }

    public void hideSwipeRefreshView() {

        try {
            // The null check covers calls made before the views are bound or after unbind.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideSwipeRefreshView: " + e);
        }
    }

    /**
     * The parent fragment implements this interface; onAttach gets it from getParentFragment.
     */
    public interface OnContactInteractionListener {
        void onRefreshInteraction();

        void contactSyncInteraction();

        void showLoadingIndicator(boolean isShowLoadingIndicator);

        void callClickContacts(Directories directoryDetails);

        void redirectContactDetailsActivityInteraction(String userId, String type, String uniqueId, String tabType, String tab);

        void redirectContactDetailsActivityInteraction(Directories directories, String type, String tab);
    }

}
