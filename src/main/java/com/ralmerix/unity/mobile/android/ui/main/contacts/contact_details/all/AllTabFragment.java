/*
 * Shows one contact's history of call logs and IM messages in a single list and lets the user send
 * a message. getInstance stores the contact's userId in the arguments. onCreate builds an
 * AllTabPresenter on DataRepository singletons, and onCreateView binds the views and wires a
 * vertical list to an AllTabAdapter that shares that presenter. While the fragment is resumed, a
 * broadcast receiver on "immessage_broadcast" reloads messages when an IMMESSAGE broadcast
 * arrives. It is registered in onResume and unregistered in onPause, onStop and onDestroy. Calls,
 * IM logout and long clicks are forwarded to the host activity through
 * OnFragmentInteractionListener.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.all;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class AllTabFragment extends BaseFragment implements AllTabContract.View {

    @BindView(R.id.allLogRv)
    RecyclerView allLogRv;
    private Unbinder unbinder;
    @BindView(R.id.messageEt)
    EditText messageEt;
    @BindView(R.id.sendIv)
    ImageView sendIv;
    @BindView(R.id.messageLayout)
    ConstraintLayout messageLayout;
    @BindView(R.id.noView)
    TextView noView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    private String TAG = "AllTabFragment";
    private AllTabPresenter presenter;
    /**
     * Shares the presenter, so its rows reflect whatever list the presenter holds.
     */
    private AllTabAdapter allTagAdapter;
    private View view;
    /**
     * A new instance is made on each onResume. It is null until the first onResume.
     */
    private BroadcastReceiver imMessageReceiver;
    /**
     * Stays "" until the arguments are read in onCreateView. Every presenter query in this class
     * passes this value.
     */
    private String userId = "";
    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach. Every
     * forwarding method checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    public AllTabFragment() {
        // Required empty public constructor
    }

    /**
     * The id is stored under "userId", the key onCreateView reads back. A fragment made with the
     * bare constructor keeps userId as "".
     */
    public static AllTabFragment getInstance(String userId) {
        AllTabFragment fragment = new AllTabFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Built in onCreate so that it exists before onCreateView hands it to the adapter. If
            // this throws, the exception is logged and presenter stays null.
            presenter = new AllTabPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getContext()), PreferenceManager.getInstance()), this);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onStop both unregister. The second attempt fails inside unregisterReceiver
        // and is swallowed there.
        unregisterReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_alltab, container, false);
        // Binding must come before initUi and setAdapter, which use the bound views.
        unbinder = ButterKnife.bind(this, view);
        try {
            initUi();
            setAdapter();
            // userId is read here, before onViewCreated uses it for the first message load.
            if (getArguments() != null) {
                userId = getArguments().getString("userId");
                AppLogger.d(TAG, "userId: " + userId);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateView: " + e);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // Messages are requested first, and then clearAllFromDbForUserId runs for the same id.
            presenter.getMessagesFromDb(userId);
            presenter.clearAllFromDbForUserId(userId);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewCreated: " + e);
        }
    }

    private void setAdapter() {
        try {
            allTagAdapter = new AllTabAdapter(presenter, getActivity());
            allLogRv.setAdapter(allTagAdapter);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setAdapter: " + e);
        }
    }

    private void initUi() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            // A vertical list. notifyAdapter scrolls it to the last position after each refresh.
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            allLogRv.setLayoutManager(layoutManager);

            messageEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The error shows on every change while the text holds 700 or more characters,
                    // so typing a 701st character shows it again. Input is never blocked.
                    if (s.length() >= 700) {
                        showError(R.string.Contact_Message_length_High);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is hidden before the request starts. Only call logs are
                    // requested again, not messages.
                    hideSwipeRefreshView();
                    presenter.getCallLogsRequest();
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in initUi: " + e);
        }
    }

    @OnClick(R.id.sendIv)
    public void onViewClicked() {
        getInputs();
    }

    @Override
    public void getInputs() {
        try {
            // Surrounding spaces are trimmed before sending. Checks for empty or invalid input are
            // left to the presenter.
            String message = messageEt.getText().toString().trim();
            presenter.validateInputs(message, userId);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getInputs: " + e);
        }
    }

    @Override
    public void clearText() {
        try {
            messageEt.setText("");
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearText: " + e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Reacts only to intents that have an action and a "type" extra equal to "IMMESSAGE".
            // Other types are ignored.
            imMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() != null && intent.hasExtra("type") && "IMMESSAGE".equals(intent.getStringExtra("type"))) {
                        AppLogger.d(TAG, "Im message received broadcast");
                        // Notifications for this contact are cleared before the messages are
                        // reloaded.
                        presenter.clearSelectedUserNotificationsFromDb(userId);
                        presenter.getMessagesFromDb(userId);
                    }

                }
            };
            unregisterReceiver();
            // From Android 13 (TIRAMISU), registering for non-system broadcasts needs an export
            // flag, and RECEIVER_EXPORTED also accepts broadcasts sent from outside the app. Older
            // versions take no flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireActivity().registerReceiver(imMessageReceiver, new IntentFilter("immessage_broadcast"), Context.RECEIVER_EXPORTED);
            } else {
                requireActivity().registerReceiver(imMessageReceiver, new IntentFilter("immessage_broadcast"));
            }
            // Reloaded on every resume, so messages that arrived while paused appear.
            presenter.getMessagesFromDb(userId);
            AppLogger.d(TAG, "All on resume: isAdded: " + isAdded() + " isVisible: " + isVisible());
            if (messageEt != null) {
                messageEt.requestFocus();
            }
            // Focus goes to the message box and the keyboard opens each time the tab resumes.
            showKeyboard();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onResume: " + e);
        }
    }

    @Override
    public void clearNotifications() {
        AppLogger.d(TAG, "In clear notification");
        try {
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Each pass cancels the same tag "imMessageTag" with id 0, whatever notification is
            // listed. So that single notification is cancelled when any notification is active,
            // and nothing is cancelled when none are.
            for (StatusBarNotification notifications : notificationManager.getActiveNotifications()) {
                AppLogger.d(TAG, "Notification id: " + notifications.getId() + "  tag: " + notifications.getTag());
                notificationManager.cancel("imMessageTag", 0);
                AppLogger.d(TAG, "IM notification exist. Clearing notification");
            }
        } catch (Exception e) {
            // The exception itself is not logged here.
            AppLogger.d(TAG, "Exception in clearNotification: imMessageTag 0");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the listener, the RuntimeException is caught at once
            // and only logged. mListener then stays null, so calls, logout and long clicks go
            // nowhere.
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
            // Changes the state only when a refresh spinner is showing.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideSwipeRefreshView: " + e);
        }
    }

    @Override
    public void notifyAdapter() {
        try {
            allTagAdapter.notifyDataSetChanged();
            // The scroll is skipped for an empty list, so scrollToPosition never gets -1. With 5
            // items it goes to position 4.
            if (presenter.getItemCount() > 0 && allLogRv != null) {
                allLogRv.scrollToPosition(presenter.getItemCount() - 1);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in notifyAdapter: " + e);
        }
    }

    @Override
    public void makeCall(String srcType, String callNumber, String userId) {
        try {
            if (mListener != null) {
                mListener.makeCall(srcType, callNumber, userId);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in makeCall: " + e);
        }
    }

    @Override
    public void setNodata(boolean isNodata) {
        try {
            if (noView != null) {
                // The text is built as the "No" string, a space and the "calls" string.
                final String receivedString = getString(R.string.Misc_No) + " " + getString(R.string.calls);
                // Posted to the UI thread, so the presenter can call this method from another
                // thread.
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noView.setText(receivedString);
                        noView.setVisibility(isNodata ? View.VISIBLE : View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setNodata: " + e);
        }
    }

    @Override
    public void getMessagesFromDb() {
        try {
            presenter.getMessagesFromDb(userId);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getMessagesFromDb: " + e);
        }
    }

    @Override
    public void sendBroadCast(String type) {
        try {
            // Uses the same action the receiver listens on. A type of "IMMESSAGE" therefore makes
            // this fragment, while registered, reload its own messages.
            Intent dataToSend = new Intent("immessage_broadcast").putExtra("type", type);
            requireActivity().sendBroadcast(dataToSend);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in sendBroadCast: " + e);
        }
    }

    @Override
    public void imLogoutInteraction() {
        try {
            if (mListener != null) {
                mListener.imLogoutInteraction();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in imLogoutInteraction: " + e);
        }
    }

    @Override
    public void onDbInsertFinished() {
        try {
            // Reloads messages for this contact after the presenter finishes writing to the
            // database.
            presenter.getMessagesFromDb(userId);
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
        super.onDestroy();
        try {
            // Releases the ButterKnife bindings, which nulls the bound view fields, and then
            // unregisters the receiver once more.
            unbinder.unbind();
            unregisterReceiver();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDestroy: " + e);
        }
    }

    private void unregisterReceiver() {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered. The
            // empty catch makes repeated calls from onPause, onStop and onDestroy, and calls made
            // before any onResume, have no effect.
            requireActivity().unregisterReceiver(imMessageReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void showLoadingIndicator() {
        try {
            // Null-checked because the bound views are cleared when the fragment is destroyed.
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
    public void onLongClickListener(CallLog callLog) {
        if (mListener != null) {
            // Passes "allTab" so the host can tell which tab the long click came from.
            mListener.onLongClickInteraction(callLog, "allTab");
        }
    }

    @Override
    public void showCrmPasswordExpiryAlert(ApiFault apiError) {
        showCrmPasswordExpiryAlertDialog(apiError);
    }

    /**
     * Must be implemented by the activity that hosts this fragment. onAttach checks for it.
     */
    public interface OnFragmentInteractionListener {
        void makeCall(String srcType, String callNumber, String userId);

        void onRefreshInteraction();

        void onLongClickInteraction(CallLog callLog, String allTab);

        void imLogoutInteraction();
    }

}
