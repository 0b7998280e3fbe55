/*
 * A pass-through step that ignores the context and config.
 */
package com.ll.melbelix.library.bookparser;

import android.content.Context;

import java.io.BufferedReader;

import org.json.JSONObject;

public class CommonParser extends AbstractParser {
    @Override
    public BufferedReader doParse(Context context, BufferedReader reader, JSONObject config) {
        // Returns the same instance, so nothing is read or closed here.
        return reader;
    }
}
