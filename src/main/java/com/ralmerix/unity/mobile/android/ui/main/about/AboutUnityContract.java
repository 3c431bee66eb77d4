/*
 * Pairs the about screen's view, which adds nothing to BaseView, with a presenter that supplies
 * the license type text.
 */
package com.ralmerix.unity.mobile.android.ui.main.about;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class AboutUnityContract {
    public interface View extends BaseView {

    }

    public interface Presenter extends BasePresenter {
        String getLicenseType();
    }
}
