package com.ll.melbelix.library.bookparser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the reader app's part, under Robolectric as the Android host: hands Entry the application
 * Context and the params read from the file named by -Dparams, and prints what doLoad returns.
 * Surefire's default run skips it; see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadChaptersExample {
    @Test
    public void loadChapters() throws Exception {
        String params = new String(Files.readAllBytes(Paths.get(System.getProperty("params"))), StandardCharsets.UTF_8);
        JSONObject result = new Entry().doLoad(RuntimeEnvironment.getApplication(), "method_common_loader", new JSONObject(params));
        System.out.println(result == null ? null : result.toString(2));
    }
}
