/*
 * Shows six presence statuses as radio buttons, loads the current one through ImStatusPresenter
 * and sends the user's choice back through it. The host context must implement
 * OnStatusChangedListener, and onAttach stores it for the toolbar title, the toolbar status and
 * navigation. onCreateView binds the widgets and installs the radio and pull-to-refresh listeners.
 * onViewCreated then requests the status, and setImStatusView checks the matching button when the
 * presenter answers. Nearly every callback wraps its work in a try that logs exceptions instead of
 * propagating them.
 */
package com.ralmerix.unity.mobile.android.ui.main.imstatus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseFragment;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class ImStatusFragment extends BaseFragment implements ImStatusContract.View {
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.noneRb)
    RadioButton noneRb;
    @BindView(R.id.meetingRb)
    RadioButton meetingRb;
    @BindView(R.id.outToLunchRb)
    RadioButton outToLunchRb;
    @BindView(R.id.outOfOfficeRb)
    RadioButton outOfOfficeRb;
    @BindView(R.id.onLeaveRb)
    RadioButton onLeaveRb;
    @BindView(R.id.awaySickRb)
    RadioButton awaySickRb;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.statusRg)
    RadioGroup statusRg;

    /**
     * Holds the binding made in onCreateView; releasing it in onDestroy nulls the widget fields,
     * which is why the view methods null-check each widget.
     */
    private Unbinder unbinder;
    private ImStatusPresenter presenter;
    /**
     * The host, set in onAttach and cleared in onDetach; it is null outside that window, hence the
     * checks before each use.
     */
    private OnStatusChangedListener mListener;
    private String TAG = "ImStatusFragment";

    public static ImStatusFragment getInstance() {
        return new ImStatusFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.d(TAG,"In onCreate");
        try {
            // The presenter is built here, before onCreateView, because the listeners installed
            // there and onViewCreated both call it.
            presenter = new ImStatusPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getContext()), PreferenceManager.getInstance()), this);
            // This relies on onAttach having stored a listener; if none was stored, this throws
            // and the catch also skips setHasOptionsMenu.
            mListener.onSetToolbarTitleInteraction(getString(R.string.status));
            setHasOptionsMenu(true);
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in onCreate: " + e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The fetch starts only after binding, so the presenter's answer finds live widgets in
            // setImStatusView.
            presenter.getImStatus();
            if (mListener != null) {
                // Passes show=false while loading; setImStatusView and setStatusOnToolbar pass
                // true once a status is applied.
                mListener.getuserStatusFragmentInteraction(false);
            }
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in onViewCreated: " + e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imstatus, container, false);
        // Binding has to come before the listener setup below, which dereferences statusRg and
        // swipeRefreshLayout.
        unbinder = ButterKnife.bind(this, view);
        try {
            // Each button id sends a fixed label lowercased, so the meeting button sends "in a
            // meeting"; setImStatusView matches the same labels ignoring case. Ids outside the six
            // cases, such as the -1 a cleared group reports, send nothing.
            statusRg.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.awaySickRb:
                        AppLogger.d(TAG, "Away sick selected");
                        presenter.setImStatus("Away sick".toLowerCase());
                        break;
                    case R.id.meetingRb:
                        AppLogger.d(TAG, "In a meeting selected");
                        presenter.setImStatus("In a meeting".toLowerCase());
                        break;
                    case R.id.noneRb:
                        AppLogger.d(TAG, "None selected");
                        presenter.setImStatus("None".toLowerCase());
                        break;
                    case R.id.onLeaveRb:
                        AppLogger.d(TAG, "On leave selected");
                        presenter.setImStatus("On leave".toLowerCase());
                        break;
                    case R.id.outOfOfficeRb:
                        AppLogger.d(TAG, "Out of the office selected");
                        presenter.setImStatus("Out of the office".toLowerCase());
                        break;
                    case R.id.outToLunchRb:
                        AppLogger.d(TAG, "Out to lunch selected");
                        presenter.setImStatus("Out to lunch".toLowerCase());
                        break;
                }
            });
            // The swipe spinner is dismissed at once rather than when the reload finishes, and
            // then the status is fetched again.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                hideSwipeRefreshView();
                presenter.getImStatus();
            });
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in onCreateView: " + e);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // A host without the listener leaves mListener null; the exception thrown below is
            // caught and logged, so attachment still completes.
            if (context instanceof OnStatusChangedListener) {
                mListener = (OnStatusChangedListener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in onAttach: " + e);
        }
    }

    @Override
    public void onDetach() {
        try {
            super.onDetach();
            // Dropping the host reference makes every later notification skip.
            mListener = null;
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in onDetach: " + e);
        }
    }

    @Override
    public void setImStatusView(String extensionstatus) {
        AppLogger.d(TAG,"In setImStatusView: " + extensionstatus);
        try {
            // setChecked on an unchecked button fires statusRg's listener, so applying a loaded
            // status also sends it back through presenter.setImStatus.
            if("In a meeting".equalsIgnoreCase(extensionstatus)){
                if(meetingRb != null) {
                    meetingRb.setChecked(true);
                }
            }
            else if("Out to lunch".equalsIgnoreCase(extensionstatus)){
                if(outToLunchRb != null) {
                    outToLunchRb.setChecked(true);
                }
            }
            else if("Out of the office".equalsIgnoreCase(extensionstatus)){
                if(outOfOfficeRb != null) {
                    outOfOfficeRb.setChecked(true);
                }
            }
            else if("On leave".equalsIgnoreCase(extensionstatus)){
                if(onLeaveRb != null) {
                    onLeaveRb.setChecked(true);
                }
            }
            else if("Away sick".equalsIgnoreCase(extensionstatus)){
                if(awaySickRb != null) {
                    awaySickRb.setChecked(true);
                }
            }
            else{
                if(noneRb != null) {
                    noneRb.setChecked(true);
                }
            }
            if (mListener != null) {
                mListener.getuserStatusFragmentInteraction(true);
            }
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in setImStatusView: " + e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Unbinding nulls every bound widget, so any view method called afterwards sees null
            // fields.
            unbinder.unbind();
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in onDestroy: " + e);
        }
    }

    @Override
    public void showLoadingIndicator() {
        try {
            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showLoadingIndicator: " + e);
        }
    }

    @Override
    public void hideLoadingIndicator() {
        try {
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideLoadingIndicator: " + e);
        }
    }

    @Override
    public void hideSwipeRefreshView() {
        try {
            // Only a refresh in progress is stopped, so calling this while idle has no effect.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideSwipeRefreshView: " + e);
        }
    }

    @Override
    public void setStatusOnToolbar() {
        try {
            if (mListener != null) {
                mListener.getuserStatusFragmentInteraction(true);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setStatusOnToolbar: " + e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the toolbar home action navigates, to "moreFragment"; every item, including unhandled
     * ones, is reported as consumed by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            AppLogger.d(TAG,"Back button clicked");
            if (item.getItemId() == android.R.id.home) {
                if (mListener != null) {
                    mListener.changeFragment("moreFragment");
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in onOptionsItemSelected: " + e);
        }
        return true;
    }

    /**
     * Forwards the presenter's logout request to the host; it is dropped if the fragment is
     * detached.
     */
    @Override
    public void imLogoutInteraction() {
        AppLogger.d(TAG,"In imLogoutInteraction");
        try {
            if (mListener != null) {
                mListener.imLogoutInteraction();
            }
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in imLogoutInteraction: " + e);
        }
    }

    /**
     * Callbacks the host activity must provide; this fragment calls every one of them except
     * onFragmentInteraction.
     */
    public interface OnStatusChangedListener {
        void onFragmentInteraction(String number);
        void imLogoutInteraction();
        void onSetToolbarTitleInteraction(String title);
        void getuserStatusFragmentInteraction(boolean show);
        void changeFragment(String fragmentName);
    }
}
