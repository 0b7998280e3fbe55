/*
 * Sends analytics events to a reporting class that is looked up by name at run time rather than
 * linked at compile time. On first use, init loads that class through this class's own loader and
 * caches up to five static overloads named count in static Method fields. Each public count
 * overload calls init while its own field is still null, then invokes the cached method with a
 * null receiver. The report helpers build a string map of event fields and pass it through the
 * HashMap overload. Lookup and call failures are logged and never reach the caller.
 */
package com.ll.melbelix.library.bookparser.utils;

import android.content.Context;

import com.ll.melbelix.library.bookparser.constants.ReportConstants;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ReportUtils {

    /**
     * Resolved with this class's class loader in init; if it cannot be loaded, every field below
     * stays null and each count call only logs.
     */
    private static final String REPORT_CLASS_NAME = "com.ll.melbelix.utils.ReportUtils";

    private static final String METHOD_COUNT = "count";

    /**
     * Each field caches one count overload, told apart only by parameter list; a field left null
     * makes the next call of its overload run init again.
     */
    private static Method count1 = null;
    private static Method count2 = null;
    private static Method count3 = null;
    private static Method count4 = null;
    private static Method count5 = null;

    // Looks up the host app's reporting methods by reflection.
    private static void init() {
        LogUtils.i("start init ReportUtils...");
        Class reportClass = null;
        try {
            // Any Throwable is caught, so a missing class only leaves reportClass null and skips
            // all lookups.
            reportClass = ReportUtils.class.getClassLoader().loadClass(REPORT_CLASS_NAME);
        } catch (Throwable e) {
            LogUtils.e("Class:ReportUtils not found!", e);
        }

        if (reportClass != null) {
            // Only still-null fields are looked up, so a repeated init keeps handles already
            // found; each lookup has its own try so one missing overload does not stop the rest.
            if (count1 == null) {
                try {
                    count1 = reportClass.getDeclaredMethod(METHOD_COUNT, Context.class, String.class);
                    // getDeclaredMethod finds methods of any access declared on the class itself,
                    // not inherited ones; setAccessible lets invoke reach a non-public one.
                    count1.setAccessible(true);
                } catch (Throwable e) {
                    LogUtils.e("Failed to find method [count1]", e);
                }
            }

            if (count2 == null) {
                try {
                    count2 = reportClass.getDeclaredMethod(METHOD_COUNT, Context.class, String.class, int.class);
                    count2.setAccessible(true);
                } catch (Throwable e) {
                    LogUtils.e("Failed to find method [count2]", e);
                }
            }

            if (count3 == null) {
                try {
                    count3 = reportClass.getDeclaredMethod(METHOD_COUNT, Context.class, String.class,
                            String.class, String.class);
                    count3.setAccessible(true);
                } catch (Throwable e) {
                    LogUtils.e("Failed to find method [count3]", e);
                }
            }

            if (count4 == null) {
                try {
                    count4 = reportClass.getDeclaredMethod(METHOD_COUNT, Context.class, String.class,
                            String.class, int.class);
                    count4.setAccessible(true);
                } catch (Throwable e) {
                    LogUtils.e("Failed to find method [count4]", e);
                }
            }

            if (count5 == null) {
                try {
                    count5 = reportClass.getDeclaredMethod(METHOD_COUNT, Context.class, String.class,
                            HashMap.class);
                    count5.setAccessible(true);
                } catch (Throwable e) {
                    LogUtils.e("Failed to find method [count5]", e);
                }
            }
        }
    }

    /**
     * Invoking with a null receiver works only for a static target. If the lookup failed, count1
     * is still null here, and invoke throws NullPointerException, which the catch logs.
     */
    public static void count(Context context, String key) {
        if (count1 == null) {
            init();
        }

        try {
            count1.invoke(null, context, key);
        } catch (Throwable e) {
            LogUtils.e("Failed to call method [count1]", e);
        }
    }

    public static void count(Context context, String key, int count) {
        if (count2 == null) {
            init();
        }

        try {
            // The int is boxed for the varargs array, and reflection unboxes it back to match the
            // int parameter.
            count2.invoke(null, context, key, count);
        } catch (Throwable e) {
            LogUtils.e("Failed to call method [count2]", e);
        }
    }

    public static void count(Context context, String key, String tag, String tag1) {
        if (count3 == null) {
            init();
        }

        try {
            count3.invoke(null, context, key, tag, tag1);
        } catch (Throwable e) {
            LogUtils.e("Failed to call method [count3]", e);
        }
    }

    public static void count(Context context, String key, String tag, int count) {
        if (count4 == null) {
            init();
        }

        try {
            count4.invoke(null, context, key, tag, count);
        } catch (Throwable e) {
            LogUtils.e("Failed to call method [count4]", e);
        }
    }

    /**
     * Every report helper below ends up here; the lookup matched a declared parameter of type
     * HashMap exactly, so the map must be a HashMap.
     */
    public static void count(Context context, String key, HashMap<String, String> map) {
        if (count5 == null) {
            init();
        }

        try {
            count5.invoke(null, context, key, map);
        } catch (Throwable e) {
            LogUtils.e("Failed to call method [count5]", e);
        }
    }

    public static void reportRetryTitleMiss(Context context, String title, String source, String bookId) {
        // The event key is built from a short suffix by ReportConstants.getEventKey; the four
        // fields fill the map sized to hold them.
        String key = ReportConstants.getEventKey("retrytitlemiss");
        HashMap<String, String> keyValueMap = new HashMap<>(4);
        keyValueMap.put("chapter_title", title);
        keyValueMap.put("book_source", source);
        keyValueMap.put("book_id", bookId);
        // Every helper adds the fixed value 114 as the string "114" under parser_vc.
        keyValueMap.put("parser_vc", String.valueOf(114));
        count(context, key, keyValueMap);
    }

    public static void reportChapterListFailed(Context context, String title, String source, String bookId) {
        String key = ReportConstants.getEventKey("chapterlistfailed");
        HashMap<String, String> keyValueMap = new HashMap<>(4);
        keyValueMap.put("chapter_title", title);
        keyValueMap.put("book_source", source);
        keyValueMap.put("book_id", bookId);
        keyValueMap.put("parser_vc", String.valueOf(114));
        count(context, key, keyValueMap);
    }

    public static void reportChapterRetryFailed(Context context, String title, String link, String[] sources, String bookId) {
        String key = ReportConstants.getEventKey("chapterretryfailed");
        HashMap<String, String> keyValueMap = new HashMap<>(5);
        keyValueMap.put("chapter_title", title);
        // A null link is stored as an empty string here, unlike reportChapterRetrySuccess, which
        // stores it as given.
        keyValueMap.put("chapter_link", link == null ? "" : link);
        keyValueMap.put("book_id", bookId);
        keyValueMap.put("parser_vc", String.valueOf(114));
        // Names are joined with a space after each one, so {"a", "b"} gives "a b " with a trailing
        // space; a null array and an empty array both give "".
        if (sources != null) {
            StringBuilder builder = new StringBuilder();
            for (String name : sources) {
                builder.append(name).append(' ');
            }
            keyValueMap.put("book_source_list", builder.toString());
        } else {
            keyValueMap.put("book_source_list", "");
        }
        count(context, key, keyValueMap);
    }

    public static void reportChapterRetrySuccess(Context context, String title, String link, String[] sources, String bookId) {
        String key = ReportConstants.getEventKey("chapterretrysuccess");
        HashMap<String, String> keyValueMap = new HashMap<>(5);
        keyValueMap.put("chapter_title", title);
        // The link goes in unchanged, so the map can carry a null value for chapter_link.
        keyValueMap.put("chapter_link", link);
        keyValueMap.put("book_id", bookId);
        keyValueMap.put("parser_vc", String.valueOf(114));
        if (sources != null) {
            StringBuilder builder = new StringBuilder();
            for (String name : sources) {
                builder.append(name).append(' ');
            }
            keyValueMap.put("book_source_list", builder.toString());
        } else {
            keyValueMap.put("book_source_list", "");
        }
        count(context, key, keyValueMap);
    }

    public static void reportChapterSuccess(Context context, String title, String link, String bookId) {
        String key = ReportConstants.getEventKey("chaptersuccess");
        HashMap<String, String> keyValueMap = new HashMap<>(4);
        keyValueMap.put("chapter_title", title);
        keyValueMap.put("chapter_link", link);
        keyValueMap.put("book_id", bookId);
        keyValueMap.put("parser_vc", String.valueOf(114));
        count(context, key, keyValueMap);
    }

    public static void reportChapterFailed(Context context, String title, String link, String bookId) {
        String key = ReportConstants.getEventKey("chapterfailed");
        HashMap<String, String> keyValueMap = new HashMap<>(4);
        keyValueMap.put("chapter_title", title);
        keyValueMap.put("chapter_link", link);
        keyValueMap.put("book_id", bookId);
        keyValueMap.put("parser_vc", String.valueOf(114));
        count(context, key, keyValueMap);
    }

    /**
     * Only the message of the Throwable is sent, not its type or stack; a null message is stored
     * as a null value under err_msg.
     */
    public static void reportNetWorkError(Context context, String url, Throwable e) {
        String key = ReportConstants.getEventKey("networkerr");
        HashMap<String, String> keyValueMap = new HashMap<>(3);
        keyValueMap.put("url", url);
        keyValueMap.put("err_msg", e.getMessage());
        keyValueMap.put("parser_vc", String.valueOf(114));
        count(context, key, keyValueMap);
    }
}
