/*
 * Declares the view and presenter sides of a call-service settings screen. The presenter has one
 * get method per service and set methods that take a boolean flag or an int option. The view
 * receives results through set methods, most taking one model object per service.
 * showLoadingIndicator and hideLoadingIndicator bracket the requests, and addLayouts receives a
 * list of HeaderModel entries.
 */
package com.ralmerix.unity.mobile.android.ui.service;

import com.ralmerix.unity.mobile.android.data.model.anonymouscallrejection.AnonymousCallRejectionModel;
import com.ralmerix.unity.mobile.android.data.model.callcenter.CallCenterModel;
import com.ralmerix.unity.mobile.android.data.model.callwaiting.CallWaitingModel;
import com.ralmerix.unity.mobile.android.data.model.cfa.CfaModel;
import com.ralmerix.unity.mobile.android.data.model.cfb.CfbModel;
import com.ralmerix.unity.mobile.android.data.model.cfna.CfnaModel;
import com.ralmerix.unity.mobile.android.data.model.dnd.DndModel;
import com.ralmerix.unity.mobile.android.data.model.externalcalllineiddelivery.ExternalCallLineIDDeliveryModel;
import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.GetBroadWorksAnyWhereLocationModel;
import com.ralmerix.unity.mobile.android.data.model.getcallrecording.GetCallRecordingModel;
import com.ralmerix.unity.mobile.android.data.model.hidephonenumber.HidePhoneNumberModel;
import com.ralmerix.unity.mobile.android.data.model.internalcalllineiddelivery.InternalCallLineIDDeliveryModel;
import com.ralmerix.unity.mobile.android.data.model.remoteoffice.RemoteOfficeModel;
import com.ralmerix.unity.mobile.android.data.model.service.HeaderModel;
import com.ralmerix.unity.mobile.android.data.model.simultaneousringpersonal.SrpModel;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import java.util.ArrayList;

public class ServiceContract {

    public interface View extends BaseView{
        void showLoadingIndicator();
        void hideLoadingIndicator();
        void setHidePhoneNumberData(HidePhoneNumberModel object);
        void setCfaData (CfaModel object);
        /**
         * Takes a boxed Boolean, so unlike the primitive flags on the presenter setters, null can
         * be passed.
         */
        void setVoiceMailData (Boolean isEnable);
        /**
         * Lets the presenter obtain a string for an int tag through the view.
         */
        String getNameFromLanguageTag(int tag);
        void setDndData(DndModel object);
        void setExternalCallLineData(ExternalCallLineIDDeliveryModel object);
        void setInternalCallLineData(InternalCallLineIDDeliveryModel object);
        void setAnonymousCRData(AnonymousCallRejectionModel object);
        void setCallWaitingData(CallWaitingModel object);
        void setCallRecordingData(GetCallRecordingModel object);
        void setBWLocations(GetBroadWorksAnyWhereLocationModel object);
        /**
         * Receives a whole list of HeaderModel entries in one call rather than one model per
         * service.
         */
        void addLayouts(ArrayList<HeaderModel> models);
        void setSrpData(SrpModel object);
        void setRemoteOfficeData(RemoteOfficeModel object);
        void setCallCenterData(CallCenterModel object);
        void setCfbData(CfbModel object);
        void setCfnaData(CfnaModel object);

    }
    public interface Presenter extends BasePresenter{
        void getServices();
        void addData();
        String getNameFromUserId(String service);
        void getVoiceMail();
        boolean isVoiceMailEnabled();
        void getCfa();
        void getDnd();
        void getRemoteOfficeRequest();
        void getSRPRequest();
        void getCallRecording();
        void getExternalCLIDDeliveryRequest();
        void getInternalCLIDDeliveryRequest();
        void getAnonymousCRRequest();
        void getCallWaitingRequest();
        void hideNumberrequest();
        void getCallCenters();
        void getCFBRequest();
        void getCFNARequest();
        /**
         * These setters take primitive booleans, so callers must always supply an explicit on or
         * off value.
         */
        void setExternalCLIDDeliveryRequest(boolean isEnable);
        void setInternalCLIDDeliveryRequest(boolean isEnable);
        void setAnonymousCRRequest(boolean isEnable);
        void setCallWaitingRequest(boolean isEnable);
        void setHideNumberRequest(boolean isEnable);
        /**
         * The only setter that takes an int instead of a boolean.
         */
        void setCallRecordingOption(int option);
        void getBroadWorksAnywhereLocations();
        String getStatustype();
        /**
         * Takes a type string, so the implementation can decide from the calling service whether
         * to hide the loading indicator.
         */
        void hideLoadingIfLastService(String type);
    }
}
