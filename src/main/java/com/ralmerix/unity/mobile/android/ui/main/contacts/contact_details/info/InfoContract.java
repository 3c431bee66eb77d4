/*
 * Declares the contract for a contact info screen: the presenter loads a Directories record by one
 * of two kinds of id and receives a directory entry with a dialled number, and the view shows the
 * record, IM status and resource strings.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.info;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class InfoContract {
    public interface Presenter extends BasePresenter {
        void getUserDetailsFromIdDb(String userId);

        void getUserDetailsFromUserIdDb(String id);

        void manageCrmDirectory(Directories directoryEntry, String number);
    }

    public interface View extends BaseView {

        void setData(Directories directoriesItem);

        /**
         * InfoFragment names the first parameter name and uses it for the avatar initials.
         */
        void setUserImStatus(String number, Boolean isOnLine, String imStatusToShow);

        String getLanguageString(int resId);
    }
}
