/*
 * Room entity holding one content string per voice-mail messageId in the vmMessage table.
 */
package com.ralmerix.unity.mobile.android.data.model.dbmodels;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

// media content of a voice mail message, keyed by its messageId
@Entity(tableName = "vmMessage")
public class VmMessage {

    /**
     * VoiceMail rows also carry a messageId, but no foreign key links the two tables, so removing
     * a row from one leaves the other as it is.
     */
    @PrimaryKey
    @NonNull
    private String messageId;
    private String content;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
