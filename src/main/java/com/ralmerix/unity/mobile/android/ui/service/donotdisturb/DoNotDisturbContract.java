/*
 * Pairs the do-not-disturb screen with its presenter: the presenter sends the two switch values,
 * and the view's setResult closes the screen afterwards.
 */
package com.ralmerix.unity.mobile.android.ui.service.donotdisturb;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class DoNotDisturbContract {

    public interface View extends BaseView {
        void setResult();
    }

    public interface Presenter extends BasePresenter {
        void setDNDRequest(boolean isActive, boolean ringSplash);
    }
}
