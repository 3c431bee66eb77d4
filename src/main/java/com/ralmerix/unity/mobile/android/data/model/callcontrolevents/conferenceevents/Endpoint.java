/*
 * Holds a conference endpoint's address of record as raw text. Unlike the common event endpoint,
 * it does no tel: stripping, so the value comes back exactly as read.
 */
package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.conferenceevents;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Endpoint {

  @Element( name = "addressOfRecord" , required = false)
  private String addressOfRecord;

  public String getAddressOfRecord() {
    return addressOfRecord;
  }

  public void setAddressOfRecord(String addressOfRecord) {
    this.addressOfRecord = addressOfRecord;
  }

  @Override
  public String toString() {
    return "Endpoint{" +
            "addressOfRecord='" + addressOfRecord + '\'' +
            '}';
  }
}
