/*
 * Holds only constants, with no state and no methods. Some are complete HTTPS addresses for a
 * provisioning portal's web services and for Salesforce. Most are String.format templates for
 * per-user xsi-actions or xsi-events requests. Callers fill each template's placeholders in the
 * order they appear.
 */
package com.ralmerix.unity.mobile.android;

/**
 * The Urls class contains all application usable URL's
 */
public final class Urls {


    /**
     * The scheme prefix that the portal constants below are built from. The compiler joins these
     * constant expressions at compile time.
     */
    public static final String SSL = "https://";
    public static final String HTTP = "http://";



    public static final String BACKSLASH = "/";


    /**
     * A fixed absolute address with a trailing slash. No other constant here is built from it.
     */
    public static final String BASE_URL = SSL+"apps.telco.example/";
    /**
     * A bare host with no scheme. It becomes a full address only once SSL is prepended, as the
     * constants below do.
     */
    public static final String PORTAL_URL = "portal.provisioning.example";
    /**
     * Repeats the License.asmx path text instead of building on LICENSE_URL, so editing
     * LICENSE_URL does not change this address.
     */
    public static final String VOIPSERVERDETAILS_URL = SSL + PORTAL_URL + "/AppUpdate/License.asmx?op=GetVoipServerDetails";
    /**
     * In every xsi template, the first %s sits directly before ".xsi-actions" with no separator.
     * The argument must therefore supply everything that comes before that text. For example,
     * String.format(GETDND_URL, "a", "b") yields
     * "a.xsi-actions/v2.0/user/b/services/donotdisturb".
     */
    public static final String SETACDSTATE_URL = "%s.xsi-actions/v2.0/user/%s/services/callcenter";
    public static final String GETREMOTEOFFICE_URL  = "%s.xsi-actions/v2.0/user/%s/services/remoteoffice";
    public static final String GETASSIGNEDSERVICE_URL = "%s.xsi-actions/v2.0/user/%s/services";
    public static final String LICENSE_URL = SSL + PORTAL_URL + "/AppUpdate/License.asmx";
    /**
     * Derived from LICENSE_URL, so it follows any change to that constant, giving LICENSE_URL plus
     * "?op=AssignTrialLicense".
     */
    public static final String ASSIGN_TRIAL_LICENSE_URL = LICENSE_URL + "?op=AssignTrialLicense";
    public static final String REDUCED_BRANDING_URL = SSL + PORTAL_URL + "/AppProvision/Branding.asmx?op=GetReducedBrandStringForUser";
    /**
     * Takes only one argument, because there is no user segment in this path.
     */
    public static final String GETBROADWORKSVERSION_URL = "%s.xsi-actions/v2.0/versions";


    /**
     * Has the same text as CALLRETRIEVE_URL, so the string alone does not distinguish answering
     * from retrieving a call.
     */
    public static final String ANSWER_CALL_URL = "%s.xsi-actions/v2.0/user/%s/calls/%s/Talk";
    public static final String HOLD_CONFERENCE_URL = "%s.xsi-actions/v2.0/user/%s/calls/conference/hold";
    public static final String CALLRETRIEVE_URL = "%s.xsi-actions/v2.0/user/%s/calls/%s/Talk";
    public static final String RETRIEVE_CONFERENCE_URL = "%s.xsi-actions/v2.0/user/%s/calls/conference/talk";
    public static final String CALLRELEASE_URL = "%s.xsi-actions/v2.0/user/%s/calls/%s";
    public static final String MAKECONFERENCE_URL = "%s.xsi-actions/v2.0/user/%s/calls/conference";
    public static final String ADDTOCONFERENCE_URL = "%s.xsi-actions/v2.0/user/%s/calls/conference/%s";
    /**
     * Takes four arguments in order: the prefix, the user, and then two values for the
     * meetmeconference and conference segments.
     */
    public static final String GET_CONFERENCE_MODERATOR_PIN_URL = "%s.xsi-actions/v2.0/user/%s/services/meetmeconference/%s/conference/%s";
    public static final String GET_CONFERENCEBRIDGELIST_URL = "%s.xsi-actions/v2.0/user/%s/services/meetmeconference/%s";
    public static final String GET_MEETMECONFERENCE_ID_URL = "%s.xsi-actions/v2.0/user/%s/services/meetmeconference";
    /**
     * BWA_DETAILS_URL, EDITBWA_URL, ACTIVATEBROADWORKSANYWHERE_URL and
     * DEACTIVATEBROADWORKSANYWHERE_URL are identical templates, so all four format to the same
     * address for the same arguments.
     */
    public static final String BWA_DETAILS_URL = "%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location/%s";
    public static final String GETBROADWORKSANYWHERELOCATIONREQUEST_URL = "%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere";
    public static final String ADDBWA_URL = "%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location";
    public static final String EDITBWA_URL = "%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location/%s";
    public static final String ACTIVATEBROADWORKSANYWHERE_URL = "%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location/%s";
    public static final String DEACTIVATEBROADWORKSANYWHERE_URL = "%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location/%s";
    /**
     * Takes four arguments. The last two fill consecutive path segments after "calls/".
     */
    public static final String CALLRECORD_BASE_URL = "%s.xsi-actions/v2.0/user/%s/calls/%s/%s";
    /**
     * The address is placed into the query string as given, because String.format does no URL
     * encoding.
     */
    public static final String PULLCALL_URL = "%s.xsi-actions/v2.0/user/%s/calls/callretrieve?location=BroadWorksAnywhere&address=%s";
    public static final String BROADWORKSCALLDETAILS_URL = "%s.xsi-actions/v2.0/user/%s/calls/%s";
    /**
     * Takes four arguments: the prefix, the user, then the calling and called party addresses in
     * that order.
     */
    public static final String CALLTHROUGH_URL = "%s.xsi-actions/v2.0/user/%s/calls/imrn?callingPartyAddress=%s&calledPartyAddress=%s";
    /**
     * Matches CALLTHROUGH_URL except for a fifth argument appended as conferenceId.
     */
    public static final String CONFERENCE_CALLTHROUGH_URL = "%s.xsi-actions/v2.0/user/%s/calls/imrn?callingPartyAddress=%s&calledPartyAddress=%s&conferenceId=%s";
    public static final String CALLBACK_URL = "%s.xsi-actions/v2.0/user/%s/calls/new?address=%s";
    /**
     * Takes a fourth argument, the conferenceId, after the address.
     */
    public static final String CONFERENCE_CALLBACK_URL = "%s.xsi-actions/v2.0/user/%s/calls/new?address=%s&conferenceId=%s";
    public static final String CALLHOLD_URL = "%s.xsi-actions/v2.0/user/%s/calls/%s/Hold";
    public static final String CALLTRANSFER_URL = "%s.xsi-actions/v2.0/user/%s/calls/%s/blindtransfer?address=%s";
    public static final String CONSULTATIVETRANSFER_URL = "%s.xsi-actions/v2.0/user/%s/calls/%s/consulttransfer/%s";
    /**
     * Each directory template takes the start query value as its third argument. They differ only
     * in the directory segment.
     */
    public static final String FETCHENTERPRISEDIRECTORIES_URL = "%s.xsi-actions/v2.0/user/%s/directories/enterprise?start=%s";
    public static final String FETCHGROUPCOMMOMPHONELISTDIRECTORIES_URL = "%s.xsi-actions/v2.0/user/%s/directories/groupcommon?start=%s";
    public static final String FETCHGROUPDIRECTORIES_URL = "%s.xsi-actions/v2.0/user/%s/directories/group?start=%s";
    public static final String FETCHENTERPRISECOMMONDIRECTORIES_URL = "%s.xsi-actions/v2.0/user/%s/directories/enterprisecommon?start=%s";
    public static final String FETCHPERSONALDIRECTORIES_URL = "%s.xsi-actions/v2.0/user/%s/directories/personal?start=%s";
    public static final String ANONYMOUS_CALL_REJECTION_REQUEST_URL ="%s.xsi-actions/v2.0/user/%s/services/anonymouscallrejection";
    public static final String CHECKBROADWORKSCALL_URL = "%s.xsi-actions/v2.0/user/%s/calls";
    public static final String GETDND_URL = "%s.xsi-actions/v2.0/user/%s/services/donotdisturb";
    public static final String GETCFA_URL = "%s.xsi-actions/v2.0/user/%s/services/callforwardingalways";
    public static final String GETSRP_URL = "%s.xsi-actions/v2.0/user/%s/services/simultaneousringpersonal";
    public static final String GETCPA_URL = "%s.xsi-actions/v2.0/user/%s/services/commpilotexpress";
    public static final String GETCFB_URL = "%s.xsi-actions/v2.0/user/%s/services/Callforwardingbusy";
    public static final String GETCFNA_URL = "%s.xsi-actions/v2.0/user/%s/services/callforwardingnoanswer";
    public static final String GETCALLWAITING_URL = "%s.xsi-actions/v2.0/user/%s/services/callwaiting";
    public static final String CALLRECORDING_URL = "%s.xsi-actions/v2.0/user/%s/services/callrecording";
    public static final String INTERNAL_CALLING_LINE_ID_DELIVERY_REQUEST_URL = "%s.xsi-actions/v2.0/user/%s/services/internalcallinglineiddelivery";
    public static final String EXTERNAL_CALLING_LINE_ID_DELIVERY_REQUEST_URL = "%s.xsi-actions/v2.0/user/%s/services/externalcallinglineiddelivery";
    public static final String GETCALLCENTERS_URL = "%s.xsi-actions/v2.0/user/%s/services/callcenter";
    /**
     * Uses a group path rather than a user path. The second argument fills the group segment and
     * the third fills the enterpriseId query value.
     */
    public static final String GETUNAVAILABLECODELISTSREQUESTUSINGENTERPRISEID_URL = "%s.xsi-actions/v2.0/group/%s/services/callcenter/unavailablecodes?enterpriseId=%s";
    /**
     * Same as the template above, except that the third argument goes into serviceProviderId.
     */
    public static final String GETUNAVAILABLECODELISTSREQUESTUSINGSERVICEPROVIDERID_URL = "%s.xsi-actions/v2.0/group/%s/services/callcenter/unavailablecodes?serviceProviderId=%s";
    public static final String ADDTOPERSONALDIRECTORY_URL = "%s.xsi-actions/v2.0/user/%s/directories/personal";

    public static final String GETVOICEMAILLISTREQUEST_URL = "%s.xsi-actions/v2.0/user/%s/voicemessagingmessages";
    /**
     * The second %s follows ".xsi-actions" with no slash in between. That argument must therefore
     * begin with its own slash and carry the full path, ahead of "/markasread".
     */
    public static final String VOICEMAILREADSTATUS_URL = "%s.xsi-actions%s/markasread";
    /**
     * Has the same text as DELETEVOICEMAIL_URL, so both format to the same address for the same
     * arguments.
     */
    public static final String GETVOICEMAILDETAILSREQUEST_URL = "%s.xsi-actions%s";
    public static final String DELETEVOICEMAIL_URL = "%s.xsi-actions%s";
    /**
     * Built from SSL and PORTAL_URL like the other portal web service constants.
     */
    public static final String SENDLOG_URL = SSL + PORTAL_URL + "/AppProvision/FileUpload.asmx?op=UploadFileForUser";
    public static final String GETVOICEMAIL_URL =  "%s.xsi-actions/v2.0/user/%s/services/voicemessaging";
    public static final String HIDEPHONENUMBERREQUEST_URL = "%s.xsi-actions/v2.0/user/%s/services/callinglineiddeliveryblocking";
    public static final String GETCALLLOGS_URL = "%s.xsi-actions/v2.0/user/%s/directories/calllogs";
    public static final String GETMISSEDCALLLOGS_URL = "%s.xsi-actions/v2.0/user/%s/directories/calllogs/missed";
    /**
     * Unlike the other user templates, this one ends with a trailing slash.
     */
    public static final String GETPROFILE_URL = "%s.xsi-actions/v2.0/user/%s/profile/";
    /**
     * A complete address with no placeholders, so it is used as is.
     */
    public static final String CRM_LOGIN_URL = "https://login.salesforce.com/services/Soap/u/37.0";

    //URL TO OPEN A RECORD IN THE SALESFORCE APP
    public static final String CRM_SALESFORCE_APP_URL_FIRST_PART = "salesforce1://sObject/";
    public static final String CRM_SALESFORCE_APP_URL_LAST_PART = "/view";
    public static final String CRM_SALESFORCE_BROWSER_URL = "https://um7.salesforce.com/?ec=302&startURL=%2F";

    /**
     * Uses xsi-events rather than xsi-actions. Its second argument fills the user segment.
     */
    public static final String GETADVANCECALLSUBSCRIPTION_URL = "%s.xsi-events/v2.0/user/%s";
    /**
     * The second argument fills the segment after "subscription/" rather than a user segment.
     */
    public static final String UPDATEADVANCECALLSUBSCRIPTION_URL = "%s.xsi-events/v2.0/subscription/%s";
    /**
     * Has the same text as SETACDSTATE_URL and GETCALLCENTERS_URL.
     */
    public static final String JOINORLEAVECALLCENTRE_URL = "%s.xsi-actions/v2.0/user/%s/services/callcenter";
    /**
     * Takes four arguments. The fourth is inserted as given into the playdtmf query value.
     */
    public static final String SENDDTMF_URL = "%s.xsi-actions/v2.0/user/%s/calls/%s/transmitDTMF_Put.html?playdtmf=%s";
}
