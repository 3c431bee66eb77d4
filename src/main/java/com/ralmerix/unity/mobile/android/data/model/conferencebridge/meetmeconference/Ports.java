/*
 * Reads a bridge port limit: an unlimited flag and a quantity, both kept as optional text.
 */
package com.ralmerix.unity.mobile.android.data.model.conferencebridge.meetmeconference;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * Meet-me bridge port limit: <ports><unlimited>..</unlimited><quantity>..</quantity></ports>
 */
@Root(name = "ports", strict = false)
public class Ports {

    /**
     * Kept as text, not a boolean; the class does not relate it to quantity, so callers decide
     * which one wins when both are set.
     */
    @Element(name = "unlimited", required = false)
    private String unlimited;

    /**
     * Not parsed to a number; a caller needing one must handle null and non-numeric text, for
     * example Integer.parseInt(null) throws NumberFormatException.
     */
    @Element(name = "quantity", required = false)
    private String quantity;

    public String getUnlimited() {
        return unlimited;
    }

    public void setUnlimited(String unlimited) {
        this.unlimited = unlimited;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return "Ports{" +
                "unlimited='" + unlimited + '\'' +
                ", quantity='" + quantity + '\'' +
                '}';
    }
}
