/*
 * Holds the two interfaces that link the contacts tab screen to its presenter. The presenter
 * answers the list adapter's questions about view types, binding, item count and index sections,
 * and it also runs directory loading, status lookups, preference checks and CRM search. The view
 * gives the presenter its search text, loading state, list refresh, alerts, localized strings and
 * navigation.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contactstab;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import org.json.JSONArray;

public class ContactsTabContract {

    @SuppressWarnings("UnnecessaryInterfaceModifier")
    public interface View extends BaseView {

        CharSequence isSearchText();

        void startContactsFetchService();

        void showLoadingIndicator(boolean isShowLoadingIndicator);

        void callClickContacts(Directories directoryDetails);

        void showCrmPasswordExpiryAlert(ApiFault apiError);

        void notifyAdapter();

        void startContactDetailsActivity(String userId, String type, String uniqueId);

        void startContactDetailsActivity(Directories directories);

        /**
         * Turns an extension status phrase into display text; the fragment's version returns an
         * empty string for a phrase it does not know.
         */
        String getStringResource(String extensionStatus);

    }

    @SuppressWarnings("UnnecessaryInterfaceModifier")
    public interface Presenter extends BasePresenter {

        int getItemViewType(int position);

        void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

        int getItemCount();

        Object[] getSections();

        int getPositionForSection(int sectionIndex);

        void resetContactFetchingService();

        void getDirectoriesFromDb();

        /**
         * Takes the first visible adapter position and that position plus the number of visible
         * rows.
         */
        void getOnlinePhoneStatus(int startPosition, int endPosition);

        void checkBroadWorksCallRequest(String userAndDomain);

        void checkContactsPreferences();

        void crmSearchRequest(String queryString);

        void getImStatus(JSONArray mJsonArray);

        /**
         * The fragment's setQuery sets this to true for a non-empty query and to false for an
         * empty one.
         */
        void setIsSearchOnProgress(boolean isSearchOnProgress);

        boolean isSearchOnProgress();
    }
}
