/*
 * Pairs the notifications screen's two roles. The Presenter loads, groups, counts, binds and
 * clears notifications stored in the local database. The View redraws the list, toggles the empty
 * message and menu items, and opens contact details or voicemail. NotificationsFragment implements
 * View, and NotificationsAdapter forwards its row calls to the presenter.
 */
package com.ralmerix.unity.mobile.android.ui.main.notifications;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.notify.NotifyModel;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import java.util.List;

public class NotificationsContract {


    public interface View extends BaseView {

        void notifyAdapter();

        void setNodata(boolean b);

        void startContactDetailsActivity(Directories directory, String tabType);

        void startContactDetailsActivity(String userId, String type, String tabType);

        void startVoiceMailFragment();

        void showMenu(int id, boolean b);


    }

    public interface Presenter extends BasePresenter {

        void getUnreadNotificationsFromDb();

        void groupByType(List<NotifyModel> notification);

        void onBindViewHolder(NotificationsViewHolder holder, int position);

        int getItemCount();

        int getItemViewType(int position);


        void clearAllFromDb();

        void clearSelectedNotificationsFromDb(String s, String s1, String s2);

        void clearSelectedGroupNotificationsFromDb(String s, String s1);

    }
}
