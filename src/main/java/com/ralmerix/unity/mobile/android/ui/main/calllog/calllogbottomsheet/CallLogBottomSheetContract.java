/*
 * Pairs empty View and Presenter interfaces for the call log bottom sheet, adding nothing to
 * BaseView and BasePresenter.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.calllogbottomsheet;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class CallLogBottomSheetContract {


    public interface View extends BaseView {
    }

    public interface Presenter extends BasePresenter {
    }
}
