/*
 * Pairs the bottom sheet view with the shared DataRepository: it passes the repository to
 * BasePresenterImpl and keeps both in final fields, adding no behavior of its own.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog.calllogbottomsheet;

import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;

public class CallLogBottomSheetPresenter extends BasePresenterImpl implements CallLogBottomSheetContract.Presenter {

    private final CallLogBottomSheetContract.View view;
    private final DataRepository dataRepository;

    public CallLogBottomSheetPresenter(final DataRepository dataRepository,
                                       final CallLogBottomSheetContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }
}
