/*
 * Holds the key under which loaded chapter data is returned.
 */
package com.ll.melbelix.library.bookparser.constants;

public class ParamsConstants {
    /**
     * 章节信息列表对应的键
     */
    public static final String KEY_CHAPTER_LIST = "chapters";

}
