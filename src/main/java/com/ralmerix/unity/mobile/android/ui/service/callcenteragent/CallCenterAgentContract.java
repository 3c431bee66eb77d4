/*
 * Pairs the View interface, which the activity implements to receive presenter results, with the
 * Presenter interface for the presenter the activity creates, which handles state changes, code
 * loading and list binding.
 */
package com.ralmerix.unity.mobile.android.ui.service.callcenteragent;

import com.ralmerix.unity.mobile.android.data.model.callcenter.CallCenterDetails;
import com.ralmerix.unity.mobile.android.data.model.getunavailablecodes.GetUnavailableCodesModel;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

import java.util.List;

public class CallCenterAgentContract {
    public interface View extends BaseView {
        void setAdapter(List<CallCenterDetails> callCenterDetailsList);

        void setResult();

        void setUnavailableCodeList(GetUnavailableCodesModel getUnavailableCodesModel);

        void setUnavailableText();
    }

    public interface Presenter extends BasePresenter {
        void setData();

        /**
         * The activity passes "Available", "Unavailable", "Wrap-Up", "Sign-In" or "Sign-Out" as
         * the state. The code is non-empty only for Unavailable with a chosen code.
         */
        void setACDState(CharSequence state, String code);

        void onBindViewHolder(final CallCenterViewHolder callCenterViewHolder, int position);

        int getItemCount();

        void getUnavailableCodes();
    }
}
