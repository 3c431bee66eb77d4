/*
 * Shows the message thread with one user, whose id comes from the fragment arguments, and passes
 * typed text to a MessageTabPresenter to validate and send. The fragment hands itself to the
 * presenter as its view, and the contract methods below let it refresh the list, toggle the empty
 * label and clear the input. While resumed, a runtime receiver for the "immessage_broadcast"
 * action reloads messages from the database and clears this user's stored notifications. The
 * receiver is registered in onResume and removed on pause, stop and destroy, and messages are
 * reloaded on each resume.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.message;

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

import androidx.annotation.NonNull;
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
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class MessageTabFragment extends BaseFragment implements MessageTabContract.View {
    private static String TAG = MessageTabFragment.class.getSimpleName();
    /**
     * Stays empty when the fragment has no arguments, and is passed unchanged to every presenter
     * call that takes a user id.
     */
    private String userId = "";
    private Unbinder unbinder;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.messageRv)
    RecyclerView messageRv;
    @BindView(R.id.messageEt)
    EditText messageEt;
    @BindView(R.id.sendIv)
    ImageView sendIv;
    @BindView(R.id.messageLayout)
    ConstraintLayout messageLayout;
    @BindView(R.id.noView)
    TextView noView;
    /**
     * Built in onCreate, which runs before onCreateView, so setAdapter can hand it to the adapter.
     */
    private MessageTabPresenter presenter;
    private MessageTabAdapter messageTabAdapter;
    private OnFragmentInteractionListener mListener;
    /**
     * Replaced with a new instance on every onResume and null before the first one.
     */
    private BroadcastReceiver imMessageReceiver;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The id is stored under "userId", the same key onCreateView reads back, and fragment
     * arguments are kept when the system recreates the fragment.
     */
    public static MessageTabFragment getInstance(String id) {
        MessageTabFragment messageTabFragment = new MessageTabFragment();
        Bundle b = new Bundle();
        b.putString("userId", id);
        messageTabFragment.setArguments(b);
        return messageTabFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataRepository repository = DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getContext()), PreferenceManager.getInstance());
        presenter = new MessageTabPresenter(repository, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onStop both unregister; the second call raises an exception that the helper
        // swallows.
        unregisterReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_messagetab, container, false);
        // Binding must come before initUi and setAdapter, because both use the bound views.
        unbinder = ButterKnife.bind(this, view);

        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }

        initUi();
        setAdapter();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initial load of this user's thread, then removal of the user's stored notifications.
        presenter.getMessagesFromDb(userId);

        presenter.clearSelectedUserNotificationsFromDb(userId);
    }

    @Override
    public void imLogoutInteraction() {
        if (mListener != null) {
            mListener.imLogoutInteraction();
        }
    }

    @Override
    public void onDbInsertFinished() {
        // Reloads after an insert so the list reflects the new row.
        presenter.getMessagesFromDb(userId);
    }

    private void setAdapter() {
        // The adapter is given the presenter, whose getItemCount also drives scrolling in
        // notifyAdapter.
        messageTabAdapter = new MessageTabAdapter(presenter, getActivity());
        messageRv.setAdapter(messageTabAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        imMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String strAction;
                // Only intents with an action and a "type" extra are handled, and of those only
                // "IMMESSAGE" triggers work; other types fall through the switch.
                if ((intent.getAction() != null) && intent.hasExtra("type")) {
                    strAction = intent.getStringExtra("type");
                    switch (strAction) {
                        case "IMMESSAGE":
                            AppLogger.d(TAG, "Im message received broadcast");
                            presenter.clearSelectedUserNotificationsFromDb(userId);
                            presenter.getMessagesFromDb(userId);
                            break;
                    }
                }
            }
        };
        unregisterReceiver();
        // The RECEIVER_NOT_EXPORTED flag exists from API 33 and restricts the receiver to
        // broadcasts from this app; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(imMessageReceiver, new IntentFilter("immessage_broadcast"),
                    Context.RECEIVER_NOT_EXPORTED);

        } else {
            requireActivity().registerReceiver(imMessageReceiver, new IntentFilter("immessage_broadcast"));
        }

        // The receiver is off while paused, so this reload picks up messages that arrived in the
        // meantime.
        presenter.getMessagesFromDb(userId);

        AppLogger.d(TAG, "Message on resume: isAdded: " + isAdded() +
                " isVisible: " + isVisible());

        if (messageEt != null) {
            messageEt.requestFocus();
        }
        showKeyboard();
    }

    @Override
    public void clearNotifications() {
        AppLogger.d(TAG, "In clear notification");
        try {
            // The loop logs each active notification but cancels the same tag "imMessageTag" with
            // id 0 each time, so three active notifications give three identical cancels and none
            // give no cancel.
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                AppLogger.d(TAG, "Notification id: " + notification.getId() + "  tag: " + notification.getTag());

                notificationManager.cancel("imMessageTag", 0);
                AppLogger.d(TAG, "IM notification exist. Clearing notification");
            }
        } catch (Exception e) {
            // Any failure, such as a missing context, is only logged.
            AppLogger.d(TAG, "Exception in clearNotification: imMessageTag 0");
        }
    }

    private void initUi() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        messageRv.setLayoutManager(layoutManager);
        messageEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This warns but does not block input, and it fires again on every change while
                // the text has 700 or more characters.
                if (s.length() >= 700) {
                    showError(R.string.Contact_Message_length_High);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The spinner is hidden at once instead of waiting for the request started on the next
            // line.
            hideSwipeRefreshView();

            presenter.getMessagesRequest();
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (MessageTabFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void hideSwipeRefreshView() {
        // The null check allows calls after the views are unbound.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void notifyAdapter() {
        messageTabAdapter.notifyDataSetChanged();
        // Scrolls to the newest item, for example position 4 of 5; it is skipped when empty so no
        // position of -1 is used.
        if (presenter.getItemCount() > 0) {
            if (messageRv != null) {
                messageRv.scrollToPosition(presenter.getItemCount() - 1);
            }
        }
    }

    @OnClick(R.id.sendIv)
    public void onViewClicked() {
        AppLogger.d(TAG, "Send message clicked");
        getInputs();
    }

    @Override
    public void setNodata(boolean isCheck) {
        if (noView != null) {
            String s = getString(R.string.Misc_No) + " " + getString(R.string.Conversation_Log_Message);
            // The label text is built on the calling thread, and the view update is posted to the
            // UI thread so the presenter may call this from a background thread.
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noView.setText(s);
                    noView.setVisibility(isCheck ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    public void getInputs() {
        // Only surrounding whitespace is removed here; the presenter decides whether the text is
        // valid and sends it.
        String message = messageEt.getText().toString().trim();
        presenter.validateInputs(message, userId);
    }

    @Override
    public void clearText() {
        messageEt.setText("");
    }

    @Override
    public void getMessagesFromDb() {
        presenter.getMessagesFromDb(userId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that imLogoutInteraction does nothing after detach.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Both calls share one try block, so if unbind throws, the receiver is not
            // unregistered here.
            unbinder.unbind();

            unregisterReceiver();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDestroy: " + e);
        }
    }

    public interface OnFragmentInteractionListener {
        void onRefreshInteraction();

        void imLogoutInteraction();
    }

    @Override
    public void sendBroadCast(String type) {
        // Uses the action the receiver filters on, so sending type "IMMESSAGE" makes a resumed
        // instance reload its messages.
        Intent intent = new Intent("immessage_broadcast")
                .putExtra("type", type);
        requireActivity().sendBroadcast(intent);
    }

    private void unregisterReceiver() {
        try {
            // Swallowing the exception covers a receiver that was never registered or was already
            // removed, a null receiver, and requireActivity throwing when detached.
            requireActivity().unregisterReceiver(imMessageReceiver);
        } catch (Exception e) {
            // Receiver may not be registered
        }
    }
}
