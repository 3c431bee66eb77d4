/*
 * Hosts the received call log list. When its view is created, it binds views, sets up a vertical
 * RecyclerView with a ReceivedLogAdapter built around ReceivedPresenter, and asks the presenter to
 * load "received" logs. The presenter calls back through ReceivedContract.View to refresh rows,
 * set the empty text and open contact details. Reloads come from three places: view creation, a
 * fragment result under "receivedLogBroadcast", and a "calllog_broadcast" intent received between
 * onResume and onStop. Actions that need the host (calls, dialogs, pull-to-refresh) go to the
 * parent fragment through OnReceivedInteractionListener and are dropped when no listener is
 * attached.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.received;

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

public class ReceivedFragment extends BaseFragment implements ReceivedContract.View {
    private static String TAG = "ReceivedFragment";

    @BindView(R.id.callLogRv)
    RecyclerView callLogRv;
    @BindView(R.id.noView)
    TextView noView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private Unbinder unbinder;
    private ReceivedLogAdapter receivedLogAdapter;
    private ReceivedPresenter presenter;
    /**
     * Set only in onAttach when the parent fragment implements the listener, and cleared in
     * onDetach. Every use is null-checked.
     */
    private OnReceivedInteractionListener mListener;
    /**
     * Recreated on each onResume and unregistered in onStop and onDestroy, so it only receives
     * while the fragment is resumed.
     */
    private BroadcastReceiver callReceiver;

    public ReceivedFragment() {
    }

    public static ReceivedFragment getInstance() {
        return new ReceivedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The presenter is created before any view exists. Every later load and bind goes
            // through this one instance.
            presenter = new ReceivedPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getContext()), PreferenceManager.getInstance()), this);

            // The listener is tied to this fragment's lifecycle. It reloads only when the bundle's
            // type equals "receivedLogBroadcast", the same string this fragment passes to the
            // parent in personalDirectoryDialog and onLongClickListener.
            getParentFragmentManager().setFragmentResultListener("receivedLogBroadcast", this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(@NonNull String requestKey, Bundle result) {
                    String type = result.getString("type");
                    AppLogger.d(TAG, type);
                    if (type.equals("receivedLogBroadcast")) {
                        getCallLogsFromDb();
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_log, container, false);
        // Views must be bound before initUi and setAdapter run, because both use the bound
        // RecyclerView and SwipeRefreshLayout.
        unbinder = ButterKnife.bind(this, root);
        AppLogger.d(TAG, "In onCreateView");
        try {
            initUi();
            setAdapter();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateView: " + e);
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // Loads once per view creation, after onCreateView has attached the adapter that the
            // presenter's notifyAdapter callback refreshes.
            getCallLogsFromDb();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewCreated: " + e);
        }
    }

    public void getCallLogsFromDb() {
        try {
            AppLogger.d(TAG, "Getting call logs: received");
            // Notifications and the missed-call count are cleared before each load, so opening or
            // refreshing this tab resets them.
            clearNotification();
            clearMissedCallCount();
            // Queries with the lowercase type "received". The pull-to-refresh handler in initUi
            // sends the capitalised "Received" instead.
            presenter.getAllCallLogsByTypeFromDb("Received".toLowerCase());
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
            String tag = "imMessageTag";
            NotificationManager myNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = myNotificationManager.getActiveNotifications();
            // For each active notification the same cancel is issued, on tag "imMessageTag" with
            // id 0. With no active notifications nothing is cancelled.
            for (StatusBarNotification notification : notifications) {
                AppLogger.d(TAG, "Notification id: " + notification.getId() + "  tag: " + notification.getTag());
                myNotificationManager.cancel(tag, 0);
                AppLogger.d(TAG, "IM notification exist. Clearing notification");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearNotification: imMessageTag 0");
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            if (getParentFragment() instanceof OnReceivedInteractionListener) {
                mListener = (OnReceivedInteractionListener) getParentFragment();
            } else {
                // The exception is caught just below and only logged, so attaching still completes
                // with mListener left null. A missing parent fragment ends up there too, through
                // the null toString call.
                throw new RuntimeException(getParentFragment().toString()
                        + " must implement OnReceivedInteractionListener");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onAttach: " + e);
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
            // Any earlier receiver is removed first, so repeated resumes never register more than
            // one receiver.
            unregisterReceiver();
            callReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver reacts only to intents that have an action and a "type" extra
                    // equal to "calllog_broadcast"; every other type is ignored.
                    if (intent.getAction() != null && intent.hasExtra("type")) {
                        String type = intent.getStringExtra("type");
                        switch (type) {
                            case "calllog_broadcast":
                                AppLogger.d(TAG, "Call log updated broadcast");
                                getCallLogsFromDb();
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 an export flag must be given when registering; this receiver is
                // registered as exported.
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
        unregisterReceiver();
        try {
            super.onDestroy();
            // Releases the ButterKnife view bindings made in onCreateView.
            unbinder.unbind();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDestroy: " + e);
        }
    }

    private void setAdapter() {
        try {
            receivedLogAdapter = new ReceivedLogAdapter(presenter, getActivity());
            callLogRv.setAdapter(receivedLogAdapter);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setAdapter: " + e);
        }
    }

    @Override
    public void notifyAdapter() {
        try {
            hideLoadingIndicator();
            // Rebinds every row from the presenter's current list. The loading indicator is hidden
            // first, so it never stays up after a load.
            receivedLogAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in notifyAdapter: " + e);
        }
    }

    @Override
    public void startContactDetailsActivity(String id, String fieldName, String type) {
        try {
            Intent i = new Intent(getContext(), ContactDetailsActivity.class);
            // The id always goes under the "userId" extra, while fieldName goes under "type" and
            // tells the details screen which kind of id it is. 400 is the request code.
            i.putExtra("userId", id);
            i.putExtra("type", fieldName);
            i.putExtra("tabType", type);
            startActivityForResult(i, 400);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startContactDetailsActivity: " + e);
        }
    }

    @Override
    public void makeCall(String callType, String callerID, String action) {
        try {
            if (mListener != null) {
                mListener.makeCall(callType, callerID, action);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in makeCall: " + e);
        }
    }

    @Override
    public void personalDirectoryDialog(String number, String callLogId) {

        try {
            if (mListener != null) {
                // Only the number and this tab's key reach the listener; callLogId is not
                // forwarded.
                mListener.personalDirectoryDialogInteraction(number, "receivedLogBroadcast");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in personalDirectoryDialog: " + e);
        }
    }

    @Override
    public void onLongClickListener(CallLog callLogsEntry) {
        if (mListener != null) {
            mListener.onLongClickInteraction(callLogsEntry, "receivedLogBroadcast");
        }
    }

    private void initUi() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            callLogRv.setLayoutManager(layoutManager);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is hidden at once, and the actual refresh is left to the
                    // listener with the type "Received".
                    hideSwipeRefreshView();
                    if (mListener != null) {
                        mListener.onRefreshInteraction("Received");
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in initUi: " + e);
        }
    }

    public void hideSwipeRefreshView() {
        try {
            if (swipeRefreshLayout != null) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideSwipeRefreshView: " + e);
        }
    }

    @Override
    public void startContactDetailsActivity(Directories directories, String type) {
        try {
            Intent i = new Intent(getContext(), ContactDetailsActivity.class);
            i.putExtra("directory", directories);
            i.putExtra("tabType", type);
            startActivityForResult(i, 400);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startContactDetailsActivity: " + e);
        }
    }

    @Override
    public void crmCallLogEntryDialog(CallLog callLogsEntry) {
        try {
            if (mListener != null) {
                mListener.crmCallLogEntryDialogInteraction(callLogsEntry);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in crmCallLogEntryDialog: " + e);
        }
    }

    private void unregisterReceiver() {
        try {
            requireActivity().unregisterReceiver(callReceiver);
        } catch (Exception e) {
            // Will throw error if receiver already unregistered
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver();
    }

    @Override
    public void setNodata(boolean val) {
        try {
            if (noView != null) {
                // The text is two string resources joined by a space. It is applied on the UI
                // thread, because the presenter may call this method from any thread.
                String sb = getString(R.string.Misc_No) +
                        " " +
                        getString(R.string.calls);
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noView.setText(sb);
                        // true shows the empty-list text and false removes it from the layout.
                        noView.setVisibility(val ? View.VISIBLE : View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setNodata: " + e);
        }
    }

    /**
     * Must be implemented by the parent fragment, as checked in onAttach.
     */
    public interface OnReceivedInteractionListener {
        void onRefreshInteraction(String type);

        void makeCall(String callType, String callerID, String action);

        void personalDirectoryDialogInteraction(String number, String broadcastType);

        void onLongClickInteraction(CallLog callLogsEntry, String type);

        void crmCallLogEntryDialogInteraction(CallLog callLogsEntry);
    }
}
