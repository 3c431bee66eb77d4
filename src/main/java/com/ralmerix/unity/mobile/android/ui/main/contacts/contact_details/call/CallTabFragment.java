/*
 * Shows the call history for one contact: either a local user, identified by a userId argument, or
 * a directory entry, looked up by its CRM id. onCreate builds the presenter from the shared
 * repository singletons. onCreateView inflates and binds the layout, sets up the list and adapter,
 * and reads the arguments. onViewCreated then asks the presenter to load the logs and clear the
 * matching notifications. The presenter calls back through the View methods to update the list,
 * the empty-state text and the progress bar, while calls and long clicks are forwarded to the
 * hosting activity through OnFragmentInteractionListener.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.call;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class CallTabFragment extends BaseFragment implements CallTabContract.View {

    private static String TAG = "CallTabFragment";
    private View view;

    /**
     * An empty value means no user was given, and onViewCreated then takes the CRM path through
     * directoryEntry.
     */
    private String userId = "";
    private Unbinder unbinder;

    @BindView(R.id.callLogRv)
    RecyclerView callLogRv;
    private CallTabAdapter callTagAdapter;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.noView)
    TextView noView;

    private CallTabPresenter presenter;
    private OnFragmentInteractionListener mListener;

    private Directories directoryEntry = null;

    /**
     * Must be implemented by the hosting activity; onAttach picks it up and onDetach drops the
     * reference.
     */
    public interface OnFragmentInteractionListener {
        void onRefreshInteraction();

        void makeCall(String outGoingCallType, String number, String userId);

        void onLongClickInteraction(CallLog callLog, String tabName);
    }

    public CallTabFragment() {
    }

    /**
     * Builds a fragment for a local user; the id is read back from the arguments in onCreateView.
     */
    public static CallTabFragment getInstance(String userId) {
        CallTabFragment fragment = new CallTabFragment();

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a fragment for a directory entry, which is stored serialized in the arguments so it
     * survives re-creation of the fragment.
     */
    public static CallTabFragment getInstance(Directories directory) {
        CallTabFragment fragment = new CallTabFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("directory", directory);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Exceptions are logged rather than rethrown, as in the other lifecycle methods here.
        try {
            presenter = new CallTabPresenter(
                    DataRepository.getInstance(
                            ApiManger.getInstance(),
                            DbManager.getInstance(getContext()),
                            PreferenceManager.getInstance()),
                    this);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_calltab, container, false);
        unbinder = ButterKnife.bind(this, view);

        try {
            // initUi and setAdapter need the views bound on the line above, and setAdapter also
            // needs the presenter created in onCreate.
            initUi();
            setAdapter();
            // A userId argument takes priority; the directory entry is read only when there is
            // none. Example: getInstance(directory) stores no userId, so userId stays empty and
            // directoryEntry is set.
            if (getArguments() != null && getArguments().getString("userId")!=null) {
                userId = getArguments().getString("userId");
            } else if (getArguments() != null) {
                directoryEntry = (Directories) getArguments().getSerializable("directory");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateView: " + e);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            hideKeyboard();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onResume: " + e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Runs after onCreateView, so userId and directoryEntry have already been read from
            // the arguments.
            if (!userId.isEmpty()) {
                presenter.getCallLogsFromDb(userId);
                presenter.clearSelectedUserNotificationsFromDb(userId);
            } else {
                presenter.getCrmCallLogsFromDb(directoryEntry.getCrmId());
                presenter.clearSelectedCrmCallLogFromDb(directoryEntry.getCrmId());
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewCreated: " + e);
        }
    }

    private void setAdapter() {
        try {
            callTagAdapter = new CallTabAdapter(presenter, getActivity());
            callLogRv.setAdapter(callTagAdapter);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setAdapter: " + e);
        }
    }

    private void initUi() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            callLogRv.setLayoutManager(layoutManager);

            // A pull to refresh stops the spinner at once and asks the presenter to fetch the call
            // logs again.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    hideSwipeRefreshView();
                    presenter.getCallLogs();
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in initUi: " + e);
        }
    }

    @Override
    public void setNodata(boolean isNoData) {
        try {
            if (noView != null) {
                // The text is built on the calling thread, and only the view changes are posted to
                // the UI thread, so this method can be called from any thread.
                String noDataText = getString(R.string.Misc_No) + " " + getString(R.string.calls);
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noView.setText(noDataText);
                        noView.setVisibility(isNoData ? View.VISIBLE : View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setNodata: " + e);
        }
    }

    @Override
    public void makeCall(String outGoingCallType, String number, String userId) {
        try {
            if (mListener != null) {
                mListener.makeCall(outGoingCallType, number, userId);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in makeCall: " + e);
        }
    }

    @Override
    public void onLongClickListener(CallLog callLog) {
        if (mListener != null) {
            // The tab name tells the host which tab raised the long click.
            mListener.onLongClickInteraction(callLog, "callTab");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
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

    private void hideSwipeRefreshView() {
        try {
            // Acts only while a refresh is in progress, and the null check covers calls that
            // arrive after the views have been unbound.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideSwipeRefreshView: " + e);
        }
    }

    @Override
    public void notifyAdapter() {
        try {
            // The adapter reads everything from the presenter, so a full refresh queries the
            // count, the types and the rows again.
            callTagAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in notifyAdapter: " + e);
        }
    }

    @Override
    public void onDbInsertFinished() {
        try {
            // Reloads by userId after a store, so the new rows reach the list through the normal
            // load path.
            presenter.getCallLogsFromDb(userId);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDbInsertFinished: " + e);
        }
    }

    @Override
    public void onDetach() {
        try {
            super.onDetach();
            mListener = null;
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDetach: " + e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Clears the bound view fields; the null checks in setNodata and the loading-indicator
            // methods handle callbacks that arrive after this.
            unbinder.unbind();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDestroy: " + e);
        }
    }

    @Override
    public void showLoadingIndicator() {
        try {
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
    public void showCrmPasswordExpiryAlert(ApiFault apiError) {
        showCrmPasswordExpiryAlertDialog(apiError);
    }
}
