/*
 * Watches phone calls through the PhoneCallReciever callbacks and, whenever an incoming or
 * outgoing call ends, decides whether the in-app call control window should stay open. If the
 * telephony state is still off-hook, it asks the server for the user's current calls and prunes
 * stored call data whose ids the server no longer lists. It dismisses the window only when the
 * server lists no calls or the request fails; if the phone is not off-hook, it dismisses the
 * window at once. After each ended call it also waits ten seconds on a new thread, then starts or
 * stops the keep-alive work and the connectivity service based on the stored login state. The
 * context of the latest callback is kept in a field for the broadcast and notification helpers.
 */
package com.ralmerix.unity.mobile.android.receivers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.CallData;
import com.ralmerix.unity.mobile.android.data.model.checkbroadworkscall.Call;
import com.ralmerix.unity.mobile.android.data.model.checkbroadworkscall.CheckBroadWorksCallModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.fcm.FcmKeepAliveworker;
import com.ralmerix.unity.mobile.android.ui.main.NetworkConnectivityService;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;

public class CallReceiver extends PhoneCallReciever {

    private String TAG = CallReceiver.class.getSimpleName();
    /**
     * Assigned by all four call callbacks before anything else runs. sendBroadCast,
     * sendMenuBroadCast and clearNotification read it, including from the asynchronous server
     * callback, so it must be set before checkCalls.
     */
    private Context ctx;

    public CallReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        this.ctx = ctx;
        AppLogger.d(TAG, "onIncomingCallStarted");
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        this.ctx = ctx;
        AppLogger.d(TAG, "onIncomingCallEnded");
        // The call check runs first; manageWorkers then returns at once because its work happens
        // on a separate thread.
        checkCalls(ctx);
        //launch or destroy services
        manageWorkers(ctx);
    }

    /**
     * Runs after a call ends: an off-hook state at that point means another phone call still
     * exists, so the server is consulted before dismissing; an idle or ringing state dismisses the
     * window immediately.
     */
    private void checkCalls(Context ctx) {
        // Check if there is another native call.
        if (isNativeCall(ctx)) {
            AppLogger.d(TAG, "isAnotherNativeCall: true");
            // Check if Broadworks call is present for the current user
            // if present; do not dismiss the call control window
            // If no Broadworks call present for the user; dismiss the call control window
            checkBroadWorksCallRequest();

        } else {
            removeCallControl();
        }
    }

    // check if a native call is currently off-hook
    private boolean isNativeCall(Context context) {
        // requireNonNull turns a missing telephony service into a NullPointerException thrown to
        // the caller.
        TelephonyManager manager = (TelephonyManager)
                Objects.requireNonNull(context.getSystemService(Context.TELEPHONY_SERVICE));
        // The state is CALL_STATE_IDLE, RINGING or OFFHOOK; only OFFHOOK counts, meaning at least
        // one call is dialing, active or on hold.
        int state = manager.getCallState();
        AppLogger.d(TAG, "Call state: " + state);

        return state == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        this.ctx = ctx;
        AppLogger.d(TAG, "onOutgoingCallStarted");
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        this.ctx = ctx;
        AppLogger.d(TAG, "onOutgoingCallEnded");

        checkCalls(ctx);
        //launch or destroy services
        manageWorkers(ctx);
    }

    private void manageWorkers(Context context) {
        // Sleeping on a new thread keeps the ten-second delay off the broadcast thread; an
        // interrupted sleep is only logged, and the decision still runs.
        Runnable runnable = () -> {
            try {
                Thread.sleep(10000);
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in animateImage: " + e);
            }
            PreferenceManager preferenceManager = PreferenceManager.getInstance();
            // Uses the same condition as the boot receiver, but this path does not register the
            // call receiver again.
            if (preferenceManager.isLoggedIn() && !preferenceManager.isOverridden()) {
                fcmKeepAliveWorker(context);
                startNetworkConnectivityWorker(context);
            } else {
                stopKeepAliveWorker(context);
                stopNetworkConnectivityService(context);
            }
        };
        new Thread(runnable).start();
    }

    private void stopKeepAliveWorker(Context context) {
        AppLogger.d(TAG, "Stopping keep alive worker");
        WorkManager manager = WorkManager.getInstance(context);
        // Cancels by the shared tag "tag_keep_alive", which also covers the request enqueued by
        // BootUpCompleteReceiver.
        manager.cancelAllWorkByTag("tag_keep_alive");
    }

    private void fcmKeepAliveWorker(Context context) {
        AppLogger.d(TAG, "Starting keep alive worker");
        WorkManager manager = WorkManager.getInstance(context);
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // Builds the same 30-minute, network-constrained request as the boot receiver but without
        // input data, so the worker sees no "isBootup" flag.
        PeriodicWorkRequest keepAliveWorker =
                new PeriodicWorkRequest.Builder(FcmKeepAliveworker.class, 30L, TimeUnit.MINUTES)
                        .addTag("tag_keep_alive")
                        .setConstraints(constraints)
                        .build();
        // With REPLACE on "keepAliveWork", this request takes the place of whichever keep-alive
        // schedule was enqueued before, including the boot-time one.
        manager.enqueueUniquePeriodicWork(
                "keepAliveWork",
                ExistingPeriodicWorkPolicy.REPLACE,
                keepAliveWorker);
    }

    private void stopNetworkConnectivityService(Context context) {
        AppLogger.d(TAG, "Stopping network connectivity service");
        try {
            // Uses the same "stopNetworkConnectivity" broadcast as the boot receiver; it stops the
            // service only where a receiver for that action is registered.
            context.sendBroadcast(new Intent("stopNetworkConnectivity"));
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in stopNetworkConnectivityService: " + e);
        }
    }

    private void startNetworkConnectivityWorker(Context context) {
        AppLogger.d(TAG, "Starting network connectivity service");
        try {
            Intent intent = new Intent(context, NetworkConnectivityService.class);
            // Starting a service that is already running delivers a new start command to it rather
            // than creating a second instance.
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Network connectivity service exception: " + e);
        }
    }

    /**
     * Resets all call-control state. The stored call list is emptied before "bwEventsReceived" is
     * sent, so any receiver that reloads it sees it empty. Then the menu is hidden, its visibility
     * flag cleared, the notification cancelled and the end point flag reset.
     */
    private void removeCallControl() {
        AppLogger.d(TAG, "No broadworks call; Dismissing call control window");
        try {
            PreferenceManager preferenceManager = PreferenceManager.getInstance();
            preferenceManager.setCallDatas("");
            sendBroadCast();
            sendMenuBroadCast();

            preferenceManager.setCallControlMenuVisibility(false);
            // NotificationManager matches on both tag and id, so this removes only a notification
            // posted with tag "callControlNotificationTag" and id 0.
            clearNotification(0, "callControlNotificationTag");
            preferenceManager.setHasEndPointAddress(false);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in removeCallControl:" + ex);
        }
    }

    private void sendBroadCast() {
        try {
            Intent intent = new Intent("bwEventsReceived");
            ctx.sendBroadcast(intent);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in sendBroadCast:" + ex);
        }
    }

    private void sendMenuBroadCast() {
        try {
            Intent intent = new Intent("notification_broadcast");
            intent.putExtra(
                    "type",
                    "CALL_CONTROL_MENU_BROADCAST");
            // With type "CALL_CONTROL_MENU_BROADCAST" and "show" set to false, this asks listeners
            // of "notification_broadcast" to hide the call control menu.
            intent.putExtra("show", false);
            ctx.sendBroadcast(intent);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in sendMenuBroadCast:" + ex);
        }
    }

    // Checks whether current user has a broadworks call
    private void checkBroadWorksCallRequest() {
        try {
            ApiManger apiManger;
            PreferenceManager preferenceManager = PreferenceManager.getInstance();
            apiManger = ApiManger.getInstance();

            // Example: with server address S, application id A and user id U, the result is
            // "S/A.xsi-actions/v2.0/user/U/calls".
            String requestUrl = preferenceManager.getRedirectedServerAddress()
                    + "/"
                    + String.format("%s.xsi-actions/v2.0/user/%s/calls",
                    preferenceManager.getXsiApplicationId(),
                    preferenceManager.getUserId());

            AppLogger.d(TAG, "CLIENT --> SERVER Check BW call Request: " + requestUrl);

            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("url", requestUrl);

            HashMap<String, String> headerMap = new HashMap<>();
            // Credentials.basic builds "Basic " followed by the Base64 of "userId:password".
            String credential = Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword());
            headerMap.put("Authorization", credential);


            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(dataMap)
                    .setHeaderMap(headerMap)
                    .build();

            // The result arrives in a callback, possibly after this method returns. No data, an
            // API error or an exception while building the request all dismiss the window, so only
            // a non-empty call list from the server keeps it open.
            apiManger.checkBroadWorksCallRequest(requestPattern, new ResponseCallback<CheckBroadWorksCallModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, CheckBroadWorksCallModel checkBroadWorksCallModel) {
                    if (checkBroadWorksCallModel.getCalls().size() > 0) {
                        ArrayList<String> broadworksCallIdList = new ArrayList<>();
                        for (Call call : checkBroadWorksCallModel.getCalls()) {
                            broadworksCallIdList.add(call.getCallId());
                        }
                        if (broadworksCallIdList.size() > 0) {
                            // Example: the server lists c1 and c2 while stored data holds c1 and
                            // c3; c3 is removed and c1 kept. removeCallData reloads and saves its
                            // own copy, so this snapshot and its indexes stay unchanged during the
                            // loop.
                            List<CallData> callDataList = getCallDetailsList();
                            for (int i = 0; i< callDataList.size(); i++)
                            {
                                if (!broadworksCallIdList.contains(callDataList.get(i).getCallId())){
                                    // Broadworks no more has this call Id so remove callId from callData and save callDataList
                                    removeCallData(callDataList.get(i).getCallId());
                                }
                            }
                        }
                        // Stored entries whose ids the server still reports remain, and the window
                        // stays open.
                        AppLogger.d(TAG, "Broadworks call present for user; call control window not dismissing at this time");
                    } else {
                        removeCallControl();
                    }
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    removeCallControl();
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    removeCallControl();
                }
            });

        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in checkBroadWorksCallRequest:" + ex);
            removeCallControl();
        }
    }

    /**
     * Reloads the stored list, removes the first entry whose id equals the argument and writes the
     * list back; when nothing matches, the unchanged list is saved again.
     */
    private void removeCallData(String callIdToBeRemoved) {
        try {
            List<CallData> callDataList = getCallDetailsList();
            for (CallData callData : callDataList) {
                if (callData.getCallId().contentEquals(callIdToBeRemoved)) {
                    // Leaving the loop right after the removal matters: continuing a for-each over
                    // an ArrayList after removing from it throws ConcurrentModificationException.
                    callDataList.remove(callData);
                    break;
                }
            }
            saveCallDataList(callDataList);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in removeCallData:" + ex);
        }
    }

    private void clearNotification(int notificationID, String tag) {
        AppLogger.d(TAG, "Clearing notification; notificationId: " + notificationID
                + " notificationTag: " + tag);
        try {
            NotificationManager notificationManager =
                    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(tag, notificationID);
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in clearNotification:" + ex);
        }
    }

    // Call Details saving related methods
    private void saveCallDataList(List<CallData> callDataList) {
        try {
            AppLogger.d(TAG, "Saving call datas; Call list array size: " + callDataList.size());
            PreferenceManager.getInstance()
                    .setCallDatas(new Gson().toJson(callDataList));
        } catch (Exception ex) {
            AppLogger.d(TAG, "Exception in saveCallDataList:" + ex);
        }
    }

    /**
     * Never returns null: a null or empty stored string, a parse error or a null parse result each
     * yield a new empty list. The list is modifiable, which removeCallData relies on.
     */
    private List<CallData> getCallDetailsList() {
        ArrayList<CallData> callDataList = null;
        String jsonString = PreferenceManager.getInstance().getCallDatas();
        // The anonymous TypeToken subclass captures List<CallData>, so Gson builds CallData
        // elements rather than generic maps.
        Type listType = new TypeToken<List<CallData>>() {
        }.getType();
        if (jsonString != null && jsonString.length() > 0) {
            try {
                callDataList = new Gson().fromJson(jsonString, listType);
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception while parsing json string: " + e);
            }
        }

        if (callDataList == null) {
            callDataList = new ArrayList<>();
        }
        return callDataList;
    }
}
