/*
 * Shows the More menu: six text rows that, when tapped, ask the host activity to switch to a named
 * fragment. The host must implement OnFragmentInteractionListener, which onAttach stores. onCreate
 * builds a MorePresenter and sets the toolbar title through the host. onCreateView binds the rows
 * with ButterKnife, hides the services row unless voicemail is enabled and tells the host false
 * for status fetching. Each lifecycle step logs and swallows its own exceptions instead of
 * rethrowing them.
 */
package com.ralmerix.unity.mobile.android.ui.main.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

@SuppressWarnings({"NullableProblems", "ConstantConditions"})
public class MoreFragment extends BaseFragment implements MoreContract.View {


    // Set by ButterKnife.bind in onCreateView and used in onDestroy.
    private Unbinder unbinder;
    private String TAG = MoreFragment.class.getSimpleName();
    // Holds the host activity from onAttach until onDetach, and is null outside that window.
    private MoreFragment.OnFragmentInteractionListener mListener;
    // Created in onCreate, which runs before onCreateView reads it.
    private MorePresenter presenter;
    // These six row fields are filled by bind and set back to null by unbind.
    @BindView(R.id.settingsLayout)
    TextView settingsLayout;
    @BindView(R.id.servicesLayout)
    TextView servicesLayout;
    @BindView(R.id.aboutLayout)
    TextView aboutLayout;
    @BindView(R.id.imStatusLayout)
    TextView imStatusLayout;
    @BindView(R.id.notificationsLayout)
    TextView notificationsLayout;
    @BindView(R.id.callControlLayout)
    TextView callControlLayout;

    public MoreFragment() {
        // Required empty public constructor
    }

    // Returns a new fragment on each call, with no arguments bundle.
    public static MoreFragment getInstance() {
        final MoreFragment fragment = new MoreFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.d(TAG, "In onCreate");
        try {
            // The presenter must exist before onCreateView calls setServicesLayout. If this line
            // throws, presenter stays null and that later call fails inside its own catch.
            presenter = new MorePresenter(DataRepository.getInstance(ApiManger.getInstance(),
                    DbManager.getInstance(getContext()), PreferenceManager.getInstance()), this);
            // Relies on onAttach having stored the host; if the host lacks the listener, this
            // throws and is logged.
            mListener.onSetToolbarTitleInteraction(getString(R.string.more));
        } catch (final Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // Binding must come first, since setServicesLayout writes to servicesLayout.
        unbinder = ButterKnife.bind(this, view);
        try {
            setServicesLayout();
            mListener.getuserStatusFragmentInteraction(false);
        } catch (final Exception e) {
            AppLogger.d(TAG, "Exception in onCreateView: " + e);
        }
        return view;
    }

    private void setServicesLayout() {
        try {
            boolean isVoiceMail = presenter.checkIfVoiceMail();
            AppLogger.d(TAG, "isVoiceMail in more: " + isVoiceMail);
            // GONE rather than INVISIBLE, so the row also gives up its space in the layout.
            servicesLayout.setVisibility(isVoiceMail ? View.VISIBLE : View.GONE);
        } catch (final Exception e) {
            AppLogger.d(TAG, "Exception in setServicesLayout: " + e);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                // This exception is caught just below, so a host without the listener only
                // produces a log line and leaves mListener null.
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (final Exception e) {
            AppLogger.d(TAG, "Exception in onAttach: " + e);
        }
    }

    @Override
    public void onDetach() {
        try {
            super.onDetach();
            mListener = null;
        } catch (final Exception e) {
            AppLogger.d(TAG, "Exception in onDetach: " + e);
        }
    }

    // Each row maps to a fragment tag passed to the host; an id not listed in the switch does
    // nothing.
    @OnClick({R.id.settingsLayout, R.id.servicesLayout, R.id.aboutLayout, R.id.imStatusLayout, R.id.notificationsLayout, R.id.callControlLayout})
    public void onViewClicked(final android.view.View view) {
        try {
            switch (view.getId()) {
                case R.id.settingsLayout:
                    AppLogger.d(TAG, "Settings clicked");
                    mListener.changeFragment("settingsFragment");
                    break;
                case R.id.servicesLayout:
                    AppLogger.d(TAG, "Service clicked");
                    mListener.changeFragment("serviceFragment");
                    break;
                case R.id.aboutLayout:
                    AppLogger.d(TAG, "About clicked");
                    mListener.changeFragment("aboutUnityFragment");
                    break;
                case R.id.imStatusLayout:
                    AppLogger.d(TAG, "Imstatus clicked");
                    mListener.changeFragment("imStatusFragment");
                    break;
                case R.id.notificationsLayout:
                    AppLogger.d(TAG, "Notifications clicked");
                    mListener.changeFragment("notificationsFragment");
                    break;
                case R.id.callControlLayout:
                    AppLogger.d(TAG, "Call control clicked");
                    mListener.changeFragment("callControlSettingsFragment");
                    break;
            }
        } catch (final Exception e) {
            AppLogger.d(TAG, "Exception in onViewClicked: " + e);
        }
    }

    private void switchActivity(Class activity) {
        try {
            AppLogger.d(TAG, "Starting " + activity);
            Intent intent = new Intent(getActivity(), activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (final Exception e) {
            AppLogger.d(TAG, "Exception in switchActivity: " + e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Clears the row fields and their click listeners. If onCreateView never bound,
            // unbinder is null; a second unbind throws; either error is caught.
            unbinder.unbind();
        } catch (final Exception e) {
            AppLogger.d(TAG, "Exception in onDestroy: " + e);
        }
    }

    // Implemented by the host activity, which receives the string tags chosen in onViewClicked.
    public interface OnFragmentInteractionListener {
        void changeFragment(String tag);
        void onSetToolbarTitleInteraction(String title);
        void getuserStatusFragmentInteraction(boolean isgettingStatus);
    }
}
