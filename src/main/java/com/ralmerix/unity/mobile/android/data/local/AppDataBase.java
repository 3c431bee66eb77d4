/*
 * Declares the Room database that holds the app's eight tables and hands out one DAO per table,
 * with DateConverter storing Date fields as Long timestamps. Callers reach it through
 * getAppDatabase, which builds the database on first use and then returns the same object until
 * destroyInstance clears it. The database name is the user id held by PreferenceManager at build
 * time, so clearing and rebuilding after that id changes opens a different database file.
 */
package com.ralmerix.unity.mobile.android.data.local;

import android.content.Context;

import androidx.room.Database;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ralmerix.unity.mobile.android.data.local.dao.CallLogDao;
import com.ralmerix.unity.mobile.android.data.local.dao.CrmContactLookupDao;
import com.ralmerix.unity.mobile.android.data.local.dao.CrmDirectoriesDao;
import com.ralmerix.unity.mobile.android.data.local.dao.DirectoriesDao;
import com.ralmerix.unity.mobile.android.data.local.dao.ImMessagesDao;
import com.ralmerix.unity.mobile.android.data.local.dao.PhoneContactsDao;
import com.ralmerix.unity.mobile.android.data.local.dao.VmMessageDao;
import com.ralmerix.unity.mobile.android.data.local.dao.VoiceMailDao;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmDirectories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.PhoneContacts;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VmMessage;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

/**
 * Creates the room database object
 */
@Database(entities = {CallLog.class, Directories.class, PhoneContacts.class, ImMessages.class, VoiceMail.class,
        VmMessage.class, CrmDirectories.class, CrmContactLookup.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class AppDataBase extends RoomDatabase {

    // Log tag passed to AppLogger when the database is built.
    private static final String TAG = "AppDataBase";
    // Shared singleton: null until the first getAppDatabase call, and null again after
    // destroyInstance.
    private static AppDataBase INSTANCE;
    private static String DB_NAME = "unity";

    //Call Logs
    public abstract CallLogDao callLogDao();

    //Directories
    public abstract DirectoriesDao directoriesDao();

    //Contacts
    public abstract PhoneContactsDao phoneContactsDao();

    //Instant Messages
    public abstract ImMessagesDao imMessagesDao();

    //Voice Mail
    public abstract VoiceMailDao voiceMailDao();

    //Voice Mail Message Details
    public abstract VmMessageDao vmMessageDao();

   //Crm Directory
    public abstract CrmDirectoriesDao crmDirectoriesDao();

    //Crm Contact Lookup
   public abstract CrmContactLookupDao crmContactLookupDao();

    /**
     * singleton database creation
     * @param context : application context
     * @return Room Database object
     */
    static synchronized AppDataBase getAppDatabase(Context context) {
        // The method is synchronized on the class, so two threads racing on first use build only
        // one database; once set, the instance is returned unchanged even if the stored user id
        // has changed since.
        if (INSTANCE == null)
            INSTANCE = create(context);
        return INSTANCE;
    }

    /**
     * create the room database
     * @param context : application context
     * @return Room Database object
     */
    private static AppDataBase create(final Context context) {
        // Logs the user id that becomes the database name on the next line.
        AppLogger.d(TAG, "dbName: " + PreferenceManager.getInstance().getUserId());
        // fallbackToDestructiveMigration drops and recreates the tables when the schema version
        // changes with no migration, so stored rows are lost; allowMainThreadQueries lets DAO
        // calls run on the UI thread instead of throwing.
        return Room.databaseBuilder(context, AppDataBase.class, PreferenceManager.getInstance().getUserId()).fallbackToDestructiveMigration().allowMainThreadQueries().build();
    }

    /**
     * destroy the singleton object
     */
    public static void destroyInstance() {
        // Only drops the reference, so the next getAppDatabase call builds a new object named
        // after the current user id.
        INSTANCE = null;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        return null;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return null;
    }
}
