/*
 * Subclasses implement one step mapping a reader, context and JSON config to a reader.
 */
package com.ll.melbelix.library.bookparser;

import android.content.Context;

import java.io.BufferedReader;

import org.json.JSONObject;

public abstract class AbstractParser {
    public abstract BufferedReader doParse(Context context, BufferedReader reader, JSONObject config);
}
