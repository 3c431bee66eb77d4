/*
 * Defines how a request reports its outcome. There is one success path with a typed response, and
 * separate paths for API errors, CRM faults, no network, no data and unauthorized. Each path
 * receives the request's metadata.
 */
package com.ralmerix.unity.mobile.android.data;

import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.remote.APIError;

public interface BaseResponseCallback<T> {
    void onSuccess(RequestInfo requestInfo, T response);

    void onError(RequestInfo requestInfo, APIError response);

    void onErrorCrm(RequestInfo requestInfo, ApiFault response);

    void onNetworkNotAvailable(RequestInfo requestMetaInfo);

    void onDataNotAvailable(RequestInfo requestMetaInfo);

    void onUnAuthorized(RequestInfo requestMetaInfo);
}
