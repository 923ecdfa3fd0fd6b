/*
 * Saves a fetched page for offline reading. The HTML is rewritten so that image sources point into
 * a local folder named after the page, then written to the app's files directory as pageName.html.
 * Each image referenced in the original HTML is downloaded into that folder. runInBackground runs
 * the steps in order: clear old copies, write the rewritten HTML, collect the URLs, then download,
 * stopping at the first image that fails. The outcome is broadcast on action WV_LOADER under extra
 * LOADING, as 201 on success or 202 on failure.
 */
package net.r401.mediawiki.browser.database;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ImageDownloadTask extends AsyncTask {


    private static final String TAG = ImageDownloadTask.class.getSimpleName();
    private Context context;
    private String siteUrl;
    private String pageUrl;
    private String pageName;
    private String html;
    private String htmlFileName;
    private String htmlPath;
    private String imageDirPath;

    public ImageDownloadTask(Context context, String siteUrl, String pageUrl, String html, String pageName) {
        super();
        this.context = context;
        this.siteUrl = siteUrl;
        this.pageUrl = pageUrl;
        this.html = html;
        this.pageName = pageName;
        // Both paths come from getFileStreamPath, so the HTML file and the image folder sit side
        // by side, and a rewritten src of pageName/file resolves from the HTML's location.
        htmlFileName = pageName + ".html";
        htmlPath = context.getFileStreamPath(htmlFileName).toString();
        imageDirPath = context.getFileStreamPath(pageName).toString();
    }

    /**
     * URLs are read from the unmodified html field rather than the rewritten copy, so they still
     * carry their original hosts.
     */
    private ArrayList<String> extractImageUrls() {
        ArrayList<String> arrayList = new ArrayList<>();
        Document doc = Jsoup.parse(html);
        Elements select = doc.select("img");
        for (Element element : select) {
            String imageUrl = element.attr("src");
            // Handles four cases in order: absolute http(s) URLs are kept; protocol-relative ones
            // get https: if siteUrl contains "https" anywhere; root-relative ones are appended to
            // siteUrl; all others are appended to pageUrl.
            if (imageUrl.matches("^http.*")) {
                arrayList.add(imageUrl);
            } else if (imageUrl.matches("^//.*")) {
                if (siteUrl.contains("https")) {
                    arrayList.add("https:" + imageUrl);
                } else {
                    arrayList.add("http:" + imageUrl);
                }

            } else if (imageUrl.matches("^/.*")) {
                arrayList.add(siteUrl + imageUrl);

            } else {
                arrayList.add(pageUrl + imageUrl);
            }

        }
        return arrayList;
    }

    private Boolean downloadImage(String urlString) {

        // A URL ending in "/" has no last segment, so it yields null and counts as a failed
        // download.
        String fileName = extractFileName(urlString);
        if (fileName == null) {
            return false;
        }

        Request request = new Request.Builder()
                .url(urlString)
                .get()
                .build();
        OkHttpClient client = new OkHttpClient();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (HttpStatusException e) {
            e.printStackTrace();
            return false;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        String decodedName;
        try {
            // Percent-escapes in the name are decoded, so "a%20b.png" is saved as "a b.png"; a
            // malformed escape closes the body and fails the download.
            decodedName = URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            try {
                response.body().close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }
        try {
            File file = new File(imageDirPath + '/' + decodedName);
            // A decoded name can contain "../" or "/", so the canonical path must lie under the
            // image folder; otherwise the body is closed and the download fails.
            if (!isInsideImageDir(file)) {
                response.body().close();
                return false;
            }
            try (FileOutputStream outStream = new FileOutputStream(file)) {
                outStream.write(response.body().bytes());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean isInsideImageDir(File file) throws IOException {
        String base = new File(imageDirPath).getCanonicalPath();
        String target = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "PageX" from passing as inside "Page",
        // and it also rejects the folder itself.
        return target.startsWith(base + File.separator);
    }

    private void prepareDirectories() {
        // Output from an earlier save of the same page is removed, then an empty image folder is
        // created.
        File htmlFile = new File(htmlPath);
        if (htmlFile.exists()) {
            htmlFile.delete();
        }
        File imageDir = new File(imageDirPath);
        if (imageDir.exists()) {
            FileUtil.deleteDirectory(imageDir);
        }
        imageDir.mkdir();
    }

    private String rewriteHtml() {
        String updatedHtml = html;
        // Any src value that contains a slash is cut to its last segment under pageName, so
        // src="//host/w/a.png" becomes src="Page/a.png" for the page Page.
        Pattern p = Pattern.compile("src=\"([^\"]+)/([^\"/]+)\"");
        Matcher m = p.matcher(updatedHtml);
        if (m.find()) {
            updatedHtml = m.replaceAll("src=\"" + pageName + "/$2\"");
        }
        // Root-relative srcset attributes are removed whole, so only src remains for those images.
        p = Pattern.compile("srcset=\"/[^\"]+\"");
        m = p.matcher(updatedHtml);
        if (m.find()) {
            updatedHtml = m.replaceAll("");
        }
        // Protocol-relative hrefs get the site's scheme, then root-relative hrefs are made
        // absolute on the site.
        p = Pattern.compile("href=\"//([^\"]+)\"");
        m = p.matcher(updatedHtml);
        if (m.find()) {
            if (siteUrl.contains("https")) {
                updatedHtml = m.replaceAll("href=\"https://$1\"");
            } else {
                updatedHtml = m.replaceAll("href=\"http://$1\"");
            }
        }
        // Must run after the protocol-relative step, because this pattern also matches
        // href="//..." and would put siteUrl in front of the host.
        p = Pattern.compile("href=\"/([^\"]+)\"");
        m = p.matcher(updatedHtml);
        if (m.find()) {
            updatedHtml = m.replaceAll("href=\"" + siteUrl + "$1\"");
        }
        return updatedHtml;

    }


    private String extractFileName(String urlString) {
        String pattern = "([^\\/]+)$";
        String fileName = null;
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(urlString);
        if (matcher.find()) {
            fileName = matcher.group(1);
        }
        return fileName;
    }

    /**
     * prepareDirectories must run first because it deletes any previous HTML file and image
     * folder; a null return marks failure and "1" marks success.
     */
    protected String runInBackground(final String... params) {

        prepareDirectories();

        String updatedHtml = rewriteHtml();
        FileUtil.writeFile(context, htmlFileName, updatedHtml);
        ArrayList<String> imageUrls = extractImageUrls();
        for (String imageUrl : imageUrls) {
            // Images already saved stay on disk when a later one fails.
            if (!downloadImage(imageUrl)) {
                return null;
            }
        }
        return "1";
    }

    protected void handleResult(String success){
        super.onPostExecute(success);
        StatusBroadcaster broadcaster = new StatusBroadcaster(context, "WV_LOADER", "LOADING");
        if (success == null) {
            // Codes 201 and 202 sit outside 0 to 100, so SearchLoadingReceiver only sets them as
            // progress values.
            broadcaster.sendStatus(202); // image download failed
        } else {
            broadcaster.sendStatus(201); // load complete
        }
    }

    /**
     * Raw AsyncTask overrides that forward to the typed methods; the params array is ignored.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground();
    }

    @Override
    protected void onPostExecute(Object s) {
        handleResult((String) s);
    }
}
