/*
 * Shows the combined call log list in a fragment whose parent fragment must implement
 * OnAllInteractionListener and receives refresh, call, dialog and unread-count events. An
 * AllPresenter is created in onCreate, the RecyclerView and adapter are wired in onCreateView, and
 * the first load runs in onViewCreated. Later reloads come from a fragment result keyed
 * "allLogBroadcast" on the parent fragment manager and, while resumed, from a "calllog_broadcast"
 * intent. Each load first cancels an IM notification and resets the app-wide missed call count,
 * then hands off to the presenter; the View methods below are how list, spinner and empty-state
 * updates reach the screen.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.all;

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

public class AllFragment extends BaseFragment implements AllContract.View {
    /**
     * Reads its rows from the presenter; created in setAdapter during onCreateView and refreshed
     * through notifyAdapter.
     */
    private AllLogAdapter allLogAdapter;

    private View view;
    private static String TAG = "AllFragment";

    /**
     * Parent fragment, set in onAttach and cleared in onDetach; callbacks that use it either check
     * it for null first or catch and log the resulting exception.
     */
    private OnAllInteractionListener mListener;
    /**
     * A new receiver is built on every onResume; it is unregistered in onStop and onDestroy, and
     * again at the start of the next onResume.
     */
    private BroadcastReceiver callReceiver;

    /**
     * Built in onCreate and handed to the adapter, which delegates counts, view types and binding
     * to it.
     */
    private AllPresenter presenter;
    /**
     * Binding made in onCreateView and released in onDestroy.
     */
    private Unbinder unbinder;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.callLogRv)
    RecyclerView callLogRv;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.noView)
    TextView noView;


    /**
     * The framework recreates fragments through a public no-argument constructor, so it must stay.
     */
    public AllFragment() {
    }

    /**
     * Creates a new instance of the {@link AllFragment} class.
     *
     * @return A new {@link AllFragment} instance.
     */
    public static AllFragment getInstance() {
        return new AllFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The presenter gets the repository singleton built from the API, database and
            // preference manager singletons.
            presenter = new AllPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getContext()), PreferenceManager.getInstance()), this);
            // The parent can ask for a reload by setting a result under "allLogBroadcast" whose
            // "type" extra is also "allLogBroadcast"; any other type value is only logged.
            getParentFragmentManager().setFragmentResultListener("allLogBroadcast", this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                    String type = bundle.getString("type");
                    AppLogger.d(TAG, type);
                    if (type.equals("allLogBroadcast")) {
                        AppLogger.d(TAG, "Call from Call Log; Getting call logs from DB");
                        getCallLogsFromDb();
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding runs right after inflation so the @BindView fields are set before initUi and
        // setAdapter touch them.
        view = inflater.inflate(R.layout.fragment_log, container, false);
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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            AppLogger.d(TAG, "Call from onViewCreated; Getting call logs from DB");
            // The first load runs here, once the views and adapter exist, so the list and
            // indicators can be updated as results arrive.
            getCallLogsFromDb();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewCreated: " + e);
        }
    }

    @Override
    public void getCallLogsFromDb() {
        try {
            AppLogger.d(TAG, "Getting call logs: all");
            // Opening or reloading the log counts as seeing the calls: the notification is cleared
            // and the missed call counter is reset before every reload.
            clearNotification();
            clearMissedCallCount();
            presenter.getCallLogsFromDb();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getCallLogsFromDb: " + e);
        }
    }

    /**
     * Resets the counter kept on the application object returned by UnityApplication.getContext().
     */
    private void clearMissedCallCount() {
        UnityApplication.getContext().resetMissedCallCount();
    }

    private void clearNotification() {
        AppLogger.d(TAG, "In clear notification");
        try {
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            // The cancel targets the notification with tag "imMessageTag" and id 0 and runs only
            // when at least one notification is active; with none active the loop body never runs,
            // and failures such as a missing context are only logged.
            for (StatusBarNotification notification : activeNotifications) {
                AppLogger.d(TAG, "Notification id: " + notification.getId() + "  tag: " + notification.getTag());

                //For IM notification
                notificationManager.cancel("imMessageTag", 0);
                AppLogger.d(TAG, "IM notification exist. Clearing notification");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearNotification: imMessageTag 0");
        }

    }

    @Override
    public void refreshContactsInteraction() {
        try {
            if (mListener != null) {
                mListener.onContactsRefreshInteration();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in refreshContactsInteraction: " + e);
        }
    }

    @Override
    public void onLongClickListener(CallLog callLog) {
        if (mListener != null) {
            mListener.onLongClickInteraction(callLog, "allLogBroadcast");
        }
    }

    /**
     * The adapter gets the presenter rather than a list, so every refresh reads current presenter
     * state.
     */
    private void setAdapter() {
        try {
            allLogAdapter = new AllLogAdapter(presenter, getActivity());
            callLogRv.setAdapter(allLogAdapter);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setAdapter: " + e);
        }
    }

    private void initUi() {
        try {
            // Vertical linear layout: one call log or date row per line.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            callLogRv.setLayoutManager(linearLayoutManager);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is dismissed at once; the actual reload is left to the parent,
                    // which is told the request came from the "All" tab.
                    hideSwipeRefreshView();
                    if (mListener != null) {
                        mListener.onRefreshInteraction("All");
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in initUi: " + e);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            // The listener must be the parent fragment, not the activity; otherwise the exception
            // thrown below is caught and logged here and mListener stays null.
            if (getParentFragment() instanceof OnAllInteractionListener) {
                mListener = (OnAllInteractionListener) getParentFragment();
            } else {
                throw new RuntimeException(getParentFragment().toString()
                        + " must implement OnAllInteractionListener");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onAttach: " + e);
        }
    }

    @Override
    public void hideSwipeRefreshView() {
        try {
            // Works even when the layout is not bound, and only stops the spinner if it is
            // running.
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
            // Unregistering first keeps one receiver registered at a time; on the first resume
            // there is nothing to unregister and the exception is swallowed.
            unregisterReceiver();
            callReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() != null) {
                        // Reloads only for intents that have an action and a "type" extra equal to
                        // "calllog_broadcast"; the filter below already limits the action to that
                        // same string.
                        if (intent.hasExtra("type")) {
                            if ("calllog_broadcast".equals(intent.getStringExtra("type"))) {
                                {
                                    AppLogger.d(TAG, "Call from broadcast; Getting call logs from DB");
                                    getCallLogsFromDb();
                                }
                            }
                        }
                    }
                }
            };
            // From API 33 a dynamically registered receiver must state whether it is exported;
            // RECEIVER_EXPORTED lets broadcasts from other apps reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //api level 33 and above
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
        // Unregistering runs before super.onDestroy and outside the try, and has its own catch, so
        // it is attempted even if the unbind step fails.
        unregisterReceiver();

        try {
            super.onDestroy();
            unbinder.unbind();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDestroy: " + e);
        }
    }

    /**
     * Any error, such as the receiver not being registered or the fragment no longer attached to
     * an activity, is ignored, so this can be called from onResume, onStop and onDestroy in any
     * order.
     */
    private void unregisterReceiver() {
        try {
            requireActivity().unregisterReceiver(callReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void notifyAdapter() {
        try {
            // New data means loading has ended, so the spinner is hidden before the list is
            // redrawn.
            hideLoadingIndicator();
            // A full refresh makes the adapter re-read the item count and view types from the
            // presenter.
            allLogAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in notifyAdapter: " + e);
        }
    }

    @Override
    public void startContactDetailsActivity(String userId, String type, String tabType) {
        try {
            Intent intent = new Intent(getContext(), ContactDetailsActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("type", type);
            intent.putExtra("tabType", tabType);
            // Both contact detail launches use request code 400.
            startActivityForResult(intent, 400);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startContactDetailsActivity: " + e);
        }
    }

    @Override
    public void startContactDetailsActivity(Directories directories, String tabType) {
        try {
            Intent intent = new Intent(getContext(), ContactDetailsActivity.class);
            // The Directories object travels as an intent extra, so it has to be Parcelable or
            // Serializable.
            intent.putExtra("directory", directories);
            intent.putExtra("tabType", tabType);
            startActivityForResult(intent, 400);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startContactDetailsActivity: " + e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver();
    }

    @Override
    public void makeCall(String outGoingCallType, String number, String callId) {
        try {
            // No null check here; if the fragment is detached the exception is caught and logged
            // and no call is placed.
            mListener.makeCall(outGoingCallType, number, callId);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in makeCall: " + e);
        }
    }

    @Override
    public void sendBroadCast(int unreadCallCount) {
        try {
            AppLogger.d(TAG, "Unread calllog count: " + unreadCallCount);
            // The count goes to the parent listener rather than out as an intent.
            mListener.unreadCallCountUpdate(unreadCallCount);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in sendBroadCast: " + e);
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
    public void personalDirectoryDialog(String number, String callLogId) {
        try {
            if (mListener != null) {
                // The request is tagged "allLogBroadcast", the same string this fragment listens
                // for in its fragment result listener.
                mListener.personalDirectoryDialogInteraction(number, "allLogBroadcast");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in personalDirectoryDialog: " + e);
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
    public void setNodata(boolean isNodata) {
        try {
            if (noView != null) {
                // Both strings are resolved here, then text and visibility are set on the UI
                // thread so this method can be called from any thread.
                String no_call = getString(R.string.Misc_No) + " " + getString(R.string.calls);
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noView.setText(no_call);
                        noView.setVisibility(isNodata ? View.VISIBLE : View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setNodata: " + e);
        }
    }

    /**
     * This interface must be implemented by the parent fragment that contains
     * this fragment, so that interactions in this fragment can be passed on
     * to it.
     */
    public interface OnAllInteractionListener {
        /**
         * parent names the tab asking for a refresh; this fragment always passes "All".
         */
        void onRefreshInteraction(String parent);

        void onContactsRefreshInteration();

        /**
         * source identifies the sending tab; this fragment passes "allLogBroadcast".
         */
        void onLongClickInteraction(CallLog callLog, String source);

        void makeCall(String outGoingCallType, String number, String callId);

        void crmCallLogEntryDialogInteraction(CallLog callLog);

        void personalDirectoryDialogInteraction(String number, String source);

        void unreadCallCountUpdate(int unreadCallCount);
    }
}
