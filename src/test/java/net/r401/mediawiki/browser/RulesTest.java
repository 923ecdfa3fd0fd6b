/*
 * Plain Robolectric unit tests check MediaWikiApi's static rules with no activity: type() choosing
 * how a page loads, and getNewKeyword() turning a clicked URL into a PageLink relative to the page
 * it came from. page() builds each fixture on one test host with a localized file namespace, so
 * both that prefix and the English one can be checked.
 */
package net.r401.mediawiki.browser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.parser.MediaWikiApi;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static PageLink page(String title) {
        PageLink page = new PageLink();
        page.site.setBaseUrl("http://wiki.test/");
        page.site.setArticlePath("http://wiki.test/wiki/");
        page.site.setFileNamespace("Datei");
        page.setTitle(title);
        return page;
    }

    /** The main page is parsed by the API, other pages rendered, empty titles and files loaded as they are. */
    @Test
    public void typeChoosesHowAPageLoads() {
        assertEquals(1, MediaWikiApi.type(page("Main_Page")));
        assertEquals(2, MediaWikiApi.type(page("Alpine Lake")));
        assertEquals(3, MediaWikiApi.type(page("")));
        // Both the English "File:" prefix and the site's own "Datei:" prefix count as file pages.
        assertEquals(3, MediaWikiApi.type(page("File:Probe.png")));
        assertEquals(3, MediaWikiApi.type(page("Datei:Probe.png")));
    }

    /** Article links into the site keep their title; edit and red links and other hosts lose it. */
    @Test
    public void aLinkBecomesAPageOnlyForArticlesOfTheSite() {
        PageLink from = page("Main_Page");
        // A title taken from the article path is percent-decoded, so %20 becomes a space.
        assertEquals("Alpine Lake", MediaWikiApi.getNewKeyword("http://wiki.test/wiki/Alpine%20Lake", from).getTitle());
        // Revision links by oldid, in index.php form or article-path form, keep the title as
        // written, with underscores.
        assertEquals("Alpine_Lake", MediaWikiApi.getNewKeyword("http://wiki.test/index.php?title=Alpine_Lake&oldid=3", from).getTitle());
        assertEquals("Alpine_Lake", MediaWikiApi.getNewKeyword("http://wiki.test/wiki/Alpine_Lake?oldid=3", from).getTitle());
        assertEquals("", MediaWikiApi.getNewKeyword("http://wiki.test/index.php?title=Alpine_Lake&action=edit", from).getTitle());
        assertEquals("", MediaWikiApi.getNewKeyword("http://wiki.test/index.php?title=Nowhere&action=edit&redlink=1", from).getTitle());
        // A link to another host keeps its full URL, and the site's article path comes back
        // without its trailing slash.
        assertEquals("", MediaWikiApi.getNewKeyword("http://other.test/wiki/Alpine_Lake", from).getTitle());
        PageLink external = MediaWikiApi.getNewKeyword("http://other.test/wiki/Alpine_Lake", from);
        assertEquals("http://other.test/wiki/Alpine_Lake", external.getUrl());
        assertEquals("http://wiki.test/wiki", external.site.getArticlePath());
    }
}
