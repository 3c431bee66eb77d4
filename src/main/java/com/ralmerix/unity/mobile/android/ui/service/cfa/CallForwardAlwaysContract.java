/*
 * Pairs a view that closes with a result after a save and a presenter that submits the forwarding
 * flag, number and ring-splash flag.
 */
package com.ralmerix.unity.mobile.android.ui.service.cfa;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class CallForwardAlwaysContract {
    public interface View extends BaseView {
        void setResult();
    }

    public interface Presenter extends BasePresenter {
        void setCfaRequest(boolean isCfa, String number, boolean isRingSplash);
    }
}
