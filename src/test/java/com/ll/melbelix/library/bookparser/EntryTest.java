package com.ll.melbelix.library.bookparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls Entry.doLoad as the reader app does. A MockWebServer is the JVM's HTTP proxy, so it sees
 * every request in absolute form and answers by URL; unknown URLs give 404.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private static final String API = "http://api.novel-source.example/Rank/";

    private final Map<String, String> answers = new HashMap<>();
    private final List<String> requested = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String url = request.getRequestLine().split(" ")[1];
                requested.add(url);
                String body = answers.get(url);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private void chapterAt(String link, String title, String body) throws Exception {
        answers.put(link, new JSONObject().put("chapter", new JSONObject().put("title", title).put("body", body)).toString());
    }

    private void sources(String bookId, String... from) throws Exception {
        answers.put(API + "bookInfo?book_id=" + bookId, new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("from", new JSONArray(from))).toString());
    }

    /** titlesAndLinks alternates title, link. */
    private void chapterList(String bookId, String from, String... titlesAndLinks) throws Exception {
        JSONArray chapters = new JSONArray();
        for (int i = 0; i < titlesAndLinks.length; i += 2) {
            chapters.put(new JSONObject().put("title", titlesAndLinks[i]).put("link", titlesAndLinks[i + 1]));
        }
        answers.put(API + "bookChapter?book_id=" + bookId + "&from=" + from, new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("chapters", chapters)).toString());
    }

    private static JSONObject chapter(String bookId, String link, String title) throws Exception {
        return new JSONObject().put("bookId", bookId).put("link", link).put("title", title).put("start", 0).put("end", 0);
    }

    private JSONArray load(JSONObject... chapters) throws Exception {
        JSONObject result = new Entry().doLoad(context, "method_common_loader",
                new JSONObject().put("chapters", new JSONArray(chapters)));
        return result == null ? null : result.getJSONArray("chapters");
    }

    @Test
    public void loadsChaptersWithCallerTitlesAndSkipsThoseWithoutLinkOrBookId() throws Exception {
        chapterAt("http://site.example/1", "fetched one", "Body one");
        chapterAt("http://site.example/2", "fetched two", "Body two");

        JSONArray chapters = load(chapter("b1", "http://site.example/1", "Chapter 1 Dawn"),
                chapter("b1", "", "Chapter 3 Dusk"),
                chapter("", "http://site.example/2", "Chapter 4 Night"),
                chapter("b1", "http://site.example/2", "Chapter 2 Noon"));

        assertEquals(2, chapters.length());
        assertEquals("Chapter 1 Dawn", chapters.getJSONObject(0).getString("title"));
        assertEquals("Body one", chapters.getJSONObject(0).getString("body"));
        assertEquals("Chapter 2 Noon", chapters.getJSONObject(1).getString("title"));
        assertEquals("Body two", chapters.getJSONObject(1).getString("body"));
    }

    @Test
    public void recoversChapterFromTheFirstBackupSourceThatHasItsTitle() throws Exception {
        sources("b1", "s1", "s2");
        chapterList("b1", "s1", "Chapter 1 Dawn", "http://s1.example/1");
        chapterList("b1", "s2", "Chapter 1 Dawn", "http://s2.example/1", " Chapter 2 Noon ", "http://s2.example/2");
        chapterAt("http://s2.example/2", "Chapter 2 Noon", "Backup body");

        JSONArray chapters = load(chapter("b1", "http://site.example/2", "Chapter 2 Noon"));

        assertEquals(1, chapters.length());
        assertEquals("Backup body", chapters.getJSONObject(0).getString("body"));
    }

    @Test
    public void keepsTheBackupChapterListsOfTwoBooksApart() throws Exception {
        sources("b1", "s1");
        sources("b2", "s1");
        chapterList("b1", "s1", "Chapter 1 Dawn", "http://s1.example/b1/1");
        chapterList("b2", "s1", "Chapter 1 Dawn", "http://s1.example/b2/1");
        chapterAt("http://s1.example/b1/1", "Chapter 1 Dawn", "Book one body");
        chapterAt("http://s1.example/b2/1", "Chapter 1 Dawn", "Book two body");

        JSONArray chapters = load(chapter("b1", "http://site.example/b1/1", "Chapter 1 Dawn"),
                chapter("b2", "http://site.example/b2/1", "Chapter 1 Dawn"));

        assertEquals("Book one body", chapters.getJSONObject(0).getString("body"));
        assertEquals("Book two body", chapters.getJSONObject(1).getString("body"));
    }

    @Test
    public void matchesBackupChapterBySecondWordOfTitle() throws Exception {
        sources("b1", "s1");
        chapterList("b1", "s1", "Chapter 7 The Storm", "http://s1.example/7", "Chapter 8 Calm", "http://s1.example/8");
        chapterAt("http://s1.example/8", "Chapter 8 Calm", "Calm body");

        JSONArray chapters = load(chapter("b1", "http://site.example/8", "Chapter 8 Quiet"));

        assertEquals("Calm body", chapters.getJSONObject(0).getString("body"));
        assertEquals("Chapter 8 Quiet", chapters.getJSONObject(0).getString("title"));
    }

    @Test
    public void skipsSourceWhoseChapterListFails() throws Exception {
        sources("b1", "broken", "s2");
        chapterList("b1", "s2", "Chapter 5 Rain", "http://s2.example/5");
        chapterAt("http://s2.example/5", "Chapter 5 Rain", "Rain body");

        JSONArray chapters = load(chapter("b1", "http://site.example/5", "Chapter 5 Rain"));

        assertEquals("Rain body", chapters.getJSONObject(0).getString("body"));
        assertTrue(requested.contains(API + "bookChapter?book_id=b1&from=broken"));
    }

    @Test
    public void doesNotFetchBackupLinkEqualToTheFailedLinkAgain() throws Exception {
        sources("b1", "s1");
        chapterList("b1", "s1", "Chapter 6 Fog", "HTTP://site.example/6");

        assertNull(load(chapter("b1", "http://site.example/6", "Chapter 6 Fog")));
        assertEquals(1, requested.stream().filter(url -> url.equalsIgnoreCase("http://site.example/6")).count());
    }

    @Test
    public void returnsNullForUnknownMethodMissingChaptersOrNothingLoaded() throws Exception {
        JSONObject params = new JSONObject().put("chapters", new JSONArray().put(chapter("b1", "", "Chapter 1 Dawn")));

        assertNull(new Entry().doLoad(context, "method_unknown", params));
        assertNull(new Entry().doLoad(context, "method_common_loader", new JSONObject()));
        assertNull(new Entry().doLoad(context, "method_common_loader", params));
        assertTrue(requested.isEmpty());
    }

    @Test
    public void reportsEachOutcomeToTheAppsReporter() throws Exception {
        chapterAt("http://site.example/1", "fetched", "Body");
        sources("b1", "s1");
        chapterList("b1", "s1", "Other", "http://s1.example/x");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            load(chapter("b1", "http://site.example/1", "Chapter 1 Dawn"), chapter("b1", "http://site.example/9", "Chapter 9 Gone"));
        } finally {
            System.setOut(out);
        }

        String events = printed.toString();
        assertTrue(events, events.contains("bookparser_chaptersuccess_0_count"));
        assertTrue(events, events.contains("bookparser_retrytitlemiss_0_count"));
        assertTrue(events, events.contains("bookparser_chapterretryfailed_0_count"));
        assertTrue(events, events.contains("bookparser_chapterfailed_0_count"));
    }

    @Test
    public void commonParserHandsBackItsReader() {
        BufferedReader reader = new BufferedReader(new StringReader("text"));
        assertSame(reader, new CommonParser().doParse(context, reader, new JSONObject()));
    }
}
