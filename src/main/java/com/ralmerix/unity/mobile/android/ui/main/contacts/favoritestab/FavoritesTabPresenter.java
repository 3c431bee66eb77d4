/*
 * Loads the user's favorite contacts from the local database on background threads and serves them
 * to a RecyclerView through onBindViewHolder and getItemCount. When a CRM login is active, stored
 * CRM contacts are appended and the list is sorted. Two shared lists drive the adapter:
 * directoryDetailsList holds the full loaded set and directoryDetailsListFiltered holds what is
 * shown, and a Filter narrows the second from the first. For rows on screen, getOnlinePhoneStatus
 * sends one IM status request and, when call status display is on, one BroadWorks call query per
 * user. The results are written to the database and to the in-memory entries, and the favorites
 * are then reloaded so the rows redraw; favorite toggles and CRM deletions also end with that
 * reload.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.favoritestab;

import android.os.AsyncTask;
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
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmDirectories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusData;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.ui.main.contacts.ContactsViewHolder;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesTabPresenter extends BasePresenterImpl
    implements FavoritesTabContract.Presenter {

  private static final String TAG = "FavoritesTabPresenter";
  /**
   * Receives every UI update: row navigation, call and long-click actions, loading indicator, the
   * no-data state and adapter refreshes.
   */
  private final FavoritesTabContract.View view;

  /**
   * Full favorites set as last loaded from the database, and the source the Filter searches.
   */
  private List<Directories> directoryDetailsList = new ArrayList<>();
  /**
   * List the adapter reads from; it is either the same object as directoryDetailsList or a
   * filtered subset of it.
   */
  private List<Directories> directoryDetailsListFiltered = new ArrayList<>();
  /**
   * Set by the view through setIsSearchOnProgress; while true and the view reports search text,
   * each reload re-runs the filter instead of showing the whole list.
   */
  private boolean isSearch = false;

  private final DataRepository dataRepository;

  private ArrayList<Integer> mSectionPositions;

  /**
   * The repository is handed to the base presenter and also kept here for the database, network
   * and settings calls below.
   */
  public FavoritesTabPresenter(
      DataRepository dataRepository,
      FavoritesTabContract.View view) {
    super(dataRepository);
    this.dataRepository = dataRepository;
    this.view = view;
  }

  /**
   * Binds the entry at position in the filtered list; every step sits in one try, so an exception
   * from any getter or cast is only logged and leaves the holder partly bound.
   */
  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    try {
      // The number line shows the first non-empty value among extension, number, full number and
      // mobile, else an empty string; for example, extn "" and number "201" shows "201".
      Directories directoryDetails = directoryDetailsListFiltered.get(position);
      ((ContactsViewHolder) holder).nameTv.setText(directoryDetails.getName());
      ((ContactsViewHolder) holder).numberTv.setText(directoryDetails.getExtn() != null && !directoryDetails.getExtn().isEmpty() ? directoryDetails.getExtn() : directoryDetails.getNumber() != null && !directoryDetails.getNumber().isEmpty() ? directoryDetails.getNumber() : directoryDetails.getFullNumber() != null && !directoryDetails.getFullNumber().isEmpty() ? directoryDetails.getFullNumber() : directoryDetails.getMobile() != null && !directoryDetails.getMobile().isEmpty() ? directoryDetails.getMobile() : "");

      // A type string matching none of the cases leaves the icon as the recycled holder last had
      // it; a null type makes the String switch throw, which the outer catch logs.
      switch (directoryDetails.getType()) {
        case "groupDirectory":
        case "enterpriseDirectory":
          if (dataRepository.getShowCallStatus()) {
            // A callStatus of 1 is what updateDirectoryCallStatusInDb stores when a BroadWorks
            // call was found; any other value gets the monitored icon.
            if (directoryDetails.getCallStatus() == 1) {
              ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_onphone);
            } else {
              ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_monitored);
            }
          } else {
            ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_monitored);
          }
          break;
        case "groupCommonDirectory":
        case "enterpriseCommonDirectory":
        case "personalDirectory":
          ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_general);
          break;
        case "phoneDirectory":
          ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_personal);
          break;
        case "salesForceDirectory":
          ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_crm);
          break;
      }

      // Runs after the switch, so when excludeUsers returns false for "first last" the general
      // icon replaces the type icon and the name falls back to the first name if name is empty; a
      // null part becomes the text "null" in the joined string.
      if (!excludeUsers(directoryDetails.getFirstName() + " " + directoryDetails.getLastName())) {
        ((ContactsViewHolder) holder).typeIv.setImageResource(R.drawable.ic_dir_general);

        if (directoryDetails.getName() != null && !directoryDetails.getName().isEmpty()) {
          ((ContactsViewHolder) holder).nameTv.setText(directoryDetails.getName());
        } else {
          ((ContactsViewHolder) holder).nameTv.setText(directoryDetails.getFirstName());
        }
      }

      ((ContactsViewHolder) holder).onlineIv.setVisibility((directoryDetails.getOnline() == 1) ? View.VISIBLE : View.INVISIBLE);

      // A null status or the value "None", which updateImStatusData stores when no status came
      // back, is shown as an empty string.
      if (dataRepository.getShowIMStatus()) {
        ((ContactsViewHolder) holder).statusTv.setText(directoryDetails.getExtnStatus() != null
            && !directoryDetails.getExtnStatus().equals("None")
            ? directoryDetails.getExtnStatus() : "");
      }

      ((ContactsViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
        // Chooses which identifier the details screen gets, by directory type.
        @Override
        public void onClick(View v) {
          AppLogger.d(TAG, "userId: " + directoryDetails.getUserId());
          String id = "";
          String key = "";
          String userId = "";

          // Group and enterprise entries open by their user id under the key "userId", with the
          // numeric database id passed alongside.
          if (directoryDetails.getType().equals("groupDirectory")
              || directoryDetails.getType().equals("enterpriseDirectory")) {
            key = "userId";
            userId = directoryDetails.getUserId();
            id = String.valueOf(directoryDetails.getId());
          } else if (directoryDetails.getType().equals("salesForceDirectory")) {
            // CRM entries open with the whole entry; key and userId stay empty here, so the check
            // below only logs and does not open a second screen.
            view.startContactDetailsActivity(directoryDetails);
          } else {
            // All other types use the numeric id as both the lookup value and the id.
            key = "id";
            userId = String.valueOf(directoryDetails.getId());
            id = userId;
          }

          // Navigation only happens with a non-empty value; a null user id on a group entry ends
          // here with a log line.
          if (userId != null && !userId.isEmpty()) {
            view.startContactDetailsActivity(userId, key, id);
          } else {
            AppLogger.d(TAG, "Empty id; Not redirecting this time");
          }
        }
      });

      // hide call button for the logged-in user's own entry
      if (directoryDetails.getUserId() != null && directoryDetails.getUserId().equals(getUserId())) {
        ((ContactsViewHolder) holder).callIv.setVisibility(View.INVISIBLE);
        ((ContactsViewHolder) holder).callLayout.setVisibility(View.INVISIBLE);
        ((ContactsViewHolder) holder).onlineIv.setVisibility(View.INVISIBLE);

        ((ContactsViewHolder) holder).itemView.setOnClickListener(null);
      } else {
        ((ContactsViewHolder) holder).callIv.setVisibility(View.VISIBLE);
        ((ContactsViewHolder) holder).callLayout.setVisibility(View.VISIBLE);
      }

      ((ContactsViewHolder) holder).callLayout.setOnClickListener(v -> {
        // Passes the whole entry so the view can decide which number to dial.
        view.callClickContacts(directoryDetails);
      });

      ((ContactsViewHolder) holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // Returning true marks the long press as handled, so no normal click is fired for the
          // same touch.
          view.onLongClickListener(directoryDetails);
          return true;
        }
      });
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in onBindViewHolder: " + e);
    }
  }

  /**
   * Counts the filtered list, matching the list onBindViewHolder indexes into.
   */
  @Override
  public int getItemCount() {
    return directoryDetailsListFiltered.size();
  }

  /**
   * Returns a fresh Filter each time; performFiltering runs on a worker thread and publishResults
   * on the main thread, as android.widget.Filter does.
   */
  Filter getFilter() {
    return new Filter() {
      private List<Directories> list_filter = new ArrayList<>();

      @Override
      protected FilterResults performFiltering(CharSequence charSequence) {
        String searchQuery = charSequence.toString();

        // An empty query yields the full list object itself rather than a copy.
        if (searchQuery.isEmpty()) {
          list_filter = directoryDetailsList;
        } else {
          List<Directories> listfiltered = new ArrayList<>();

          // Name matches ignore case; the number, full number, extension and mobile fields are
          // matched against the lowercased query as stored. For example, "Ann" matches the name
          // "Joanne", and "12" matches a number "5512".
          for (Directories p : directoryDetailsList) {
            // if searched item is found in the name
            if ((p.getName() != null && (p.getName().toLowerCase().contains(searchQuery.toLowerCase())))
                // if searched item is phone number
                || (p.getNumber_c() != null && (p.getNumber_c().contains(searchQuery.toLowerCase())))
                // if searched item is full phone number
                || (p.getFullNumber_c() != null && (p.getFullNumber_c().contains(searchQuery.toLowerCase())))
                // if searched item is extension
                || (p.getExtn() != null && (p.getExtn().contains(searchQuery.toLowerCase())))
                // if searched item is mobile
                || (p.getMobile_c() != null && (p.getMobile_c().contains(searchQuery.toLowerCase())))) {
              // The conditions are joined with OR, so an entry is added once even when several
              // fields match.
              listfiltered.add(p);
            }
            list_filter = listfiltered;
          }
        }
        FilterResults filterResults = new FilterResults();
        filterResults.values = list_filter;
        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // Only the shown list changes; passing true keeps directoryDetailsList as the full set for
        // the next search.
        directoryDetailsListFiltered = (List<Directories>) filterResults.values;
        setDataforAdapter(directoryDetailsListFiltered, true);
      }
    };
  }

  /**
   * With isFilter false both lists become the same object; with true only the shown list is
   * replaced. The no-data state is then set from the shown size before the adapter is refreshed.
   */
  private void setDataforAdapter(List<Directories> dirDetailsList, boolean isFilter) {
    try {
      if (!isFilter) directoryDetailsList = dirDetailsList;
      directoryDetailsListFiltered = dirDetailsList;

      AppLogger.d(TAG, "directoryDetailsList size: " + directoryDetailsListFiltered.size());
      if (directoryDetailsListFiltered.size() == 0) {
        view.setNodata(true);
      } else {
        view.setNodata(false);
      }

      view.notifyAdapter();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in setDataforAdapter: " + e);
    }
  }

  @Override
  public void getImStatus(JSONArray monitoredUsersArray) {
    try {
      String url = UnityApplication.getImUrl();

      JSONObject params = new JSONObject();
      // Each put may throw, so a failing field is only logged and the request still goes out with
      // the fields added before it.
      try {
        params.put("targetusers", monitoredUsersArray);
        params.put("request", "GETSTATUS");
        params.put("loginid", getUserId());
        params.put("group", dataRepository.getGroupOrEnterpriseName());
        params.put("secretkey", dataRepository.getFcmToken());
        params.put("timestamp", getTimeMillis());
      } catch (Exception e) {
        AppLogger.d(TAG, "Exception in Get IM status Request: " + e);
      }

      AppLogger.d(TAG, "CLIENT --> SERVER Get IM status Request: " + url);

      HashMap<String, String> headerMap = new HashMap<>();
      // params is not changed between the two toString calls, so the token is built from the same
      // text that is sent as the body.
      headerMap.put("Authorization", "Bearer " + new DESCodec().desEncrypt(params.toString()));

      RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());

      RequestPattern requestPattern = new RequestPattern.RequestBuilder()
          .setRequestBody(requestBody)
          .setHeaderMap(headerMap)
          .setParam(url)
          .build();

      // The loading indicator is hidden on success and on error; status data is applied only for
      // response code 200 with a non-empty data list.
      dataRepository.getImStatus(requestPattern, new ResponseCallback<GetImStatusModel>(view) {
        @Override
        public void onSuccess(RequestInfo requestInfo, GetImStatusModel response) {
          view.hideLoadingIndicator();

          if (response.getResponsecode() != null && response.getResponsecode() == 200) {
            if (response.getData() != null && response.getData().size() > 0)
              updateImStatusData(response.getData());
          }
        }

        @Override
        public void onError(RequestInfo requestInfo, APIError apiError) {
          view.hideLoadingIndicator();
          AppLogger.d(TAG, "Get IM status Request onError: " + requestInfo.getResponseCode());
        }
      });
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in getImStatus: " + e);
    }
  }

  /**
   * Applies each returned status to the database and to in-memory entries, then reloads the
   * favorites.
   */
  private void updateImStatusData(List<GetImStatusData> statusList) {
    try {
      // These three are declared outside the loop, so an entry with a null isonline or userid
      // reuses the previous entry's value, or false and "" for the first entry.
      String extensionStatus = "None";
      Boolean isonline = false;
      String userID = "";

      for (GetImStatusData imStatusData : statusList) {
        if (imStatusData.getExtensionstatus() != null) {
          DESCodec desCodec = new DESCodec();
          // The status is DES-decrypted, split on ";" and searched for the part containing
          // "CurrentStatus".
          String decryptedString = desCodec.desDecrypt(imStatusData.getExtensionstatus());

          String[] output = decryptedString.split(";");
          for (String data : output) {
            if (data.contains("CurrentStatus")) {
              // Takes the text from index 14 on and maps it to a display string through the view;
              // a shorter part makes substring throw, and the outer catch then ends the loop and
              // skips the reload.
              String status = data.substring(14);
              extensionStatus = view.getStringResource(status);
            }
          }
        } else {
          extensionStatus = "None";
        }

        if (imStatusData.getIsonline() != null)
          isonline = imStatusData.getIsonline();

        if (imStatusData.getUserid() != null)
          userID = imStatusData.getUserid();

        // Each entry starts its own AsyncTask write.
        updateDirectoryInDb(userID, isonline ? 1 : 0, extensionStatus);
      }

      // Every AsyncTask here is started with execute(), which on the default serial executor runs
      // tasks one at a time in submission order, so this reload's query runs after the writes
      // queued above.
      getFavoriteDirectoriesFromDb();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in updateImStatusData: " + e);
    }
  }

  // Start: Database operations
  private void updateDirectoryImRequestedTimeInDb(String userId) {
    // Stores the current time in milliseconds as a string; getOnlinePhoneStatus reads it back with
    // Long.parseLong to decide whether to ask again.
    try {
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          dataRepository.updateDirectoryImRequestedTimeInDb(userId, Long.toString(getTimeMillis()));
          return null;
        }
      }.execute();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in updateDirectoryImRequestedTimeInDb: " + e);
    }
  }

  /**
   * Synchronous read on the caller's thread, used inside the getOnlinePhoneStatus loop.
   */
  private String getDirectoryImRequestedTimeFromDb(String userId) {
    return dataRepository.getDirectoryImRequestedTimeFromDb(userId);
  }

  /**
   * Writes online and status values with a timestamp, then updates matching entries in the shown
   * list so rows reflect them before the reload.
   */
  private void updateDirectoryInDb(String userId, int isOnline, String extensionStatus) {
    try {
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          try {
            dataRepository.updateDirectoryInDb(userId, isOnline, extensionStatus, Long.toString(getTimeMillis()));

            // Only entries of the shown list are touched; when it is the same object as the full
            // list, the full list changes too. Objects.equals lets a null user id match a null
            // user id.
            directoryDetailsListFiltered.stream()
                .filter(p -> Objects.equals(p.getUserId(), userId))
                .forEach(p -> {
                  p.setOnline(isOnline);
                  p.setExtnStatus(extensionStatus);

                  AppLogger.d(TAG, "Updating existing list;  userId: " + userId
                      + " isOnline: " + isOnline
                      + " extensionStatus: " + extensionStatus);
                });
          } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateDirectoryInDb: " + e);
          }
          return null;
        }
      }.execute();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in updateDirectoryInDb: " + e);
    }
  }

  /**
   * Same pattern as updateDirectoryInDb for the call flag; here the reload is started from
   * onPostExecute, once the write has finished.
   */
  private void updateDirectoryCallStatusInDb(String userId, int callStatus) {
    try {
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          try {
            dataRepository.updateDirectoryCallStatusInDb(userId, callStatus);

            directoryDetailsListFiltered.stream()
                .filter(p -> Objects.equals(p.getUserId(), userId))
                .forEach(p -> {
                  p.setCallStatus(callStatus);

                  AppLogger.d(TAG, "Updating existing list; userId: " + userId
                      + " callStatus: " + callStatus);
                });
          } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateDirectoryCallStatusInDb: " + e);
          }
          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          super.onPostExecute(aVoid);
          getFavoriteDirectoriesFromDb();
        }
      }.execute();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in updateDirectoryCallStatusInDb: " + e);
    }
  }

  /**
   * onPreExecute shows the loading indicator, the query runs in the background, and onPostExecute
   * on the main thread decides how the result reaches the adapter.
   */
  @Override
  public void getFavoriteDirectoriesFromDb() {
    try {
      new AsyncTask<Void, Void, List<Directories>>() {
        @Override
        protected void onPreExecute() {
          super.onPreExecute();
          view.showLoadingIndicator(true);
        }

        @Override
        protected List<Directories> doInBackground(Void... voids) {

          return dataRepository.getAllFavoriteDirectoriesFromDb();
        }

        @Override
        protected void onPostExecute(List<Directories> directoryDetails) {
          super.onPostExecute(directoryDetails);

          // With a CRM login the result is handed on, and that method finishes the display and the
          // loading check.
          if (dataRepository.isCrmLoggedIn()) {
            getCrmFavoriteDirectoriesFromDb(directoryDetails);
          } else {
            CharSequence query = view.isSearchText();

            // During a search only the full list is replaced, and the filter recomputes the shown
            // list asynchronously; otherwise both lists become the loaded list.
            if (isSearch && query != null) {
              AppLogger.d(TAG, "isSearchText: " + query);
              // keep the full favorites list from the db
              directoryDetailsList = directoryDetails;

              getFilter().filter(view.isSearchText());
            } else {
              setDataforAdapter(directoryDetails, false);
            }

            AppLogger.d(TAG, "Favorite db size: " + directoryDetails.size());

            // Decides whether the loading indicator shown in onPreExecute stays visible.
            checkContactsPreferences();
          }
        }
      }.execute();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in getFavoriteDirectoriesFromDb: " + e);
    }
  }

  /**
   * Appends every stored CRM contact, converted to a Directories entry, to the passed list in
   * place, sorts it, then shows it the same way as getFavoriteDirectoriesFromDb.
   */
  public void getCrmFavoriteDirectoriesFromDb(List<Directories> directories) {
    try {
      new AsyncTask<Void, Void, List<Directories>>() {
        @Override
        protected void onPreExecute() {
          super.onPreExecute();
          view.showLoadingIndicator(true);
        }

        @Override
        protected List<Directories> doInBackground(Void... voids) {
          // Runs on the background thread, so the database read and the conversions stay off the
          // main thread.
          for (CrmDirectories crmDirectories : dataRepository.getAllCrmDirectoriesFromDb()) {
            Directories directoryDetails = getDirectoryfromCrm(crmDirectories);
            directories.add(directoryDetails);
          }

          return directories;
        }

        @Override
        protected void onPostExecute(List<Directories> directoryDetails) {
          super.onPostExecute(directoryDetails);

          // Sorting happens before both branches, so the full list and any filtered subset share
          // one order.
          directoryDetails.sort(new DirectorySorter(true));

          CharSequence query = view.isSearchText();

          if (isSearch && query != null) {
            AppLogger.d(TAG, "isSearchText: " + query);
            // keep the full favorites list from the db
            directoryDetailsList = directoryDetails;

            getFilter().filter(view.isSearchText());
          } else {
            setDataforAdapter(directoryDetails, false);
          }

          AppLogger.d(TAG, "Favorite db size: " + directoryDetails.size());

          checkContactsPreferences();
        }
      }.execute();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in getFavoriteDirectoriesFromDb: " + e);
    }
  }
  // End: Database operations

  @Override
  public void checkContactsPreferences() {
    // The indicator is hidden only when directory loading is finished; otherwise it is shown while
    // fetching or until the phone directory is done. If neither holds, it is left as it was.
    AppLogger.d(TAG, "isDirectoryLoadingFinished: " + dataRepository.isDirectoryLoadingFinished());
    if (dataRepository.isDirectoryLoadingFinished()) {
      // hide loading indicator
      view.showLoadingIndicator(false);
    } else {
      AppLogger.d(TAG, "isFetchingDirectory: " + dataRepository.isFetchingDirectory());
      // show loading indicator
      if (dataRepository.isFetchingDirectory()) {
        view.showLoadingIndicator(true);
      }
      AppLogger.d(TAG, "isPhoneDirFinished: " + dataRepository.isPhoneDirFinished());
      // show loading indicator till phone directory response is received
      if (!dataRepository.isPhoneDirFinished()) {
        view.showLoadingIndicator(true);
      }
    }
  }


  /**
   * Queries the user's active calls on the redirected server, with basic auth from the logged-in
   * user id and stored password, and records the result as a call flag.
   */
  @Override
  public void checkBroadWorksCallRequest(String userId) {
    try {
      String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls", dataRepository.getXsiApplicationId(), userId);

      AppLogger.d(TAG, "CLIENT --> SERVER Check BW call Request: " + url);

      HashMap<String, String> paramMap = new HashMap<>();
      paramMap.put("url", url);

      HashMap<String, String> headerMap = new HashMap<>();
      headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

      RequestPattern requestPattern = new RequestPattern.RequestBuilder()
          .setParamsMap(paramMap)
          .setHeaderMap(headerMap)
          .build();

      dataRepository.checkBroadWorksCallRequest(requestPattern, new ResponseCallback<CheckBroadWorksCallModel>(view) {
        @Override
        public void onSuccess(RequestInfo requestInfo, CheckBroadWorksCallModel response) {
          // The flag becomes 1 when the first call has an id and 0 when the call list is null or
          // empty; a null response changes nothing.
          if (response != null) {
            if (response.getCalls() != null && !response.getCalls().isEmpty() && response.getCalls().get(0).getCallId() != null) {
              AppLogger.d(TAG, "Call present for user: " + userId);

              // update call details in the db
              updateDirectoryCallStatusInDb(userId, 1);
            } else {
              // update call details in the db
              updateDirectoryCallStatusInDb(userId, 0);
            }
          }
        }

        // No data is treated as no active call.
        @Override
        public void onDataNotAvailable(RequestInfo requestInfo) {
          // update call details in the db
          updateDirectoryCallStatusInDb(userId, 0);
        }

        // On error the stored call flag is left unchanged.
        @Override
        public void onError(RequestInfo requestInfo, APIError apiError) {
          AppLogger.d(TAG, "Check BW call Request onError: " + requestInfo.getResponseCode());
        }
      });
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in checkBroadWorksCallRequest: " + e);
    }
  }

  /**
   * Clears the overall and per-directory finished flags, so checkContactsPreferences treats
   * loading as still in progress.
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
   * Scans visible rows from the first position up to, but not including, the last; for example 0
   * and 5 checks indices 0 to 4. An index outside the filtered list throws, the outer catch logs
   * it, and nothing is sent.
   */
  @Override
  public void getOnlinePhoneStatus(int firstVisibleItemPosition, int lastVisibleItemPosition) {
    try {
      // update call details for onscreen monitored users
      JSONArray targetUsersArray = new JSONArray();

      for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition; i++) {
        // get directory details from the filtered list
        Directories directoryDetails = directoryDetailsListFiltered.get(i);

        // only monitored users from group/enterprise directories
        if (directoryDetails.getType().equals("groupDirectory") || directoryDetails.getType().equals("enterpriseDirectory")) {
          // Only entries for which excludeUsers returns true are queried, the opposite of the case
          // that changes icon and name in onBindViewHolder.
          if (excludeUsers(directoryDetails.getFirstName() + " " + directoryDetails.getLastName())) {
            String userId = directoryDetails.getUserId();
            try {
              // A stored time that is null or not a number makes parsing throw, and the catch
              // below queries the user anyway.
              long directoryRequestTime = Long.parseLong(getDirectoryImRequestedTimeFromDb(userId));

              if (hastoSendCallandImRequest(directoryRequestTime)) {
                // send request only if enough time has passed since the last request
                AppLogger.d(TAG, "userId: " + userId);

                // Stamping the request time means later scrolls skip this user until
                // hastoSendCallandImRequest accepts the stored time again.
                targetUsersArray.put(userId);

                // update IM requested time for the found user
                updateDirectoryImRequestedTimeInDb(userId);
              }
            } catch (Exception e) {
              // Same as the normal path, so a user with no usable stored time is always included.
              targetUsersArray.put(userId);

              // update IM requested time for the found user
              updateDirectoryImRequestedTimeInDb(userId);
            }
          }
        }
      }

      // All collected users share one IM status request, while call status takes one request per
      // user.
      if (targetUsersArray.length() > 0) {
        AppLogger.d(TAG, "monitoredUsersSize: " + targetUsersArray.length());

        // query the server to fetch latest data of the monitored users
        getImStatus(targetUsersArray);

        if (dataRepository.getShowCallStatus()) {
          // check BroadWorks calls
          getCallStatus(targetUsersArray);
        }
      }
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in getOnlinePhoneStatus: " + e);
    }
  }

  /**
   * Read on each reload to choose between re-filtering and showing the whole list.
   */
  @Override
  public void setIsSearchOnProgress(boolean isSearch) {
    this.isSearch = isSearch;
  }

  @Override
  public boolean isSearchOnProgress() {
    return isSearch;
  }

  /**
   * A getString failure skips only that entry; the remaining users are still checked.
   */
  private void getCallStatus(JSONArray targetUsersArray) {
    try {
      // check call status for each user
      for (int i = 0; i < targetUsersArray.length(); i++) {
        try {
          String userId = targetUsersArray.getString(i);

          // check BroadWorks call request for userId
          checkBroadWorksCallRequest(userId);
        } catch (JSONException e) {
          AppLogger.d(TAG, "Exception checking on the phone status: " + e);
        }
      }
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in getCallStatus: " + e);
    }
  }

  /**
   * Deletes the CRM contact in the background, then reloads so the list reflects the removal.
   */
  @Override
  public void deleteCrmDirectory(String crmId) {
    try {
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          dataRepository.deleteCrmDirectoryfromDb(crmId);
          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          super.onPostExecute(aVoid);
          getFavoriteDirectoriesFromDb();
        }
      }.execute();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in deleteCrmDirectory: " + e);
    }
  }

  /**
   * Sets the favorite flag by numeric id, then reloads the list from the database.
   */
  @Override
  public void updateFavoriteDirectoriesInDb(String id, int isFavorite) {
    try {
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          dataRepository.updateFavoriteDirectoriesInDb(id, isFavorite);
          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          super.onPostExecute(aVoid);
          getFavoriteDirectoriesFromDb();
        }
      }.execute();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in updateFavoriteDirectoriesInDb: " + e);
    }
  }

  /**
   * Same as updateFavoriteDirectoriesInDb but selects rows by user id.
   */
  @Override
  public void updateFavoriteDirectoriesforUserIdInDb(String userId, int isFavorite) {
    try {
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          dataRepository.updateFavoriteDirectoriesforUserIdInDb(userId, isFavorite);
          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          super.onPostExecute(aVoid);
          getFavoriteDirectoriesFromDb();
        }
      }.execute();
    } catch (Exception e) {
      AppLogger.d(TAG, "Exception in updateFavoriteDirectoriesforUserIdInDb: " + e);
    }
  }
}
