/*
 * Carries the release cause of a call event as two optional string codes read from XML by the
 * Simple XML framework.
 */
package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.commonevents;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ReleaseCause {

  /**
   * Kept as raw text with no mapping to known values. It is null when the element is absent, and
   * either code may appear without the other.
   */
  @Element(required = false , name = "internalReleaseCause")
  private String internalReleaseCause;

  @Element(required = false , name = "cdrTerminationCause")
  private String cdrTerminationCause;

  public String getInternalReleaseCause() {
    return internalReleaseCause;
  }

  public void setInternalReleaseCause(String internalReleaseCause) {
    this.internalReleaseCause = internalReleaseCause;
  }

  public String getCdrTerminationCause() {
    return cdrTerminationCause;
  }

  public void setCdrTerminationCause(String cdrTerminationCause) {
    this.cdrTerminationCause = cdrTerminationCause;
  }

  /**
   * Both codes are single-quoted, so a missing one prints as internalReleaseCause='null' or
   * cdrTerminationCause='null'.
   */
  @Override
  public String toString() {
    return "ReleaseCause{" +
            "internalReleaseCause='" + internalReleaseCause + '\'' +
            ", cdrTerminationCause='" + cdrTerminationCause + '\'' +
            '}';
  }
}
