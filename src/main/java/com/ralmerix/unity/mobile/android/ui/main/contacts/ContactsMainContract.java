/*
 * Declares the presenter and view interfaces for the contacts screen: the presenter reports the
 * tab order and checks directory-loading state, and the view can show or hide a loading-status
 * layout.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;
import com.ralmerix.unity.mobile.android.ui.main.calllog.CallLogViewHolder;

public class ContactsMainContract {
    public interface Presenter extends BasePresenter {
        public boolean isContactTab();
        public void checkContactsPreferences();
        public int getItemCount();
        public void onBindViewHolder(CallLogViewHolder holder, int position);
    }

    public interface View extends BaseView{
        public void showLoadingStatusLayout(boolean isVisible);
    }
}
