/*
 * Serves canned MediaWiki responses from a MockWebServer on a free local port, choosing each
 * answer by matching the request path against a fixed sequence of checks. Every path is recorded
 * in paths so tests can check what the app requested. The volatile switches are set on the test
 * thread and read on the server's thread; broken, noApi and apiInW turn the answers into a failing
 * server, a wiki without an API, and a wiki whose API lives under /w/.
 */
package net.r401.mediawiki.browser;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.Buffer;

/**
 * A local server that answers api.php and index.php as MediaWiki 1.39 does, for one small wiki
 * with a main page, two articles and a file.
 */
public class FakeWiki extends Dispatcher {
    /** A 1x1 PNG. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNQcGj4DwADRAHgMqq/hAAAAABJRU5ErkJggg==");

    final MockWebServer server = new MockWebServer();
    final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    /** Answered with 500 to every API request while set. */
    volatile boolean broken;
    /** No API: the front page announces none and api.php is not found. */
    volatile boolean noApi;
    /** The front page announces no API, and api.php is answered only under /w/. */
    volatile boolean apiInW;
    /** How many full text hits a search reports. */
    volatile int totalHits = 2;

    FakeWiki() throws IOException {
        server.setDispatcher(this);
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // A base URL ending in a slash plus a path starting with one yields a doubled slash;
        // collapsing it lets the checks below match.
        String path = request.getPath().replaceFirst("^//+", "/");
        paths.add(path);
        // Checked before the API switches, so broken overrides noApi and apiInW for every .php
        // request, index.php included.
        if (broken && path.contains(".php"))
            return new MockResponse().setResponseCode(500);
        if (noApi && path.contains("api.php"))
            return new MockResponse().setResponseCode(404);
        if (apiInW && path.contains("api.php")) {
            if (!path.startsWith("/w/"))
                return new MockResponse().setResponseCode(404);
            // Drops the leading /w so that /w/api.php?... is answered like /api.php?... below.
            path = path.substring(2);
        }
        // The EditURI link pointing at the API appears only when neither API switch is set.
        if (path.equals("/"))
            return html("<html><head>" + (noApi || apiInW ? "" : "<link rel=\"EditURI\" type=\"application/rsd+xml\" href=\"" + url() + "api.php?action=rsd\"/>")
                    + "<link rel=\"shortcut icon\" href=\"/favicon.ico\"/></head><body>Probe</body></html>");
        // Only the bare path with no query gets the help page, which shows that api.php exists.
        if (path.equals("/api.php"))
            return html("<p>MediaWiki API help</p>");
        if (path.equals("/favicon.ico") || path.startsWith("/images/"))
            return new MockResponse().setBody(new Buffer().write(PNG));
        // Gives the site name, main page, article path, the server with this port, and the File
        // namespace.
        if (path.contains("meta=siteinfo"))
            return new MockResponse().setBody("<?xml version=\"1.0\"?><api><query><general mainpage=\"Main Page\" sitename=\"Probe Wiki\" "
                    + "articlepath=\"/wiki/$1\" server=\"http://127.0.0.1:" + server.getPort() + "\"/><namespaces>"
                    + "<ns id=\"6\" canonical=\"File\">File</ns></namespaces><extensions><ext name=\"Cite\"/></extensions></query></api>");
        if (path.contains("action=rsd"))
            return new MockResponse().setBody("<rsd/>");
        // Every prefix gets the same two suggestions.
        if (path.contains("action=opensearch"))
            return json("[\"Gla\",[\"Glacier\",\"Glacier Lake\"],[\"\",\"\"],[\"" + url() + "wiki/Glacier\",\"" + url() + "wiki/Glacier_Lake\"]]");
        if (path.contains("list=search")) {
            if (path.contains("srsearch=nothing"))
                return json("{\"batchcomplete\":\"\",\"query\":{\"searchinfo\":{\"totalhits\":0},\"search\":[]}}");
            // totalhits follows totalHits while the list always holds the same two pages, so a
            // test can report more hits than are listed.
            return json("{\"batchcomplete\":\"\",\"query\":{\"searchinfo\":{\"totalhits\":" + totalHits + "},\"search\":["
                    + "{\"ns\":0,\"title\":\"Alpine Lake\",\"pageid\":2,\"timestamp\":\"2026-12-12T09:33:10Z\"},"
                    + "{\"ns\":0,\"title\":\"Mountain Goat\",\"pageid\":3,\"timestamp\":\"2026-12-12T09:33:10Z\"}]}}");
        }
        if (path.contains("list=recentchanges"))
            return json("{\"batchcomplete\":\"\",\"query\":{\"recentchanges\":[{\"type\":\"new\",\"ns\":0,\"title\":\"Mountain Goat\",\"new\":\"\","
                    + "\"timestamp\":\"2026-12-12T09:33:10Z\"},{\"type\":\"log\",\"ns\":6,\"title\":\"File:Probe square.png\",\"timestamp\":\"2026-12-12T09:33:10Z\"}]}}");
        if (path.contains("action=parse")) {
            // Only the main page parses; any other title gets a missingtitle error, and the main
            // page's answer carries a warning beside its text.
            if (path.contains("page=Main_Page"))
                return json("{\"warnings\":{\"main\":{\"*\":\"Unrecognized parameter: mainpage.\"}},\"parse\":{\"title\":\"Main Page\",\"pageid\":1,"
                        + "\"text\":{\"*\":\"<div class=\\\"mw-parser-output\\\"><p>Welcome to <a href=\\\"/wiki/Alpine_Lake\\\">Alpine Lake</a> <a href=\\\"//commons.example.org/wiki/Goat\\\">Goat</a></p></div>\"}}}");
            return json("{\"error\":{\"code\":\"missingtitle\",\"info\":\"The page you specified doesn't exist.\"}}");
        }
        if (path.contains("action=render")) {
            // Takes everything after title= to the end of the path as the title, so any later
            // parameter would become part of it.
            String title = path.substring(path.indexOf("title=") + 6);
            // The encoded slashes let the image name leave the images folder once decoded.
            if (title.equals("Evil"))
                return html("<p>Evil <img src=\"/images/..%2F..%2Fevil.png\"></p>");
            // Other pages link Alpine_Lake by an absolute URL and show the square PNG with a
            // srcset alternative.
            return html("<div class=\"mw-parser-output\"><p>The page " + title + " links <a href=\"" + url() + "wiki/Alpine_Lake\">Alpine Lake</a>"
                    + "<img src=\"/images/0/0e/Probe_square.png\" srcset=\"/images/1.5x.png 1.5x\"></p></div>");
        }
        // Anything unmatched, unknown files included, is answered 404.
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse html(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body);
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }
}
