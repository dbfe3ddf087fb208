/*
 * Serves hand-built RSS feeds from the JDK HttpServer on a free local port and runs RssFeedParser
 * against them. item builds an entry whose title ends in " - Src" and whose link wraps the real
 * URL after "&url=". Its description is escaped HTML holding an image and a source line. feed
 * wraps items in an RSS channel. The tests check the title, link, description and image taken from
 * each item, items with no date or picture, newest-first sorting under the German default locale,
 * and a parser started twice.
 */
package com.ixtelix.helpers.rss;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.ixtelix.helpers.datamanager.OffersServiceTest.idleUntil;
import static org.junit.Assert.*;

/** Issue 10 job 5 (and issue 4's parser check): the RSS parser on a feed with odd items. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RssFeedParserTest {

    /** Serves body as an RSS feed on a free local port; returns its address. */
    public static String serve(String body) throws Exception {
        // Port 0 lets the system choose a free port; the server is never stopped here.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/rss+xml");
            // The content length is the UTF-8 byte count, which can differ from the string's
            // character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The "/" context catches every path, so "/news" is served too.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/news";
    }

    /** One legacy item: "Title - Source", a redirect link with &url=, an escaped description with picture and source. */
    public static String item(String title, String date) {
        // The &lt; escapes make the description plain HTML once the XML is read; the image src
        // starts with "//", and the test expects it back as an http URL.
        String html = "&lt;table&gt;&lt;tr&gt;&lt;td&gt;&lt;img src=\"//127.0.0.1:8089/images/news-red.png\"&gt;&lt;/td&gt;&lt;td&gt;"
                + "&lt;font size=\"-1\"&gt;Src " + title + "&lt;/font&gt;&lt;font size=\"-1\"&gt;" + "summary ".repeat(30)
                + "&lt;/font&gt;&lt;/td&gt;&lt;/tr&gt;&lt;/table&gt;";
        return "<item><title>" + title + " - Src</title><link>http://x/news/url?sa=t&amp;url=http://x/a/" + title
                + "</link>" + (date == null ? "" : "<pubDate>" + date + "</pubDate>")
                + "<description>" + html + "</description></item>";
    }

    public static String feed(String... items) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>" + String.join("", items) + "</channel></rss>";
    }

    @Test
    public void itemWithoutDateOrPictureIsKeptAndSortIsNewestFirstInAnyLanguage() throws Exception {
        // With a German default locale, the English day and month names in pubDate must still
        // parse for the date order below to hold.
        Locale.setDefault(Locale.GERMANY);
        // Older comes first and the bare item sits in the middle, so the final order can only come
        // from the dates.
        String url = serve(feed(item("Older", "Mon, 09 Jun 2025 10:30:00 GMT"),
                "<item><title>Bare</title><link>http://x/news/url?url=http://x/bare</link></item>",
                item("Newer", "Tue, 10 Jun 2025 12:00:00 GMT")));
        final List<FeedItem> result = new ArrayList<>();
        new RssFeedParser().setUrls(new String[]{url}).start(new FeedCallback() {
            @Override
            public void onFeedLoaded(List<FeedItem> items) {
                result.addAll(items);
            }

            @Override
            public void onError(String errorMessage) {
                fail(errorMessage);
            }
        });
        // Waits for the one delivery; onError fails the test instead.
        idleUntil(() -> !result.isEmpty());
        // BY_DATE_DESC puts Newer before Older and the dateless Bare last.
        Collections.sort(result, FeedItem.BY_DATE_DESC);

        // " - Src" is cut from the title, leaving the trailing space in "Newer ".
        assertEquals("Newer ", result.get(0).getTitle());
        assertEquals("http://x/a/Newer", result.get(0).getLink());
        // The description is the source line "Src Newer", not the repeated summary text.
        assertEquals("Src Newer", result.get(0).getDescription());
        assertEquals("http://127.0.0.1:8089/images/news-red.png", result.get(0).getImageUrl());
        assertEquals("Older ", result.get(1).getTitle());
        assertEquals("Bare", result.get(2).getTitle());
        // Bare has no pubDate and no description, so both date and image are null.
        assertNull(result.get(2).getPubDate());
        assertNull(result.get(2).getImageUrl());
    }

    @Test
    public void parserStartedAgainLoadsAgainAndKeepsDirectLinksWhole() throws Exception {
        String url = serve(feed(item("Story", "Tue, 10 Jun 2025 12:00:00 GMT"),
                "<item><title>Direct</title><link>http://x/a/direct</link></item>"));
        final List<List<FeedItem>> loads = new ArrayList<>();
        FeedCallback callback = new FeedCallback() {
            @Override
            public void onFeedLoaded(List<FeedItem> items) {
                // Each load is copied, so items added later cannot change a list already recorded.
                loads.add(new ArrayList<>(items));
            }

            @Override
            public void onError(String errorMessage) {
                fail(errorMessage);
            }
        };
        // One parser instance is reused, so the second start must load again rather than keep the
        // first result.
        RssFeedParser parser = new RssFeedParser().setUrls(new String[]{url});
        parser.start(callback);
        idleUntil(() -> loads.size() == 1);
        parser.start(callback);
        idleUntil(() -> loads.size() == 2);

        assertEquals(2, loads.get(1).size());
        assertEquals("http://x/a/Story", loads.get(1).get(0).getLink());
        // A link with no "url=" part is kept whole.
        assertEquals("http://x/a/direct", loads.get(1).get(1).getLink());
    }
}
