/*
 * Declares the two sides of the voicemail list screen as nested interfaces. Presenter answers the
 * adapter's count, view type, bind and recycle calls and takes the server, database, playback,
 * selection and deletion requests. View carries out what needs the screen, such as placing calls,
 * opening contact details, showing progress, dialogs and alerts, and refreshing the adapter. Both
 * sides declare getAllVoiceMailsFromDb under the same name.
 */
package com.ralmerix.unity.mobile.android.ui.main.voicemail;

import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import java.util.List;

public class VoiceMailContract {

    public interface View extends BaseView {

        void makeCall(String outGoingCallType, String number, String callFrom);

        void unreadVoiceMailCount();

        void setEnableChecker(boolean isEnable);

        boolean isEnableChecker();

        void startContactDetailsActivity(String userId, String type, String tabType);

        void startContactDetailsActivity(Directories directories, String tabType);

        void notifyAdapter();

        void showHorizontalProgress();

        void hideHorizontalProgress();

        void personalDirectoryDialog(String number);

        void addCallLogToCrmDialogInteraction(VoiceMail voiceMail);

        void showCrmPasswordExpiryAlert(ApiFault apiFault);

        /**
         * The platform View is written out in full because the nested interface is itself named
         * View and would otherwise shadow it.
         */
        void onLongClickActions(android.view.View view, int position);

        void getAllVoiceMailsFromDb();

        void setNodata(boolean isNodata);
    }

    public interface Presenter extends BasePresenter {

        void onViewRecycled(VoiceMailViewHolder holder);

        /**
         * Takes the shared VoiceMailViewHolder, so the presenter fills the row's views itself
         * rather than the adapter.
         */
        void onBindViewHolder(VoiceMailViewHolder holder, int position);

        void clearAllFromDb();

        void releaseMediaPlayer();

        void deleteVoiceMailRequest(int pos);

        int getItemCount();

        void getVoiceMailDetailsRequest(String messageId, int position);

        void clearSelection();

        void startSelection(int pos);

        void clearSelected(int pos);

        boolean ifNoVoiceMails();

        void deleteMultiple();

        void getVoiceMailListRequest();

        void getAllVoiceMailsFromDb();

        boolean checkVoiceMailContent(String messageId);

        void groupByDate(List<VoiceMail> messageInfoList);

        int getItemViewType(int position);

        void addToPersonalDirectoryRequest(String name, String number);

        void addCallLogToCrmRequest(VoiceMail voiceMail, String description, boolean isHangUp);

        /**
         * Maps an adapter position to its VoiceMail, for callers that only hold a position.
         */
        VoiceMail getSwipedVoiceMail(int swipedPosition);
    }
}
