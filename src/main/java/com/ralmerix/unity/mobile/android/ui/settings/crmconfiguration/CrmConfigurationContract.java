/*
 * Pairs the CRM settings screen's view callbacks with its presenter actions:
 * CrmConfigurationActivity implements View and CrmConfigurationPresenter implements Presenter.
 */
package com.ralmerix.unity.mobile.android.ui.settings.crmconfiguration;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class CrmConfigurationContract {

    public interface View extends BaseView {

        void setData(boolean isCrmLoggedIn);

        void startNotificationUpdateService();
    }

    public interface Presenter extends BasePresenter {

        void checkIfCrmLoggedIn();

        void crmLogout();

    }
}
