/*
 * Pairs the More screen's view, which adds nothing to BaseView, with a presenter that reports
 * whether voicemail is enabled.
 */
package com.ralmerix.unity.mobile.android.ui.main.more;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class MoreContract {

    public interface View extends BaseView {
    }

    public interface Presenter extends BasePresenter {
        boolean checkIfVoiceMail();
    }
}
