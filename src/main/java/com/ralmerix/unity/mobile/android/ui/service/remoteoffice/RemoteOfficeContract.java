/*
 * Pairs the remote-office screen with its presenter: the presenter sends the switch state and
 * number, and the view's setResult closes the screen.
 */
package com.ralmerix.unity.mobile.android.ui.service.remoteoffice;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class RemoteOfficeContract {

    public interface View extends BaseView {

        void setResult();
    }

    public interface Presenter extends BasePresenter {

        void setRemoteOfficeRequest(boolean isRemoteOffice, String number);
    }
}
