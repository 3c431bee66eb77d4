/*
 * Backs a contacts list screen: it loads directory entries from the repository database, inserts
 * one letter header row per name group, binds rows to RecyclerView holders, and answers the
 * fast-scroll section queries. Typed text filters the loaded entries locally, and a CRM SOAP
 * search (three or more characters) can append remote matches to the filtered result. For rows in
 * view, it asks the IM server for presence and the XSI calls endpoint for call state, then writes
 * both to the database and to the in-memory rows. The methods share a master list, a display list
 * that includes header rows, a header-free filtered list and two flags, so getDirectoriesFromDb
 * has to run before binding, and getSections has to run before getPositionForSection.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contactstab;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.checkbroadworkscall.CheckBroadWorksCallModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.CRMSearchModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.searchRecords;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmDirectories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusData;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.ui.main.contacts.ContactsViewHolder;
import com.ralmerix.unity.mobile.android.ui.main.contacts.HeaderViewHolder;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Credentials;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Most network and database work here runs on AsyncTask or through repository callbacks. Every
 * method catches and logs its own exceptions instead of passing them to the view.
 */
public class ContactsTabPresenter extends BasePresenterImpl implements ContactsTabContract.Presenter {

    private static final String TAG = ContactsTabPresenter.class.getSimpleName();

    /**
     * Serves as the source of settings, login data, database access and network calls for every
     * method below.
     */
    private DataRepository dataRepository;
    private ContactsTabContract.View view;

    /**
     * Master list: the full result of the last database load, with no header rows. The filter
     * always searches this list.
     */
    private List<Directories> directoryDetailsList = new ArrayList<>();
    /**
     * Display list read by getItemCount, getItemViewType, onBindViewHolder, getSections and
     * getOnlinePhoneStatus. After setDataforAdapter it also contains the synthetic rows whose type
     * is "header".
     */
    private List<Directories> directoryDetailsListFiltered = new ArrayList<>();
    /**
     * Set by the view through setIsSearchOnProgress. When true, a database reload re-applies the
     * current search text, and CRM results are merged into the display.
     */
    private boolean isSearch = false;
    /**
     * Adapter position of the first row of each section, in the same order as the array that
     * getSections returns. It stays null until getSections has run once.
     */
    private ArrayList<Integer> mSectionPositions;
    /**
     * Header-free result of the last filter pass. processCrmSearchData appends CRM matches to it
     * before the headers are rebuilt.
     */
    private List<Directories> filteredListToAppend = new ArrayList<>();

    /**
     * True from the moment a CRM search is sent until its records are converted or the request
     * fails. processCrmSearchData only appends results while it is false.
     */
    private boolean isCrmSearchInProcess = false;

    public ContactsTabPresenter(DataRepository dataRepository, ContactsTabContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    /**
     * Binds one display row. The holder class, which the adapter chose from getItemViewType,
     * decides whether this is a contact row or a header row. Because holders are recycled, every
     * visibility and listener set here is set on both branches so that no state is left over from
     * a previous row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            // Positions index the display list, header rows included, so they match getItemCount.
            Directories directoryDetails = directoryDetailsListFiltered.get(position);

            // The number line shows the first non-empty value in this order: extension, number,
            // full number, mobile, otherwise empty text. For example, if the extension is "" and
            // the number is "4021", the row shows "4021".
            if (holder instanceof ContactsViewHolder) {

                ((ContactsViewHolder) holder).nameTv.setText(directoryDetails.getName());

                ((ContactsViewHolder) holder).numberTv.setText((directoryDetails.getExtn() != null && !directoryDetails.getExtn().isEmpty()) ? directoryDetails.getExtn() :
                        (directoryDetails.getNumber() != null && !directoryDetails.getNumber().isEmpty()) ? directoryDetails.getNumber() :
                                (directoryDetails.getFullNumber() != null && !directoryDetails.getFullNumber().isEmpty()) ? directoryDetails.getFullNumber() :
                                        (directoryDetails.getMobile() != null && !directoryDetails.getMobile().isEmpty()) ? directoryDetails.getMobile() : "");

                // Picks the type icon. Any type not listed here, including "header", keeps
                // whatever icon the recycled holder already had.
                switch (directoryDetails.getType()) {
                    case "groupDirectory":
                    case "enterpriseDirectory":

                        // When call-status display is turned off, monitored entries show the
                        // monitored icon even if a call status is stored.
                        if (dataRepository.getShowCallStatus()) {

                            // A call status of 1 is written by updateDirectoryCallStatusInDb when
                            // the calls endpoint reports an active call. Any other value shows the
                            // monitored icon.
                            if (directoryDetails.getCallStatus() == 1) {
                                ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_onphone);
                            } else {
                                ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_monitored);
                            }
                        } else {
                            ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_monitored);
                        }

                        break;
                    case "personalDirectory":
                        ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_general);
                        break;
                    case "phoneDirectory":
                        ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_personal);
                        break;
                    case "groupCommonDirectory":
                    case "enterpriseCommonDirectory":
                        ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_general);
                        break;
                    case "salesForceDirectory":
                        ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_crm);
                        break;
                }

                // Builds the name from first and last name, not from getName, because excludeUsers
                // is given this form here and in getOnlinePhoneStatus.
                String name = directoryDetails.getFirstName() + " " + directoryDetails.getLastName();
                // When excludeUsers returns false, the type-based icon chosen above is overwritten
                // with the general icon.
                if (!excludeUsers(name)) {

                    ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_general);

                    // Falls back to the first name only when the display name is null or empty.
                    if (directoryDetails.getName() != null && !directoryDetails.getName().isEmpty()) {
                        ((ContactsViewHolder) holder).nameTv.setText(directoryDetails.getName());
                    } else {
                        ((ContactsViewHolder) holder).nameTv.setText(directoryDetails.getFirstName());
                    }
                }

                ((ContactsViewHolder) holder).onlineIv.setVisibility(directoryDetails.getOnline() == 1 ? View.VISIBLE : View.INVISIBLE);

                // When IM status display is turned on, the stored status "None" and a null status
                // both show as empty text.
                if (dataRepository.getShowIMStatus()) {
                    ((ContactsViewHolder) holder).statusTv.setText(directoryDetails.getExtnStatus() != null && !directoryDetails.getExtnStatus().equals("None") ? directoryDetails.getExtnStatus() : "");
                }

                // The click target depends on the directory type. Monitored entries open details
                // by user id, CRM entries open details with the whole entry, and every other type
                // opens details by table id.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AppLogger.d(TAG, "userId: " + directoryDetails.getUserId());
                        String userId, userIdValue, tableId;

                        // For these types, details are looked up under the key "userId" with the
                        // server user id. The row id is passed separately as the table id.
                        if (directoryDetails.getType().equals("groupDirectory") || directoryDetails.getType().equals("enterpriseDirectory")) {
                            userId = "userId";
                            userIdValue = directoryDetails.getUserId();
                            tableId = String.valueOf(directoryDetails.getId());
                        } else if (directoryDetails.getType().equals("salesForceDirectory")) {
                            // Blank values make the emptiness check below skip the second details
                            // call, so a CRM row opens details only once, with the entry object.
                            userId = "";
                            userIdValue = "";
                            tableId = "";
                            view.startContactDetailsActivity(directoryDetails);
                        } else {
                            userId = "id";
                            userIdValue = String.valueOf(directoryDetails.getId());
                            tableId = String.valueOf(directoryDetails.getId());
                        }

                        // An empty id, which is the CRM case or a monitored entry with an empty
                        // user id, opens nothing through this call and only logs.
                        if (!userIdValue.isEmpty()) {
                            view.startContactDetailsActivity(userIdValue, userId, tableId);
                        } else {
                            AppLogger.d(TAG, "Empty id; Not redirecting this time");
                        }

                    }
                });

                // The row for the signed-in user, matched by user id, hides the call controls and
                // the online dot. It also drops the click listener set just above, so this check
                // has to come after that listener is attached.
                if (directoryDetails.getUserId() != null && directoryDetails.getUserId().equals(getUserId())) {

                    ((ContactsViewHolder) holder).callIv.setVisibility(View.INVISIBLE);
                    ((ContactsViewHolder) holder).callLayout.setVisibility(View.INVISIBLE);
                    ((ContactsViewHolder) holder).onlineIv.setVisibility(View.INVISIBLE);
                    // Clears the listener that was attached a few lines earlier, so tapping your
                    // own row does nothing.
                    holder.itemView.setOnClickListener(null);

                } else {
                    ((ContactsViewHolder) holder).callIv.setVisibility(View.VISIBLE);
                    ((ContactsViewHolder) holder).callLayout.setVisibility(View.VISIBLE);
                }

                ((ContactsViewHolder) holder).callLayout.setOnClickListener(v -> {
                    // Before a CRM contact is dialled, its numbers are stored in the contact
                    // lookup table. Only then is the view asked to place the call.
                    if (directoryDetails.getType().equals("salesForceDirectory")) {
                        manageCrmLookup(directoryDetails);
                    }
                    view.callClickContacts(directoryDetails);
                });

            } else if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).headerTv.setText(directoryDetailsListFiltered.get(position).getName());
            }
        } catch (Exception e) {
            // Any failure while binding one row is logged and swallowed, so that row is left
            // partly bound and the list keeps scrolling.
            AppLogger.d(TAG, "Exception in onBindViewHolder: " + e);
        }
    }

    /**
     * Copies the CRM fields of one list entry into a CrmDirectories record, then stores it through
     * insertAllCrmContactLookupsToDb. Each field is copied only when its source is non-null.
     */
    private void manageCrmLookup(Directories directoryDetailsListFiltered) {
        try {

            AppLogger.d(TAG, "manageCrmLookup directoryEntry: " + directoryDetailsListFiltered.toString());
            CrmDirectories crmDirectories = new CrmDirectories();

            // The lookup type is taken from the department field. For entries built by
            // processCrmSearchData, the department holds the CRM record type, such as Contact,
            // Lead or Account.
            if (directoryDetailsListFiltered.getType() != null) {
                crmDirectories.setType(directoryDetailsListFiltered.getDepartment());
            }

            if (directoryDetailsListFiltered.getAccountId() != null) {
                crmDirectories.setAccountId(directoryDetailsListFiltered.getAccountId());
            }

            if (directoryDetailsListFiltered.getCrmId() != null) {
                crmDirectories.setId(directoryDetailsListFiltered.getCrmId());
                crmDirectories.setCrmId(directoryDetailsListFiltered.getCrmId());
            }

            if (directoryDetailsListFiltered.getName() != null) {
                crmDirectories.setName(directoryDetailsListFiltered.getName());
            }

            // The normalized copy of a number is carried over only when the raw number is
            // non-null. The lookup insert uses only the normalized copies.
            if (directoryDetailsListFiltered.getFullNumber() != null) {
                crmDirectories.setFullNumber(directoryDetailsListFiltered.getFullNumber());
                crmDirectories.setFullNumber_c(directoryDetailsListFiltered.getFullNumber_c());
            }

            if (directoryDetailsListFiltered.getMobile() != null) {
                crmDirectories.setMobile(directoryDetailsListFiltered.getMobile());
                crmDirectories.setMobile_c(directoryDetailsListFiltered.getMobile_c());
            }

            // The insert runs on a background task, so this method returns before the database
            // write has happened.
            insertAllCrmContactLookupsToDb(crmDirectories);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageCrmFavorite: " + e);
        }
    }

    /**
     * Writes up to two lookup rows on a background thread: one for the normalized full number and
     * one for the normalized mobile. Each row is keyed by the CRM ids, name and type.
     */
    @SuppressLint("StaticFieldLeak")
    private void insertAllCrmContactLookupsToDb(final CrmDirectories crmDirectories) {

        AppLogger.d(TAG, "Inserting CRM contact look up to db");

        try {

            // A fire-and-forget task with no result. Failures inside it are logged, not reported
            // to the view.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    try {
                        CrmContactLookup crmContactLookup = new CrmContactLookup();
                        crmContactLookup.setId(crmDirectories.getId());
                        crmContactLookup.setCrmId(crmDirectories.getCrmId());
                        crmContactLookup.setAccountId(crmDirectories.getAccountId());
                        crmContactLookup.setName(crmDirectories.getName());
                        crmContactLookup.setType(crmDirectories.getType());

                        String number;

                        // A number is inserted only if the lookup table does not already contain
                        // it, so tapping the same contact again adds no duplicate. For example, if
                        // the full number is new but the mobile is already stored, only the
                        // full-number row is inserted.
                        if (crmDirectories.getFullNumber_c() != null && !crmDirectories.getFullNumber_c().isEmpty()) {
                            number = crmDirectories.getFullNumber_c();
                            crmContactLookup.setNumber(number);
                            if (!dataRepository.isCrmNumberExistsinContactLookupDb(number)) {
                                dataRepository.insertAllCrmContacts(crmContactLookup);
                            }
                        }

                        // The same lookup object is reused with its number replaced, so the second
                        // insert carries the same ids and name with the mobile number.
                        if (crmDirectories.getMobile_c() != null && !crmDirectories.getMobile_c().isEmpty()) {
                            number = crmDirectories.getMobile_c();
                            crmContactLookup.setNumber(number);
                            if (!dataRepository.isCrmNumberExistsinContactLookupDb(number)) {
                                dataRepository.insertAllCrmContacts(crmContactLookup);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while inserting CRM contact look up to db: " + e);
                    }
                    return null;
                }

                // The main-thread step does nothing beyond the base call, and the view is not told
                // that the insert has finished.
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in insertAllCrmContactLookupsToDb: " + e);
        }
    }

    /**
     * Counts header rows as well as contacts, because it reads the display list.
     */
    @Override
    public int getItemCount() {
        return directoryDetailsListFiltered.size();
    }

    /**
     * Returns 0 for the synthetic header rows made by getListHeaders and 1 for every other row.
     * The adapter uses this to choose between HeaderViewHolder and ContactsViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return directoryDetailsListFiltered.get(position).getType().equals("header") ? 0 : 1;
    }

    /**
     * Each call returns a new Filter. performFiltering runs on the Filter worker thread and reads
     * the master list, then publishResults runs on the main thread and replaces the display list.
     */
    Filter getFilter() {
        return new Filter() {
            private List<Directories> list_filter = new ArrayList<>();

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // constraint must be non-null, because toString is called on it directly. A null
                // value would throw here.
                String s = constraint.toString();
                AppLogger.d(TAG, "Filter query: " + s);
                // Empty text returns the master list itself rather than a copy, so the display
                // then holds every loaded entry.
                if (s.isEmpty()) {
                    list_filter = directoryDetailsList;
                } else {
                    AppLogger.d(TAG, "directoryDetailsList size: " + directoryDetailsList.size());

                    List<Directories> directoryDetailsList_filtered = new ArrayList<>();

                    // When the master list is empty the loop never runs, and list_filter keeps
                    // what it held from the previous call on this Filter, which is an empty list
                    // on first use.
                    for (Directories directoryDetails : directoryDetailsList) {

                        // Names match case-insensitively. The number fields are compared against
                        // the lower-cased text as stored, which matters only for digits. For
                        // example, "jo" matches "John Smith", and "55" matches an extension of
                        // "5510".
                        if ((directoryDetails.getName() != null && directoryDetails.getName().toLowerCase().contains(s.toLowerCase())) ||
                                (directoryDetails.getNumber_c() != null && directoryDetails.getNumber_c().contains(s.toLowerCase())) ||
                                (directoryDetails.getFullNumber_c() != null && directoryDetails.getFullNumber_c().contains(s.toLowerCase())) ||
                                (directoryDetails.getExtn() != null && directoryDetails.getExtn().contains(s.toLowerCase())) ||
                                (directoryDetails.getMobile_c() != null && directoryDetails.getMobile_c().contains(s.toLowerCase()))) {
                            directoryDetailsList_filtered.add(directoryDetails);
                        }
                        // Publishes the partial list after each entry, so after the loop it holds
                        // every match.
                        list_filter = directoryDetailsList_filtered;
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = list_filter;
                return filterResults;
            }

            // Called on the main thread with the list from performFiltering. It keeps a
            // header-free copy of the reference for CRM merging, then rebuilds the display list
            // with headers.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                try {
                    // The unchecked cast holds because performFiltering only ever stores a List of
                    // Directories in values.
                    directoryDetailsListFiltered = (List<Directories>) results.values;
                    // The reference is taken before the headers are added, so CRM results appended
                    // later join the header-free matches and get their own headers when
                    // setDataforAdapter runs again.
                    filteredListToAppend = directoryDetailsListFiltered;
                    AppLogger.d(TAG, "In filter publish directoryDetailsListFiltered size: " + directoryDetailsListFiltered.size());
                    setDataforAdapter(directoryDetailsListFiltered, true);

                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in publishResults: " + e);
                }
            }
        };
    }

    /**
     * Replaces the display list with a header-inserted copy of the given list, then asks the view
     * to refresh. The boolean argument is not read.
     */
    private void setDataforAdapter(List<Directories> directoryDetailsList, boolean isFilter) {
        try {
            // The input list is left unchanged. getListHeaders builds and returns a new list.
            directoryDetailsListFiltered = getListHeaders(directoryDetailsList);
            AppLogger.d(TAG, "directoryDetailsList size: " + directoryDetailsListFiltered.size());

            view.notifyAdapter();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setDataforAdapter: " + e);
        }
    }

    /**
     * Updates the loading indicator from the repository's loading flags. It hides the indicator
     * only when the whole directory load is finished.
     */
    @Override
    public void checkContactsPreferences() {

        AppLogger.d(TAG, "isDirectoryLoadingFinished: " + dataRepository.isDirectoryLoadingFinished());
        // When the load is not finished and neither condition below holds, the indicator is left
        // in whatever state it already had.
        if (dataRepository.isDirectoryLoadingFinished()) {
            view.showLoadingIndicator(false);
        } else {

            AppLogger.d(TAG, "isFetchingDirectory: " + dataRepository.isFetchingDirectory());
            if (dataRepository.isFetchingDirectory()) {
                view.showLoadingIndicator(true);
            }

            AppLogger.d(TAG, "isPhoneDirFinished: " + dataRepository.isPhoneDirFinished());
            // An unfinished phone directory keeps the indicator on even when no directory fetch is
            // reported as running.
            if (!dataRepository.isPhoneDirFinished()) {
                view.showLoadingIndicator(true);
            }
        }
    }

    /**
     * Throws if getSections has not run yet (the list is null) or if sectionIndex is past the last
     * section.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {

        return mSectionPositions.get(sectionIndex);
    }

    /**
     * Builds the fast-scroll labels from the display list and stores, for each label, the position
     * of its first row. Because header rows come first in each group, every stored position points
     * at a header row.
     */
    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<>();
        mSectionPositions = new ArrayList<>();

        try {
            int size = directoryDetailsListFiltered.size();

            for (int i = 0; i < size; i++) {
                // firstChar stays 0 when the name is null or empty, because charAt throws and the
                // error is logged. Such rows fall into the "#" section.
                char firstChar = 0;
                try {
                    firstChar = directoryDetailsListFiltered.get(i).getName().charAt(0);
                } catch (Exception e) {
                    AppLogger.d(TAG, "Error in getSections: " + e);
                }

                String section;
                // Only ASCII letters get their own section. Digits, symbols and accented letters
                // such as 'É' all go under "#".
                if (firstChar >= 'a' && firstChar <= 'z' || firstChar >= 'A' && firstChar <= 'Z') {
                    section = String.valueOf(directoryDetailsListFiltered.get(i).getName().charAt(0)).toUpperCase();
                } else {
                    section = "#";
                }

                // Only the first row of each label is recorded. For example, rows "A"(header),
                // "Alice", "Andy", "B"(header) give sections ["A","B"] with positions [0,3].
                if (!sections.contains(section)) {
                    sections.add(section);
                    mSectionPositions.add(i);
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getSections: " + e);
        }

        return sections.toArray(new String[0]);
    }

    /**
     * Walks the list in order and inserts a header row each time the first-letter label changes.
     * Same-letter names therefore share one header only when the input is already sorted by name.
     * An empty list gives an empty result.
     */
    private List<Directories> getListHeaders(List<Directories> list) {

        List<Directories> result = new ArrayList<>();
        // Starts as an empty string, which is never a real label, so the first row always gets a
        // header before it.
        String lastHeader = "";

        int size = list.size();
        try {
            for (int i = 0; i < size; i++) {
                Directories entity = list.get(i);
                char firstChar = 0;

                try {
                    // A null or empty name leaves firstChar at 0, so that row is filed under "#".
                    firstChar = entity.getName().charAt(0);
                } catch (Exception e) {
                    AppLogger.d(TAG, "Error in getSections: " + e);
                }

                String header = "";
                try {
                    if ((firstChar >= 'a' && firstChar <= 'z') || (firstChar >= 'A' && firstChar <= 'Z')) {
                        header = String.valueOf(entity.getName().charAt(0)).toUpperCase();
                    } else {
                        header = "#";
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Error in setting header: " + e);
                    header = "#";
                }

                // For example, names "alice", "Andy", "bob", "42" become "A", alice, Andy, "B",
                // bob, "#", 42. Lower-case "alice" is grouped under upper-case "A".
                if (!TextUtils.equals(lastHeader, header)) {
                    result.add(new Directories(header, "header"));

                    lastHeader = header;
                }
                result.add(entity);
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getListHeaders: " + e);
        }

        return result;
    }

    /**
     * Sends one IM GETSTATUS request for a batch of user ids. On a successful reply, each user's
     * online flag and extension status is passed to updateImStatusData.
     */
    @Override
    public void getImStatus(JSONArray userId) {
        try {
            String baseurl = UnityApplication.getImUrl();

            // If one put fails, the error is only logged and the request is still sent with
            // whatever fields were added before the failure.
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("targetusers", userId);
                jsonBody.put("request", "GETSTATUS");
                jsonBody.put("loginid", getUserId());
                jsonBody.put("group", dataRepository.getGroupOrEnterpriseName());
                jsonBody.put("secretkey", dataRepository.getFcmToken());
                jsonBody.put("timestamp", getTimeMillis());
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Get IM status Request: " + e);
            }

            AppLogger.d(TAG, "CLIENT --> SERVER Get IM status Request: " + baseurl);

            HashMap<String, String> headerMap = new HashMap<>();
            // The bearer token is the DES-encrypted form of the same JSON that is sent as the
            // body, so the header and the body carry the same content.
            headerMap.put("Authorization", "Bearer " + new DESCodec().desEncrypt(jsonBody.toString()));

            okhttp3.MediaType JSON = okhttp3.MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, jsonBody.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(body)
                    .setHeaderMap(headerMap)
                    .setParam(baseurl)
                    .build();

            // The request is asynchronous. The callbacks run later, and this method returns at
            // once.
            dataRepository.getImStatus(requestPattern, new ResponseCallback<GetImStatusModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, GetImStatusModel getImStatusModel) {
                    // A reply is applied only when its response code is exactly 200 and its data
                    // list is non-empty. Any other reply is ignored without logging.
                    if (getImStatusModel.getResponsecode() != null && getImStatusModel.getResponsecode() == 200
                            && getImStatusModel.getData() != null && !getImStatusModel.getData().isEmpty()) {

                        updateImStatusData(getImStatusModel.getData());
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Get IM status Request onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getImStatus: " + e);
        }
    }

    /**
     * Turns each IM status entry into one background database update, which also patches the
     * matching in-memory rows.
     */
    private void updateImStatusData(List<GetImStatusData> data) {
        try {

            // These values are declared outside the loop. extensionStatus is set again for every
            // entry, while userId and isOnline change only when an entry supplies them.
            String userId = "",
                    extensionStatus = "None";
            int isOnline = 0;

            // Each entry makes its own call to updateDirectoryInDb, so a batch of N users starts N
            // background tasks.
            for (GetImStatusData imData : data) {
                if (imData.getExtensionstatus() != null) {

                    String extensionStatusStr = new DESCodec().desDecrypt(imData.getExtensionstatus());
                    // The decrypted text is a list of records separated by semicolons, and only
                    // the record containing "CurrentStatus" is used. For example,
                    // "Foo=1;CurrentStatus=Away" gives the status key "Away".
                    String[] extensionStatusArr = extensionStatusStr.split(";");

                    for (String extensionStatusRecord : extensionStatusArr) {

                        // If several records contain "CurrentStatus", the last one wins. If none
                        // do, the status from before this entry is kept.
                        if (extensionStatusRecord.contains("CurrentStatus")) {

                            // Skip the "CurrentStatus=" prefix
                            String status = extensionStatusRecord.substring(14);
                            extensionStatus = view.getStringResource(status);
                        }
                    }
                } else {
                    extensionStatus = "None";
                }

                // Converts the Boolean online flag to the 1/0 form that the row binding compares
                // against.
                if (imData.getIsonline() != null) {
                    isOnline = imData.getIsonline() ? 1 : 0;
                }

                if (imData.getUserid() != null) {
                    userId = imData.getUserid();
                }

                // Persists the values and patches any matching display rows. The adapter is not
                // notified here, so the change appears when those rows are next bound.
                updateDirectoryInDb(userId, isOnline, extensionStatus);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateImStatusData: " + e);
        }
    }

    /**
     * Stores the current time in milliseconds, as a string, as the last IM request time for one
     * user. getOnlinePhoneStatus reads it back to decide when to ask again.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateDirectoryImRequestedTimeInDb(String userId) {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {

                    // Runs off the main thread. The time is the moment this task runs, not the
                    // moment the request was queued.
                    dataRepository.updateDirectoryImRequestedTimeInDb(userId, String.valueOf(getTimeMillis()));
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateDirectoryImRequestedTimeInDb: " + e);
        }
    }

    /**
     * A synchronous database read on the caller's thread. getOnlinePhoneStatus parses the result
     * as a long and treats a failed parse as "request now".
     */
    private String getDirectoryImRequestedTimeFromDb(String userId) {
        return dataRepository.getDirectoryImRequestedTimeFromDb(userId);
    }

    /**
     * Writes the online flag, extension status and current time for one user on a background
     * thread. It then applies the same values to every display row with that user id.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateDirectoryInDb(String userId, int isOnline, String extensionStatus) {

        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {

                        dataRepository.updateDirectoryInDb(userId, isOnline, extensionStatus, Long.toString(getTimeMillis()));

                        // Objects.equals lets rows with a null user id, such as headers, be
                        // compared safely without matching a real id.
                        directoryDetailsListFiltered.stream()
                                .filter(employeeDetails -> Objects.equals(employeeDetails.getUserId(), userId))
                                .forEach(employeeDetails -> {
                                    employeeDetails.setOnline(isOnline);
                                    employeeDetails.setExtnStatus(extensionStatus);
                                    AppLogger.d(TAG, "Updating existing list;  userId: " + userId + " isOnline: " + isOnline + " extensionStatus: " + extensionStatus);
                                });
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in updateDirectoryInDb: " + e);
                    }
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getDirectoryImRequestedTimeFromDb: " + e);
        }
    }

    /**
     * Stores one user's call status (1 means on a call, 0 means not) on a background thread and
     * mirrors it into matching display rows, which pick it up at their next bind.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateDirectoryCallStatusInDb(String userId, int callStatus) {

        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        AppLogger.d(TAG, "updateDirectoryCallStatusInDb userId: " + userId + " callStatus: " + callStatus);
                        dataRepository.updateDirectoryCallStatusInDb(userId, callStatus);

                        directoryDetailsListFiltered.stream()
                                .filter(employeeDetails -> Objects.equals(employeeDetails.getUserId(), userId))
                                .forEach(employeeDetails -> {
                                    employeeDetails.setCallStatus(callStatus);
                                    AppLogger.d(TAG, "Updating existing list; userId: " + userId + " callStatus: " + callStatus);
                                });
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in updateDirectoryCallStatusInDb: " + e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateDirectoryCallStatusInDb: " + e);
        }
    }

    /**
     * Loads every directory entry on a background thread, then on the main thread either
     * re-applies the active search or shows the full list with headers.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void getDirectoriesFromDb() {
        try {

            new AsyncTask<Void, Void, List<Directories>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // Runs on the main thread before the load starts. checkContactsPreferences
                    // decides afterwards whether the indicator goes off.
                    view.showLoadingIndicator(true);
                }

                @Override
                protected List<Directories> doInBackground(Void... voids) {
                    // Reads the whole directory table. The result becomes the new master list in
                    // both branches below.
                    return dataRepository.getAllDirectoriesFromDb();
                }

                @Override
                protected void onPostExecute(List<Directories> result) {
                    super.onPostExecute(result);

                    // A null search text means there is no active query, even if the search flag
                    // is set.
                    CharSequence searchText = view.isSearchText();

                    // With an active query, only the master list is replaced here. The display
                    // list is updated later, when the filter publishes its results.
                    if (isSearch && searchText != null) {
                        AppLogger.d(TAG, "isSearchText: " + searchText);
                        directoryDetailsList = result;
                        getFilter().filter(view.isSearchText());
                    } else {
                        // Both fields point to the same loaded list at this moment.
                        // setDataforAdapter then gives the display its own copy with headers.
                        directoryDetailsList = result;
                        directoryDetailsListFiltered = result;
                        setDataforAdapter(directoryDetailsListFiltered, false);
                    }

                    AppLogger.d(TAG, "Contact db size: " + result.size());

                    // Runs after every reload, so the indicator turned on in onPreExecute stays on
                    // while the repository still reports a fetch in progress.
                    checkContactsPreferences();
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getDirectoriesFromDb: " + e);
        }
    }

    /**
     * Asks the XSI calls endpoint whether a user has an active call, then stores 1 or 0 as that
     * user's call status.
     */
    @Override
    public void checkBroadWorksCallRequest(String userId) {
        try {

            // The path has the form <server>/<application
            // id>.xsi-actions/v2.0/user/<userId>/calls, where the server part is the redirected
            // server address.
            String url = dataRepository.getRedirectedServerAddress() + "/"
                    + String.format("%s.xsi-actions/v2.0/user/%s/calls", dataRepository.getXsiApplicationId(), userId);

            AppLogger.d(TAG, "CLIENT --> SERVER Check BW call Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            // Authenticates with HTTP Basic credentials made from the signed-in user's id and
            // password, not from the user being checked.
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            final RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            // Outcomes: a first call with an id stores 1; an empty or missing call list, or no
            // data, stores 0; an error changes nothing.
            dataRepository.checkBroadWorksCallRequest(requestPattern, new ResponseCallback<CheckBroadWorksCallModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CheckBroadWorksCallModel checkBroadWorksCallModel) {
                    if (checkBroadWorksCallModel != null) {
                        if (checkBroadWorksCallModel.getCalls() != null && !checkBroadWorksCallModel.getCalls().isEmpty()) {

                            // A non-empty call list whose first entry has no call id stores
                            // nothing, so the previous status remains.
                            if (checkBroadWorksCallModel.getCalls().get(0).getCallId() != null) {
                                AppLogger.d(TAG, "Call present for user: " + userId);
                                updateDirectoryCallStatusInDb(userId, 1);

                            }
                        } else {
                            updateDirectoryCallStatusInDb(userId, 0);
                        }
                    }
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    // No response data is treated the same as having no active call.
                    updateDirectoryCallStatusInDb(userId, 0);
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    // On error the stored call status is left as it was.
                    AppLogger.d(TAG, "Check BW call Request onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in checkBroadWorksCallRequest: " + e);
        }
    }

    /**
     * Marks the directory load and each of its four parts (group, common, personal, phone) as
     * unfinished, so checkContactsPreferences keeps the indicator on until those flags are set
     * again.
     */
    @Override
    public void resetContactFetchingService() {
        try {
            dataRepository.setDirectoryLoadingFinished(false);

            dataRepository.setIsGroupDirFinished(false);
            dataRepository.setIsComDirFinished(false);
            dataRepository.setIsPersonalDirFinished(false);
            dataRepository.setIsPhoneDirFinished(false);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in resetContactFetchingService: " + e);
        }
    }

    /**
     * Sends a CRM SOAP search for the typed text, and processCrmSearchData later merges the
     * matches into the filtered list.
     */
    @Override
    public void crmSearchRequest(String searchText) {
        try {

            // Returns quietly, leaving the indicator and flag unchanged, when there is no CRM
            // session.
            if (!dataRepository.isCrmLoggedIn()) {
                AppLogger.d(TAG, "CRM search request not executing as not logged in");
                return;
            }

            // Text shorter than three characters sends nothing. For example, "an" is skipped and
            // "ann" is sent. A null searchText throws here, and the outer catch handles it.
            if (searchText.length() < 3) {
                AppLogger.d(TAG, "CRM search request not executing as minimum length of search string criteria not matched");
                return;
            }

            // Set before the request is built, so results of any earlier search that arrive now
            // are not appended.
            isCrmSearchInProcess = true;
            view.showLoadingIndicator(true);

            final XmlSerializer xmlSerializer = Xml.newSerializer();
            final StringWriter writer = new StringWriter();

            // A failure while building the body is only logged; the request is still sent
            try {
                // The text is placed inside the braces unescaped, with a trailing wildcard. For
                // example, with contacts on and leads off, "ann" gives "FIND {ann*} IN ALL FIELDS
                // RETURNING Contact(...) , Account (Id, Name, Phone)".
                String queryOnFields = "FIND {" + searchText + "*} IN ALL FIELDS RETURNING ";
                boolean isPreviousInput;
                isPreviousInput = false;

                if (dataRepository.isIncludeContacts()) {

                    queryOnFields = queryOnFields + "" +
                            "Contact(Id, FirstName, LastName, Phone, MobilePhone, Email, AccountId)";
                    isPreviousInput = true;
                }

                if (dataRepository.isIncludeLeads()) {
                    if (isPreviousInput) {
                        queryOnFields = queryOnFields + " , ";
                    }

                    queryOnFields = queryOnFields + "" +
                            "Lead(Id, FirstName, LastName, Phone, Email, MobilePhone)";

                    isPreviousInput = true;
                }

                // The Account clause depends on the same include-contacts setting as the Contact
                // clause. With both settings off, the query ends right after "RETURNING ".
                if (dataRepository.isIncludeContacts()) {
                    if (isPreviousInput) {
                        queryOnFields = queryOnFields + " , ";
                    }
                    queryOnFields = queryOnFields + "" +
                            "Account (Id, Name, Phone)";
                }

                xmlSerializer.setOutput(writer);
                // The XML declaration states UTF-8 encoding with standalone="no". The serializer
                // escapes XML special characters in the session id and the query text.
                xmlSerializer.startDocument("UTF-8", false);

                xmlSerializer.startTag("", "soap:Envelope");
                xmlSerializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                xmlSerializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                xmlSerializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");

                xmlSerializer.startTag("", "soap:Header");
                // The CRM session id from the earlier login is sent in this header, so a search
                // needs a live session.
                xmlSerializer.startTag("", "SessionHeader");
                xmlSerializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                xmlSerializer.startTag("", "sessionId");
                xmlSerializer.text(dataRepository.getCrmLoginSessionId());
                xmlSerializer.endTag("", "sessionId");
                xmlSerializer.endTag("", "SessionHeader");
                xmlSerializer.endTag("", "soap:Header");

                xmlSerializer.startTag("", "soap:Body");
                xmlSerializer.startTag("", "search");
                xmlSerializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");

                xmlSerializer.startTag("", "searchString");
                // The whole query string is the only search input in the body.
                xmlSerializer.text(queryOnFields);

                xmlSerializer.endTag("", "searchString");

                xmlSerializer.endTag("", "search");
                xmlSerializer.endTag("", "soap:Body");
                xmlSerializer.endTag("", "soap:Envelope");
                xmlSerializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in CRM search Request input: " + e);
            }

            String url = dataRepository.getCrmServerAddress();
            AppLogger.d(TAG, "CLIENT --> SERVER CRM search Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            // SOAPAction is sent as an empty quoted string, the form that SOAP 1.1 uses for an
            // unspecified action.
            headerMap.put("Content-type", "text/xml; charset=utf-8");
            headerMap.put("SOAPAction", "\"\"");

            okhttp3.MediaType JSON = okhttp3.MediaType.parse("text/xml; charset=utf-8");
            // If building the XML failed part-way, the body holds whatever had been written to the
            // writer up to that point.
            RequestBody body = RequestBody.create(JSON, writer.toString());

            final RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(body)
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            // Only the success path leaves isCrmSearchInProcess set. processCrmSearchData clears
            // it once the records are converted.
            dataRepository.crmSearchRequest(requestPattern, new ResponseCallback<CRMSearchModel>(view) {

                @Override
                public void onSuccess(RequestInfo requestInfo, CRMSearchModel crmSearchModel) {

                    // Hides the indicator before conversion starts. checkContactsPreferences may
                    // turn it back on after the merge.
                    view.showLoadingIndicator(false);
                    processCrmSearchData(crmSearchModel, searchText);
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    // Clearing the flag on failure lets the results of a later search be appended.
                    isCrmSearchInProcess = false;
                    view.showLoadingIndicator(false);
                    AppLogger.d(TAG, "CRM search Request onError");
                }

                @Override
                public void onErrorCrm(RequestInfo requestInfo, ApiFault apiFault) {
                    isCrmSearchInProcess = false;
                    view.showLoadingIndicator(false);
                    AppLogger.d(TAG, "CRM Search Request onError: " + apiFault.getFaultstring() + " responseCode: " + requestInfo.getResponseCode());

                    // An expired-password fault shows its own alert, and every other CRM fault
                    // shows its fault string as an error.
                    if (apiFault.getFaultcode().equals("sf:INVALID_OPERATION_WITH_EXPIRED_PASSWORD")) {
                        view.showCrmPasswordExpiryAlert(apiFault);
                    } else {
                        view.showError(apiFault.getFaultstring());
                    }
                }
            });

        } catch (Exception e) {
            // The indicator may already be on at this point, and this catch does not hide it.
            isCrmSearchInProcess = false;
            AppLogger.d(TAG, "Exception in crmSearchRequest:" + e);
        }
    }

    /**
     * Converts CRM search records into list entries on a background thread. On the main thread it
     * then merges them into the current filter result, but only if the search is still active.
     */
    @SuppressLint("StaticFieldLeak")
    private void processCrmSearchData(final CRMSearchModel crmSearchModel, String oldSearch) {

        AppLogger.d(TAG, "Processing CRM search data");
        final List<Directories> crmDirectoryList = new ArrayList<>();

        try {

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    // isCrmSearchInProcess is cleared only when the record list is non-null,
                    // including when the list is empty.
                    if (crmSearchModel.getResult().getSearchRecordss() != null) {

                        if (crmSearchModel.getResult().getSearchRecordss().size() > 0) {

                            List<searchRecords> records = crmSearchModel.getResult().getSearchRecordss();
                            Directories directoryDetails;

                            AppLogger.d(TAG, "Inserting crm directories");
                            // Each record is converted inside its own try, so one bad record is
                            // logged and skipped while the rest are kept.
                            for (searchRecords crmSearchRecords : records) {
                                try {
                                    // Every CRM entry is typed "salesForceDirectory", marked as a
                                    // favourite, shown offline and not on a call. First and last
                                    // name start empty, so a missing part yields a name such as
                                    // "Ann " with a trailing space.
                                    directoryDetails = new Directories();
                                    directoryDetails.setFirstName("");
                                    directoryDetails.setLastName("");
                                    directoryDetails.setType("salesForceDirectory");
                                    directoryDetails.setFavourite(1);
                                    directoryDetails.setOnline(0);
                                    directoryDetails.setCallStatus(0);

                                    if (crmSearchRecords.getAccountId() != null) {
                                        directoryDetails.setAccountId(crmSearchRecords.getAccountId());
                                    }

                                    if (crmSearchRecords.getCrmId() != null) {
                                        directoryDetails.setCrmId(crmSearchRecords.getCrmId());
                                    }

                                    if (crmSearchRecords.getType() != null) {
                                        directoryDetails.setDepartment(crmSearchRecords.getType());
                                    }

                                    // A null record type throws here. The per-record catch skips
                                    // that record.
                                    switch (crmSearchRecords.getType()) {
                                        case "Contact":

                                            if (crmSearchRecords.getFirstName() != null) {
                                                directoryDetails.setFirstName(crmSearchRecords.getFirstName());
                                            }

                                            if (crmSearchRecords.getLastName() != null) {
                                                directoryDetails.setLastName(crmSearchRecords.getLastName());
                                            }
                                            // Contacts store their phone as the full number and
                                            // keep a normalized copy in the _c field, which the
                                            // filter and the lookup table use.
                                            directoryDetails.setName(directoryDetails.getFirstName() + " " + directoryDetails.getLastName());

                                            if (crmSearchRecords.getPhone() != null) {
                                                directoryDetails.setFullNumber(crmSearchRecords.getPhone());
                                                directoryDetails.setFullNumber_c(getValidatedNumber(crmSearchRecords.getPhone()));
                                            }

                                            if (crmSearchRecords.getMobilePhone() != null) {
                                                directoryDetails.setMobile(crmSearchRecords.getMobilePhone());
                                                directoryDetails.setMobile_c(getValidatedNumber(crmSearchRecords.getMobilePhone()));
                                            }

                                            if (crmSearchRecords.getEmail() != null) {
                                                directoryDetails.setEmail(crmSearchRecords.getEmail());
                                            }

                                            break;
                                        case "Lead":

                                            if (crmSearchRecords.getFirstName() != null) {
                                                directoryDetails.setFirstName(crmSearchRecords.getFirstName());
                                            }

                                            if (crmSearchRecords.getLastName() != null) {
                                                directoryDetails.setLastName(crmSearchRecords.getLastName());
                                            }
                                            directoryDetails.setName(directoryDetails.getFirstName() + " " + directoryDetails.getLastName());

                                            // Leads store their phone in the number field instead
                                            // of the full number. Because of the check below, a
                                            // lead is kept only when it has a mobile.
                                            if (crmSearchRecords.getPhone() != null) {
                                                directoryDetails.setNumber(crmSearchRecords.getPhone());
                                                directoryDetails.setNumber_c(getValidatedNumber(crmSearchRecords.getPhone()));
                                            }

                                            if (crmSearchRecords.getMobilePhone() != null) {
                                                directoryDetails.setMobile(crmSearchRecords.getMobilePhone());
                                                directoryDetails.setMobile_c(getValidatedNumber(crmSearchRecords.getMobilePhone()));
                                            }

                                            if (crmSearchRecords.getEmail() != null) {
                                                directoryDetails.setEmail(crmSearchRecords.getEmail());
                                            }

                                            break;
                                        // Accounts carry only a name and a phone. An account
                                        // without a phone is dropped by the check below.
                                        case "Account":

                                            if (crmSearchRecords.getName() != null) {
                                                directoryDetails.setName(crmSearchRecords.getName());
                                            }

                                            if (crmSearchRecords.getPhone() != null) {
                                                directoryDetails.setFullNumber(crmSearchRecords.getPhone());
                                                directoryDetails.setFullNumber_c(getValidatedNumber(crmSearchRecords.getPhone()));
                                            }

                                            break;
                                        default:
                                            break;
                                    }

                                    // Only records with a non-empty full number or mobile are
                                    // added, so each CRM row can be dialled.
                                    if ((directoryDetails.getFullNumber() != null && !directoryDetails.getFullNumber().isEmpty()) ||
                                            (directoryDetails.getMobile() != null && !directoryDetails.getMobile().isEmpty())) {
                                        crmDirectoryList.add(directoryDetails);
                                    }
                                } catch (Exception e) {
                                    AppLogger.d(TAG, "Exception in saving crm directory" + e);
                                }
                            }
                        }
                        isCrmSearchInProcess = false;
                    }
                    return null;
                }

                // Runs on the main thread. CRM rows are shown only if a search is still active and
                // a search text is present.
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    AppLogger.d(TAG, "CRM directory size: " + crmDirectoryList.size());

                    CharSequence newSearch = view.isSearchText();

                    if (isSearch && newSearch != null) {
                        AppLogger.d(TAG, "newSearch: " + newSearch + " oldSearch: " + oldSearch);
                        // While a newer CRM search is running, this older result is not appended.
                        // The current local matches are still sorted and shown.
                        if (!isCrmSearchInProcess) {

                            // Appends only when the current text is no longer than the text this
                            // search was sent for. For example, if "anna" was sent and the box now
                            // holds "ann", the results are appended; if it holds "annab", they are
                            // not.
                            if (oldSearch.length() >= newSearch.length()) {
                                filteredListToAppend.addAll(crmDirectoryList);
                            }

                        }

                        AppLogger.d(TAG, "CRM directory + filter size: " + filteredListToAppend.size());

                        // Sorts the merged list, so the CRM and local rows can be grouped under
                        // shared letter headers by setDataforAdapter.
                        filteredListToAppend.sort(new DirectorySorter(true));
                        directoryDetailsListFiltered = filteredListToAppend;
                        setDataforAdapter(directoryDetailsListFiltered, true);
                    }

                    // Re-checks the loading flags, because onSuccess already hid the indicator and
                    // a directory fetch may still be running.
                    checkContactsPreferences();

                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in processCrmSearchData: " + e);
        }
    }

    /**
     * Polls presence, and optionally call status, for monitored users in the given display range.
     * Each user is limited to one request per interval, based on the last request time stored in
     * the database.
     */
    @Override
    public void getOnlinePhoneStatus(int firstItem, int visibleItems) {
        try {

            JSONArray monitoredUsers = new JSONArray();

            // The second argument is used as an exclusive end index, not as a count. For example,
            // (5, 12) checks positions 5 to 11.
            for (int i = firstItem; i < visibleItems; i++) {
                Directories directoryDetails = directoryDetailsListFiltered.get(i);
                // Header rows and every non-monitored type are skipped, so only group and
                // enterprise entries are polled.
                if (directoryDetails.getType().equals("groupDirectory") || directoryDetails.getType().equals("enterpriseDirectory")) {
                    String name = directoryDetails.getFirstName() + " " + directoryDetails.getLastName();
                    if (excludeUsers(name)) {
                        String userId = directoryDetails.getUserId();

                        try {
                            // A null or non-numeric stored time makes parseLong throw. The catch
                            // below then adds the user anyway, so a user with no stored time is
                            // always requested.
                            if (hastoSendCallandImRequest(Long.parseLong(getDirectoryImRequestedTimeFromDb(userId)))) {
                                AppLogger.d(TAG, "userId: " + userId);
                                monitoredUsers.put(userId);
                                updateDirectoryImRequestedTimeInDb(userId);
                            }
                        } catch (Exception e) {
                            // Records the request time in this branch too, so the next poll is
                            // throttled like any other.
                            monitoredUsers.put(userId);
                            updateDirectoryImRequestedTimeInDb(userId);
                        }
                    }
                }
            }

            // One IM request covers all collected users, but call status is checked with one
            // request per user.
            if (monitoredUsers.length() > 0) {
                int monitoredUsersSize = monitoredUsers.length();

                AppLogger.d(TAG, "monitoredUsersSize: " + monitoredUsersSize);
                getImStatus(monitoredUsers);

                // Call status is requested only when the setting to show it is on, matching the
                // icon choice in onBindViewHolder.
                if (dataRepository.getShowCallStatus()) {
                    getCallStatus(monitoredUsers);
                }
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getOnlinePhoneStatus: " + e);
        }
    }

    /**
     * The view sets this flag while a search is active. getDirectoriesFromDb and
     * processCrmSearchData read it.
     */
    @Override
    public void setIsSearchOnProgress(boolean isSearchOnProgress) {
        isSearch = isSearchOnProgress;
    }

    @Override
    public boolean isSearchOnProgress() {
        return isSearch;
    }

    /**
     * Sends one call-status check per id in the array. An entry that cannot be read as a string is
     * logged and skipped, and the remaining ids are still checked.
     */
    private void getCallStatus(JSONArray userId) {
        try {
            for (int i = 0; i < userId.length(); i++) {
                try {
                    // Each check is an independent asynchronous request, so results can arrive in
                    // any order.
                    checkBroadWorksCallRequest(userId.getString(i));
                } catch (JSONException e) {
                    AppLogger.d(TAG, "Exception checking on the phone status: " + e);
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getCallStatus: " + e);
        }
    }
}
