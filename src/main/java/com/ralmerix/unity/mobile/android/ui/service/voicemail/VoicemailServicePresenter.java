/*
 * Checks the voicemail settings form, records whether the voicemail tab is enabled, and sends
 * accepted settings to the server as an XML document. validateVoicemail runs each field rule and
 * shows one error per failure. It then updates the tab-enabled flag whether or not the form
 * passed, and calls save only when no rule failed. save builds the VoiceMessaging body with an
 * XmlSerializer and packs the URL, a basic auth header and the body into a RequestPattern for the
 * repository. Its callback hides the loading indicator and, on status 200 or 201, stores the tab
 * choice and notifies the view.
 */
package com.ralmerix.unity.mobile.android.ui.service.voicemail;

import android.text.Editable;
import android.util.Xml;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.voicemail.VoiceMailModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.ui.service.ServicePresenter;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.StringWriter;
import java.util.HashMap;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlSerializer;

public class VoicemailServicePresenter extends BasePresenterImpl implements VoicemailServiceContract.Presenter {

    /**
     * Source of the server address, application id, password, the send call and both voicemail tab
     * flags.
     */
    private DataRepository dataRepository;
    private VoicemailServiceContract.View view;
    private ServicePresenter servicePresenter;
    private String TAG = "VoicemailServicePresenter";
    /**
     * Must equal the mode string from the view exactly, since validateVoicemail compares with
     * equals; in this mode a forwarding address is required.
     */
    private String deliverToEmailAddressOnly = "Deliver To Email Address Only";
    /**
     * Only in this mode, with status on, may the tab-enabled flag follow the switch; every other
     * case stores false.
     */
    private String unifiedVoicemailMessaging = "Unified Voice and Email Messaging";

    /**
     * The view is used without null checks, so a null view sends each call into its logged
     * exception path.
     */
    public VoicemailServicePresenter(DataRepository dataRepository, VoicemailServiceContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    /**
     * Each rule sets isValid to false instead of returning, so every failing rule shows its own
     * error in one pass. For example, notification on with an empty address and transfer on with
     * an empty number shows two errors and skips save. Any exception, such as a null mode, is
     * logged and ends the call without saving.
     */
    @Override
    public void validateVoicemail(boolean status, boolean sendAllCalls, boolean sendBusyCallsToVoiceMail, boolean sendUnAnsweredCallsToVoiceMail, String mode, boolean messageWaitingIndicator, Editable forwardVoicemailViaEmail, boolean emailNotification, Editable emailNotificationOfNewVoiceMail, boolean emailCopyOfVoicemail, Editable emailCopyOfVoicemailTo, boolean transferVoicemail, Editable transferVoicemailTo, boolean switchChecked) {
        try {
            boolean isValid = true;

            // The forwarding address is checked only in deliver-to-email-only mode; in other modes
            // it is sent as entered, even if empty.
            if (mode.equals(deliverToEmailAddressOnly) && forwardVoicemailViaEmail.toString().isEmpty()) {
                view.showError(R.string.Settings_Services_Voicemail_EmailAddressMustBeSuppliedForwardViaEmail);
                isValid = false;
            }

            // Runs independently of the empty check above, so an empty address is also passed to
            // the view's email check.
            if (mode.equals(deliverToEmailAddressOnly) && !view.validEmail(forwardVoicemailViaEmail.toString())) {
                view.showError(R.string.Settings_Services_Email_NotEntered);
                isValid = false;
            }

            // The notification and carbon-copy addresses get the same pair of checks, each gated
            // by its own switch rather than by mode.
            if (emailNotification && emailNotificationOfNewVoiceMail.toString().isEmpty()) {
                view.showError(R.string.Settings_Services_Voicemail_EmailAddressMustBeSuppliedEmailNotificationOfNewVoicemails);
                isValid = false;
            }

            if (emailNotification && !view.validEmail(emailNotificationOfNewVoiceMail.toString())) {
                view.showError(R.string.Settings_Services_Email_NotEntered);
                isValid = false;
            }

            if (emailCopyOfVoicemail && emailCopyOfVoicemailTo.toString().isEmpty()) {
                view.showError(R.string.Settings_Services_Voicemail_EmailAddressMustBeSuppliedEmailCopyOfVoicemai);
                isValid = false;
            }

            if (emailCopyOfVoicemail && !view.validEmail(emailCopyOfVoicemailTo.toString())) {
                view.showError(R.string.Settings_Services_Email_NotEntered);
                isValid = false;
            }

            // The || short-circuits, so the number check runs only on non-empty text; both cases
            // show the same error.
            if (transferVoicemail && (transferVoicemailTo.toString().isEmpty() || !isValidServiceNumber(transferVoicemailTo.toString()))) {
                view.showError(R.string.Settings_Services_Voicemail_TransferFromVoicemailOnZero_NotEntered);
                isValid = false;
            }

            // Runs before the isValid check, so the stored flag changes even when the form is
            // rejected. Example: unified mode, status true, switch off stores false; deliver-only
            // mode stores false whatever the switch says.
            if (mode.equals(unifiedVoicemailMessaging) && status) {
                showVoicemailTab(switchChecked);
            }else{
                showVoicemailTab(false);
            }

            // Only a fully valid form reaches save, with the same arguments passed on unchanged.
            if (isValid) {
                save(status, sendAllCalls, sendBusyCallsToVoiceMail, sendUnAnsweredCallsToVoiceMail, mode, messageWaitingIndicator, forwardVoicemailViaEmail,
                        emailNotification, emailNotificationOfNewVoiceMail, emailCopyOfVoicemail, emailCopyOfVoicemailTo, transferVoicemail, transferVoicemailTo, switchChecked);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in validateVoicemail: " + e);
        }
    }

    /**
     * Writes the repository's voicemail-enabled flag, which is separate from the show-tab flag
     * written by setShowVoiceMailTab and the save callback; failures are logged and ignored.
     */
    private void showVoicemailTab(boolean b) {
        try {
            dataRepository.setIsVoiceMailEnabled(b);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showVoicemailTab: " + e);
        }
    }

    @Override
    public void setShowVoiceMailTab(boolean showVoiceMailTab) {
        try {
            dataRepository.setShowVoiceMailTab(showVoiceMailTab);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setShowVoiceMailTab: " + e);
        }
    }

    /**
     * Reads straight from the repository with no exception handling, unlike the setter above.
     */
    @Override
    public boolean getShowVoicemailTab() {
        return dataRepository.getShowVoiceMailTab();
    }

    /**
     * The loading indicator shown first is hidden only inside the response callback. The steps run
     * in order: build the URL, serialize the XML, assemble the request, send.
     */
    private void save(boolean status, boolean sendAllCalls, boolean sendBusyCallsToVoiceMail, boolean sendUnAnsweredCallsToVoiceMail, String mode, boolean messageWaitingIndicator, Editable forwardVoicemailViaEmail, boolean emailNotification, Editable emailNotificationOfNewVoiceMail, boolean emailCopyOfVoicemail, Editable emailCopyOfVoicemailTo, boolean transferVoicemail, Editable transferVoicemailTo, boolean switchChecked) {
        try {
            view.showLoadingIndicator();
            // With server address A, application id B and user id C, the URL is
            // A/B.xsi-actions/v2.0/user/C/services/voicemessaging.
            final String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/voicemessaging", dataRepository.getXsiApplicationId(), getUserId());

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try {
                serializer.setOutput(writer);
                // Declares UTF-8 encoding; passing false writes standalone='no' in the XML
                // declaration.
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "VoiceMessaging");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");

                // Elements are written in a fixed order, and each boolean becomes the text true or
                // false through String.valueOf.
                serializer.startTag("", "active");
                serializer.text(String.valueOf(status));
                serializer.endTag("", "active");

                serializer.startTag("", "processing");
                serializer.text(mode);
                serializer.endTag("", "processing");

                // An empty field becomes an element with no text, marked xs:nil true and declaring
                // the xs prefix on itself, rather than an empty string. The three blocks for the
                // other optional text fields work the same way.
                if (forwardVoicemailViaEmail.toString().isEmpty()) {
                    serializer.startTag("", "voiceMessageDeliveryEmailAddress");
                    serializer.attribute("", "xs:nil", "true");
                    serializer.attribute("", "xmlns:xs", "http://www.w3.org/2001/XMLSchema-instance");
                    serializer.endTag("", "voiceMessageDeliveryEmailAddress");
                } else {
                    serializer.startTag("", "voiceMessageDeliveryEmailAddress");
                    serializer.text(forwardVoicemailViaEmail.toString());
                    serializer.endTag("", "voiceMessageDeliveryEmailAddress");
                }

                serializer.startTag("", "usePhoneMessageWaitingIndicator");
                serializer.text(String.valueOf(messageWaitingIndicator));
                serializer.endTag("", "usePhoneMessageWaitingIndicator");

                serializer.startTag("", "sendVoiceMessageNotifyEmail");
                serializer.text(String.valueOf(emailNotification));
                serializer.endTag("", "sendVoiceMessageNotifyEmail");

                if (emailNotificationOfNewVoiceMail.toString().isEmpty()) {
                    serializer.startTag("", "voiceMessageNotifyEmailAddress");
                    serializer.attribute("", "xs:nil", "true");
                    serializer.attribute("", "xmlns:xs", "http://www.w3.org/2001/XMLSchema-instance");
                    serializer.endTag("", "voiceMessageNotifyEmailAddress");
                } else {
                    serializer.startTag("", "voiceMessageNotifyEmailAddress");
                    serializer.text(emailNotificationOfNewVoiceMail.toString());
                    serializer.endTag("", "voiceMessageNotifyEmailAddress");
                }

                serializer.startTag("", "sendCarbonCopyVoiceMessage");
                serializer.text(String.valueOf(emailCopyOfVoicemail));
                serializer.endTag("", "sendCarbonCopyVoiceMessage");

                if (emailCopyOfVoicemailTo.toString().isEmpty()) {
                    serializer.startTag("", "voiceMessageCarbonCopyEmailAddress");
                    serializer.attribute("", "xs:nil", "true");
                    serializer.attribute("", "xmlns:xs", "http://www.w3.org/2001/XMLSchema-instance");
                    serializer.endTag("", "voiceMessageCarbonCopyEmailAddress");
                } else {
                    serializer.startTag("", "voiceMessageCarbonCopyEmailAddress");
                    serializer.text(emailCopyOfVoicemailTo.toString());
                    serializer.endTag("", "voiceMessageCarbonCopyEmailAddress");
                }

                // This element carries the transfer switch, not a number; the number goes in
                // transferPhoneNumber next.
                serializer.startTag("", "transferOnZeroToPhoneNumber");
                serializer.text(String.valueOf(transferVoicemail));
                serializer.endTag("", "transferOnZeroToPhoneNumber");

                if (transferVoicemailTo.toString().isEmpty()) {
                    serializer.startTag("", "transferPhoneNumber");
                    serializer.attribute("", "xs:nil", "true");
                    serializer.attribute("", "xmlns:xs", "http://www.w3.org/2001/XMLSchema-instance");
                    serializer.endTag("", "transferPhoneNumber");
                } else {
                    serializer.startTag("", "transferPhoneNumber");
                    serializer.text(transferVoicemailTo.toString());
                    serializer.endTag("", "transferPhoneNumber");
                }

                serializer.startTag("", "alwaysRedirectToVoiceMail");
                serializer.text(String.valueOf(sendAllCalls));
                serializer.endTag("", "alwaysRedirectToVoiceMail");

                serializer.startTag("", "busyRedirectToVoiceMail");
                serializer.text(String.valueOf(sendBusyCallsToVoiceMail));
                serializer.endTag("", "busyRedirectToVoiceMail");

                serializer.startTag("", "noAnswerRedirectToVoiceMail");
                serializer.text(String.valueOf(sendUnAnsweredCallsToVoiceMail));
                serializer.endTag("", "noAnswerRedirectToVoiceMail");

                // The out-of-primary-zone value is not on the form; it is copied from the stored
                // Voicemail model. The element is left out when that lookup returns null, and a
                // failing cast is caught by the catch below.
                VoiceMailModel voicemailModel = (VoiceMailModel) retrieveServiceModel("Voicemail");
                if (voicemailModel != null) {
                    serializer.startTag("", "outOfPrimaryZoneRedirectToVoiceMail");
                    serializer.text(voicemailModel.getOutOfPrimaryZoneRedirectToVoiceMail());
                    serializer.endTag("", "outOfPrimaryZoneRedirectToVoiceMail");
                }

                serializer.endTag("", "VoiceMessaging");
                serializer.endDocument();
            } catch (Exception e1) {
                AppLogger.d(TAG, "Exception in Set voice mail service Request input:" + e1);
            }

            AppLogger.d(TAG, "CLIENT --> SERVER Set voice mail service Request: " + url + " input: " + writer.toString());

            HashMap<String, String> paramsMap = new HashMap<>();
            // The endpoint URL travels in the params map under the key url rather than as a
            // separate argument.
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            // Basic auth is rebuilt for each save from the user id and the stored password.
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            // The body is the serialized XML string sent as application/xml.
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/xml;"),
                    writer.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(requestBody)
                    .build();

            // The view is handed to ResponseCallback's constructor; the response object itself is
            // never read.
            dataRepository.setVoicemail(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object callRecordingResponse) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set voice mail service Request responseCode: " + requestInfo.getResponseCode());
                    // Only 200 and 201 count as saved; any other code arriving here just hides the
                    // indicator, with no result or message. On success the show-tab flag takes
                    // switchChecked whatever the mode, and then the view is told the save
                    // finished.
                    if (requestInfo.getResponseCode() == 201 || requestInfo.getResponseCode() == 200) {
                        dataRepository.setShowVoiceMailTab(switchChecked);
                        view.setResult();
                    }
                }

                // The APIError is not read; the user sees a generic retry message and only the
                // response code is logged.
                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set voice mail service Request onError; " + requestInfo.getResponseCode());
                    view.showMessage(R.string.retry_request);
                }
            });

        } catch (Exception e) {
            // Catches failures in URL building, request assembly or the repository call and only
            // logs them.
            AppLogger.d(TAG, "Exception in save: " + e);
        }
    }
}
