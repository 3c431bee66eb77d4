/*
 * Describes the other party of a call: an address, display name, user id, a nested UserDN and a
 * call type, all optional elements read by the Simple XML framework. Only the address is
 * normalised, coming back without a tel: prefix. The other fields pass through exactly as read.
 */
package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.commonevents;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RemoteParty {

  @Element( name = "address" , required = false)
  private String address;

  @Element( name = "name" , required = false)
  private String name;

  @Element( name = "userId" , required = false)
  private String userId;

  /**
   * A nested element of its own type, left null when the event omits it.
   */
  @Element( name = "userDN" , required = false)
  private UserDN userDN;

  @Element( name = "callType" , required = false)
  private String callType;

  /**
   * The reader sets the field directly, so the prefix is stripped here and written back. For
   * example, "tel:+15550100" becomes "+15550100". A value without tel: is returned unchanged, and
   * null stays null.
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
      this.address =  address.replace("tel:","").trim();
    }else{
      this.address = address;
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public UserDN getUserDN() {

    return userDN;
  }

  public void setUserDN(UserDN userDN) {
    this.userDN = userDN;
  }

  public String getCallType() {
    return callType;
  }

  public void setCallType(String callType) {
    this.callType = callType;
  }

  /**
   * Prints the stored address, which keeps its prefix until one of the address accessors has
   * normalised it.
   */
  @Override
  public String toString() {
    return "RemoteParty{" +
            "address='" + address + '\'' +
            ", name='" + name + '\'' +
            ", userId='" + userId + '\'' +
            ", userDN=" + userDN +
            ", callType='" + callType + '\'' +
            '}';
  }
}
