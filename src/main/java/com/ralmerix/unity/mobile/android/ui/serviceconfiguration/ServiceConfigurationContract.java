/*
 * Defines the two sides of the service configuration screen. View lists what the presenter drives
 * on screen: navigation, loading indicators, the BWA location list and the proceed button.
 * Presenter lists what the screen asks for: choices stored in the repository, and the requests
 * that add, fetch and activate BWA locations.
 */
package com.ralmerix.unity.mobile.android.ui.serviceconfiguration;

import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.Location;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import java.util.List;

public class ServiceConfigurationContract {

    public interface View extends BaseView {
        void startMainActivity();
        void startAddBwaActivity();
        void showSmallLoadingIndicator();
        void hideSmallLoadingIndicator();
        void addBWALocation(String locationTxt);
        void setBWLocations(List<Location> position);

        /**
         * Lets the presenter block and reopen the proceed action around the activation request.
         */
        void enableProceedButton(boolean action);
    }

    public interface Presenter extends BasePresenter {
        boolean isShowBWA();
        boolean isShowCallThrough();
        void setService(String service);
        String getService();
        void setOutGoingCallType(String option);
        void addBroadWorksLocationRequest(String locationTxt);
        void getBroadWorksAnywhereLocations();
        String getSelectedBWALocation();
        void setSelectedBWALocation(String location);
        void activateBroadWorksAnyWhere(String selectedBWLocation, boolean isDoNotDisturbActive);
        String getOutGoingCallOption();
        void setIsConfigurationComplete(boolean isConfigComplete);
        void modifyBWAlertAllLocation(boolean isConfigComplete);
    }

}
