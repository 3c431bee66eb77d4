/*
 * Declares the two sides of the favorites tab's view–presenter pairing. The view side covers UI
 * actions: refreshing the adapter, showing the empty-state text, opening contact details,
 * forwarding calls and starting a contact fetch. The presenter side loads favorite directories
 * from the database and changes their favorite flag. It also serves the RecyclerView through
 * getItemCount and onBindViewHolder.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.favoritestab;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import org.json.JSONArray;

public class FavoritesTabContract {

    public interface View extends BaseView {
        void notifyAdapter();

        /**
         * Despite its name, this returns the current search text, not a boolean.
         */
        CharSequence isSearchText();

        String getStringResource(String imStatus);

        void startContactDetailsActivity(String participantJid, String imType, String source);

        void startContactDetailsActivity(Directories directoryDetail);

        void setNodata(boolean nodata);

        void callClickContacts(Directories directoryEntry);

        void showLoadingIndicator(boolean isDisplay);

        void onLongClickListener(Directories directoryEntry);

        void startContactsFetchService();

    }

    public interface Presenter extends BasePresenter {
        void getImStatus (JSONArray jsonArray);

        /**
         * The fragment passes the first visible position and that position plus the number of
         * laid-out rows.
         */
        void getOnlinePhoneStatus (int fP, int lP);

        void getFavoriteDirectoriesFromDb();

        void updateFavoriteDirectoriesInDb(String contactId, int flag);

        void updateFavoriteDirectoriesforUserIdInDb(String contactId, int flag);

        int getItemCount();

        void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

        boolean isSearchOnProgress();

        void setIsSearchOnProgress(boolean isSearchOnProgress);

        void checkBroadWorksCallRequest(String directory);

        void resetContactFetchingService();

        void checkContactsPreferences();

        void deleteCrmDirectory(String crmId);
    }
}
