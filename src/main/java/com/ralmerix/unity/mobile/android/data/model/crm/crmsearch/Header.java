/*
 * Maps a CRM search reply header for Simple XML, keeping only its optional LimitInfoHeader child.
 * Other elements are ignored because strict is false.
 */
package com.ralmerix.unity.mobile.android.data.model.crm.crmsearch;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Header {

    /**
     * The field shares its type's name, and Java tells them apart by context. Inside the getter
     * and setter, LimitInfoHeader as a value means the field or the parameter.
     */
    @Element(required = false, name = "LimitInfoHeader")
    private LimitInfoHeader LimitInfoHeader;

    public LimitInfoHeader getLimitInfoHeader() {
        return LimitInfoHeader;
    }

    public void setLimitInfoHeader(LimitInfoHeader LimitInfoHeader) {
        this.LimitInfoHeader = LimitInfoHeader;
    }

    @Override
    public String toString() {
        return "Header{" +
                "LimitInfoHeader=" + LimitInfoHeader +
                '}';
    }
}
