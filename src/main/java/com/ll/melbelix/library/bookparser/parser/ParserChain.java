/*
 * Tries each registered parser on a response until one returns chapter data, and closes the
 * response on every exit. It is built with one parser, and exceptions from a parser are swallowed
 * so that the next parser is tried.
 */
package com.ll.melbelix.library.bookparser.parser;

import com.ll.melbelix.library.bookparser.beans.ChapterInfoBean;
import com.ll.melbelix.library.bookparser.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class ParserChain implements IParser {
    private List<IParser> parserList;

    public ParserChain() {
        this.parserList = new ArrayList<>();
        //添加解析的子解析器 ！这里新加一个规则。则只需要创建一个新的parser 并添加到parserList 列表中。
        parserList.add(new ZssqParser());
    }

    @Override
    public ChapterInfoBean parse(Response response) throws Throwable {
        if (response == null) {
            return null;
        }
        try {

            // Non-2xx responses return null without parsing, and the finally block still closes
            // them.
            if (!response.isSuccessful()) {
                LogUtils.e("response error!code=" + response.code(), null);
                return null;
            }

            ChapterInfoBean chapterInfo = null;
            // Order matters because the first non-null result wins.
            for (IParser parser : parserList) {
                try {
                    chapterInfo = parser.parse(response);
                } catch (Throwable throwable) {
                }
                if (chapterInfo != null) {
                    break;
                }
            }
            return chapterInfo;
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Throwable t) {

                }
            }
        }
    }
}
