/*
 * Bottom sheet fragment that implements BaseView with mostly empty methods. Toasts, snackbars,
 * errors, dialogs, loading indicators and CRM opening are all silently dropped. Only the string,
 * day, color and CRM type lookups do work, and they use the fragment's own context and resources.
 * Unlike BaseBSFragment, it keeps no reference to a host activity.
 */
package com.ralmerix.unity.mobile.android.ui.base;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.utils.DialogPattern;

public class BaseBottomSheetDialog extends BottomSheetDialogFragment implements BaseView {

    /**
     * This and the other empty overrides discard the request, so a presenter using this view gets
     * no visible feedback.
     */
    @Override
    public void showToastMessage(String message) {
    }

    @Override
    public void showToastMessage(int message) {
    }

    @Override
    public String getStringfromId(int stringResID) {
        // Resolves through the fragment, so it needs the fragment to be attached.
        return getString(stringResID);
    }

    @Override
    public void showProgressDialog(DialogPattern dialogPattern) {
    }

    @Override
    public void hideProgressDialog() {
    }

    @Override
    public void showLoadingIndicator() {

    }

    @Override
    public void showAlertDialog(DialogPattern dialogPattern) {
    }

    @Override
    public void showCrmPasswordExpiryAlertDialog(ApiFault apiError) {

    }

    @Override
    public void hideLoadingIndicator() {
    }

    @Override
    public void showError(int errorID) {
    }

    @Override
    public void showError(String errorMessage) {
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void showMessage(int message) {
    }

    @Override
    public String getDayString(int dayID) {
        // Zero gives an empty string; any other id gives its string with no trailing separator.
        return dayID == 0 ? "" : getString(dayID);
    }

    @Override
    public int getAppCompatColorId(int colorId) {
        // Uses the host activity as the context to resolve the color resource into an actual color
        // value.
        return ContextCompat.getColor(getActivity(), colorId);
    }

    @Override
    public void openInSalesForce(String contactId) {
    }

    @Override
    public String getCrmTypeLanguageTag(String crmType) {
        String result = crmType;

        // Matching ignores case, and unknown types are returned as given. For example, "lead"
        // gives the Misc_Lead string and "Opportunity" stays "Opportunity".
        if (crmType.equalsIgnoreCase("Contact")) {
            result = getString(R.string.Misc_Contact);
        } else if (crmType.equalsIgnoreCase("Account")) {
            result = getString(R.string.Misc_Account);
        } else if (crmType.equalsIgnoreCase("Lead")) {
            result = getString(R.string.Misc_Lead);
        }
        return result;
    }
}
