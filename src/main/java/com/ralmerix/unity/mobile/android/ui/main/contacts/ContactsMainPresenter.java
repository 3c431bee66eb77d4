/*
 * Links the contacts screen to DataRepository: it reads the tab-order setting and turns the
 * repository's directory-loading flags into show or hide calls on the view. No state is kept apart
 * from the repository and view references.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts;

import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.ui.main.calllog.CallLogViewHolder;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class ContactsMainPresenter extends BasePresenterImpl implements ContactsMainContract.Presenter {
    private static String TAG = "ContactsMainPresenter";
    private DataRepository dataRepository;
    private ContactsMainContract.View view;

    public ContactsMainPresenter(DataRepository dataRepository, ContactsMainContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    @Override
    public boolean isContactTab() {
        return this.dataRepository.isContactTab();
    }

    @Override
    public void checkContactsPreferences() {
        AppLogger.d(TAG, "isDirectoryLoadingFinished: " + dataRepository.isDirectoryLoadingFinished());
        // When loading has finished, both progress views are hidden; otherwise the progress bar is
        // shown if a directory fetch is running or phone directories are not finished, and nothing
        // is hidden.
        if(dataRepository.isDirectoryLoadingFinished()){
            view.hideLoadingIndicator();
            view.showLoadingStatusLayout(false);
        } else {
            AppLogger.d(TAG, "isFetchingDirectory: " + dataRepository.isFetchingDirectory());
            if(dataRepository.isFetchingDirectory()) {
                view.showLoadingIndicator();
            }
            AppLogger.d(TAG, "isPhoneDirFinished: " + dataRepository.isPhoneDirFinished());
            if(!dataRepository.isPhoneDirFinished()) {
                view.showLoadingIndicator();
            }
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, int position) {
    }
}
