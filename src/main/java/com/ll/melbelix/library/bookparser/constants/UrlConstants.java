/*
 * Builds plain HTTP GET requests for the book detail endpoint and the per-source chapter list
 * endpoint on one fixed host.
 */
package com.ll.melbelix.library.bookparser.constants;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class UrlConstants {
    private static final String SCHEMA_HTTP = "http";
    private static final String PROD_HOST = "api.novel-source.example";
    private static final String TEST_HOST = "test.novel-source.example";
    /**
     * Fixed at compile time, so switching hosts means changing this assignment.
     */
    private static final String HOST = PROD_HOST;

    public static Request getBookDetail(String bookId) {
        // addPathSegments splits on the slash into two path segments, and HttpUrl percent-encodes
        // the book id, so ids with spaces or symbols still form a valid URL.
        HttpUrl url = new HttpUrl.Builder()
                .scheme(SCHEMA_HTTP)
                .host(HOST)
                .addPathSegments("Rank/bookInfo")
                .addQueryParameter("book_id", bookId)
                .build();

        return new Request.Builder().url(url).build();
    }


    /**
     * Same as getBookDetail, plus the source name as the from query parameter.
     */
    public static Request getBookChapters(String bookId, String backupSource) {
        HttpUrl url = new HttpUrl.Builder()
                .scheme(SCHEMA_HTTP)
                .host(HOST)
                .addPathSegments("Rank/bookChapter")
                .addQueryParameter("book_id", bookId)
                .addQueryParameter("from", backupSource)
                .build();
        return new Request.Builder().url(url).build();
    }
}
