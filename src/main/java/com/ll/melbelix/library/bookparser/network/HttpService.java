/*
 * Provides one process-wide OkHttpClient, created eagerly when the class loads, so every caller
 * shares its connection pool and dispatcher.
 */
package com.ll.melbelix.library.bookparser.network;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpService {
    private static HttpService instance = new HttpService();

    private OkHttpClient okHttpClient;

    private HttpService() {
        okHttpClient = new OkHttpClient();
    }

    public static HttpService getInstance() {
        return instance;
    }

    /**
     * Returns an unexecuted Call, and the caller executes it and must close the Response.
     */
    public Call newCall(Request request) {
        return okHttpClient.newCall(request);
    }


}
