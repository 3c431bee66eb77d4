/*
 * Declares the two interfaces for the dial screen. The View side receives a number to show and
 * call, DTMF and transfer requests to pass on. The Presenter side takes the user's actions and
 * answers two yes-or-no queries.
 */
package com.ralmerix.unity.mobile.android.ui.main.dial;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class DialContract {
    public interface View extends BaseView{
        void setNumber(String number);
        void makeCall(String callType,String number, String callId);
        void sendDTMF(String number,String callId);
        void callTransferRequest(String number, String callId);
    }

    public interface Presenter extends BasePresenter {
        void setCall(String typeOfCall,String number, String callId);
        void setDTMF(String number, String callId);
        void createDtmf(String number);
        boolean bwCallsExists();
        boolean isVoiceMailEnabled();
    }
}
