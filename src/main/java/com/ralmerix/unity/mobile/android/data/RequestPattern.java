/*
 * Describes one network or database request: query params, headers, caching choice and duration,
 * token, URL, method, body and multipart parts. Instances are made only through RequestBuilder,
 * and the constructor also stamps the moment build() ran. The getters expose each value unchanged,
 * and nothing is validated at build time.
 */
package com.ralmerix.unity.mobile.android.data;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Any networking or to db operation call must follow this pattern class for request
 */
public class RequestPattern {

    /**
     * Method codes that callers pass to RequestBuilder.method and read back through getMethod.
     */
    public static final int METHOD_POST = 1;
    public static final int METHOD_GET = 2;
    private Map<String, String> paramsMap;
    private Map<String, String> headerMap;
    private int cachingTime;
    private boolean saveToDb;
    private String token;
    private String url;
    private int method = METHOD_GET;
    private RequestBody requestBody;
    /**
     * Not supplied by the builder; it records when build() created this object.
     */
    private Date startingTime;
    private String param1;
    private String param2;
    private final List<MultipartBody.Part> multiPart;


    /**
     * The maps and the multipart list keep the caller's references, so later changes to those
     * collections show through the getters.
     */
    private RequestPattern(RequestBuilder builder) {
        this.paramsMap = builder.paramsMap;
        this.cachingTime = builder.cachingTime;
        this.headerMap = builder.headerMap;
        this.cachingTime = builder.cachingTime;
        this.saveToDb = builder.saveToDb;
        this.token = builder.token;
        this.url = builder.url;
        this.method = builder.method;
        this.requestBody = builder.requestBody;
        // Taken from Calendar at build time, so two builds from the same builder get different
        // starting times.
        this.startingTime = currentTime();
        this.param1 = builder.param1;
        this.param2 = builder.param2;
        this.multiPart = builder.multiPart;

    }

    public Map<String, String> getParamsMap() {
        return paramsMap;
    }

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    public boolean isSaveToDb() {
        return saveToDb;
    }

    public int getCachingTime() {
        return cachingTime;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public Date getStartingTime() {
        return startingTime;
    }

    /**
     * Returns the value set by setParam, or the first argument of setParams.
     */
    public String getParam() {
        return param1;
    }

    public List<MultipartBody.Part> getMultiPart() {
        return multiPart;
    }

    private Date currentTime() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }



    public static class RequestBuilder {
        private Map<String, String> paramsMap;
        private Map<String, String> headerMap;
        private int cachingTime;
        private boolean saveToDb;
        private String token;
        private String url;
        private int method;
        private RequestBody requestBody;
        private String param1;
        private String param2;
        private List<MultipartBody.Part> multiPart;

        /**
         * Leaves cachingTime unchanged, so a builder that only calls this overload builds with a
         * caching time of 0.
         */
        public RequestBuilder setCachingData(boolean saveToDb) {
            this.saveToDb = saveToDb;
            return this;
        }

        /**
         * Sets both values at once; for example, (true, 60) gives isSaveToDb true and
         * getCachingTime 60.
         */
        public RequestBuilder setCachingData(boolean saveToDb, int cachingTime) {
            this.saveToDb = saveToDb;
            this.cachingTime = cachingTime;
            return this;
        }

        public RequestBuilder setParamsMap(Map<String, String> paramsMap) {
            this.paramsMap = paramsMap;
            return this;
        }

        public RequestBuilder setHeaderMap(Map<String, String> headerMap) {
            this.headerMap = headerMap;
            return this;
        }

        public RequestBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder method(int method) {
            this.method = method;
            return this;
        }

        public RequestBuilder setRequestBody(RequestBody requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        /**
         * setParam and setParams both write param1, so whichever is called last decides what
         * getParam returns.
         */
        public RequestBuilder setParam(String param) {
            this.param1 = param;
            return this;
        }

        public RequestBuilder setParams(String param1, String param2) {
            this.param1 = param1;
            this.param2 = param2;
            return this;
        }

        /**
         * The field holding this list is final in RequestPattern, but the list it refers to can
         * still be changed by whoever else holds it.
         */
        public RequestBuilder setMultiPart(List<MultipartBody.Part> multiPart) {
            this.multiPart = multiPart;
            return this;
        }

        public RequestPattern build() {
            return new RequestPattern(this);
        }



    }


}
