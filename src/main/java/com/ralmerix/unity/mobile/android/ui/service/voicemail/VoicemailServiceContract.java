/*
 * Defines the two-way contract between the voicemail settings screen and its presenter. The view
 * supplies an email-format check and a completion hook. The presenter validates and saves the
 * whole form and reads or writes whether the voicemail tab is shown.
 */
package com.ralmerix.unity.mobile.android.ui.service.voicemail;

import android.text.Editable;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class VoicemailServiceContract {
    public interface View extends BaseView {
        /**
         * The presenter calls this for each address whose feature is switched on; false makes it
         * show the invalid-email error.
         */
        boolean validEmail(String target);
        /**
         * Called only after the server answers a save with status 200 or 201.
         */
        void setResult();
    }

    public interface Presenter extends BasePresenter {
        void validateVoicemail(boolean status,
                               boolean sendAllCalls,
                               boolean sendBusyCallsToVoiceMail,
                               boolean sendUnAnsweredCallsToVoiceMail,
                               String mode,
                               boolean messageWaitingIndicator,
                               Editable forwardVoicemailViaEmail,
                               boolean emailNotification,
                               Editable emailNotificationOfNewVoiceMail,
                               boolean emailCopyOfVoicemail,
                               Editable emailCopyOfVoicemailTo,
                               boolean transferVoicemail,
                               Editable transferVoicemailTo,
                               boolean switchChecked);

        void setShowVoiceMailTab(boolean status);
        boolean getShowVoicemailTab();
    }
}
