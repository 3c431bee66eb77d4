/*
 * Holds an immutable record of one request: its URL, data source, fetch time, response code and
 * response body. Values are set only through the nested builder, and the record has no setters
 * after build. Any value the builder never set stays null, or 0 for the response code.
 */
package com.ralmerix.unity.mobile.android.data;

/**
 * This class will store all sorts of meta info about a request url and its response
 */
public final class RequestInfo {

    private String url;
    private String dataRepo;
    private String fetchingTime;
    private int responseCode;
    private String responseBody;

    /**
     * Copies the builder's values when build() is called, so later builder calls do not change an
     * instance that already exists.
     */
    private RequestInfo(RequestInfoBuilder builder) {
        this.url = builder.url;
        this.dataRepo = builder.dataRepo;
        this.fetchingTime = builder.fetchingTime;
        this.responseCode = builder.responseCode;
        this.responseBody = builder.responseBody;
    }

    public String getUrl() {
        return url;
    }

    public String getDataRepo() {
        return dataRepo;
    }

    public String getFetchingTime() {
        return fetchingTime;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    /**
     * Each setter returns the builder for chaining. build() can be called more than once, and each
     * call gives a separate instance with the current values.
     */
    public static class RequestInfoBuilder {
        private String url;
        private String dataRepo;
        private String fetchingTime;
        /**
         * Stays 0 unless responseCode() is called.
         */
        private int responseCode;
        private String responseBody;

        public RequestInfoBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestInfoBuilder dataRepo(String dataRepo) {
            this.dataRepo = dataRepo;
            return this;
        }

        public RequestInfoBuilder fetchingTime(String fetchingTime) {
            this.fetchingTime = fetchingTime;
            return this;
        }

        public RequestInfoBuilder responseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public RequestInfo build() {
            return new RequestInfo(this);
        }

        public RequestInfoBuilder responseBody(String responseBody) {
            this.responseBody = responseBody;
            return this;
        }
    }



}
