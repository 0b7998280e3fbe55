/*
 * Routes a method name to a loader, creating one CommonLoader on first use and reusing it for
 * every later call.
 */
package com.ll.melbelix.library.bookparser;

import android.content.Context;

import org.json.JSONObject;

/**
 * 为Loader 提供入口。
 * 在这里，实现getCommonLoader()
 */
public final class Entry {
    //定义一个加载器的标识
    private static final String METHOD_COMMON_LOADER = "method_common_loader";

    //创建CommonLoader
    private CommonLoader commonLoader;

    /**
     * 通过接收参数，实现相应的Loader调用
     */

    public JSONObject doLoad(Context context, String method, JSONObject params) {
        // Any other method string, including null, yields null without creating the loader.
        if (METHOD_COMMON_LOADER.equals(method)) {
            return getCommonLoader().doLoad(context, params);
        }
        return null;
    }

    /**
     * 获取CommonLoader
     */
    public synchronized CommonLoader getCommonLoader() {
        // Synchronized so that concurrent first calls cannot build two loaders.
        if (commonLoader == null) {
            commonLoader = new CommonLoader();
        }
        return commonLoader;
    }
}
