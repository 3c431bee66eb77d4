/*
 * Pairs the BWA services screen with its presenter. The presenter loads, changes and deletes
 * locations and the alert-all setting, and pushes results back through the View's two setters.
 * Loading, error and message display come from BaseView.
 */
package com.ralmerix.unity.mobile.android.ui.service.bwaservice;

import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.Location;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import java.util.List;

public class BwaServiceContract {

    public interface View extends BaseView {

        void setLocations(List<Location> locations);

        void setAlertAllLocations(boolean isAlertAllLocations);
    }

    public interface Presenter extends BasePresenter {

        void loadStoredLocations();

        void getBroadWorksAnywhereLocations();

        void setLocationActive(String phoneNumber, boolean isActive);

        void setAlertAllLocations(boolean isAlertAllLocations);

        void deleteLocation(String phoneNumber);

        String getEncodedLocation(String phoneNumber);
    }
}
