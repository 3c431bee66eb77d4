package com.ralmerix.unity.mobile.android.data.model.missedcalllog;

import org.simpleframework.xml.Root;

// XSI directories/calllogs/missed answer; the call is declared but its answer is not read.
@Root(name = "Missed", strict = false)
public class MissedCallLogModel {
}
