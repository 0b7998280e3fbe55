/*
 * Reads the whole body as a JSON object and maps the title and body fields of its chapter object
 * into a ChapterInfoBean.
 */
package com.ll.melbelix.library.bookparser.parser;

import com.ll.melbelix.library.bookparser.beans.ChapterInfoBean;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ZssqParser implements IParser {

    @Override
    public ChapterInfoBean parse(Response content) throws Throwable {
        ResponseBody responseBody = content.body();
        if (responseBody == null) {
            return null;
        }
        // Throws on a body that is not a JSON object, which ParserChain treats as no result. The
        // body can be read only once.
        JSONObject serverData = new JSONObject(responseBody.string());
        JSONObject chapterObject = serverData.optJSONObject("chapter");
        if (chapterObject == null) {
            return null;
        }
        // optString gives an empty string for a missing field, so a chapter object without a title
        // or body still counts as a success.
        String chapterTitle = chapterObject.optString("title");
        String chapterBody = chapterObject.optString("body");
        ChapterInfoBean chapterInfoBean = new ChapterInfoBean();
        chapterInfoBean.setTitle(chapterTitle);
        chapterInfoBean.setBody(chapterBody);
        return chapterInfoBean;
    }

}
