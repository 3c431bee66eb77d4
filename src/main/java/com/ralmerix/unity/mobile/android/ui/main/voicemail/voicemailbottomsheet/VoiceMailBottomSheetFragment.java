/*
 * Shows a bottom-sheet menu for one VoiceMail and reports the chosen action to the parent
 * fragment. getInstance packs the VoiceMail and a source string into the fragment arguments.
 * onViewCreated reads them back and picks which rows are visible. onAttach takes the parent
 * fragment as the listener. Each click hands the VoiceMail, an action key and the source string to
 * that listener, then dismisses the sheet. The presenter is built in onCreate from the shared
 * repository singletons.
 */
package com.ralmerix.unity.mobile.android.ui.main.voicemail.voicemailbottomsheet;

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
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseBottomSheetDialog;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class VoiceMailBottomSheetFragment extends BaseBottomSheetDialog implements VoiceMailBottomSheetContract.View {

    private static final String TAG = "VoiceMailBottomSheetFragment";
    private VoiceMailBottomSheetPresenter presenter;
    private Unbinder unbinder;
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

    private OnBottomSheetInteractionListener mListener;
    /**
     * Default that stands until onViewCreated replaces it with the "voiceMail" argument.
     */
    private VoiceMail voiceMail = new VoiceMail();
    private String voiceMailFrom = "";

    /**
     * The keys "voiceMail" and "voiceMailFrom" must match the ones read in onViewCreated.
     * VoiceMail goes through putSerializable, so it travels as a Serializable copy in the Bundle.
     */
    public static VoiceMailBottomSheetFragment getInstance(VoiceMail voiceMail, String voiceMailFrom) {
        VoiceMailBottomSheetFragment bottomSheetFragment = new VoiceMailBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("voiceMail", voiceMail);
        bundle.putString("voiceMailFrom", voiceMailFrom);
        bottomSheetFragment.setArguments(bundle);
        return bottomSheetFragment;
    }

    /**
     * Implemented by the parent fragment. clickFrom is one of the five action keys passed in
     * onViewClicked, and voiceMailFrom is the string given to getInstance.
     */
    public interface OnBottomSheetInteractionListener {

        void bottomSheetClickListener(VoiceMail voiceMail, String clickFrom, String voiceMailFrom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception here is only logged, so presenter stays null and the sheet still
            // opens.
            presenter = new VoiceMailBottomSheetPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getContext()), PreferenceManager.getInstance()), this);

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onCreate: " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_mail_bottom_sheet, container, false);
        // Creates the generated binding that fills the TextView fields and wires the row clicks.
        // The Unbinder is kept so onDestroyView can release exactly this binding.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (getArguments() != null) {
                voiceMail = (VoiceMail) getArguments().get("voiceMail");
            }
            // A missing or null "voiceMailFrom" keeps the empty-string default.
            if (getArguments().getString("voiceMailFrom") != null) {
                voiceMailFrom = getArguments().getString("voiceMailFrom");
            }
            // A name that is empty or equals "Unavailable" in any letter case counts as unknown;
            // for example, "unavailable" gives true and "Bob" gives false.
            boolean isEmpty = voiceMail.getName().isEmpty() || voiceMail.getName().equalsIgnoreCase("Unavailable");
            // Only the exact string "1" marks a CRM entry; "0", "true" or null all give false.
            setViews(voiceMail != null && voiceMail.getIsCrm() != null && voiceMail.getIsCrm().equals("1"), isEmpty);

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewCreated: " + e);
        }
    }

    /**
     * Rule for the three rows: add-to-personal shows only for a non-CRM entry with an unknown
     * name, show-CRM shows only for a CRM entry, and add-CRM-entry is always hidden. Send-SMS and
     * copy-number keep their layout visibility. For example, isCrm "1" with name "Alice" leaves
     * only show-CRM visible among these three.
     */
    private void setViews(boolean isCrmEntry, boolean isUnAvailable) {
        try {
            addToPersonalTv.setVisibility((!isCrmEntry && isUnAvailable) ? View.VISIBLE : View.GONE);
            showCrmTv.setVisibility((isCrmEntry) ? View.VISIBLE : View.GONE);
            addCrmEntryTv.setVisibility(View.GONE);

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setViews: " + e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields and click listeners. The binding throws if unbound twice, so
        // this must run once per onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener must be the parent fragment, not the host activity. If the parent is
            // missing or does not implement the interface, the exception is caught right away and
            // mListener stays null, so clicks do nothing.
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

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here means any click arriving after detach is ignored by the null
        // check in onViewClicked.
        mListener = null;
    }

    /**
     * Each row sends its own action key together with the current voiceMail and voiceMailFrom,
     * then closes the sheet. Without a listener, nothing is sent and the sheet stays open.
     */
    @OnClick({R.id.addToPersonalTv, R.id.addCrmEntryTv, R.id.showCrmTv, R.id.sendSmsTv, R.id.copyNumberTv})
    public void onViewClicked(View view) {
        try {
            if (mListener != null) {
                switch (view.getId()) {
                    case R.id.addToPersonalTv:
                        mListener.bottomSheetClickListener(this.voiceMail, "addToPersonal", voiceMailFrom);
                        dismiss();
                        break;
                    case R.id.showCrmTv:
                        mListener.bottomSheetClickListener(this.voiceMail, "showCrm", voiceMailFrom);
                        dismiss();
                        break;
                    case R.id.addCrmEntryTv:
                        mListener.bottomSheetClickListener(this.voiceMail, "addCrmEntry", voiceMailFrom);
                        dismiss();
                        break;
                    case R.id.sendSmsTv:
                        mListener.bottomSheetClickListener(this.voiceMail, "sendSms", voiceMailFrom);
                        dismiss();
                        break;
                    case R.id.copyNumberTv:
                        mListener.bottomSheetClickListener(this.voiceMail, "copyNumber", voiceMailFrom);
                        dismiss();
                        break;
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onViewClicked: " + e);
        }
    }

}
