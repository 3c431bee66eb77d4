package com.ralmerix.unity.mobile.android.data.model.xsichannelsubscription;

import org.simpleframework.xml.Root;

// XSI-Events channel answer; the call is declared but its answer is not read.
@Root(name = "Channel", strict = false)
public class XsiChannelSubscriptionModel {
}
