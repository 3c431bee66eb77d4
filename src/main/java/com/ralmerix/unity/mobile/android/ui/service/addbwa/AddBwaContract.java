/*
 * Declares the view and presenter interfaces for the add/edit location screen. The activity
 * implements View and calls Presenter for loading, validating, adding and deleting; the presenter
 * reports back through View.
 */
package com.ralmerix.unity.mobile.android.ui.service.addbwa;

import com.ralmerix.unity.mobile.android.data.model.bwadetails.BwaDetailsModel;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class AddBwaContract {

    public interface View extends BaseView {
        @Override
        void showLoadingIndicator();

        @Override
        void hideLoadingIndicator();

        void setData(BwaDetailsModel bwaDetailsModel);

        String getBwaLocation();

        /**
         * Ends the screen with the plain list result code.
         */
        void setResult();

        /**
         * Ends the screen, passing the saved location text back when the screen was opened from
         * service configuration.
         */
        void setResult(String locationTxt);
    }

    public interface Presenter extends BasePresenter {
        void addBroadWorksLocationRequest(boolean active, String number, String description, boolean callControl, boolean diversionInhibitor, boolean answerConfirmation);

        void deleteBroadWorksLocationRequest(String bwaLocation);

        void getBroadWorksAnyWhereDetails(String bwaLocation);

        /**
         * Also takes isEdit, unlike addBroadWorksLocationRequest.
         */
        void validateInputs(boolean active, String number, String description, boolean callControl, boolean diversionInhibitor, boolean answerConfirmation, boolean isEdit);
    }
}
