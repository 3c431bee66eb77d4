/*
 * List row wrapping one VoiceMail record; getType always reports TYPE_GENERAL, and voiceMail stays
 * null until setVoiceMail is called.
 */
package com.ralmerix.unity.mobile.android.data.model.voicemaillist;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;

public class VoiceMailItem  extends ViewItem{

    private VoiceMail voiceMail;

    public VoiceMail getVoiceMail() {
        return voiceMail;
    }

    public void setVoiceMail(VoiceMail voiceMail) {
        this.voiceMail = voiceMail;
    }


    @Override
    public int getType() {
        return TYPE_GENERAL;
    }
}
