/*
 * An empty interface that declares no methods.
 */
package com.ralmerix.unity.mobile.android.data;

public interface BaseDataService {

}
