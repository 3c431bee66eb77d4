/*
 * Shows a bottom sheet of actions for one call log entry and reports the chosen action to its
 * host. getInstance packs the entry, callFrom and origin into the arguments. onViewCreated reads
 * them back and shows or hides the personal and CRM options based on the entry's CRM flag and
 * name. onAttach takes the listener from the parent fragment if there is one, otherwise from the
 * host context. Each tap forwards the entry with an action key and then dismisses the sheet.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.calllogbottomsheet;

import android.content.Context;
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
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseBottomSheetDialog;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class CallLogBottomSheetFragment extends BaseBottomSheetDialog implements CallLogBottomSheetContract.View {

    private static final String TAG = CallLogBottomSheetFragment.class.getSimpleName();
    @BindView(R.id.addToPersonalTv)
    TextView addToPersonalTv;
    @BindView(R.id.showCrmTv)
    TextView showCrmTv;
    @BindView(R.id.addCrmEntryTv)
    TextView addCrmEntryTv;
    @BindView(R.id.sendSmsTv)
    TextView sendSmsTv;
    @BindView(R.id.copyNumberTv)
    TextView copyNumberTv;
    private Unbinder unbinder;
    private CallLogBottomSheetPresenter presenter;
    /**
     * Starts as an empty CallLog and is replaced from the arguments in onViewCreated; it becomes
     * null if the arguments hold no entry.
     */
    private CallLog callLog = new CallLog();

    private OnBottomSheetInteractionListener mListener;
    /**
     * Stays an empty string until onViewCreated copies a non-null argument value over it.
     */
    private String callFrom = "";
    private String origin = "";

    public CallLogBottomSheetFragment() {

    }

    /**
     * The values go into the arguments bundle so the framework restores them when it recreates the
     * fragment; the CallLog is stored as a Serializable.
     */
    public static CallLogBottomSheetFragment getInstance(CallLog callLog, String callFrom, String origin) {
        CallLogBottomSheetFragment callLogBottomSheetFragment = new CallLogBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("callLog", callLog);
        bundle.putString("callFrom", callFrom);
        bundle.putString("origin", origin);
        callLogBottomSheetFragment.setArguments(bundle);
        return callLogBottomSheetFragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // On failure the exception is only logged and presenter stays null.
            this.presenter = new CallLogBottomSheetPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getContext()), PreferenceManager.getInstance()), this);
        }catch (Exception ex){
            AppLogger.d(TAG,"Exception in onCreate: "+ex);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calllogbottomsheet, container, false);

        // The Unbinder is kept so onDestroyView can release the bound views and their click
        // listeners.
        unbinder = ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try{
            if (getArguments() != null) {
                this.callLog = (CallLog) getArguments().getSerializable("callLog");
            }

            if (getArguments().getString("callFrom") != null) {
                this.callFrom = getArguments().getString("callFrom");
            }

            if (getArguments().getString("origin") != null) {
                this.origin = getArguments().getString("origin");
            }

            // A name counts as unavailable when it is null, empty or "Unavailable" ignoring case;
            // a null callLog makes both flags false.
            boolean isUnavailable = this.callLog != null && (this.callLog.getName() == null || this.callLog.getName().isEmpty() || this.callLog.getName().equalsIgnoreCase("Unavailable"));
            setViews(this.callLog != null && this.callLog.getIsCrm() != null && this.callLog.getIsCrm().equals("1"), isUnavailable);

        }catch (Exception ex){
            AppLogger.d(TAG,"Exception in onViewCreated: "+ex);
        }

    }

    /**
     * CRM entries show showCrm and addCrmEntry and hide addToPersonal. Non-CRM entries hide both
     * CRM options and show addToPersonal only when the name is unavailable. sendSms and copyNumber
     * are not touched and keep their layout visibility.
     */
    private void setViews(boolean isCrm, boolean isUnavailable) {
        addToPersonalTv.setVisibility(!isCrm && isUnavailable ? View.VISIBLE : View.GONE);
        showCrmTv.setVisibility(isCrm ? View.VISIBLE : View.GONE);
        addCrmEntryTv.setVisibility(!isCrm ? View.GONE : View.VISIBLE);
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and listeners; the binding throws if unbind runs a second
        // time.
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try{
            // A parent fragment takes precedence over the host context as the listener.
            if (getParentFragment() != null) {
                if (getParentFragment() instanceof OnBottomSheetInteractionListener) {
                    mListener = (OnBottomSheetInteractionListener) getParentFragment();
                } else {
                    // This exception is caught by the surrounding catch and only logged, so attach
                    // completes with mListener null and taps on the sheet do nothing.
                    throw new RuntimeException(getParentFragment().toString()
                            + " must implement OnBottomSheetInteractionListener");
                }
            } else {
                if (context instanceof OnBottomSheetInteractionListener) {
                    mListener = (OnBottomSheetInteractionListener) context;
                } else {
                    throw new RuntimeException(context.toString() + " must implement OnBottomSheetInteractionListener");
                }
            }
        }catch (Exception ex){
            AppLogger.d(TAG,"Exception in onAttach: "+ex);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that taps arriving after detach are ignored.
        mListener = null;
    }

    @OnClick({R.id.addToPersonalTv, R.id.showCrmTv,R.id.addCrmEntryTv,R.id.sendSmsTv, R.id.copyNumberTv})
    public void onViewClicked(View view) {
        // With no listener the tap is ignored and the sheet stays open.
        if (mListener != null) {
            // Each option sends its own key (addToPersonal, showCrm, addCrmEntry, sendSms or
            // copyNumber) with the entry, callFrom and origin unchanged, then dismisses the sheet.
            switch (view.getId()) {
                case R.id.addToPersonalTv:
                    mListener.bottomSheetClickListener(callLog, "addToPersonal",callFrom,origin);
                    dismiss();
                    break;
                case R.id.showCrmTv:
                    mListener.bottomSheetClickListener(callLog, "showCrm",callFrom,origin);
                    dismiss();
                    break;
                case R.id.addCrmEntryTv:
                    mListener.bottomSheetClickListener(callLog, "addCrmEntry",callFrom,origin);
                    dismiss();
                    break;
                case R.id.sendSmsTv:
                    mListener.bottomSheetClickListener(callLog, "sendSms",callFrom,origin);
                    dismiss();
                    break;
                case R.id.copyNumberTv:
                    mListener.bottomSheetClickListener(callLog, "copyNumber",callFrom,origin);
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Implemented by the parent fragment or the host context; key is one of the five action
     * strings sent by onViewClicked.
     */
    public interface OnBottomSheetInteractionListener {
        void bottomSheetClickListener(CallLog callLog, String key,String callFrom,String origin);
    }
}
