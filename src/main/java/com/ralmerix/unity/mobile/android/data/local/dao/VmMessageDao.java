/*
 * Room access to the vmMessage table: a bulk insert that replaces rows with a conflicting key, and
 * a count of all rows.
 */
package com.ralmerix.unity.mobile.android.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.VmMessage;

@Dao
public interface VmMessageDao {

    //insert voice mail contents
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllVoiceMailContent(VmMessage... vmMessages);

    //count all voice mail contents
    @Query("SELECT COUNT(*) FROM vmMessage")
    int countVoiceMailContent();
}
