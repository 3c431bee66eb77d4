/*
 * Pairs the busy-forwarding view, which reports a successful save through setResult, with a
 * presenter that sends the switch state and number.
 */
package com.ralmerix.unity.mobile.android.ui.service.callforwadbusy;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class CallForwardBusyContract {
  public interface View extends BaseView {
    void setResult();
  }

  public interface Presenter extends BasePresenter {
    void setCFBRequest(boolean isCfb, String number);
  }
}
