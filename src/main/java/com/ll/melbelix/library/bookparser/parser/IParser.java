/*
 * Package-private contract for turning an HTTP response into chapter data, returning null when the
 * response does not fit.
 */
package com.ll.melbelix.library.bookparser.parser;

import com.ll.melbelix.library.bookparser.beans.ChapterInfoBean;

import okhttp3.Response;

interface IParser {
    /**
     * 解析content信息
     */
    ChapterInfoBean parse(Response content) throws Throwable;
}
