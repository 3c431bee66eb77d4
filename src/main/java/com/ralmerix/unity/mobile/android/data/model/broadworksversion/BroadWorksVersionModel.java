/*
 * The root mapping of a versions reply holds only the nested Commands element; siblings without a
 * field are ignored, and a missing Commands stays null, printed as "null".
 */
package com.ralmerix.unity.mobile.android.data.model.broadworksversion;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * XSI GET versions: <Versions xmlns="http://schema.broadsoft.com/xsi"><Commands><baseline>..</baseline>..</Commands></Versions>
 */
@Root(name = "Versions", strict = false)
public class BroadWorksVersionModel {

    @Element(name = "Commands", required = false)
    private Commands commands;

    public Commands getCommands() {
        return commands;
    }

    public void setCommands(Commands commands) {
        this.commands = commands;
    }

    @Override
    public String toString() {
        return "BroadWorksVersionModel{" +
                "commands=" + commands +
                '}';
    }
}
