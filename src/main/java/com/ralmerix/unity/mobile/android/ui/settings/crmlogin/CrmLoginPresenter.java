/*
 * Runs the Salesforce CRM login for the settings screen. validateInputs checks the form and copies
 * the values into the presenter's fields, and crmLoginRequest posts a SOAP login built from those
 * fields through the DataRepository. A response with a session id and server URL either completes
 * at once or, when the repository reports no CRM assigned, first goes through
 * assignTrialLicenseRequest to the provisioning portal. Only completeLogin writes credentials and
 * session to the repository, so a rejected login or an unassigned trial leaves the stored values
 * as they were. Every failure path ends in loginFailed or rejectInput, which re-enable the form
 * with setLoginInProcess(false).
 */
package com.ralmerix.unity.mobile.android.ui.settings.crmlogin;

import android.util.Xml;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.Urls;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.assigntriallicense.AssignTrialLicenseModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.CRMLoginModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.Result;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlSerializer;

public class CrmLoginPresenter extends BasePresenterImpl implements CrmLoginContract.Presenter {

    private static String TAG = "CrmLoginPresenter";

    private final DataRepository dataRepository;
    private final CrmLoginContract.View view;

    // Values entered by the user and Salesforce's answer; stored in the preferences only once the login completes
    private String loginId = "";
    private String password = "";
    private String securityToken = "";
    private boolean isIncludeContacts;
    private boolean isIncludeLeads;
    private boolean isIncludeAccounts;
    /**
     * Set only by a successful login response and read later by completeLogin, which on the trial
     * path runs inside a second asynchronous callback; that is why it is a field and not a local.
     */
    private Result crmLoginResult;

    public CrmLoginPresenter(DataRepository dataRepository, CrmLoginContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    /**
     * Arguments go in the view's order: security token first, then login id, password and the
     * three include flags. Any exception from the repository or view is only logged, leaving the
     * form as it was.
     */
    @Override
    public void fillCrmLoginCredentials() {
        try {
            view.populateData(dataRepository.getCrmSecurityToken(), dataRepository.getCrmLoginId(),
                    dataRepository.getCrmLoginPassword(), dataRepository.isIncludeContacts(),
                    dataRepository.isIncludeLeads(), dataRepository.isIncludeAccounts());
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in fillCrmLoginCredentials: " + e);
        }
    }

    /**
     * Checks run in a fixed order and only the first failing rule is shown: login id, password and
     * token must be non-null and non-empty, then at least one of contacts, leads and accounts must
     * be chosen. For example, an empty password with an empty token shows only the password error.
     * The fields are copied only when every rule passes, and the copy must come before
     * crmLoginRequest because that method reads the fields, not these parameters.
     */
    @Override
    public void validateInputs(String loginId, String password, String securityToken,
                               boolean isIncludeContacts, boolean isIncludeLeads, boolean isIncludeAccounts) {
        try {
            if (loginId == null || loginId.isEmpty()) {
                rejectInput(R.string.CRM_Login_LoginId_Error);
            } else if (password == null || password.isEmpty()) {
                rejectInput(R.string.CRM_Login_Password_Error);
            } else if (securityToken == null || securityToken.isEmpty()) {
                rejectInput(R.string.CRM_Login_SecurityToken_Error);
            } else if (!isIncludeContacts && !isIncludeLeads && !isIncludeAccounts) {
                rejectInput(R.string.CRM_Login_Include_Error);
            } else {
                this.loginId = loginId;
                this.password = password;
                this.securityToken = securityToken;
                this.isIncludeContacts = isIncludeContacts;
                this.isIncludeLeads = isIncludeLeads;
                this.isIncludeAccounts = isIncludeAccounts;
                crmLoginRequest();
            }
        } catch (Exception e) {
            // An unexpected exception only re-enables the form and logs; no error message is shown
            // and the loading indicator is left as it was.
            view.setLoginInProcess(false);
            AppLogger.d(TAG, "Exception in validateInputs: " + e);
        }
    }

    /**
     * Used directly for validation errors and, through licenseFailed, for licence errors; the
     * loading indicator is not touched here.
     */
    private void rejectInput(int errorResId) {
        view.showError(errorResId);
        view.setLoginInProcess(false);
    }

    /**
     * Salesforce SOAP login (partner API) with the login id and the password followed by the security token
     */
    @Override
    public void crmLoginRequest() {
        try {
            view.showLoadingIndicator();
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            // A serialisation error is only logged; the request below is still built from whatever
            // text the writer holds at that point.
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "soap:Envelope");
                serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                serializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
                serializer.startTag("", "soap:Body");
                serializer.startTag("", "login");
                serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                serializer.startTag("", "username");
                serializer.text(loginId);
                serializer.endTag("", "username");
                serializer.startTag("", "password");
                // The password and token are joined with no separator, for example "abc" and "XYZ"
                // give "abcXYZ".
                serializer.text(password + securityToken);
                serializer.endTag("", "password");
                serializer.endTag("", "login");
                serializer.endTag("", "soap:Body");
                serializer.endTag("", "soap:Envelope");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in CRM Login Request input: " + e);
            }
            // The request body holds the password and security token, so it is not logged
            AppLogger.d(TAG, "CLIENT --> SERVER CRM Login Request: " + Urls.CRM_LOGIN_URL);

            // The login URL is handed over in the params map under "url"; the headers mark a SOAP
            // 1.1 call with a text/xml body and an empty quoted SOAPAction.
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", Urls.CRM_LOGIN_URL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Content-Type", "text/xml; charset=utf-8");
            headerMap.put("SOAPAction", "\"\"");
            RequestBody body = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(body)
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            dataRepository.crmLoginRequest(requestPattern, new ResponseCallback<CRMLoginModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CRMLoginModel crmLoginModel) {
                    try {
                        Result result = null;
                        // A missing model or loginResponse leaves result null, which the next
                        // check treats as a failed login.
                        if (crmLoginModel != null && crmLoginModel.getLoginResponse() != null) {
                            result = crmLoginModel.getLoginResponse().getResult();
                        }
                        // A login is usable only when both the session id and the server URL are
                        // non-null and non-empty; otherwise the generic Login_Failed message is
                        // shown.
                        if (result == null || result.getSessionId() == null || result.getSessionId().isEmpty()
                                || result.getServerUrl() == null || result.getServerUrl().isEmpty()) {
                            AppLogger.d(TAG, "CRM Login Request: no session in the response");
                            loginFailed(null);
                        } else if (Boolean.parseBoolean(result.getPasswordExpired())) {
                            AppLogger.d(TAG, "CRM Login Request: password expired");
                            loginFailed(null);
                        } else {
                            crmLoginResult = result;
                            // With a CRM already assigned the login completes now; otherwise
                            // completion waits for the portal to assign a trial, and nothing is
                            // stored until then.
                            if (dataRepository.isCrmAssigned()) {
                                completeLogin();
                            } else {
                                assignTrialLicenseRequest();
                            }
                        }
                    } catch (Exception e) {
                        // An exception here, including one thrown while completeLogin stores the
                        // result, is reported as a failed login.
                        AppLogger.d(TAG, "Exception in CRM Login Request onSuccess: " + e);
                        loginFailed(null);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "CRM Login Request onError: " + requestInfo.getResponseCode());
                    // The error summary is shown when present and non-empty; a null apiError or
                    // empty summary falls back to Login_Failed.
                    loginFailed(apiError != null ? apiError.getSummary() : null);
                }

                @Override
                public void onErrorCrm(RequestInfo requestInfo, ApiFault apiFault) {
                    AppLogger.d(TAG, "CRM Login Request onErrorCrm: " + requestInfo.getResponseCode()
                            + " " + (apiFault != null ? apiFault.getFaultcode() : ""));
                    // The SOAP fault string becomes the message shown to the user, while the fault
                    // code is only logged.
                    loginFailed(apiFault != null ? apiFault.getFaultstring() : null);
                }

                @Override
                public void onNetworkNotAvailable(RequestInfo requestInfo) {
                    // After the base handling, only the form is re-enabled; this path does not
                    // call loginFailed.
                    super.onNetworkNotAvailable(requestInfo);
                    view.setLoginInProcess(false);
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    loginFailed(null);
                }

                // A rejected Salesforce login must not sign the user out of the application
                @Override
                public void onUnAuthorized(RequestInfo requestInfo) {
                    AppLogger.d(TAG, "CRM Login Request unauthorized");
                    loginFailed(null);
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in crmLoginRequest: " + e);
            loginFailed(null);
        }
    }

    /**
     * Persists the fields captured by validateInputs together with the session id and server URL
     * from result, and records the current time in milliseconds as the login time. The expiry is
     * the session's valid seconds parsed as a long, for example "7200" gives 7200, and is skipped
     * when userInfo or that value is null. A non-numeric value makes parseLong throw, and the
     * exception reaches the calling callback's catch. isCrmLoggedIn is set last, after the other
     * values.
     */
    private void storeCrmLogin(Result result) {
        dataRepository.setCrmLoginId(loginId);
        dataRepository.setCrmLoginPassword(password);
        dataRepository.setCrmSecurityToken(securityToken);
        dataRepository.setIsIncludeContacts(isIncludeContacts);
        dataRepository.setIsIncludeLeads(isIncludeLeads);
        dataRepository.setIsIncludeAccounts(isIncludeAccounts);
        dataRepository.setCrmLoginSessionId(result.getSessionId());
        dataRepository.setCrmServerAddress(result.getServerUrl());
        dataRepository.setCrmLoginTime(Calendar.getInstance().getTimeInMillis());
        if (result.getUserInfo() != null && result.getUserInfo().getSessionSecondsValid() != null) {
            dataRepository.setCrmExpiryTime(Long.parseLong(result.getUserInfo().getSessionSecondsValid()));
        }
        dataRepository.setIsCrmLoggedIn(true);
        AppLogger.d(TAG, "CRM login successful; server: " + result.getServerUrl());
    }

    /**
     * A non-null, non-empty server message is shown as text; otherwise the Login_Failed string
     * resource is shown. In both cases the loading indicator is hidden and the form is re-enabled,
     * and no stored credentials change.
     */
    private void loginFailed(String message) {
        view.hideLoadingIndicator();
        if (message != null && !message.isEmpty()) {
            view.showError(message);
        } else {
            view.showError(R.string.Login_Failed);
        }
        view.setLoginInProcess(false);
    }

    /**
     * Call this only after crmLoginResult has been set by a successful login response. It stores
     * that result, then starts the notification update service and returns the result to the view.
     */
    private void completeLogin() {
        storeCrmLogin(crmLoginResult);
        view.hideLoadingIndicator();
        view.startNotificationUpdateService();
        view.setResult();
    }

    /**
     * The licence has no CRM and the portal assigned no trial: nothing of the CRM login is stored
     */
    private void licenseFailed(int errorResId) {
        // The message text is resolved only for the log line; rejectInput then shows the same
        // string resource and re-enables the form.
        AppLogger.d(TAG, "CRM login not completed: " + view.getStringfromId(errorResId));
        view.hideLoadingIndicator();
        rejectInput(errorResId);
    }

    /**
     * Ask the provisioning portal for a trial CRM licence when the user's licence has no CRM entitlement.
     * The CRM login completes only when the portal assigns it.
     */
    @Override
    public void assignTrialLicenseRequest() {
        try {
            view.showLoadingIndicator();
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                // The inner KELP document carries the user's account and app details; it is
                // encrypted as a whole and sent as the licenseKey text of the outer envelope.
                serializer.startTag("", "KakapoDocument");
                serializer.attribute("", "Protocol", "KELP");
                serializer.attribute("", "Version", "1.0");
                serializer.startTag("", "licenseRequest");
                addTag(serializer, "userId", getUserId());
                addTag(serializer, "userName", dataRepository.getFullName());
                addTag(serializer, "phoneNumber", dataRepository.getNumber());
                addTag(serializer, "groupName", dataRepository.getGroupName());
                addTag(serializer, "resellerName", dataRepository.getServiceProviderName());
                addTag(serializer, "serverHostName", dataRepository.getServerAddress());
                addTag(serializer, "applicationName", "UnityMobile");
                addTag(serializer, "applicationVersion", dataRepository.getAppVersion());
                addTag(serializer, "isEnterprise", String.valueOf(dataRepository.getEnterPrise()));
                serializer.endTag("", "licenseRequest");
                serializer.endTag("", "KakapoDocument");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Assign trial license Request input: " + e);
            }

            // The outer envelope is SOAP 1.2 (soap12 namespace, application/soap+xml body), unlike
            // the SOAP 1.1 login call above.
            XmlSerializer soapSerializer = Xml.newSerializer();
            StringWriter soapWriter = new StringWriter();
            try {
                soapSerializer.setOutput(soapWriter);
                soapSerializer.startDocument("UTF-8", false);
                soapSerializer.startTag("", "soap12:Envelope");
                soapSerializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                soapSerializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                soapSerializer.attribute("", "xmlns:soap12", "http://www.w3.org/2003/05/soap-envelope");
                soapSerializer.startTag("", "soap12:Body");
                soapSerializer.startTag("", "AssignTrialLicense");
                soapSerializer.attribute("", "xmlns", "http://tempuri.org/");
                soapSerializer.startTag("", "licenseKey");
                // The serialised inner document is passed to DESCodec.desEncrypt; if serialising
                // it failed, whatever text the writer holds is encrypted instead.
                soapSerializer.text(new DESCodec().desEncrypt(writer.toString()));
                soapSerializer.endTag("", "licenseKey");
                soapSerializer.endTag("", "AssignTrialLicense");
                soapSerializer.endTag("", "soap12:Body");
                soapSerializer.endTag("", "soap12:Envelope");
                soapSerializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Assign trial license Request input: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Assign trial license Request: " + Urls.ASSIGN_TRIAL_LICENSE_URL
                    + " input: " + writer.toString());

            RequestBody body = RequestBody.create(MediaType.parse("application/soap+xml; charset=utf-8"), soapWriter.toString());
            // Here the URL goes through setParam instead of a params map, and no extra headers are
            // set, so the content type comes only from the request body.
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(body)
                    .setParam(Urls.ASSIGN_TRIAL_LICENSE_URL)
                    .build();

            dataRepository.assignTrialLicenseRequest(requestPattern, new ResponseCallback<AssignTrialLicenseModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, AssignTrialLicenseModel model) {
                    try {
                        // Only an answer that isTrialAssigned accepts marks the CRM as assigned,
                        // and later logins then skip this request because isCrmAssigned returns
                        // true.
                        if (model != null && isTrialAssigned(model.getAssignTrialLicenseResult())) {
                            dataRepository.setIsCrmAssigned(true);
                            AppLogger.d(TAG, "Assign trial license: trial CRM licence assigned");
                            completeLogin();
                        } else {
                            AppLogger.d(TAG, "Assign trial license: not assigned " + (model != null ? model.toString() : ""));
                            // Any other answer, including a null model, is a refusal and shows
                            // License_Error_Title without storing the CRM login.
                            licenseFailed(R.string.License_Error_Title);
                        }
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in Assign trial license onSuccess: " + e);
                        licenseFailed(R.string.License_Error_Title);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Assign trial license onError: " + requestInfo.getResponseCode());
                    // Transport failures (error, no network, no data) show the could-not-contact
                    // message, while a refusal, an unauthorized answer or an exception shows
                    // License_Error_Title.
                    licenseFailed(R.string.Prompt_License_CouldNotContactServer);
                }

                @Override
                public void onNetworkNotAvailable(RequestInfo requestInfo) {
                    AppLogger.d(TAG, "Assign trial license: no network");
                    licenseFailed(R.string.Prompt_License_CouldNotContactServer);
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    AppLogger.d(TAG, "Assign trial license: no data " + requestInfo.getResponseCode());
                    licenseFailed(R.string.Prompt_License_CouldNotContactServer);
                }

                @Override
                public void onUnAuthorized(RequestInfo requestInfo) {
                    AppLogger.d(TAG, "Assign trial license unauthorized");
                    // An unauthorized answer is handled here like a refusal, so the base
                    // callback's unauthorized handling does not run for this request.
                    licenseFailed(R.string.License_Error_Title);
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in assignTrialLicenseRequest: " + e);
            licenseFailed(R.string.License_Error_Title);
        }
    }

    /**
     * Wraps the value in an element with the given name; a null value is written as empty text, so
     * for example a missing group name still produces a groupName element.
     */
    private static void addTag(XmlSerializer serializer, String name, String value) throws java.io.IOException {
        serializer.startTag("", name);
        serializer.text(value != null ? value : "");
        serializer.endTag("", name);
    }

    /**
     * The portal answers either a plain boolean or a (DES-encrypted) KELP document with a success element
     */
    private boolean isTrialAssigned(String assignTrialLicenseResult) {
        if (assignTrialLicenseResult == null || assignTrialLicenseResult.trim().isEmpty()) {
            return false;
        }
        // The trimmed answer is always passed to desDecrypt first, even when it is a plain
        // boolean; a null result from desDecrypt counts as not assigned.
        String result = new DESCodec().desDecrypt(assignTrialLicenseResult.trim());
        if (result == null) {
            return false;
        }
        result = result.trim();
        // Accepts "true" in any letter case, or text that contains the success element after
        // spaces are removed and letters lowercased, for example "<Success> True </Success>"
        // becomes "<success>true</success>".
        return result.equalsIgnoreCase("true") || result.replace(" ", "").toLowerCase().contains("<success>true</success>");
    }

    /**
     * Delete the stored Salesforce credentials and session, and the CRM data fetched with them
     */
    @Override
    public void clearCrmCredentialsfromView() {
        // Clears the stored credentials and both CRM tables, then blanks the fields so a later
        // crmLoginRequest does not resend the old values. The include flags are read back from the
        // repository, so the form shows whatever values clearCrmCredentials leaves for them. Any
        // exception is only logged, and the steps after the failing one are skipped.
        try {
            dataRepository.clearCrmCredentials();
            dataRepository.deleteAllCrmDirectoriesFromDb();
            dataRepository.deleteAllCrmContactLookupsFromDb();
            loginId = "";
            password = "";
            securityToken = "";
            view.populateData("", "", "", dataRepository.isIncludeContacts(),
                    dataRepository.isIncludeLeads(), dataRepository.isIncludeAccounts());
            view.startNotificationUpdateService();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearCrmCredentialsfromView: " + e);
        }
    }
}
