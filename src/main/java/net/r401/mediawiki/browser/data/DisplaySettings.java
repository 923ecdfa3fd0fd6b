/*
 * Holds the page display values that HtmlRenderer reads when it builds its inline style tag: font
 * size, line height, paddings, colors and custom CSS. The constructor sets the defaults, and
 * customCss stays null until setCustomCss is called.
 */
package net.r401.mediawiki.browser.data;

public class DisplaySettings {
    private double fontSize;
    private double lineHeight;
    private double paddingTop;
    private double paddingBottom;
    private double sidePadding;
    private String linkColor;
    private String backgroundColor;
    private String customCss;

    public DisplaySettings(){
        fontSize = 1;
        lineHeight = 1.6;
        paddingTop = 50; // padding top in pixels
        paddingBottom = 2; // padding bottom in em
        sidePadding = 2;

        // here you can set a custom color for links
        linkColor="#0645ad";
        // here you can set a custom background color
        backgroundColor="#ffffff";
    }

    public double getFontSize(){
        return this.fontSize;
    }

    public void setFontSize(double fontSize){
        this.fontSize = fontSize;
    }

    public void setCustomCss(String css){
        customCss = css;
    }

    public double getPaddingTop(){
        return this.paddingTop;
    }

    /**
     * HtmlRenderer truncates this to an int before writing it in pixels, so 50.7 becomes 50px.
     */
    public void setPaddingTop(double padding){
        this.paddingTop = padding;
    }

    public void setLinkColor(String linkColor) {
        this.linkColor = linkColor;
    }

    /**
     * HtmlRenderer reads this as em and truncates it to an int, so the default 2 gives 2em and 2.9
     * also gives 2em.
     */
    public double getPaddingBottom() {
        return this.paddingBottom;
    }

    public String getCustomCss(){
        return this.customCss;
    }

    public String getLinkColor() {
        return this.linkColor;
    }
}
