/*
 * Loads chapter text for a list of chapters passed in as JSON, and falls back to other sources of
 * the same book when a chapter's own link yields nothing. For each chapter, doLoad fetches the
 * link and hands the response to the parser chain. On a null result, retryProcess gets the book's
 * source names, and lookupChapterBackupUrl matches the title in each source's chapter list to find
 * another link to try. Chapter lists are cached per book and source only for one doLoad call.
 */
package com.ll.melbelix.library.bookparser;

import android.content.Context;
import android.text.TextUtils;

import com.ll.melbelix.library.bookparser.beans.ChapterInfoBean;
import com.ll.melbelix.library.bookparser.beans.TxtChapter;
import com.ll.melbelix.library.bookparser.constants.ParamsConstants;
import com.ll.melbelix.library.bookparser.constants.UrlConstants;
import com.ll.melbelix.library.bookparser.network.HttpService;
import com.ll.melbelix.library.bookparser.parser.ParserChain;
import com.ll.melbelix.library.bookparser.utils.LogUtils;
import com.ll.melbelix.library.bookparser.utils.ParamsUtils;
import com.ll.melbelix.library.bookparser.utils.ReportUtils;
import com.ll.melbelix.library.bookparser.utils.ResponseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonLoader extends AbstractLoader {

    /**
     * Tries its parsers on each fetched response and closes the response, so a Response passed to
     * it cannot be read again.
     */
    private ParserChain parserChain;
    /**
     * Keyed by book id and source name; emptied in doLoad's finally block, so entries never outlive
     * one call.
     */
    private Map<String, JSONArray> bookChaptersCache;
    private HttpService httpService;

    public CommonLoader() {
        //创建一个责任链.
        parserChain = new ParserChain();
        //在此，创建一个Map用于线程过程中缓存数据
        bookChaptersCache = new ConcurrentHashMap<>();
        //获取HttpService
        httpService = HttpService.getInstance();
        //打印版本号
        LogUtils.i(String.format(Locale.getDefault(), "Create CommonLoader version=[%s]", "1.0.1"));
    }


    /**
     * 加载传入的章节列表，返回加载成功的章节数据；全部失败或出现异常时返回null。
     */

    @Override
    public JSONObject doLoad(Context context, JSONObject params) {
        // Every failure path returns null rather than throwing, so callers cannot tell these cases
        // apart: a missing chapter list, any Throwable, or no chapter loaded. With three input
        // chapters of which one loads, the result holds one entry under the chapters key.
        try {
            //从传入的参数中获取待加载的章节列表
            List<TxtChapter> chapterList = ParamsUtils.obtainChapterList(params);

            if (chapterList == null) {
                //若获取到的列表为null。返回加载失败
                return null;
            }

            //初始化章节信息列表
            List<ChapterInfoBean> chapterInfoList = new ArrayList<>();

            //遍历章节并进一步处理
            for (TxtChapter chapter : chapterList) {
                LogUtils.i(String.format(Locale.getDefault(), "[CommonParser] begin loading [%s]", chapter.getTitle()));
                // Chapters without a link or book id are skipped without a failure report, since
                // neither the fetch nor the source lookup can work without them.
                if (TextUtils.isEmpty(chapter.getLink()) || TextUtils.isEmpty(chapter.getBookId())) {
                    continue;
                }

                //请求章节，并将章节信息以责任链的方式解析出来
                ChapterInfoBean chapterInfoBean = parserChain.parse(fetchRemoteChapter(chapter.getLink()));

                //若解析失败，则说明该章节在当前章节来源站内无章节内容，那么进行重试
                if (chapterInfoBean == null) {
                    //进行重试，获取章节内容
                    chapterInfoBean = retryProcess(context, chapter);
                }

                //在获取到章节数据。或解析失败的情况下，判断chapterInfoBean是否为空
                //为空，则统计失败章节
                if (chapterInfoBean == null) {
                    //统计加载失败的章
                    ReportUtils.reportChapterFailed(context, chapter.getTitle(), chapter.getLink(), chapter.getBookId());
                    // A failure is reported only after the retry has also come up empty.
                    continue;
                }

                //若获取到了章节数据，那么用传入的章节标题替换获取到的章节标题
                fixChapterData(chapter, chapterInfoBean);

                //统计加载成功的章节数据
                LogUtils.i(String.format(Locale.getDefault(), "[CommonParser] load chapter [%s] success!", chapterInfoBean.getTitle()));
                chapterInfoList.add(chapterInfoBean);
                ReportUtils.reportChapterSuccess(context, chapter.getTitle(), chapter.getLink(), chapter.getBookId());

            }

            // An all-failed run and an empty input list both end here as null, the same value that
            // is used for errors.
            if (chapterInfoList.size() == 0) {
                return null;
            } else {
                //响应成功，返回响应内容
                JSONObject result = new JSONObject();
                result.put(ParamsConstants.KEY_CHAPTER_LIST, ParamsUtils.toChapterDataList(chapterInfoList));
                return result;
            }
        } catch (Throwable e) {
            //打印异常
            LogUtils.e("load Error!", e);
            //出现异常，返回加载失败
            return null;
        } finally {
            // Runs on every exit, including the early return and exceptions, so the next call
            // fetches chapter lists again.
            bookChaptersCache.clear();
        }
    }


    /**
     * 出现加载不到内容的情况下，到备用小说源中重试，详细实现逻辑，请查看方法内注释
     */

    private ChapterInfoBean retryProcess(Context context, TxtChapter chapter) throws Throwable {
        // Tries backup sources in the order the book detail lists them and returns the first
        // chapter that parses. A null source list is reported as a retry failure with no sources.
        // An empty list falls through the loop to the same report, carrying the empty array.
        if (chapter == null) {
            return null;
        }
        //获取备用的小说源列表
        String[] backupSources = getBackupSources(chapter.getBookId());

        if (backupSources == null) {
            ReportUtils.reportChapterRetryFailed(context, chapter.getTitle(), null, null, chapter.getBookId());
            return null;
        }

        //遍历列表，依次在各小说源中查找当前章节
        for (String backupSource : backupSources) {
            //查找当前章节在指定小说源内的URL
            String url = lookupChapterBackupUrl(context, chapter, backupSource);
            // A link equal to the original, ignoring case, is skipped because that page already
            // failed to parse.
            if (TextUtils.isEmpty(url) || url.equalsIgnoreCase(chapter.getLink())) {
                continue;
            }
            //若查到了url，那么进一步查询章节信息，看是否已经可用。

            //请求章节，并解析其内容，若内容不为null，即可说明其为可用地址
            ChapterInfoBean chapterInfoBean = parserChain.parse(fetchRemoteChapter(url));
            if (chapterInfoBean != null) {
                ReportUtils.reportChapterRetrySuccess(context, chapter.getTitle(), url, backupSources, chapter.getBookId());
                return chapterInfoBean;
            }
        }

        //遍历结束还没有找到章节，那么统计当前章节未找到
        ReportUtils.reportChapterRetryFailed(context, chapter.getTitle(), null, backupSources, chapter.getBookId());

        return null;
    }


    /**
     * 请求章节内容
     */
    private Response fetchRemoteChapter(String chapterUrl) {
        // execute() runs synchronously, so doLoad blocks its thread for each request. Any error,
        // including a malformed URL rejected by Request.Builder, becomes null.
        try {
            Request request = new Request.Builder().url(chapterUrl).build();
            return httpService.newCall(request).execute();
        } catch (Throwable e) {
            LogUtils.e("error fetching chapter data!", e);
            return null;
        }
    }


    /**
     * 该方法的逻辑为：
     * 1.请求小说详情
     * 2.从小说详情中取出提供该小说的各个小说源
     */
    private String[] getBackupSources(String bookId) {
        // Returns the entries of the detail's from array in order. Returns null when the server
        // data is missing or reading the array throws.
        try {
            //创建一个请求，获取小说详情
            Request request = UrlConstants.getBookDetail(bookId);
            JSONObject serverData = ResponseUtils.obtainServerData(httpService.newCall(request).execute());
            if (serverData == null) {
                return null;
            }
            //获取提供当前小说的小说来源对象
            JSONArray originArray = serverData.getJSONArray("from");
            //初始化返回的字符串
            String[] backupSources = new String[originArray.length()];
            //遍历来源列表
            for (int i = 0; i < originArray.length(); i++) {
                //把字符串信息拿出来!
                backupSources[i] = originArray.getString(i);
            }
            return backupSources;
        } catch (Exception e) {
            //若出现异常，返回为空
            LogUtils.e("error!", e);
            return null;
        }
    }


    /**
     * 在指定小说源中查找当前章节的URL。
     * 流程如下：
     * 1.从缓存或网络获取该小说源的章节列表
     * 2.查找标题（去除首尾空白后）完全相同的章节
     * 3.若没有，则按空白分隔标题，比较第二段是否相同
     * 4.都未匹配到时统计并返回null
     */
    private String lookupChapterBackupUrl(Context context, TxtChapter chapter, String backupSource) {
        // A null chapter, an empty source or an empty title returns null with no report. A failed
        // list request gets its own report and skips the title-miss report.
        if (chapter == null || TextUtils.isEmpty(backupSource) || TextUtils.isEmpty(chapter.getTitle())) {
            return null;
        }

        // For book 42 and source alpha the key is 42/alpha, so every chapter of that book retried
        // against that source in one doLoad reuses one fetched list.
        String cacheKey = chapter.getBookId() + "/" + backupSource;
        JSONArray chapterArray = null;
        try {
            //首先到缓存中去获取该小说章节列表
            chapterArray = bookChaptersCache.get(cacheKey);
            //如果没有获取到，那么便进行网络请求，获取该小说的章节列表
            if (chapterArray == null) {
                Request request = UrlConstants.getBookChapters(chapter.getBookId(),
                        backupSource);

                JSONObject bookObject = ResponseUtils.obtainServerData(httpService.newCall(request).execute());
                if (bookObject == null) {
                    ReportUtils.reportChapterListFailed(context, chapter.getTitle(), backupSource, chapter.getBookId());
                    return null;
                }
                // getJSONArray throws when chapters is missing, and the catch below turns that
                // into a null result without caching anything.
                chapterArray = bookObject.getJSONArray("chapters");
                //存放到缓存中去！
                bookChaptersCache.put(cacheKey, chapterArray);
            }
        } catch (Throwable e) {
            //出现异常，进行捕获。并返回：未查到该章节。
            LogUtils.e("error!", e);
            return null;
        }
        //那么，既然到这里了，那么应该是获取到小说章节列表了吧~，接下来，让我们开始匹配url吧！
        //首先！找到当前小说章吧
        try {
            // The first pass looks for an exact match after trimming both titles. An entry whose
            // getString throws ends this pass early and moves on to the second pass.
            String trim = chapter.getTitle().trim();
            for (int i = 0; i < chapterArray.length(); i++) {
                JSONObject object = chapterArray.getJSONObject(i);
                String title = object.getString("title");
                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                if (trim.equals(title.trim())) {
                    return object.getString("link");
                }
            }
        } catch (Throwable e) {
            LogUtils.e("error!", e);
        }
        try {
            String trim = chapter.getTitle().trim();
            // The second pass compares only the second whitespace-separated token, so 1 Opening
            // and 001 Opening match because both yield Opening. A title with fewer than two tokens
            // throws here and skips straight to the miss report.
            String[] arr = trim.split("\\s+");
            if (arr.length < 2) {
                throw new RuntimeException("不支持该类型");
            }
            String chapterName = arr[1];
            for (int i = 0; i < chapterArray.length(); i++) {
                JSONObject object = chapterArray.getJSONObject(i);
                String title = object.getString("title");
                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                arr = title.trim().split("\\s+");
                if (arr.length < 2) {
                    continue;
                }
                String currentChapterName = arr[1];
                if (chapterName.equals(currentChapterName)) {
                    return object.getString("link");
                }
            }
        } catch (Throwable e) {
            LogUtils.e("error!", e);
        }
        //捕获错误！未匹配到当前章
        ReportUtils.reportRetryTitleMiss(context, chapter.getTitle(), backupSource, chapter.getBookId());
        return null;
    }


    /**
     * 该方法用于章节数据正确性进行校准
     *
     * @param chapter  传入进来小说章节目录
     * @param chapterInfoBean 通过链接获取到的章节数据
     *                 策略为：
     *                 1.传入的列表是基础，以源站点的网页数据为辅（即章标题以传入的数据为准）
     */
    private void fixChapterData(TxtChapter chapter, ChapterInfoBean chapterInfoBean) {
        // The caller's title wins. TextUtils.equals treats two nulls as equal, and a null caller
        // title replaces a fetched title with null.
        if (chapterInfoBean == null) {
            return;
        }
        String title = chapter.getTitle();
        String fetchedTitle = chapterInfoBean.getTitle();
        if (!TextUtils.equals(title, fetchedTitle)) {
            chapterInfoBean.setTitle(title);
        }
    }

}
