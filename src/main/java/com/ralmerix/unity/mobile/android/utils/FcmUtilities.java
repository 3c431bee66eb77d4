/*
 * Turns Firebase Cloud Messaging auto-initialization on, or turns it off and removes the device's
 * token and installation. Enabling is one synchronous call; disabling runs on an AsyncTask and
 * also clears the token stored in PreferenceManager. Errors in either path are logged through
 * AppLogger rather than thrown.
 */
package com.ralmerix.unity.mobile.android.utils;

import android.os.AsyncTask;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;

public class FcmUtilities {
    private static String TAG = FcmUtilities.class.getSimpleName();

    public static void enableFCM(){
        try{
            AppLogger.d(TAG, "Enabling FCM");
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in enableFCM: "+e);
        }
    }

    public static void disableFCM(){
        try{
            AppLogger.d(TAG, "Disabling FCM");
            new AsyncTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... voids) {
                    try {

                        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                        // deleteToken and the installation delete both return Tasks that finish
                        // later; only the installation deletion's outcome is logged, in the
                        // listener below.
                        FirebaseMessaging.getInstance().deleteToken();
                        FirebaseInstallations.getInstance().delete().addOnCompleteListener(task -> {
                            if(task.isSuccessful()){
                                AppLogger.d(TAG, "Deleted firebase instance");
                            }else{
                                AppLogger.d(TAG, "Cannot delete firebase instance");
                            }
                        });
                        // Cleared right away, without waiting for the deletions above to finish.
                        PreferenceManager.getInstance().setFcmToken("");
                    }catch (Exception e){
                        AppLogger.d(TAG, "Exception in deleteInstanceId: "+e);
                    }
                    return null;
                }

                // Nothing runs on the main thread after the background work.
                @Override
                protected void onPostExecute(Void aVoid) {
                }
            }.execute();

        }catch (Exception e){
            AppLogger.d(TAG, "Exception in disableFCM: "+e);
        }
    }
}
