/*
 * Answers the More screen's voicemail query by returning the repository's isVoiceMailEnabled flag,
 * with no other state or calls.
 */
package com.ralmerix.unity.mobile.android.ui.main.more;

import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;

public class MorePresenter extends BasePresenterImpl implements MoreContract.Presenter {

    private String TAG = MorePresenter.class.getSimpleName();
    private final MoreContract.View view;
    private final DataRepository dataRepository;

    public MorePresenter(DataRepository dataSource, MoreContract.View view) {
        super(dataSource);
        this.dataRepository = dataSource;
        this.view = view;
    }

    /**
     * MoreFragment uses this to decide whether the services row is shown.
     */
    @Override
    public boolean checkIfVoiceMail() {
        return dataRepository.isVoiceMailEnabled();
    }
}
