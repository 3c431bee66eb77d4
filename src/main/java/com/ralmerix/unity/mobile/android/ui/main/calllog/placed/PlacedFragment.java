/*
 * Shows the placed-call log in a RecyclerView. It asks PlacedPresenter for the rows of type
 * "placed", and the presenter reports back through notifyAdapter and setNodata. The list reloads
 * when the view is created, when a "calllog_broadcast" intent arrives between onResume and onStop,
 * and when a "dialedLogBroadcast" fragment result is posted to the parent fragment manager. Every
 * reload also cancels a notification and resets the app-wide missed call count. Calls, long
 * presses, pull-to-refresh and the directory and CRM dialogs are handed to the parent fragment,
 * which must implement OnPlacedInteractionListener.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.placed;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.ContactDetailsActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class PlacedFragment extends BaseFragment implements PlacedContract.View {

    private static String TAG = PlacedFragment.class.getSimpleName();

    @BindView(R.id.noView)
    TextView noView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.callLogRv)
    RecyclerView callLogRv;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * The adapter takes its rows, counts and view types from the presenter. The presenter is built
     * in onCreate, which runs before the adapter is built in onCreateView.
     */
    private PlacedLogAdapter placedLogAdapter ;

    private PlacedPresenter presenter;

    private Unbinder unbinder;
    /**
     * Null until the first onResume; it is unregistered in onStop, in onDestroy and before each
     * new registration.
     */
    private BroadcastReceiver callReceiver;

    /**
     * Set to the parent fragment in onAttach and cleared in onDetach; most callbacks check it for
     * null before use.
     */
    private OnPlacedInteractionListener mListener;

    public PlacedFragment() {

    }

    public static PlacedFragment getInstance() {
        return new PlacedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception here is swallowed without logging. A failure while building the repository
        // leaves presenter null, and later presenter calls then fail inside their own try blocks.
        try {
            DataRepository repository = DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance
                    (getContext()), PreferenceManager.getInstance());
            presenter = new PlacedPresenter(repository, this);
            // The listener is tied to this fragment's lifecycle, so results are delivered only
            // while it is started. The parent receives the same key from onLongClickListener and
            // personalDirectoryDialog, so a result posted under it reloads this list.
            getParentFragmentManager().setFragmentResultListener("dialedLogBroadcast", this, new FragmentResultListener
                    () {
                @Override
                public void onFragmentResult(String requestKey, Bundle bundle) {
                    String result = bundle.getString("type");
                    AppLogger.d(TAG, result);
                    // A reload happens only when the bundle's "type" value equals the request key
                    // itself.
                    if (result.equals("dialedLogBroadcast")) {
                        getCallLogsFromDb();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log, container, false);
        // The Unbinder is kept so the bindings can be released in onDestroy.
        unbinder = ButterKnife.bind(this, view);
        try {
            initUi();
            setAdapter();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateView: " + e);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The first load runs once the view exists, so notifyAdapter and setNodata find the
            // adapter and the bound views.
            getCallLogsFromDb();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewCreated: " + e);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // The listener must be the parent fragment, not the activity. The exception thrown
            // otherwise, or the one raised when there is no parent, is caught and logged, which
            // leaves mListener null.
            if (getParentFragment() instanceof OnPlacedInteractionListener) {
                mListener = (OnPlacedInteractionListener) getParentFragment();
            } else {
                throw new RuntimeException(getParentFragment().toString()
                        + " must implement OnPlacedInteractionListener");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onAttach: " + e);
        }
    }

    public void getCallLogsFromDb() {
        try {
            AppLogger.d(TAG, "Getting call logs: placed");
            clearNotification();
            clearMissedCallCount();
            // The database type key is lowercase "placed", unlike the "Placed" label sent on
            // refresh.
            presenter.getAllCallLogsByTypeFromDb("Placed".toLowerCase());
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getCallLogsFromDb: " + e);
        }
    }

    private void clearMissedCallCount() {
        UnityApplication.getContext().resetMissedCallCount();
    }

    private void clearNotification() {
        AppLogger.d(TAG, "In clear notification");
        try {
            NotificationManager notificationManager =
                    (NotificationManager) getContext().getSystemService(
                            Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] activeNotifications =
                    notificationManager.getActiveNotifications();
            // The loop only logs each active notification. Every pass cancels the same tag
            // "imMessageTag" with id 0, so that pair is cancelled once per active notification and
            // not at all when none are active.
            for (StatusBarNotification notification : activeNotifications) {
                AppLogger.d(TAG, "Notification id: " + notification.getId() + "  tag: " + notification.getTag());
                notificationManager.cancel("imMessageTag", 0);
                AppLogger.d(TAG, "IM notification exist. Clearing notification");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearNotification: imMessageTag 0");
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

    public void hideSwipeRefreshView() {
        try {
            // The spinner is stopped only if it is showing; the null check covers calls made
            // before binding or after unbinding.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideSwipeRefreshView: " + e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Dropping any receiver left from an earlier resume keeps two receivers from reloading
            // on the same broadcast. The call is harmless on the first resume because
            // unregisterReceiver ignores errors.
            unregisterReceiver();
            callReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The filter already limits the action to "calllog_broadcast". A reload also
                    // needs a "type" extra with that same value; other types fall through the
                    // switch unhandled.
                    if (intent.getAction() != null) {
                        if (intent.hasExtra("type")) {
                            String type = intent.getStringExtra("type");
                            switch (type) {
                                case "calllog_broadcast":
                                    AppLogger.d(TAG, "Call log updated broadcast");
                                    getCallLogsFromDb();
                                    break;
                            }
                        }
                    }
                }
            };
            // From Android 13 the flag argument states whether other apps may deliver to the
            // receiver; here it is RECEIVER_EXPORTED. Older versions take no flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireActivity().registerReceiver(callReceiver, new IntentFilter("calllog_broadcast"), Context.RECEIVER_EXPORTED);
            } else {
                requireActivity().registerReceiver(callReceiver, new IntentFilter("calllog_broadcast"));
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onResume: " + e);
        }

    }

    @Override
    public void onDestroy() {
        // This repeats the unregister from onStop. A second attempt throws inside
        // unregisterReceiver and is ignored.
        unregisterReceiver();
        try {
            super.onDestroy();
            // Views stay bound until the fragment itself is destroyed, not only until its view is.
            unbinder.unbind();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDestroy: " + e);
        }
    }

    private void setAdapter() {
        try {
            placedLogAdapter = new PlacedLogAdapter(presenter, getActivity());
            callLogRv.setAdapter(placedLogAdapter);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setAdapter: " + e);
        }
    }

    @Override
    public void notifyAdapter() {
        try {
            // hideLoadingIndicator comes from BaseFragment. The loading state ends whenever the
            // presenter reports new data.
            hideLoadingIndicator();
            placedLogAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in notifyAdapter: " + e);
        }
    }

    @Override
    public void startContactDetailsActivity(String userId, String type, String tabType) {
        try {
            // This overload identifies the contact by userId and type. The other overload passes a
            // Directories object under "directory"; both use request code 400.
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
    public void makeCall(String outGoingCallType, String destinationNumber, String callerUserUid) {
        try {
            // Unlike the other callbacks there is no null check, so a missing listener raises an
            // exception that is caught and logged.
            mListener.makeCall(outGoingCallType, destinationNumber, callerUserUid);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in makeCall: " + e);
        }
    }

    @Override
    public void onLongClickListener(CallLog callLog) {
        if (mListener != null) {
            // The key tells the parent which fragment-result key to post to so that the onCreate
            // listener reloads this list.
            mListener.onLongClickInteraction(callLog, "dialedLogBroadcast");
        }
    }

    @Override
    public void personalDirectoryDialog(String phoneNumber, String callLogId) {
        try {
            if (mListener != null) {
                mListener.personalDirectoryDialogInteraction(phoneNumber, "dialedLogBroadcast");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in personalDirectoryDialog: " + e);
        }
    }

    private void initUi() {
        try {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            callLogRv.setLayoutManager(linearLayoutManager);
            // The spinner is hidden at once and the actual refresh is delegated to the parent with
            // the label "Placed".
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    hideSwipeRefreshView();
                    if (mListener != null) {
                        mListener.onRefreshInteraction("Placed");
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in initUi: " + e);
        }
    }

    @Override
    public void startContactDetailsActivity(Directories directory, String tabType) {
        try {
            Intent intent = new Intent(getContext(), ContactDetailsActivity.class);
            intent.putExtra("directory", directory);
            intent.putExtra("tabType", tabType);
            startActivityForResult(intent, 400);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startContactDetailsActivity: " + e);
        }
    }

    @Override
    public void crmCallLogEntryDialog(CallLog callLog) {
        try {
            if (mListener != null) {
                mListener.crmCallLogEntryDialogInteraction(callLog);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in crmCallLogEntryDialog: " + e);
        }
    }

    private void unregisterReceiver() {
        try {
            // Unregistering a receiver that is null or not registered throws, and so does
            // requireActivity when detached. Both are swallowed, so this can be called at any
            // point in the lifecycle.
            requireActivity().unregisterReceiver(callReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here limits broadcast-driven reloads to the span from onResume to onStop.
        unregisterReceiver();
    }

    @Override
    public void setNodata(boolean isNodata) {
        try {
            if (noView != null) {
                // The message joins two string resources with one space.
                String str = getString(R.string.Misc_No) + " " + getString(R.string.calls);
                // Posting to the UI thread lets the presenter call setNodata from any thread. The
                // visibility shows the message only when isNodata is true and hides it completely
                // otherwise.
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

    /**
     * Implemented by the parent fragment and looked up in onAttach.
     */
    public interface OnPlacedInteractionListener {
        void onLongClickInteraction(CallLog callLog, String broadcastType);

        void makeCall(String outGoingCallType, String destinationNumber, String userId);

        void personalDirectoryDialogInteraction(String phoneNumber, String broadcastType);

        void crmCallLogEntryDialogInteraction(CallLog callLog);

        /**
         * This fragment always passes the tab label "Placed".
         */
        void onRefreshInteraction(String placed);
    }
}
