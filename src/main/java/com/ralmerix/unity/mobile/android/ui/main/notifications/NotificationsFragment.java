/*
 * Hosts the notifications list and relies on lifecycle order. onAttach takes the host activity as
 * the navigation and title listener. onCreate builds the presenter on the shared DataRepository
 * and sets the toolbar title. onCreateView then binds the views, installs the layout manager and
 * an adapter that reads everything from the presenter, and asks the presenter for unread
 * notifications. The presenter reports back through the View methods, and the list is reloaded on
 * resume, on swipe-to-refresh and when a launched activity returns.
 */
package com.ralmerix.unity.mobile.android.ui.main.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.ContactDetailsActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class NotificationsFragment extends BaseFragment implements NotificationsContract.View {

    private String TAG = "NotificationsFragment";

    /**
     * Filled by ButterKnife.bind in onCreateView. Code that runs before then, or after unbind in
     * onDestroy, finds these fields null.
     */
    @BindView(R.id.notificationRv)
    RecyclerView notificationRv;
    private NotificationsAdapter notificationAdapter;
    private NotificationsPresenter presenter;
    /**
     * Host activity, set in onAttach and cleared in onDetach; navigation calls check it for null.
     */
    private OnFragmentInteractionListener mListener;
    private Unbinder unbinder;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.noView)
    TextView noView;

    /**
     * Kept from onCreateOptionsMenu so showMenu can find items by id later; it is null until the
     * menu is created.
     */
    private Menu menu;

    public NotificationsFragment() {
    }

    public static NotificationsFragment getInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.d(TAG, "In onCreate");
        try {
            // onAttach runs before onCreate, so mListener is already set when the host implements
            // the listener. If it is not set, the title call throws, the catch logs it, and
            // setHasOptionsMenu is skipped, but the presenter already exists.
            presenter = new NotificationsPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getActivity()),
                    PreferenceManager.getInstance()), this);
            mListener.onSetToolbarTitleInteraction(getString(R.string.Notification_Notifications));
            setHasOptionsMenu(true);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in onCreate: " + ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Binding must come before initUi and setAdapter, which use notificationRv and
        // swipeRefreshLayout.
        unbinder = ButterKnife.bind(this, view);
        try {
            initUi();
            // Layout manager first, then the adapter, then the load, so rows can appear when the
            // presenter calls notifyAdapter.
            setAdapter();
            presenter.getUnreadNotificationsFromDb();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateView: " + e);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a first display queries the database twice:
        // once in onCreateView and once here.
        presenter.getUnreadNotificationsFromDb();
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                // Caught just below and only logged, so the fragment carries on with mListener
                // null.
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in onAttach: " + ex);
        }
    }


    @Override
    public void onDetach() {
        try {
            super.onDetach();
            mListener = null;
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in onDetach: " + ex);
        }
    }

    private void clearNotification() {
        AppLogger.d(TAG, "In clear notification");
        try {
            // getActiveNotifications lists this app's posted notifications. Each pass logs one of
            // them and cancels the notification with tag imMessageTag and id 0. With none active,
            // nothing is cancelled.
            NotificationManager mNotificationManager = (NotificationManager) this.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();

            for (StatusBarNotification notification : notifications) {
                AppLogger.d(TAG, "Notification id: " + notification.getId() + "  tag: " + notification.getTag());

                mNotificationManager.cancel("imMessageTag", 0);
                AppLogger.d(TAG, "IM notification exist. Clearing notification");
            }
            // Hides the clear action. If the options menu does not exist yet, showMenu's own catch
            // absorbs the failure.
            showMenu(R.id.action_clear, false);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in clearNotification: imMessageTag 0");
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Releases the ButterKnife bindings; the catch covers a null unbinder when
            // onCreateView never ran.
            unbinder.unbind();
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in onDestroy: " + ex);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Clears the imMessageTag status bar notification as soon as the screen's view exists.
            clearNotification();
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in onViewCreated: " + ex);
        }

    }

    @Override
    public void notifyAdapter() {
        try {
            // Called by the presenter after its list changes. It redraws every row, because count,
            // types and contents are all read back from the presenter.
            notificationAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in notifyAdapter: " + ex);
        }

    }

    @Override
    public void setNodata(boolean b) {
        try {
            // Skipped while the fragment has no activity. b true shows the text; b false sets it
            // to GONE, so it takes no layout space.
            if (getActivity() != null) {
                noView.setText(R.string.no_new_notifications);
                if (b) {
                    noView.setVisibility(View.VISIBLE);
                } else noView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in setNodata: " + ex);

        }

    }

    /*set adapter*/
    private void setAdapter() {
        try {
            // The adapter holds the presenter built in onCreate, so this relies on onCreate having
            // run first.
            notificationAdapter = new NotificationsAdapter(presenter, getActivity());
            notificationRv.setAdapter(notificationAdapter);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in setAdapter: " + ex);
        }
    }

    private void initUi() {
        try {
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            llm.setOrientation(RecyclerView.VERTICAL);
            notificationRv.setLayoutManager(llm);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The refresh spinner is dismissed at once, before the database reload is
                    // requested.
                    hideSwipeRefreshView();
                    presenter.getUnreadNotificationsFromDb();
                }
            });
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in initUi: " + ex);
        }
    }

    public void hideSwipeRefreshView() {
        try {
            if (swipeRefreshLayout != null)
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in hideSwipeRefreshView: " + ex);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.menu_notifications, menu);

            this.menu = menu;
            // Recolours the first menu item's title in colorPrimary by wrapping it in a
            // SpannableString whose span runs from 0 to the text length.
            MenuItem menuItem = menu.getItem(0);

            SpannableString spanString = new SpannableString(menu.getItem(0).getTitle().toString());
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.colorPrimary)), 0, spanString.length(), 0);
            menuItem.setTitle(spanString);

            super.onCreateOptionsMenu(menu, inflater);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in onCreateOptionsMenu: " + ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            AppLogger.d(TAG, "Back button clicked");
            // android.R.id.home is the toolbar's up button, which switches to the fragment tagged
            // moreFragment through the host. The method returns true for every item.
            if (item.getItemId() == android.R.id.home) {
                if (mListener != null) {
                    mListener.changeFragment("moreFragment");
                }
            } else if (item.getItemId() == R.id.action_clear) {
                AppLogger.d(TAG, "Menu clicked");
                // The clear action asks the presenter to delete every stored notification.
                presenter.clearAllFromDb();
            }

        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in onOptionsItemSelected: " + ex);
        }

        return true;
    }


    @Override
    public void showLoadingIndicator() {
        try {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in showLoadingIndicator: " + ex);
        }
    }

    @Override
    public void hideLoadingIndicator() {
        try {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in hideLoadingIndicator: " + ex);
        }
    }

    @Override
    public void startContactDetailsActivity(String userId, String type, String tabType) {
        try {
            AppLogger.d(TAG, "Starting contact details");
            // Request code 400 is used by both contact-detail launches.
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
    public void startVoiceMailFragment() {
        try {
            if (mListener != null) {
                AppLogger.d(TAG, "Starting voicemail");
                mListener.changeFragment("voiceMailFragment");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startVoiceMailFragment: " + e);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Reloads whatever the request code or result, so any return from a launched activity
            // refreshes the list.
            presenter.getUnreadNotificationsFromDb();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onActivityResult: " + e);
        }
    }

    @Override
    public void startContactDetailsActivity(Directories directory, String tabType) {
        try {
            AppLogger.d(TAG, "Starting contact details");
            Intent intent = new Intent(getContext(), ContactDetailsActivity.class);
            // Passes the Directories object as an extra, which needs it to be Serializable or
            // Parcelable. The other overload passes the userId and type strings instead.
            intent.putExtra("directory", directory);
            intent.putExtra("tabType", tabType);
            startActivityForResult(intent, 400);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startContactDetailsActivity: " + e);
        }
    }

    /**
     * Implemented by the host activity. changeFragment switches screens by tag (moreFragment and
     * voiceMailFragment here), and onSetToolbarTitleInteraction sets the toolbar title.
     */
    public interface OnFragmentInteractionListener {
        void changeFragment(String fragmentTag);

        void onSetToolbarTitleInteraction(String title);
    }

    @Override
    public void showMenu(int menuId, boolean visible) {
        try {
            // An unknown id yields null and is skipped. Any exception, including one from a menu
            // that is still null, is dropped without logging.
            MenuItem item = menu.findItem(menuId);
            if (item != null) {
                item.setVisible(visible);
            }
        } catch (Exception ignored) {
        }
    }
}
