/*
 * Turns a parsed MediaWikiApi.Page into a complete HTML document for display. The head links the
 * bundled stylesheet and adds an inline style tag built from DisplaySettings. The body is a
 * content div holding the page title as h1, followed by the parsed page HTML. buildHtml calls
 * buildStyleTag, so both read the settings passed to the constructor.
 */
package net.r401.mediawiki.browser.parser;

import net.r401.mediawiki.browser.data.DisplaySettings;

public class HtmlRenderer {

    private DisplaySettings settings;

    /**
     * Private, so construction has to go through the constructor that takes settings, which
     * buildStyleTag dereferences.
     */
    private HtmlRenderer(){}

    public HtmlRenderer(DisplaySettings settings) {
        this.settings = settings;
    }

    public String buildStyleTag() {
        StringBuilder styleTag = new StringBuilder();

        // The paddings are cast to int for %d, which drops any fraction; the defaults 50 and 2
        // yield "padding: 50px 0 2em 0".
        styleTag.append(String.format(
                "<style type=\"text/css\"><!--\n" +
                " a:link{color: %s;} " +
                "body{background-color:%s;} " +
                "div#content{padding: %dpx 0 %dem 0;} \n" +
                "--></style>\n",
            settings.getLinkColor(),
            settings.getCustomCss(),
            (int) settings.getPaddingTop(),
            (int) settings.getPaddingBottom()));

        return styleTag.toString();
    }

    public String buildHtml(
            MediaWikiApi.Page page) {

        final StringBuilder pagebuf = new StringBuilder(65000);
        // A missing page, parse or title gives an empty title; text is inserted raw, and a Text
        // with a null content appends "null".
        final String title = (page == null || page.parse == null || page.parse.title == null) ? "" : page.parse.title;
        final String text = (page == null || page.parse == null || page.parse.text == null) ? "" : page.parse.text.content;

        pagebuf.append("<html>");

        pagebuf.append("<head><meta charset=\"UTF-8\" />")
                .append("<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\">")
                .append(buildStyleTag())
                .append("</head>");

        // body
        pagebuf.append("<body>\n");

        pagebuf.append("<div id='content' class='content'><div>").append("<h1>")
                .append(title).append("</h1>")
                .append(text).append("</div></div></body></html>");

        return pagebuf.toString();
    }

}
