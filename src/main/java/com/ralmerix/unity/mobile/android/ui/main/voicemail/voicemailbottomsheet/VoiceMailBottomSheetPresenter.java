/*
 * Holds the repository and the view for the voicemail bottom sheet. The constructor hands the
 * repository to the base presenter and stores both; no further behaviour is defined in this class.
 */
package com.ralmerix.unity.mobile.android.ui.main.voicemail.voicemailbottomsheet;

import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;

public class VoiceMailBottomSheetPresenter extends BasePresenterImpl implements VoiceMailBottomSheetContract.Presenter{

    private final DataRepository dataRepository;
    private final VoiceMailBottomSheetContract.View view;


    public VoiceMailBottomSheetPresenter(DataRepository dataRepository, VoiceMailBottomSheetContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

}
