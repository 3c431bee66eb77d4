/*
 * Presenter for the about screen that answers the license query by passing it straight to the
 * DataRepository, which it also hands to the base presenter.
 */
package com.ralmerix.unity.mobile.android.ui.main.about;

import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;

public class AboutUnityPresenter extends BasePresenterImpl
        implements AboutUnityContract.Presenter{

    private final AboutUnityContract.View view;
    private final DataRepository dataRepository;

    public AboutUnityPresenter(DataRepository dataRepository, AboutUnityContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    /**
     * Nothing is cached, so each call reads the repository again.
     */
    @Override
    public String getLicenseType() {
        return dataRepository.getLicenseType();
    }

}
