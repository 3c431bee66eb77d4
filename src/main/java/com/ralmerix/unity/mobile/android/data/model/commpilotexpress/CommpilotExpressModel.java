/*
 * Root mapping for the CommpilotExpressModel document: a text profile value plus four optional
 * state sections, availableInOffice, availableOutOfOffice, busy and unavailable, each parsed into
 * its own class by Simple XML. Any section may be absent and then stays null, so code reading a
 * nested setting must check each level, for example getAvailableInOffice() before
 * getBusySetting(). The root keeps Simple XML's default strict mode, so an unrecognised child at
 * this level makes deserialisation throw instead of being skipped.
 */
package com.ralmerix.unity.mobile.android.data.model.commpilotexpress;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CommpilotExpressModel")
public class CommpilotExpressModel {

    @Element(name = "availableOutOfOffice",required = false)
    private AvailableOutOfOffice availableOutOfOffice;

    @Element(name = "unavailable",required = false)
    private Unavailable unavailable;

    /**
     * Plain text, and nothing here checks it against the four sections.
     */
    @Element(name = "profile",required = false)
    private String profile;

    @Element(name = "busy",required = false)
    private Busy busy;

    @Element(name = "availableInOffice",required = false)
    private AvailableInOffice availableInOffice;

    public AvailableOutOfOffice getAvailableOutOfOffice() {
        return availableOutOfOffice;
    }

    public void setAvailableOutOfOffice(AvailableOutOfOffice availableOutOfOffice) {
        this.availableOutOfOffice = availableOutOfOffice;
    }

    public Unavailable getUnavailable() {
        return unavailable;
    }

    public void setUnavailable(Unavailable unavailable) {
        this.unavailable = unavailable;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public Busy getBusy() {
        return busy;
    }

    public void setBusy(Busy busy) {
        this.busy = busy;
    }

    public AvailableInOffice getAvailableInOffice() {
        return availableInOffice;
    }

    public void setAvailableInOffice(AvailableInOffice availableInOffice) {
        this.availableInOffice = availableInOffice;
    }

    @Override
    public String toString() {
        return "CommpilotExpressModel{" +
                "availableOutOfOffice=" + availableOutOfOffice +
                ", unavailable=" + unavailable +
                ", profile='" + profile + '\'' +
                ", busy=" + busy +
                ", availableInOffice=" + availableInOffice +
                '}';
    }
}
