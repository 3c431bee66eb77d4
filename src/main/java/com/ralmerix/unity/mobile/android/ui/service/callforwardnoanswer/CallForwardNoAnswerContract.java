/*
 * Pairs the view and presenter interfaces for this screen: the presenter receives the save
 * request, and the view is closed through setResult.
 */
package com.ralmerix.unity.mobile.android.ui.service.callforwardnoanswer;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class CallForwardNoAnswerContract {

    public interface View extends BaseView {
        void setResult();
    }

    public interface Presenter extends BasePresenter {
        void setCFNARequest(boolean isCFNA, String forwardNumber, String numberOfRings);
    }
}
