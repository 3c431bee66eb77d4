/*
 * Declares no fields or methods, so instances carry only their type.
 */
package com.ralmerix.unity.mobile.android.data.model.xsiheartbeat;

public class XsiHeartBeatModel {
}
