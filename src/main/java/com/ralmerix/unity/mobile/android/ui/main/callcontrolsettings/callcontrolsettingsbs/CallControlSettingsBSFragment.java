/*
 * Shows the conference bridges as a bottom-sheet list and hands the tapped one to the parent
 * fragment. onCreate builds the presenter on the shared DataRepository. onCreateView binds the
 * views, sets a vertical layout, attaches the adapter and asks the presenter to load, and the
 * presenter calls notifyAdapter back. A swipe refresh reloads the list. A row tap comes back
 * through clickListener, which dismisses the sheet and passes the model to the parent through
 * OnBottomSheetInteractionListener.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrolsettings.callcontrolsettingsbs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.ConferenceBridgeModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseBottomSheetDialog;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class CallControlSettingsBSFragment extends BaseBottomSheetDialog implements CallControlSettingsBSContract.View {

    @BindView(R.id.conferenceBridgeTitleRv)
    RecyclerView conferenceBridgeTitleRv;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set to the parent fragment in onAttach and cleared in onDetach; it stays null when the
     * parent does not implement the listener.
     */
    private OnBottomSheetInteractionListener mListener;
    private CallControlSettingsBSAdapter callControlSettingsBSAdapter;
    /**
     * Created in onCreate, which runs before onCreateView uses it. If construction throws, it
     * stays null, and the calls in onCreateView then fail inside their try blocks and are only
     * logged.
     */
    private CallControlSettingsBSPresenter presenter;
    private static final String TAG = CallControlSettingsBSFragment.class.getSimpleName();
    private Unbinder unbinder;

    /**
     * Must be implemented by the parent fragment and not by the activity, because onAttach checks
     * only getParentFragment.
     */
    public interface OnBottomSheetInteractionListener {
        void bottomSheetClickListener(ConferenceBridgeModel model);
    }


    public CallControlSettingsBSFragment() {
    }

        /**
         * Takes no arguments, so no Bundle is set; the list data comes from the repository.
         */
        public static CallControlSettingsBSFragment getInstance() {
        CallControlSettingsBSFragment fragment = new CallControlSettingsBSFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The repository is built from the API, database and preference managers, each
            // obtained through its getInstance method.
            presenter = new CallControlSettingsBSPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getContext()), PreferenceManager.getInstance()), this);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_callcontrolsettings_bs, container, false);
        // Binding has to happen before initUi and setAdapter, because both use the bound
        // RecyclerView and SwipeRefreshLayout.
        unbinder = ButterKnife.bind(this, view);
        try {
            initUi();
            // The adapter is attached before loading so that notifyAdapter has an adapter to
            // notify when the presenter finishes.
            setAdapter();
            // The presenter reads the repository's string directly and calls notifyAdapter before
            // this call returns.
            presenter.getConferenceBridgeList();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreateView: " + e);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    private void setAdapter() {
        try {

            // The adapter reads the count and the rows from the presenter, so the list and the
            // adapter share one source of data.
            callControlSettingsBSAdapter = new CallControlSettingsBSAdapter(presenter, getActivity());
            conferenceBridgeTitleRv.setAdapter(callControlSettingsBSAdapter);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setAdapter: " + e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views when the view is destroyed, since the fragment can outlive its
        // view.
        unbinder.unbind();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener is taken from the parent fragment. The RuntimeException thrown
            // otherwise is caught below and only logged, so the sheet still opens, but taps reach
            // no listener.
            if (getParentFragment() instanceof OnBottomSheetInteractionListener) {
                mListener = (OnBottomSheetInteractionListener) getParentFragment();
            } else {
                throw new RuntimeException(getParentFragment().toString()
                        + " must implement OnBottomSheetInteractionListener");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onAttach: " + e);
        }
    }

    private void initUi() {
        try {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            conferenceBridgeTitleRv.setLayoutManager(mLayoutManager);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                /**
                 * Called when a swipe gesture triggers a refresh.
                 */
                @Override
                public void onRefresh() {
                    // The spinner is stopped before reloading because the load finishes within the
                    // same call and nothing else in this class turns it off.
                    hideSwipeRefreshView();
                    presenter.getConferenceBridgeList();
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in initUi: " + e);
        }
    }

    private void hideSwipeRefreshView() {
        try {
            // Only turns the indicator off while it is showing.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in hideSwipeRefreshView: " + e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a tap arriving after detach does not call back into a parent that is
        // gone.
        mListener = null;
    }

    @Override
    public void notifyAdapter() {
        try {
            callControlSettingsBSAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in notifyAdapter: " + e);
        }
    }

    @Override
    public void clickListener(ConferenceBridgeModel conferenceBridgeModel) {
        // The sheet is dismissed first and then the listener is told; if no parent listener was
        // found, the sheet still closes.
        dismiss();
        if (mListener != null) {
            mListener.bottomSheetClickListener(conferenceBridgeModel);
        }
    }
}
