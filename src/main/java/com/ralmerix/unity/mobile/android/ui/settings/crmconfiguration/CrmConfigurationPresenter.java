/*
 * Presenter for the CRM settings screen; it reads or clears the logged-in flag in DataRepository
 * and pushes the resulting state straight back to the view.
 */
package com.ralmerix.unity.mobile.android.ui.settings.crmconfiguration;

import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class CrmConfigurationPresenter extends BasePresenterImpl implements CrmConfigurationContract.Presenter {


    private String TAG = CrmConfigurationPresenter.class.getSimpleName();

    private final DataRepository dataRepository;
    private final CrmConfigurationContract.View view;

    public CrmConfigurationPresenter(DataRepository dataRepository
            , CrmConfigurationContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    @Override
    public void checkIfCrmLoggedIn() {

        // The flag is read synchronously from the repository, so setData runs before this method
        // returns.
        boolean isCrmLoggedIn = dataRepository.isCrmLoggedIn();
        AppLogger.d(TAG, "isCrmLoggedIn: " + isCrmLoggedIn);
        view.setData(isCrmLoggedIn);
    }

    @Override
    public void crmLogout() {
        // The stored flag is cleared first, then the view is updated to "none", and finally the
        // view queues the notification update worker.
        dataRepository.setIsCrmLoggedIn(false);
        view.setData(false);
        view.startNotificationUpdateService();
    }
}
