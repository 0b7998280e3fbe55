/*
 * Converts chapter data between JSON and beans. obtainChapterList reads a "chapters" array into
 * TxtChapter objects carrying book id, link, title and start/end offsets. toChapterDataList writes
 * each ChapterInfoBean's title and body into a JSONArray. Both return null when given null.
 */
package com.ll.melbelix.library.bookparser.utils;

import com.ll.melbelix.library.bookparser.beans.ChapterInfoBean;
import com.ll.melbelix.library.bookparser.beans.TxtChapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsUtils {
    public static List<TxtChapter> obtainChapterList(JSONObject data) {
        if (data == null) return null;
        try {
            // getJSONArray throws if "chapters" is missing or not an array; the catch below logs
            // that, and the method then returns null rather than an empty list.
            JSONArray array = data.getJSONArray("chapters");
            List<TxtChapter> result = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); ++i) {
                // Entries that are not objects give null here and are skipped, so the result can
                // be shorter than the array; missing fields fall back to empty strings and zero
                // offsets.
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    String bookId = object.optString("bookId");
                    String link = object.optString("link");
                    String title = object.optString("title");
                    long start = object.optLong("start");
                    long end = object.optLong("end");
                    TxtChapter chapter = new TxtChapter();
                    chapter.setBookId(bookId);
                    chapter.setLink(link);
                    chapter.setTitle(title);
                    chapter.setStart(start);
                    chapter.setEnd(end);
                    result.add(chapter);
                }
            }
            return result;
        } catch (JSONException e) {
            LogUtils.e("parse params error!", e);
        }
        return null;
    }

    public static JSONArray toChapterDataList(List<ChapterInfoBean> chapterInfoBeans) {
        if (chapterInfoBeans == null) return null;
        JSONArray jsonArray = new JSONArray();

        for (ChapterInfoBean bean : chapterInfoBeans) {
            JSONObject object = new JSONObject();
            // A JSONException skips only this bean, so the array may end up with fewer entries
            // than the list.
            try {
                object.put("title", bean.getTitle());
                object.put("body", bean.getBody());
                jsonArray.put(object);
            } catch (JSONException ignore) {
            }
        }

        return jsonArray;
    }
}
