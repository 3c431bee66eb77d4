/*
 * Pairs the message tab's view and presenter interfaces. The presenter calls the View methods to
 * drive the screen: clearing input, reloading, showing the empty state and refreshing the list.
 * The fragment calls the Presenter methods, and the adapter calls the last three to get its list
 * data.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.message;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import java.util.List;

public class MessageTabContract {

    public interface View extends BaseView {
        void sendBroadCast(String type);

        void getInputs();

        void clearText();

        void getMessagesFromDb();

        void imLogoutInteraction();

        void clearNotifications();

        void onDbInsertFinished();

        void notifyAdapter();

        void setNodata(boolean isCheck);
    }

    public interface Presenter extends BasePresenter {

        /**
         * The fragment passes its trimmed input text and the id of the user it is chatting with.
         */
        void validateInputs(String message, String to_id);

        void getMessagesFromDb(String userId);

        void getMessagesRequest();

        void groupByDate(List<ImMessages> msgs);

        void clearSelectedUserNotificationsFromDb(String userId);

        /**
         * These three back the adapter, so list size, row type and row content all come from the
         * presenter.
         */
        void onBindViewHolder(MessageTabViewHolder holder, int position);

        int getItemCount();

        int getItemViewType(int position);
    }
}
