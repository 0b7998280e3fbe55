/*
 * Builds report event keys, so getEventKey("success") yields bookparser_success_0_count.
 */
package com.ll.melbelix.library.bookparser.constants;

import java.util.Locale;

public class ReportConstants {

    public static final String CUR_PAGE = "bookparser";

    public static final String KEY_FORMART = "%s_%s_%d_%s";

    public static String getEventKey(String action) {
        return String.format(Locale.US, KEY_FORMART, CUR_PAGE, action, 0, "count");
    }

}
