/*
 * Hosts the missed-call list inside a parent fragment and acts as the View half of the contract.
 * onCreate builds the presenter and listens for "missedLogBroadcast" fragment results.
 * onCreateView binds the views and attaches an adapter that reads every row from that presenter,
 * and onViewCreated loads the missed logs. Each reload first clears notifications and the app's
 * missed-call counter. Actions that need the host, such as calls, dialogs, refresh and unread
 * counts, are forwarded to the parent through OnMissedInteractionListener, and a receiver
 * registered while resumed reloads the list on a "calllog_broadcast" intent.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.missed;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class MissedFragment extends BaseFragment implements MissedContract.View {
    /**
     * Static, so one presenter is shared by every instance of this fragment, and each onCreate
     * replaces it with one bound to the newest fragment.
     */
    private static MissedPresenter presenter;
    private static String TAG = "MissedFragment";

    @BindView(R.id.callLogRv)
    RecyclerView callLogRv;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.noView)
    TextView noView;

    /**
     * Built anew in each onResume and unregistered before re-registration, in onStop and in
     * onDestroy; it is null until the first onResume.
     */
    private BroadcastReceiver callReceiver;

    private Unbinder unbinder;

    /**
     * The parent fragment, set in onAttach only when it implements the listener and cleared in
     * onDetach; the forwarding methods check it for null first.
     */
    private OnMissedInteractionListener mListener;
    private MissedLogAdapter missedLogAdapter;

    public MissedFragment() {
    }

    public static MissedFragment getInstance() {
        return new MissedFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The presenter receives this fragment as its view, and it must exist before
            // setAdapter in onCreateView hands it to the adapter.
            presenter = new MissedPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getContext()), PreferenceManager.getInstance()), this);
            // The key matches the type string this fragment passes to the host in
            // personalDirectoryDialog and onLongClickListener. A result posted under that key
            // whose "type" is also "missedLogBroadcast" reloads the list.
            getParentFragmentManager().setFragmentResultListener("missedLogBroadcast", this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(String requestKey, Bundle result) {
                    String type = result.getString("type");
                    AppLogger.d(TAG,type);
                    if (type.equals("missedLogBroadcast")) {
                        getCallLogsFromDb();
                    }
                }
            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log, container, false);
        unbinder = ButterKnife.bind(this, view);

        try {
            // Both calls need the bound views, so they come after ButterKnife.bind. The layout
            // manager is set before the adapter is attached. An exception in either is only
            // logged, and the view is still returned.
            initUi();
            setAdapter();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);

        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // This runs after onCreateView has attached the adapter, so missedLogAdapter is set
            // when the presenter answers through notifyAdapter.
            getCallLogsFromDb();
            presenter.clearAllFromDb();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewCreated: " + e);

        }
    }

    private void setAdapter() {
        try {
            // The adapter holds no data of its own and asks the presenter for counts, view types
            // and binding, so presenter must already have been set in onCreate.
            missedLogAdapter = new MissedLogAdapter(presenter, getActivity());
            callLogRv.setAdapter(missedLogAdapter);

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setAdapter: " + e);
        }
    }

    /**
     * Shared reload path for onViewCreated, the fragment-result listener and the broadcast
     * receiver. The notification and the counter are cleared before the query, so each reload also
     * marks missed calls as seen. The type reaches the presenter as "missed".
     */
    public void getCallLogsFromDb() {
        try {
            AppLogger.d(TAG, "Getting call logs: " + "missed");
            clearNotification();
            clearMissedCallCount();
            presenter.getAllCallLogsByTypeFromDb("Missed".toLowerCase());

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getCallLogsFromDb: " + e);
        }
    }

    /**
     * Resets the counter kept by the application object. The host is not told here; counts reach
     * it only through sendBroadCast.
     */
    private void clearMissedCallCount() {
        UnityApplication.getContext().resetMissedCallCount();
    }

    /**
     * Loops over this app's active notifications. On each pass it cancels the notification tagged
     * "imMessageTag" with id 0, whatever the current one is. With no active notifications nothing
     * is cancelled. Any exception is logged with a fixed message and does not stop the reload.
     */
    private void clearNotification() {
        AppLogger.d(TAG, "In clear notification");
        try {
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification sbn : notificationManager.getActiveNotifications()) {
                AppLogger.d(TAG, "Notification id: " + sbn.getId() + "  tag: " + sbn.getTag());
                notificationManager.cancel("imMessageTag", 0);
                AppLogger.d(TAG, "IM notification exist. Clearing notification");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearNotification: imMessageTag 0");
        }
    }

    private void initUi() {
        try {
            LinearLayoutManager callLogManager = new LinearLayoutManager(getContext());
            callLogManager.setOrientation(RecyclerView.VERTICAL);
            callLogRv.setLayoutManager(callLogManager);

            // A pull-to-refresh hides the spinner at once and leaves the actual reload to the host
            // through onRefreshInteraction("Missed"). No query is started here.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    hideSwipeRefreshView();
                    if (mListener != null) {
                        mListener.onRefreshInteraction("Missed");
                    }
                }
            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in initUi: " + e);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // If the parent does not implement the listener, the RuntimeException is caught and
            // logged right away, so mListener stays null and later forwards are skipped. With no
            // parent fragment, the toString call throws instead and is caught the same way.
            if (getParentFragment() instanceof OnMissedInteractionListener) {
                mListener = (OnMissedInteractionListener) getParentFragment();
            } else {
                throw new RuntimeException(getParentFragment().toString()
                        + " must implement OnMissedInteractionListener");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onAttach: " + e);
        }
    }

    public void hideSwipeRefreshView() {
        try {
            // The null check covers calls made before the views are bound or after the unbinder
            // has cleared them.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideSwipeRefreshView: " + e);
        }
    }

    @Override
    public void notifyAdapter() {
        try {
            hideLoadingIndicator();
            missedLogAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in notifyAdapter: " + e);
        }
    }

    @Override
    public void startContactDetailsActivity(String userId, String type, String tabType) {
        try {
            AppLogger.d(TAG, "Starting contact details");
            Intent intent = new Intent(getContext(), ContactDetailsActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("type", type);
            intent.putExtra("tabType", tabType);
            // Request code 400 is also used by the Directories overload, so the two launches
            // cannot be told apart by code.
            startActivityForResult(intent, 400);

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startContactDetailsActivity: " + e);
        }
    }

    @Override
    public void makeCall(String outGoingCallType, String mobileNumber, String userId) {
        try {
            if (mListener != null) {
                mListener.makeCall(outGoingCallType, mobileNumber, userId);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in makeCall: " + e);
        }
    }

    @Override
    public void sendBroadCast(int value) {
        try {
            AppLogger.d(TAG, "Unread calllog count: " + value);
            if (mListener != null)
                mListener.unreadCallCountUpdate(value);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in sendBroadCast: " + e);
        }
    }

    @Override
    public void personalDirectoryDialog(String mobileNumber, String callLogId) {
        try {
            if (mListener != null)
                mListener.personalDirectoryDialogInteraction(mobileNumber, "missedLogBroadcast");

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in personalDirectoryDialog: " + e);
        }
    }

    @Override
    public void onLongClickListener(CallLog callLog) {
        // Unlike the other forwards, this one has no try/catch, so an exception thrown by the host
        // reaches the caller.
        if (mListener != null) {
            mListener.onLongClickInteraction(callLog, "missedLogBroadcast");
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
    public void onResume() {
        try {
            super.onResume();
            unregisterReceiver();
            callReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The filter already limits the action to "calllog_broadcast". The receiver
                    // also needs a "type" extra with that same value before it reloads.
                    if (intent.getAction() != null) {
                        if (intent.hasExtra("type") && "calllog_broadcast".equals(intent.getStringExtra("type"))) {
                            AppLogger.d(TAG, "Call log updated broadcast");
                            getCallLogsFromDb();
                        }
                    }
                }
            };

            // From Android 13 on, a receiver registered at runtime must declare whether it is
            // exported. RECEIVER_EXPORTED lets broadcasts from other apps reach it, and older
            // releases use the two-argument form.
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
        // The receiver is removed before super.onDestroy, so a later broadcast cannot start a
        // reload during teardown. If onCreateView never ran, unbinder is null, and the exception
        // is only logged.
        unregisterReceiver();
        try {
            super.onDestroy();
            unbinder.unbind();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDestroy: " + e);
        }
    }

    @Override
    public void startContactDetailsActivity(Directories directories, String tabType) {
        try {
            Intent intent = new Intent(getContext(), ContactDetailsActivity.class);
            // The whole Directories object goes into the intent, so it must be a type that one of
            // Intent's putExtra overloads accepts, such as Parcelable or Serializable.
            intent.putExtra("directory", directories);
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

    @Override
    public void setNodata(boolean isNodata) {
        try {

            // The visibility change is posted through runOnUiThread, so this can be called from a
            // background thread. requireActivity throws if the fragment is detached, and that
            // lands in the catch.
            if (noView != null) {
                String noCall = getString(R.string.Misc_No) + " " + getString(R.string.calls);
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noView.setText(noCall);
                        noView.setVisibility(isNodata?View.VISIBLE:View.GONE);
                    }
                });
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setNodata: " + e);
        }
    }

    /**
     * Every failure is ignored. This includes the first call, when nothing is registered, and
     * repeat calls from onStop and onDestroy on a receiver that is already removed.
     */
    private void unregisterReceiver() {
        try {
            requireActivity().unregisterReceiver(callReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver();
    }

    /**
     * The contract the parent fragment must implement; onAttach casts the parent to this type.
     */
    public interface OnMissedInteractionListener {
        void onRefreshInteraction(String type);

        void makeCall(String outGoingCallType, String mobileNumber, String userId);

        void unreadCallCountUpdate(int unReadCount);

        void personalDirectoryDialogInteraction(String mobileNumber, String type);

        void onLongClickInteraction(CallLog callLog, String type);

        void crmCallLogEntryDialogInteraction(CallLog callLog);
    }
}
