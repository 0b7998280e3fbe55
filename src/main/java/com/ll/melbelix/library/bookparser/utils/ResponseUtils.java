/*
 * Turns an OkHttp response into the "data" object of a JSON envelope whose "code" must be 0. A
 * failed status, a missing body, read or parse errors and a nonzero code all end in null, with any
 * thrown error logged.
 */
package com.ll.melbelix.library.bookparser.utils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtils {
    public static JSONObject obtainServerData(Response response) {
        try {
            //if the request is not successful just return null
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }

            if (response.body() == null) {
                return null;
            }
            // string() reads the whole body into memory and can be called only once per response.
            String body = response.body().string();
            JSONObject alldata = new JSONObject(body);
            // need to close
            response.close();

            // a code of 0 means the server handled the request successfully
            int code = alldata.getInt("code");
            // This RuntimeException is caught by the general handler below, so callers still get
            // null rather than an exception.
            if (code != 0) throw new RuntimeException("server code error!" + code);
            JSONObject data = alldata.getJSONObject("data");
            if (data == null) throw new RuntimeException("server data is empty!");
            return data;
        } catch (IOException e) {
            LogUtils.e("error fetching server data!", e);
        } catch (JSONException e) {
            LogUtils.e("error parsing server data!", e);
        } catch (Exception e) {
            LogUtils.e("error!", e);
        }
        return null;
    }
}
