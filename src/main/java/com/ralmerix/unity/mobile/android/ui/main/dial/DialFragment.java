/*
 * Drives a phone dial pad screen. Twelve key buttons edit the number field at the cursor, a delete
 * key removes characters, and three action buttons send the entered number onward. Arguments from
 * getInstance choose between dial mode and transfer mode and supply a call id. Both are kept in
 * static fields that onCreateView and the click handler read later. Call and DTMF clicks go to a
 * DialPresenter built in onCreate with this fragment as its view, while transfer clicks go
 * straight to the hosting activity's listener. A text watcher resizes the number as it grows and
 * asks the presenter to build DTMF input once a pound sign follows digits.
 */
package com.ralmerix.unity.mobile.android.ui.main.dial;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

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

/**
 * Implements the contract's View and also handles long presses on the delete and zero keys.
 */
public class DialFragment extends BaseFragment implements DialContract.View, View.OnLongClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * These fields are static, so every instance shares them and they outlive the fragment.
     * onCreate overwrites them only when arguments are present, so an instance without arguments
     * keeps the previous instance's mode and call id.
     */
    private static String callType="",callId="";
    @BindView(R.id.deleteIb)
    ImageButton deleteIb;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroy, which nulls the
     * bound view fields and removes their click listeners.
     */
    private Unbinder unbinder;
    @BindView(R.id.numberEt)
    EditText numberEt;
    /**
     * Assigned in onCreate. If onCreate throws before the assignment, this stays null, and each
     * later presenter call throws inside its caller's try block, which only logs it.
     */
    private DialPresenter presenter;

    @BindView(R.id.dialPad1Ib)
    ImageButton dialPad1Ib;
    @BindView(R.id.dialpad2Ib)
    ImageButton dialpad2Ib;
    @BindView(R.id.dialPad3Ib)
    ImageButton dialPad3Ib;
    @BindView(R.id.dialPad4Ib)
    ImageButton dialPad4Ib;
    @BindView(R.id.dialPad5Ib)
    ImageButton dialPad5Ib;
    @BindView(R.id.dialPad6Ib)
    ImageButton dialPad6Ib;
    @BindView(R.id.dialPad7Ib)
    ImageButton dialPad7Ib;
    @BindView(R.id.dialPad8Ib)
    ImageButton dialPad8Ib;
    @BindView(R.id.dialPad9Ib)
    ImageButton dialPad9Ib;
    @BindView(R.id.dialPadStarIb)
    ImageButton dialPadStarIb;
    @BindView(R.id.dialPad0Ib)
    ImageButton dialPad0Ib;
    @BindView(R.id.dialPadPoundIb)
    ImageButton dialPadPoundIb;
    @BindView(R.id.dtmfBn)
    ImageButton dtmfBn;
    @BindView(R.id.callBn)
    ImageButton callBn;
    @BindView(R.id.transferBn)
    ImageButton transferBn;
    /**
     * Holds the hosting activity, set in onAttach and cleared in onDetach. While it is null, each
     * listener call throws inside its method's try block and is only logged.
     */
    private OnFragmentInteractionListener mListener;
    private static String TAG="DialFragment";

    public DialFragment() {
        // Required empty public constructor
    }
    /**
     * param1 becomes the call type, where the exact value "transfercall" switches the screen to
     * transfer mode. param2 becomes the call id sent with DTMF, call and transfer requests.
     */
    public static DialFragment getInstance(String param1, String param2) {
        DialFragment fragment = new DialFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            if (getArguments() != null) {
                callType = getArguments().getString(ARG_PARAM1);
                callId = getArguments().getString(ARG_PARAM2);
            }
            // The presenter gets the repository built from the API, database and preference
            // singletons, plus this fragment as its view.
            presenter=new DialPresenter(DataRepository.getInstance(ApiManger.getInstance(), DbManager.getInstance(getContext()), PreferenceManager.getInstance()),this);
            // Android runs onAttach before onCreate, so the listener is normally set by now.
            // onCreateView sets the title again according to the mode.
            mListener.onSetToolbarTitleInteraction(getString(R.string.CallButtonShowing_Dial));
            setHasOptionsMenu(true);
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in onCreate: "+e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_dial, container, false);
        // Binding must come first, because every widget field used below is null until this call
        // fills it.
        unbinder=ButterKnife.bind(this,view);
        try{
            // Only the exact string "transfercall" selects transfer mode; any other value shows
            // the call button and the dial title. A null call type throws here, and the catch then
            // skips all remaining setup.
            if(callType.equals("transfercall")){
                transferBn.setVisibility(View.VISIBLE);
                callBn.setVisibility(View.GONE);
                mListener.onSetToolbarTitleInteraction(getString(R.string.CallButtonShowing_Transfer));
            }else{
                callBn.setVisibility(View.VISIBLE);
                transferBn.setVisibility(View.GONE);
                mListener.onSetToolbarTitleInteraction(getString(R.string.CallButtonShowing_Dial));
            }
            // The DTMF button appears only when the presenter reports existing calls and
            // isNativeCall also holds. The check runs once per created view.
            if(presenter.bwCallsExists()&&isNativeCall())
                dtmfBn.setVisibility(View.VISIBLE);
            else
                dtmfBn.setVisibility(View.GONE);
            // Keeps the system keyboard from opening when the field gains focus, so digits come
            // from the pad buttons while the cursor still works.
            numberEt.setShowSoftInputOnFocus(false);
            // Long presses are registered only on these two buttons, and onLongClick handles both.
            deleteIb.setOnLongClickListener(this);
            dialPad0Ib.setOnLongClickListener(this);
            numberEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String number=numberEt.getText().toString();
                    // For "1234#", the first split part is "1234", it passes the digits test, and
                    // the presenter gets "1234,#". For "#12" the first part is empty, and "12*3#"
                    // fails the digits test, so neither sends anything. Because this runs on every
                    // change, typing after the pound sign, as in "1234#5", sends "1234,#" again.
                    if(number.contains("#")&&number.length()>1){
                        AppLogger.d(TAG,"Dtmf number: "+number);
                        if(number.split("#")[0].matches("[0-9]+")){
                            presenter.createDtmf((number.split("#")[0])+",#");
                        }
                    }
                    // Picks the size by length: the large size up to 10 characters, medium for 11
                    // to 15, and small above 16. checkScreen decides between dimension resources
                    // in pixels and fixed sp values.
                    if(number.length()<=10){
                        if(checkScreen()){
                            numberEt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.dial_number_textsize));
                        }else {
                            numberEt.setTextSize(TypedValue.COMPLEX_UNIT_SP,35);
                        }
                    }else if(number.length()>10&& number.length()<16){
                        if(checkScreen()){
                            numberEt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.dial_number_textsize_medium));
                        }else{
                            numberEt.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
                        }
                    }else if(number.toString().length()>16){
                        if(checkScreen()){
                            numberEt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.dial_number_textsize_small));
                        }else{
                            numberEt.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
                        }
                    }
                }
            });
            // Tells the activity's user-status callback false each time this view is created.
            mListener.getuserStatusFragmentInteraction(false);
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in onCreateView: "+e);
        }
        return view;
    }

    // Returns false for Samsung devices with a display of about 1440x2560, and on errors
    private boolean checkScreen(){
        // Starts false, so any exception while reading the display makes the method return false.
        boolean check=false;
        try{
            String manufacture=Build.MANUFACTURER;
            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // For example, a 1440 by 2560 display whose manufacturer string contains "samsung"
            // returns false. The same size from another maker, or 1080 by 1920 from any maker,
            // falls through to true. The match is a case-sensitive contains on the lowercase word.
            if(width>1430&&width<1450 && height>2550&&height<2570){
                if(manufacture.contains("samsung"))
                    return check;
            }
            check=true;
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in checkScreen: "+e);
        }
        return check;
    }
    @Override
    public void onAttach(Context context) {
        try{
            super.onAttach(context);
            // A host that does not implement the interface reaches the exception below. The
            // surrounding catch logs it, so mListener stays null and later listener calls are
            // logged as exceptions.
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in onAttach: "+e);
        }

    }

    @Override
    public void onDetach() {
        try{
            super.onDetach();
            // Releases the activity. Listener calls after this point throw and are caught and
            // logged by their methods.
            mListener = null;
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in onDetach: "+e);
        }
    }

    /**
     * All twelve pad keys, the delete key and the three action buttons share this handler, and the
     * switch on the view id picks the action. Actions read the field trimmed, so spaces at either
     * end are not sent.
     */
    @OnClick({R.id.dialPad1Ib, R.id.dialpad2Ib, R.id.deleteIb, R.id.dialPad3Ib, R.id.dialPad4Ib, R.id.dialPad5Ib, R.id.dialPad6Ib, R.id.dialPad7Ib, R.id.dialPad8Ib, R.id.dialPad9Ib, R.id.dialPad0Ib, R.id.dialPadStarIb, R.id.dialPadPoundIb,R.id.dtmfBn,R.id.callBn,R.id.transferBn})
    public void onViewClicked(View view) {
        try{
            switch (view.getId()) {
                case R.id.dialPad1Ib:
                    addText("1");
                    break;
                case R.id.dialpad2Ib:
                    addText("2");
                    break;
                case R.id.deleteIb:
                    delete();
                    break;
                case R.id.dialPad3Ib:
                    addText("3");
                    break;
                case R.id.dialPad4Ib:
                    addText("4");
                    break;
                case R.id.dialPad5Ib:
                    addText("5");
                    break;
                case R.id.dialPad6Ib:
                    addText("6");
                    break;
                case R.id.dialPad7Ib:
                    addText("7");
                    break;
                case R.id.dialPad8Ib:
                    addText("8");
                    break;
                case R.id.dialPad9Ib:
                    addText("9");
                    break;
                case R.id.dialPad0Ib:
                    addText("0");
                    break;
                case R.id.dialPadStarIb:
                    addText("*");
                    break;
                case R.id.dialPadPoundIb:
                    addText("#");
                    break;
                case R.id.dtmfBn:
                    AppLogger.d(TAG,"DTMF Button clicked; Send DTMF with number:"+ numberEt.getText().toString().trim()+" callId: "+callId);
                    // Uses the call id from the arguments, so the DTMF digits go with the call
                    // this screen was opened for.
                    presenter.setDTMF(numberEt.getText().toString().trim(),callId);
                    break;
                case R.id.callBn:
                    AppLogger.d(TAG,"Call Button clicked; Make a Call with number:"+ numberEt.getText().toString().trim());
                    // Passes the mode along with the number. The call button is hidden in transfer
                    // mode, so this path normally runs in dial mode.
                    presenter.setCall(callType,numberEt.getText().toString().trim(),callId);
                    break;
                case R.id.transferBn:
                    AppLogger.d(TAG,"Transfer Button clicked; Make a Transfer with number:"+ numberEt.getText().toString().trim());
                    // Transfer skips the presenter and goes straight to the activity listener.
                    mListener.callTransferRequest(numberEt.getText().toString().trim(),callId);
            }
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in onViewClicked: "+e);
        }
    }

    private void addText(String text){
        try{
            // The selection getters return -1 when the field has no cursor, hence the clamp to 0,
            // and min and max reorder a selection made backwards. Example: "123" with the cursor
            // after "1" and text "9" gives "1923"; with "23" selected it gives "19".
            int start = Math.max(numberEt.getSelectionStart(), 0);
            int end = Math.max(numberEt.getSelectionEnd(), 0);
            numberEt// insert the text at the cursor, replacing any selection
                    .getText()
                    .replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in addText: "+e);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void makeCallDialFragmentInteraction(String typeOfPhoneCall,String number, String callId);
        void sendDTMFDialFragmentInteraction(String number, String callId);
        void callTransferRequest(String number, String callId);
        void getuserStatusFragmentInteraction(boolean showStatus);
        void onSetToolbarTitleInteraction(String title);
    }

    /**
     * Replacing the whole text fires the text watcher, so resizing and the DTMF check run on the
     * new number.
     */
    @Override
    public void setNumber(String number) {
        try{
            numberEt.setText(number);
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in setNumber: "+e);
        }
    }

    /**
     * makeCall, sendDTMF and callTransferRequest only forward to the activity listener, and each
     * logs instead of throwing when the listener is gone.
     */
    @Override
    public void makeCall(String callType, String number, String callId) {
        try{
            mListener.makeCallDialFragmentInteraction(callType,number,callId);
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in makeCall: "+e);
        }
    }

    @Override
    public void sendDTMF(String dtmfNumber,String callId) {
        try{
            mListener.sendDTMFDialFragmentInteraction(dtmfNumber,callId);
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in sendDTMF: "+e);
        }
    }

    @Override
    public void callTransferRequest(String number, String callId) {
        try{
            mListener.callTransferRequest(number,callId);
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in callTransferRequest: "+e);
        }
    }

    /**
     * Returning true marks every long press as handled, so Android does not also deliver a click.
     * A long press on 0 therefore adds only "+", and a long press on delete only clears the field.
     */
    @Override
    public boolean onLongClick(View v) {
        try{
            switch (v.getId()){
                case R.id.deleteIb:numberEt.setText("");
                break;
                case R.id.dialPad0Ib:
                    addText("+");
                    break;
            }
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in onLongClick: "+e);
        }
        return true;
    }

    /**
     * Unbinding releases the view fields and click listeners. A second unbind would throw
     * IllegalStateException, which this catch logs.
     */
    @Override
    public void onDestroy() {
        try{
            super.onDestroy();
            unbinder.unbind();
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in onDestroy: "+e);
        }
    }
    /**
     * Removes only the character just before the selection start. At position 0, or with no cursor
     * (-1 clamped to 0), nothing changes. Example: "123" with the cursor after "2" becomes "13".
     */
    private void delete(){
        try{
            int start=Math.max(numberEt.getSelectionStart(),0);
            if(start>0){
                numberEt.getText().delete(start-1,start);
            }
        }catch (Exception e){
            AppLogger.d(TAG,"Exception in delete: "+e);
        }

    }
}
