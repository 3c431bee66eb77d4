package com.ralmerix.unity.mobile.android.data;

import com.ralmerix.unity.mobile.android.data.local.DbHelper;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceHelper;
import com.ralmerix.unity.mobile.android.data.remote.ApiHelper;

/**
 * Combines API, preference and database access behind one interface, so callers
 * get data without knowing where it comes from
 */
public interface DataManager extends ApiHelper, PreferenceHelper, DbHelper {
}
