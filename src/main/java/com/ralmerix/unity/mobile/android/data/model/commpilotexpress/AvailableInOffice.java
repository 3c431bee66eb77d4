/*
 * Groups two nested settings, busySetting and noAnswerSetting, each parsed into its own object
 * from an optional child element. Either child may be missing, which leaves that field null, so
 * callers must check before reading through it. Strict root mode makes an unknown child fail the
 * read.
 */
package com.ralmerix.unity.mobile.android.data.model.commpilotexpress;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AvailableInOffice")
public class AvailableInOffice {

    @Element(name = "busySetting",required = false)
    private BusySetting busySetting;

    @Element(name = "noAnswerSetting",required = false)
    private NoAnswerSetting noAnswerSetting;

    public BusySetting getBusySetting() {
        return busySetting;
    }

    public void setBusySetting(BusySetting busySetting) {
        this.busySetting = busySetting;
    }

    public NoAnswerSetting getNoAnswerSetting() {
        return noAnswerSetting;
    }

    public void setNoAnswerSetting(NoAnswerSetting noAnswerSetting) {
        this.noAnswerSetting = noAnswerSetting;
    }

    @Override
    public String toString() {
        return "AvailableInOffice{" +
                "busySetting=" + busySetting +
                ", noAnswerSetting=" + noAnswerSetting +
                '}';
    }
}
