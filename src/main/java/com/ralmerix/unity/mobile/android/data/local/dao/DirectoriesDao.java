/*
 * Declares Room queries over the directories table of contacts. They cover insert-or-replace of
 * arrays or lists, deletes, and name-sorted full and favourites-only listings. Lookups map a
 * number or userId to a name, id, userId or whole row. Updates set the favourite flag, call
 * status, presence and an IM request time. Most matches use LIKE, so they ignore ASCII case and
 * let % and _ in an argument act as wildcards. Rows whose userId is "0" are found by name and
 * number rather than by userId.
 */
package com.ralmerix.unity.mobile.android.data.local.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ralmerix.unity.mobile.android.data.model.calldirectory.CallDirectory;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;

import java.util.List;

@Dao
public interface DirectoriesDao {

    //Insert directories
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllDirectoriesToDb(Directories... directories);

    //Insert a list of directories
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllDirectoriesListToDb(List<Directories> directories);

    @Delete
    void deleteDirectoryFromDb(Directories directory);

    @Query("DELETE FROM directories")
    void deleteAllDirectoriesFromDb();

    @Query("SELECT * FROM directories ORDER BY name COLLATE NOCASE ASC")
    List<Directories> getAllDirectoriesFromDb();

    @Query("SELECT * FROM directories WHERE isFavorite = 1 ORDER BY name COLLATE NOCASE ASC")
    List<Directories> getAllFavoriteDirectoriesFromDb();

    @Query("SELECT COUNT(*) FROM directories")
    int countDirectoriesFromDb();

    /**
     * The concatenation yields userId="0" AND number like ?, so only rows whose userId is the text
     * 0 are searched by number.
     */
    @Query("select id from directories where userId="+"\""+"0"+"\""+" AND number like:number")
    int getDirectoryIdfromNumberDb(final String number);

    //Get user name if user id exists in the directory
    @Query("select name from directories where userId like:userId")
    String getDirectoryNameInDbFromUserId(String userId);

    //Get user details if user id exists in the directory
    @Query("select * from directories where userId like:userId")
    Directories getUserDetailsFromDirectoriesDb(String userId);

    //Get user details if id exists in the directory
    @Query("select * from directories where id like:id")
    Directories getUserDetailsFromIdDirectoriesDb(String id);

    /**
     * Same userId="0" filter as getDirectoryIdfromNumberDb, narrowed further by name.
     */
    @Query("SELECT directories.id FROM directories WHERE userId=\"0\" AND name like:name AND number like:number")
    int getDirectoryIdDb(String name, String number );

    //Update directory
    @Query("update directories set userId = :userId, type = :type where name like:name AND number like:number")
    void updateDirectoryInDb(String userId, int type, String name, String number);

    //Update favorite by name
    @Query("update directories set isFavorite = :favorite where name like:userId")
    void updateFavoriteDirectoriesInDb(String userId, int favorite);

    //Update favorite by user id
    @Query("update directories set isFavorite = :favorite where userId like:userId")
    void updateFavoriteDirectoriesforUserIdInDb(String userId, int favorite);

    //Update favorite and name by user id
    @Query("update directories set isFavorite = :favorite where name like:name AND type like:type")
    void updateFavoriteDirectoriesInDb(String name, String type, boolean favorite);

    /**
     * Reads the isFavorite flag as an int, the column that updateFavoriteDirectoriesforUserIdInDb
     * writes by userId.
     */
    @Query("select isFavorite from directories where userId like:userId")
    int isUserIdFavorite(String userId);

    @Query("select isFavorite from directories where name like:userId")
    int isFavorite(String userId);

    @Query("select id from directories where contactId like:contactID")
    int getIdFromContactId(String contactID);
    
    /**
     * Compares the number with both the number and fullNumber columns and maps the first row found
     * into a CallDirectory by column name.
     */
    @Query("select * from directories where number like:number OR fullNumber like:number limit 1")
    CallDirectory contactLookUpDirectory(String number);

    @Query("select name from directories where number like:number OR fullNumber like:number limit 1")
    String contactLookUp(String number);

    /**
     * Unlike contactLookUp, only the number column is compared, so a number stored only in
     * fullNumber gives no userId.
     */
    @Query("select userId from directories where number like:number limit 1")
    String contactLookUpUserId(String number);

    @Query("select name from directories where userId like:id limit 1")
    String contactLookUpNameByUserId(String id);

    @Query("select * from directories where userId like:id limit 1")
    CallDirectory contactLookUpDirectoryByUserId(String id);

    @Query("UPDATE directories SET callStatus = :callStatus where userId like :userId")
    void updateDirectoryCallStatusInDb(String userId, int callStatus);

    /**
     * Sets online and extnStatus in one statement, so the two presence fields change together for
     * every matching userId.
     */
    @Query("UPDATE directories SET online = :online, extnStatus = :extnStatus where userId like :userId")
    void updateDirectoryPresenceInDb(String userId, int online, String extnStatus);

    /**
     * Stores the time as the String passed in; getDirectoryImRequestedTimeFromDb returns it in the
     * same form.
     */
    @Query("UPDATE directories SET imRequestedTime = :now where userId like :userId")
    void updateDirectoryImRequestedTimeInDb(String userId, String now);

    @Query("select imRequestedTime from directories where userId like:userId")
    String getDirectoryImRequestedTimeFromDb(String userId);
}
