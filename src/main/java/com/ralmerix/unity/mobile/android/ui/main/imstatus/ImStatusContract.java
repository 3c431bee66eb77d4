/*
 * Declares the two sides of the status screen: a presenter that fetches and sets an IM status, and
 * a view that shows it, updates the toolbar and handles IM logout.
 */
package com.ralmerix.unity.mobile.android.ui.main.imstatus;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class ImStatusContract {
    public interface View extends BaseView {
        void setImStatusView(String status);
        void imLogoutInteraction();
        void hideSwipeRefreshView();
        void setStatusOnToolbar();
    }

    public interface Presenter extends BasePresenter {
        void getImStatus();
        void setImStatus(String status);
    }
}
