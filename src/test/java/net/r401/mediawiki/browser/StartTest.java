package net.r401.mediawiki.browser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void startOpensTheLatestSite() {
        launch();
        assertEquals("Probe Wiki", activity.getTitle().toString());
        assertTrue(articleHtml(), articleHtml().contains("Welcome to <a href=\"/wiki/Alpine_Lake\">Alpine Lake</a>"));
    }
}
