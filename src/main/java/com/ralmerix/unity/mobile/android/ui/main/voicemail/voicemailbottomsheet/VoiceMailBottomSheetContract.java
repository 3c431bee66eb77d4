/*
 * Pairs an empty view interface with an empty presenter interface for the voicemail bottom sheet;
 * neither adds members to its base type.
 */
package com.ralmerix.unity.mobile.android.ui.main.voicemail.voicemailbottomsheet;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class VoiceMailBottomSheetContract {
    public interface View extends BaseView{}
    public interface Presenter extends BasePresenter{}
}
