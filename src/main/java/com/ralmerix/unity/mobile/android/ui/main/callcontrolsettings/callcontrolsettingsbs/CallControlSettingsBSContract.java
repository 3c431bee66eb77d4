/*
 * Pairs the bottom-sheet view with its presenter: the presenter loads the bridges and binds the
 * rows, and the view refreshes the list and receives the chosen bridge.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrolsettings.callcontrolsettingsbs;

import com.ralmerix.unity.mobile.android.data.model.conferencebridge.ConferenceBridgeModel;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class CallControlSettingsBSContract {

    public interface View extends BaseView {

        void notifyAdapter();
        /**
         * Called by the presenter when a row is tapped, with that row's model.
         */
        void clickListener(ConferenceBridgeModel model);
    }

    public interface Presenter extends BasePresenter {
        void onBindViewHolder(CallControlSettingsBSViewHolder holder, int position);
        void getConferenceBridgeList();
        int getItemCount();
    }
}
