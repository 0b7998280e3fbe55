// Stand-in for the reader app's reporter, which is not here: the library's utils/ReportUtils finds
// this class by reflection, and each count overload prints its event on one line and does nothing
// else.
package com.ll.melbelix.utils;

import android.content.Context;

import java.util.HashMap;

public class ReportUtils {

    public static void count(Context context, String key) {
        System.out.println(key);
    }

    public static void count(Context context, String key, int count) {
        System.out.println(key + " " + count);
    }

    public static void count(Context context, String key, String tag, String tag1) {
        System.out.println(key + " " + tag + " " + tag1);
    }

    public static void count(Context context, String key, String tag, int count) {
        System.out.println(key + " " + tag + " " + count);
    }

    public static void count(Context context, String key, HashMap<String, String> map) {
        System.out.println(key + " " + map);
    }
}
