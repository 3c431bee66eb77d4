/*
 * Holds a call endpoint address and hands it out without its tel: prefix.
 */
package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.commonevents;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Endpoint {

  @Element(name = "address" , required = false)
  private String address;

  /**
   * The reader fills the field directly, so the stored value can still hold the prefix. Here every
   * tel: is removed, spaces are trimmed and the result is written back. For example, "tel:+4420 "
   * becomes "+4420".
   */
  public String getAddress() {
    if(address != null && address.contains("tel:")){
      this.address = this.address.replace("tel:", "").trim();
      return address;
    }else{
      return address;
    }
  }

  public void setAddress(String address) {
    if(address != null && address.contains("tel:")){
      this.address = address.replace("tel:","").trim();
    }else{
      this.address = address;
    }
  }

  @Override
  public String toString() {
    return "Endpoint{" +
            "address='" + address + '\'' +
            '}';
  }
}
