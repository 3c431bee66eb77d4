/*
 * Bottom sheet fragment that implements BaseView by forwarding each call to its host BaseActivity,
 * so a presenter attached to the sheet shows the same snackbars, toasts and dialogs as the
 * activity. The host reference is captured in onAttach and cleared in onDetach. While detached,
 * the void methods do nothing, and getStringfromId, getAppCompatColorId and getCrmTypeLanguageTag
 * return plain fallbacks. getDayString uses the fragment's own resources instead of the host.
 */
package com.ralmerix.unity.mobile.android.ui.base;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.utils.DialogPattern;

public class BaseBSFragment extends BottomSheetDialogFragment implements BaseView {

    private BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not extend BaseActivity.
        activity = (BaseActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that presenter callbacks arriving after detach become no-ops instead of
        // reaching the old activity.
        activity = null;
    }

    @Override
    public void showError(int errorId) {
        if (activity != null) {
            activity.showError(errorId);
        }
    }

    @Override
    public void showError(String errorMessage) {
        if (activity != null) {
            activity.showError(errorMessage);
        }
    }

    @Override
    public void showMessage(String message) {
        if (activity != null) {
            activity.showMessage(message);
        }
    }

    @Override
    public void showMessage(int message) {
        if (activity != null) {
            activity.showMessage(message);
        }
    }

    @Override
    public String getStringfromId(int stringId) {
        if (activity != null) {
            return activity.getString(stringId);
        }
        // Returns an empty string when detached, so callers get a non-null value.
        return "";
    }

    @Override
    public void showToastMessage(String message) {
        if (activity != null) {
            activity.showToastMessage(message);
        }
    }

    @Override
    public void showToastMessage(int message) {
        if (activity != null) {
            activity.showToastMessage(message);
        }
    }

    @Override
    public void showProgressDialog(DialogPattern dialogPattern) {
        if (activity != null) {
            activity.showProgressDialog(dialogPattern);
        }
    }

    @Override
    public void hideProgressDialog() {
        if (activity != null) {
            activity.hideProgressDialog();
        }
    }

    @Override
    public void showAlertDialog(DialogPattern dialogPattern) {
        if (activity != null) {
            activity.showAlertDialog(dialogPattern);
        }
    }

    @Override
    public void showLoadingIndicator() {
        if (activity != null) {
            activity.showLoadingIndicator();
        }
    }

    @Override
    public void hideLoadingIndicator() {
        if (activity != null) {
            activity.hideLoadingIndicator();
        }
    }

    @Override
    public String getDayString(int dayID) {
        // Uses the fragment's own getString rather than the host. Unlike BaseActivity, it adds no
        // trailing ", ".
        return dayID == 0 ? "" : getString(dayID);
    }

    @Override
    public void showCrmPasswordExpiryAlertDialog(ApiFault apiError) {
        if (activity != null) {
            activity.showCrmPasswordExpiryAlertDialog(apiError);
        }
    }

    @Override
    public int getAppCompatColorId(int colorId) {
        // When detached, the resource id itself is returned instead of a resolved color value.
        return activity != null ?
                activity.getAppCompatColorId(colorId) : colorId;
    }

    @Override
    public void openInSalesForce(String contactId) {
        if (activity != null) {
            activity.openInSalesForce(contactId);
        }
    }

    @Override
    public String getCrmTypeLanguageTag(String crmType) {
        String result = crmType;

        // When detached, the CRM type is returned unchanged. A null crmType only throws while
        // attached.
        if (activity != null) {

            if (crmType.equalsIgnoreCase("Contact")) {
                result = activity.getString(R.string.Misc_Contact);
            } else if (crmType.equalsIgnoreCase("Account")) {
                result = activity.getString(R.string.Misc_Account);
            } else if (crmType.equalsIgnoreCase("Lead")) {
                result = activity.getString(R.string.Misc_Lead);
            }
        }
        return result;
    }
}
