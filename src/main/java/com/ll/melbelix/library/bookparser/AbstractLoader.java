/*
 * Defines the loading contract: a context and JSON parameters go in, and a JSON result comes out.
 */
package com.ll.melbelix.library.bookparser;

import android.content.Context;

import org.json.JSONObject;

public abstract class AbstractLoader {
    /**
     * 加载数据接口.
     */
    public abstract JSONObject doLoad(Context context, JSONObject params);
}
