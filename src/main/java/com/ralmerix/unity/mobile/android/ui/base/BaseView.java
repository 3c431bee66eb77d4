/*
 * UI contract that presenters drive: progress and loading indicators, errors, messages, toasts,
 * alert dialogs, string and color lookup, and CRM-related prompts. BaseFragment implements it,
 * forwarding most calls to its host activity, and returns empty strings or unchanged inputs when
 * it has no host.
 */
package com.ralmerix.unity.mobile.android.ui.base;

import androidx.annotation.StringRes;

import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.utils.DialogPattern;

public interface BaseView {

    void showProgressDialog(
        DialogPattern dialogPattern
    );

    void hideProgressDialog();

    void showError(
        int errorMsgId
    );

    void showError(
        String errorMsg
    );

    String getDayString(
        int whichDay
    );

    void showToastMessage(
        @StringRes
        int resId
    );

    void showToastMessage(
        String message
    );

    void showMessage(
        int resId
    );

    void showMessage(
        String errorMessage
    );

    void showAlertDialog(
        DialogPattern dialogPattern
    );

    void showLoadingIndicator();

    void hideLoadingIndicator();

    void showCrmPasswordExpiryAlertDialog(
        ApiFault apiError
    );

    String getStringfromId(
        int nId
    );

    int getAppCompatColorId(
        int color_id
    );

    void openInSalesForce(
        String crmContactId
    );

    String getCrmTypeLanguageTag(
        String crmValue
    );
}
